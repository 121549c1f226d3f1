// Stand-in for NeoForge's LivingConversionEvent.
package net.neoforged.neoforge.event.entity.living;

public class LivingConversionEvent {
}
