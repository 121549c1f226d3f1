/*
 * A heavy mallet item whose only addition to a plain Item is the main-hand attribute set built by
 * createAttributes.
 */
package com.melrodex.item;

import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/** 杵: 臼で餅をつく重い木槌。ゆっくり振る分、一撃が重い。 */
public class KineItem extends Item {
    public KineItem(Properties properties) {
        super(properties);
    }

    /** 5 extra attack damage and one swing a second (4 - 3). */
    public static ItemAttributeModifiers createAttributes() {
        // Both modifiers use ADD_VALUE on the player's base values: damage goes from 1 to 6, and
        // attack speed from 4.0 to 1.0, so a full-charge swing takes 20 ticks.
        return ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(BASE_ATTACK_DAMAGE_ID, 5.0,
                        AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(BASE_ATTACK_SPEED_ID, -3.0,
                        AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .build();
    }
}
