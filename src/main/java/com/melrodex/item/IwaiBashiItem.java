package com.melrodex.item;

import net.minecraft.world.item.Item;

/** The iwai-bashi (祝い箸), festive chopsticks: used on an open jubako, they eat a serving from it. */
public class IwaiBashiItem extends Item {
    /**
     * Plain item: all it has comes from its Properties.
     */
    public IwaiBashiItem(Properties properties) {
        super(properties);
    }
}
