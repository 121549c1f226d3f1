// Stand-in for Minecraft's Sheets: the render types that draw from the block atlas.
package net.minecraft.client.renderer;

import net.minecraft.world.inventory.InventoryMenu;

public class Sheets {
    private static final RenderType CUTOUT_BLOCK_SHEET = new RenderType("entity_cutout", InventoryMenu.BLOCK_ATLAS);

    public static RenderType cutoutBlockSheet() {
        return CUTOUT_BLOCK_SHEET;
    }
}
