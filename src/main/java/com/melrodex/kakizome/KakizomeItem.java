/*
 * Serves the calligraphy sheet item. Using a sheet that carries a Calligraphy component opens its
 * page on the client. The tooltip lists the author, the year with its eto name, and a gold line
 * for a first calligraphy.
 */
package com.melrodex.kakizome;

import com.melrodex.fx.Fx;
import com.melrodex.registry.ModDataComponents;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * 書き初め — the first writing of the year.
 *
 * <p>Using a written sheet opens its page on the client so it can be read again.
 * An unwritten sheet opens nothing.</p>
 */
public class KakizomeItem extends Item {

    public KakizomeItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The page opens only on the client, while both sides still report success.
        if (level.isClientSide() && stack.has(ModDataComponents.CALLIGRAPHY.get())) {
            Fx.openKakizome(stack);
        }
        // sidedSuccess gives SUCCESS on the client, so the arm swings, and CONSUME on the server.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        Calligraphy c = stack.get(ModDataComponents.CALLIGRAPHY.get());
        // Unwritten sheets get no extra tooltip lines.
        if (c == null) return;
        tooltip.add(Component.translatable("tooltip.melrodex.kakizome.by", c.author())
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.melrodex.kakizome.year",
                        c.year(), Component.translatable("eto.melrodex." + c.eto()))
                .withStyle(ChatFormatting.DARK_GRAY));
        if (c.first()) {
            tooltip.add(Component.translatable("tooltip.melrodex.kakizome.first")
                    .withStyle(ChatFormatting.GOLD));
        }
    }
}
