/*
 * Builds the hover tooltip for a fukuwarai item. An unfinished item gets two gray lines on how to
 * play. A finished item reads the FukuwaraiFace from its data component and shows the verdict in
 * gold, then the remark, author, laugh count and peek warning in that order, each only when it has
 * something to show.
 */
package com.melrodex.fukuwarai;

import com.melrodex.registry.ModDataComponents;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * A fukuwarai face. An unfinished one shows how to play; a finished one reads back the stored
 * face: its verdict, remark, author, laughs and whether someone peeked.
 */
public class FukuwaraiItem extends Item {
    /**
     * Set once in the constructor, so one class can back both an unfinished and a finished item.
     */
    private final boolean finished;

    public FukuwaraiItem(Properties properties, boolean finished) {
        super(properties);
        this.finished = finished;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
            TooltipFlag flag) {
        if (!finished) {
            tooltip.add(Component.translatable("tooltip.melrodex.fukuwarai.lay")
                    .withStyle(ChatFormatting.GRAY));
            tooltip.add(Component.translatable("tooltip.melrodex.fukuwarai.play")
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        // A finished stack without this component gets no extra lines instead of failing.
        FukuwaraiFace face = stack.get(ModDataComponents.FUKUWARAI.get());
        if (face == null) return;
        // The key is built from the verdict's id, so each verdict needs a matching translation
        // entry.
        tooltip.add(Component.translatable("fukuwarai.melrodex.verdict."
                + face.verdict().id()).withStyle(ChatFormatting.GOLD));
        if (face.remark() != Fukuwarai.Remark.NONE) {
            tooltip.add(Component.translatable("fukuwarai.melrodex.remark."
                    + face.remark().id()).withStyle(ChatFormatting.GRAY));
        }
        if (!face.author().isEmpty()) {
            tooltip.add(Component.translatable("tooltip.melrodex.fukuwarai.author",
                    face.author()).withStyle(ChatFormatting.DARK_GRAY));
        }
        // Zero laughs adds no line; otherwise the count fills the translation's argument.
        if (face.laughs() > 0) {
            tooltip.add(Component.translatable("tooltip.melrodex.fukuwarai.laughs",
                    face.laughs()).withStyle(ChatFormatting.DARK_GRAY));
        }
        if (face.peeked()) {
            tooltip.add(Component.translatable("tooltip.melrodex.fukuwarai.peeked")
                    .withStyle(ChatFormatting.RED));
        }
    }
}
