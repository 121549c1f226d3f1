/*
 * Mochi fragment whose tooltip shows its blessing. The static appendBlessing does the rendering
 * and is also used by BlessedMochiItem.
 */
package com.melrodex.item;

import com.melrodex.newyear.NewYearManager;
import com.melrodex.osechi.Engi;
import com.melrodex.registry.ModDataComponents;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** 鏡餅のかけら: 付いている祝福の縁起をツールチップに表示するアイテム。 */
public class KagamiKakeraItem extends Item {
    public KagamiKakeraItem(Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        appendBlessing(stack, tooltip);
        tooltip.add(Component.translatable("item.melrodex.kagami_kakera.tooltip")
                .withStyle(ChatFormatting.GRAY));
    }

    /** 祝福の縁起を表示。無い場合は plain の表示。 */
    public static void appendBlessing(ItemStack stack, List<Component> tooltip) {
        List<Engi> primaries = stack.get(ModDataComponents.BLESSING);
        // A null or empty BLESSING list shows the plain text in yellow. Otherwise
        // NewYearManager.describe renders the list, and the whole line is wrapped in gold.
        Component what = (primaries == null || primaries.isEmpty())
                ? Component.translatable("message.melrodex.toshigami.plain").withStyle(ChatFormatting.YELLOW)
                : NewYearManager.describe(primaries);
        tooltip.add(Component.translatable("tooltip.melrodex.blessing", what)
                .withStyle(ChatFormatting.GOLD));
    }
}
