package com.melrodex.shishimai;

import net.minecraft.world.item.Item;

/** The ohineri (おひねり), a coin twisted in paper that a watcher tosses to the shishimai as a tip. */
public class OhineriItem extends Item {
    public OhineriItem(Properties properties) {
        super(properties);
    }
}
