// Stand-in for Minecraft's ModelBakery: the block-atlas materials the mod names (the two fire frames).
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;

public class ModelBakery {
    public static final Material FIRE_0 = new Material(InventoryMenu.BLOCK_ATLAS, ResourceLocation.withDefaultNamespace("block/fire_0"));
    public static final Material FIRE_1 = new Material(InventoryMenu.BLOCK_ATLAS, ResourceLocation.withDefaultNamespace("block/fire_1"));
}
