// Stand-in for Minecraft's ItemNameBlockItem: a block item (e.g. seeds) named as an item, not after its block.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class ItemNameBlockItem extends BlockItem {
    public ItemNameBlockItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public String getDescriptionId() {
        return getOrCreateItemDescriptionId();
    }
}
