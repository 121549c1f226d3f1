// Stand-in for NeoForge's BabyEntitySpawnEvent.
package net.neoforged.neoforge.event.entity.living;

public class BabyEntitySpawnEvent {
}
