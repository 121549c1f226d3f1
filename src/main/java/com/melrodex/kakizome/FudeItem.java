package com.melrodex.kakizome;

import com.melrodex.fx.Fx;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The fude (筆), the kakizome brush. A use opens a blank kakizome screen on the client; the sheet
 * itself is made on the server when the written work arrives (KakizomePayload).
 */
public class FudeItem extends Item {
    public FudeItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Null opens the screen with no earlier work, a blank canvas.
        if (level.isClientSide) {
            Fx.openKakizome(null);
        }
        // Nothing is made or spent here. The server acts only when the finished work is sent, and
        // a blank canvas is never sent.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
