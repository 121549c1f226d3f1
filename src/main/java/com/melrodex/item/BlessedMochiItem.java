/*
 * Food that takes 40 ticks to eat. Eating it always grants the Toshigami effect for DURATION
 * ticks. It then applies each Engi in the stack's BLESSING list through OsechiDishItem.applyEngi.
 * The tooltip reuses KagamiKakeraItem.appendBlessing, so the blessing reads the same as on a mochi
 * fragment, and then adds the effect line and lore.
 */
package com.melrodex.item;

import com.melrodex.osechi.Engi;
import com.melrodex.registry.ModDataComponents;
import com.melrodex.registry.ModEffects;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.util.StringUtil;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * 焼き鏡餅: 食べると年神の効果と、付いている祝福の縁起をすべて受ける。
 */
public class BlessedMochiItem extends MochiFoodItem {
    /**
     * Effect length in ticks. The tooltip formats it at 20 ticks per second, so 7200 ticks shows
     * as six minutes.
     */
    public static final int DURATION = 7200;

    public BlessedMochiItem(Properties properties) {
        // Passes 40 as the use duration, which overrides the 44-tick default that MochiFoodItem
        // uses for its one-argument constructor.
        super(properties, 40);
    }

    @Override
    public void affectConsumer(ItemStack stack, Level level, LivingEntity consumer) {
        // Amplifier 0, ambient, particles hidden and icon shown. The effect is added before the
        // blessing is read, so an unblessed mochi still gives it.
        consumer.addEffect(new MobEffectInstance(ModEffects.TOSHIGAMI, DURATION, 0, true, false, true));
        List<Engi> primaries = stack.get(ModDataComponents.BLESSING);
        // A missing BLESSING component ends here. An empty list gives the same result because the
        // loop body never runs.
        if (primaries == null) return;
        for (Engi engi : primaries) {
            // Every entry gets the same 2.0f and 0 arguments, so a duplicate Engi in the list is
            // applied twice.
            OsechiDishItem.applyEngi(consumer, engi, 2.0f, 0);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        KagamiKakeraItem.appendBlessing(stack, tooltip);
        tooltip.add(Component.translatable("tooltip.melrodex.when_eaten",
                        Component.translatable("item.melrodex.yaki_kagami_mochi.effect",
                                StringUtil.formatTickDuration(DURATION, 20f)))
                .withStyle(ChatFormatting.BLUE));
        tooltip.add(Component.translatable("item.melrodex.yaki_kagami_mochi.lore")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }
}
