// Stand-in for NeoForge's WandererTradesEvent.
package net.neoforged.neoforge.event.village;

public class WandererTradesEvent {
}
