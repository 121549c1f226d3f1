/*
 * Server-to-client cue for a fukuwarai effect, made of four varints. ModNetwork routes it to
 * FukuMotes.onPayload on the client thread.
 */
package com.melrodex.network;

import com.melrodex.MelroDex;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** サーバーからの福笑いの演出指示 */
public record FukuwaraiFxPayload(int kind, int from, int to, int count) implements CustomPacketPayload {
    /**
     * FUKU and LAUGH are the values defined for kind, but nothing in this record rejects other
     * values.
     */
    public static final int FUKU = 0;
    public static final int LAUGH = 1;

    public static final Type<FukuwaraiFxPayload> TYPE = new Type<>(MelroDex.id("fukuwarai_fx"));
    /**
     * VAR_INT stores a small non-negative number in one byte, while a negative number takes five
     * bytes.
     */
    public static final StreamCodec<ByteBuf, FukuwaraiFxPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, FukuwaraiFxPayload::kind,
            ByteBufCodecs.VAR_INT, FukuwaraiFxPayload::from,
            ByteBufCodecs.VAR_INT, FukuwaraiFxPayload::to,
            ByteBufCodecs.VAR_INT, FukuwaraiFxPayload::count,
            FukuwaraiFxPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
