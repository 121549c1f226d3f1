/*
 * Record describing one usu event at a block position: an event kind byte, a judgment byte, a
 * combo count and an extra int. The codec writes a packed BlockPos, two single bytes, a two-byte
 * short and a VarInt, in declaration order. The record defines no handler of its own.
 */
package com.melrodex.network;

import com.melrodex.MelroDex;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record UsuEventPayload(BlockPos pos, byte kind, byte judgment, short combo, int extra)
        implements CustomPacketPayload {
    /**
     * Kind codes 0 to 6 for the kind field. POUND and TURN are 1 and 2 here, not the 0 and 1 that
     * UsuActionPayload uses.
     */
    public static final byte INSERT = 0;
    public static final byte POUND = 1;
    public static final byte TURN = 2;
    public static final byte COMPLETE = 3;
    public static final byte COLLECT = 4;
    public static final byte STICK = 5;
    public static final byte PAUSE = 6;

    public static final Type<UsuEventPayload> TYPE = new Type<>(MelroDex.id("usu_event"));

    /**
     * SHORT sends combo as a fixed signed 16-bit value, so combo ranges from -32768 to 32767.
     */
    public static final StreamCodec<FriendlyByteBuf, UsuEventPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, UsuEventPayload::pos,
            ByteBufCodecs.BYTE, UsuEventPayload::kind,
            ByteBufCodecs.BYTE, UsuEventPayload::judgment,
            ByteBufCodecs.SHORT, UsuEventPayload::combo,
            ByteBufCodecs.VAR_INT, UsuEventPayload::extra,
            UsuEventPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
