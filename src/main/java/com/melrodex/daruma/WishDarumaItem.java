/*
 * A block item whose tooltip combines the wish component with the eye count read from the stack's
 * block-state component. Wish, owner and eye status appear only when a wish exists and at least
 * one eye is painted; otherwise the tooltip shows the blank text and a rocking hint.
 */
package com.melrodex.daruma;

import com.melrodex.registry.ModDataComponents;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.level.block.Block;

/**
 * Block item for the wish daruma; its tooltip shows the wish, its owner and the painted-eye state.
 */
public class WishDarumaItem extends BlockItem {
    public WishDarumaItem(Block block, Properties properties) {
        super(block, properties);
    }

    /** Painted eyes (0..2) read off the carried {@code BLOCK_STATE} component. */
    public static int eyes(ItemStack stack) {
        // A missing block-state component and a missing EYES property both fall back to 0.
        BlockItemStateProperties state = stack.get(DataComponents.BLOCK_STATE);
        Integer e = state == null ? null : state.get(WishDarumaBlock.EYES);
        return e == null ? 0 : e;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        DarumaWish wish = stack.get(ModDataComponents.DARUMA_WISH.get());
        int eyes = eyes(stack);
        // A stack that has a wish but no painted eyes still shows the blank tooltip.
        if (wish != null && eyes > 0) {
            tooltip.add(Component.translatable("tooltip.melrodex.wish_daruma.wish", wish.title())
                    .withStyle(ChatFormatting.GOLD));
            tooltip.add(Component.translatable("tooltip.melrodex.wish_daruma.owner", wish.ownerName())
                    .withStyle(ChatFormatting.GRAY));
            // Two eyes shows the kaigen line, and one eye shows the waiting line.
            tooltip.add(Component.translatable(eyes == 2
                            ? "tooltip.melrodex.wish_daruma.kaigen"
                            : "tooltip.melrodex.wish_daruma.waiting")
                    .withStyle(ChatFormatting.DARK_GRAY));
        } else {
            tooltip.add(Component.translatable("tooltip.melrodex.wish_daruma.blank")
                    .withStyle(ChatFormatting.GRAY));
            tooltip.add(Component.translatable("tooltip.melrodex.wish_daruma.rock")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}
