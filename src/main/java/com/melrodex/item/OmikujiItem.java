/*
 * Fortune slip whose fortune lives in the FORTUNE component. Using it on the client opens the slip
 * through Fx.openOmikuji. Its name includes the fortune's rank, and the tooltip shows the slip
 * number; both appear only when a fortune is attached.
 */
package com.melrodex.item;

import com.melrodex.fx.Fx;
import com.melrodex.omikuji.Fortune;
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
 * おみくじ: 運勢が付いていれば、右クリックでクライアント側に開く。
 */
public class OmikujiItem extends Item {
    public OmikujiItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the client opens the slip. The server and stacks without a fortune still return
        // sidedSuccess without opening anything.
        if (level.isClientSide && stack.has(ModDataComponents.FORTUNE)) {
            Fx.openOmikuji(stack);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public Component getName(ItemStack stack) {
        Fortune fortune = stack.get(ModDataComponents.FORTUNE);
        // Without a fortune the item keeps its default name.
        return fortune == null
                ? super.getName(stack)
                : Component.translatable("item.melrodex.omikuji.named", fortune.rankName());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        Fortune fortune = stack.get(ModDataComponents.FORTUNE);
        // A slip without a fortune adds no tooltip lines at all.
        if (fortune == null) return;
        tooltip.add(Component.translatable("omikuji.melrodex.number", fortune.number())
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("item.melrodex.omikuji.tooltip")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
