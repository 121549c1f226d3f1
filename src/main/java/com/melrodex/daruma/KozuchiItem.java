package com.melrodex.daruma;

import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/**
 * The kozuchi (小槌), the mallet that strikes the daruma otoshi. Its attack speed sets how charged
 * a strike is (getAttackStrengthScale): 2 swings a second, so a full-strength strike needs half
 * a second between hits.
 */
public class KozuchiItem extends Item {
    public KozuchiItem(Properties properties) {
        super(properties);
    }

    /**
     * 1 extra attack damage and two swings a second (4 - 2). The vanilla base ids make the tooltip
     * show totals with the player's base added: 2 damage and 2 attack speed.
     */
    public static ItemAttributeModifiers createAttributes() {
        return ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(BASE_ATTACK_DAMAGE_ID, 1.0,
                        AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(BASE_ATTACK_SPEED_ID, -2.0,
                        AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .build();
    }
}
