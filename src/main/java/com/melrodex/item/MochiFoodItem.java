/*
 * Base class for mochi foods: a Farmer's Delight ConsumableItem whose eating time is fixed per
 * item instance. The one-argument constructor uses 44 ticks.
 */
package com.melrodex.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import vectorwing.farmersdelight.common.item.ConsumableItem;

/**
 * 餅類の基底: 食べる時間を指定できる ConsumableItem。
 */
public class MochiFoodItem extends ConsumableItem {
    private final int useDuration;

    public MochiFoodItem(Properties properties, int useDuration) {
        super(properties, true);
        this.useDuration = useDuration;
    }

    public MochiFoodItem(Properties properties) {
        this(properties, 44);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // Returns the value set in the constructor, whatever the stack or eater.
        return useDuration;
    }
}
