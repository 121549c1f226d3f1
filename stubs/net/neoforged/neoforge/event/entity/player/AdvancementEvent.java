// Stand-in for NeoForge's AdvancementEvent.
package net.neoforged.neoforge.event.entity.player;

public class AdvancementEvent {
}
