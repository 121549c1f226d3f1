// Stand-in for NeoForge's LivingEquipmentChangeEvent.
package net.neoforged.neoforge.event.entity.living;

public class LivingEquipmentChangeEvent {
}
