package com.melrodex.item;

import net.minecraft.world.item.Item;

/** 祝い箸: */
public class IwaiBashiItem extends Item {
    public IwaiBashiItem(Properties properties) {
        super(properties);
    }
}
