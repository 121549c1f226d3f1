package com.melrodex.shishimai;

import net.minecraft.world.item.Item;

/** おひねり: */
public class OhineriItem extends Item {
    public OhineriItem(Properties properties) {
        super(properties);
    }
}
