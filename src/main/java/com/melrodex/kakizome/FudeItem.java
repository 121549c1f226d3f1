package com.melrodex.kakizome;

import com.melrodex.fx.Fx;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * 筆: 書き初めの筆。使うとクライアントで白紙の書き初め画面を開く; the sheet itself is made on the
 * server when the written work arrives (KakizomePayload).
 */
public class FudeItem extends Item {
    public FudeItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (level.isClientSide) {
            Fx.openKakizome(null);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
