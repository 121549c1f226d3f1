/*
 * Empty client-to-server signal that the player swung the hagoita. handle checks only that the
 * sender is a server player, then calls HagoitaItem.swing on the server thread.
 */
package com.melrodex.network;

import com.melrodex.MelroDex;
import com.melrodex.item.HagoitaItem;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** サーバーへ: 羽子板で打つ */
public record HagoitaSwingPayload() implements CustomPacketPayload {
    public static final Type<HagoitaSwingPayload> TYPE = new Type<>(MelroDex.id("hagoita_swing"));
    /**
     * The record has no fields, so unit writes no bytes and decodes every packet to this one
     * shared instance.
     */
    public static final StreamCodec<ByteBuf, HagoitaSwingPayload> STREAM_CODEC = StreamCodec.unit(new HagoitaSwingPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(HagoitaSwingPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            HagoitaItem.swing(player);
        });
    }
}
