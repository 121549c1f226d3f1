// Stand-in for NeoForge's MobSpawnEvent.
package net.neoforged.neoforge.event.entity.living;

public class MobSpawnEvent {
}
