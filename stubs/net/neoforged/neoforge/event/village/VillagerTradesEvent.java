// Stand-in for NeoForge's VillagerTradesEvent.
package net.neoforged.neoforge.event.village;

public class VillagerTradesEvent {
}
