/*
 * Server-to-client signal that starts or interrupts a dream, sent as a byte followed by two
 * booleans. ModNetwork hands it to DreamOverlay.onPayload on the client thread.
 */
package com.melrodex.network;

import com.melrodex.MelroDex;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** サーバーからクライアントへ: 夢の開始・中断 */
public record DreamPayload(byte dream, boolean takarabune, boolean abort) implements CustomPacketPayload {
    public static final Type<DreamPayload> TYPE = new Type<>(MelroDex.id("dream"));
    /**
     * The order of the entries here fixes the wire layout: the dream byte, then takarabune, then
     * abort. Decoding reads them back in that same order.
     */
    public static final StreamCodec<ByteBuf, DreamPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BYTE, DreamPayload::dream,
            ByteBufCodecs.BOOL, DreamPayload::takarabune,
            ByteBufCodecs.BOOL, DreamPayload::abort,
            DreamPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
