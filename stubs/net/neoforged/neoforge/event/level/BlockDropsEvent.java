// Stand-in for NeoForge's BlockDropsEvent.
package net.neoforged.neoforge.event.level;

public class BlockDropsEvent {
}
