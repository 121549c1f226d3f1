// Stand-in for NeoForge's DeferredSpawnEggItem.
package net.neoforged.neoforge.common;

public class DeferredSpawnEggItem extends net.minecraft.world.item.Item {
}
