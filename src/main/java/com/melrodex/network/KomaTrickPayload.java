/*
 * Client signal for a trick during the blade walk, carrying a kind byte and a float named along.
 */
package com.melrodex.network;

import com.melrodex.MelroDex;
import com.melrodex.koma.BladeWalk;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** 駒: 刃渡りの技の合図 */
public record KomaTrickPayload(byte kind, float along) implements CustomPacketPayload {
    public static final Type<KomaTrickPayload> TYPE = new Type<>(MelroDex.id("koma_trick"));
    public static final StreamCodec<ByteBuf, KomaTrickPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BYTE, KomaTrickPayload::kind,
            ByteBufCodecs.FLOAT, KomaTrickPayload::along,
            KomaTrickPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(KomaTrickPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // Only the sender's type is checked here. kind and along, which can be any byte and
            // any float including NaN, go to BladeWalk.onTrick on the server thread as received.
            BladeWalk.onTrick(player, payload.kind, payload.along);
        });
    }
}
