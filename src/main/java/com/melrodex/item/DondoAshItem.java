/*
 * A plain item that adds nothing to the base Item class.
 */
package com.melrodex.item;

import net.minecraft.world.item.Item;

/** どんど焼きの灰。 */
public class DondoAshItem extends Item {
    public DondoAshItem(Properties properties) {
        super(properties);
    }
}
