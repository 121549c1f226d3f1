package com.melrodex.item;

import com.melrodex.registry.ModSounds;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import vectorwing.farmersdelight.common.item.ConsumableItem;

/**
 * A soba bowl built on {@link ConsumableItem}, with its own slurping sound and
 * a New Year's Eve tooltip. {@code festive} marks the festive variant.
 */
public class SobaItem extends ConsumableItem {

    private final boolean festive;

    public SobaItem(Properties properties, boolean festive) {
        // The second constructor argument is true here, while osechi dishes pass false.
        super(properties, true);
        this.festive = festive;
    }

    public boolean festive() {
        return festive;
    }

    @Override
    public SoundEvent getEatingSound() {
        return ModSounds.SOBA_SLURP.get();
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.melrodex.soba.eve")
                .withStyle(ChatFormatting.GOLD));
        // The soba line goes first, so the parent's tooltip lines follow it.
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
