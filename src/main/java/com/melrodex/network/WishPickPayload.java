/*
 * Carries the wish id a player chose at a block position and hands it to Wishes.pick on the main
 * thread. handle drops the packet when the sender is not a ServerPlayer or is a spectator. No
 * reach check and no id check happen in this record; the position and the id go to Wishes.pick as
 * received.
 */
package com.melrodex.network;

import com.melrodex.MelroDex;
import com.melrodex.daruma.Wishes;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The wish a player picked at a block position.
 */
public record WishPickPayload(BlockPos pos, ResourceLocation wish) implements CustomPacketPayload {
    public static final Type<WishPickPayload> TYPE = new Type<>(MelroDex.id("wish_pick"));

    /**
     * Both fields use plain ByteBuf codecs, so unlike WishListPayload this payload needs no
     * registry access.
     */
    public static final StreamCodec<ByteBuf, WishPickPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, WishPickPayload::pos,
            ResourceLocation.STREAM_CODEC, WishPickPayload::wish,
            WishPickPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(WishPickPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Spectators are rejected here, before the position or the wish is used.
            if (!(context.player() instanceof ServerPlayer player) || player.isSpectator()) return;
            Wishes.pick(player, payload.pos, payload.wish);
        });
    }
}
