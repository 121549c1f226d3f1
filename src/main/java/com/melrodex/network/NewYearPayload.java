/*
 * Record carrying a new-year phase code together with a year and an eto value as one custom
 * payload. Its codec writes the phase as a single byte and both integers as VarInts, in
 * declaration order, and decodes them back through the canonical constructor.
 */
package com.melrodex.network;

import com.melrodex.MelroDex;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * New-year phase, year and eto.
 */
public record NewYearPayload(byte phase, int year, int eto) implements CustomPacketPayload {
    /**
     * Codes for the phase field. The record accepts any byte, so a value outside 0 to 2 passes
     * through the codec unchanged.
     */
    public static final byte EVE = 0;
    public static final byte DAWN = 1;
    public static final byte KOSHOGATSU = 2;

    public static final Type<NewYearPayload> TYPE = new Type<>(MelroDex.id("new_year"));

    /**
     * Field order here is the wire order. VarInt keeps small years and eto values short, but a
     * negative int always takes five bytes.
     */
    public static final StreamCodec<ByteBuf, NewYearPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BYTE, NewYearPayload::phase,
            ByteBufCodecs.VAR_INT, NewYearPayload::year,
            ByteBufCodecs.VAR_INT, NewYearPayload::eto,
            NewYearPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
