/*
 * Record for one shishimai effect event: a kind code, an entity id, a time value and an extra int.
 * They are encoded as VarInts and one VarLong, in declaration order. The constants name the codes
 * the kind field is meant to hold, but nothing here checks a received kind against them.
 */
package com.melrodex.network;

import com.melrodex.MelroDex;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * A shishimai effect event for an entity.
 */
public record ShishimaiFxPayload(int kind, int entity, long time, int value) implements CustomPacketPayload {
    /**
     * These codes are separate from ShishimaiPayload's action codes. CLACK and DANCE share the
     * values 0 and 1, but STOP, EXCITEMENT and EAT exist only here.
     */
    public static final int CLACK = 0;
    public static final int DANCE = 1;
    public static final int STOP = 2;
    public static final int EXCITEMENT = 3;
    public static final int EAT = 4;

    public static final Type<ShishimaiFxPayload> TYPE = new Type<>(MelroDex.id("shishimai_fx"));

    /**
     * VAR_LONG keeps small positive times short, while a negative time takes the full ten bytes.
     */
    public static final StreamCodec<ByteBuf, ShishimaiFxPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ShishimaiFxPayload::kind,
            ByteBufCodecs.VAR_INT, ShishimaiFxPayload::entity,
            ByteBufCodecs.VAR_LONG, ShishimaiFxPayload::time,
            ByteBufCodecs.VAR_INT, ShishimaiFxPayload::value,
            ShishimaiFxPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
