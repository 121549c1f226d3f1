/*
 * Carries a floating text popup: a world position, a text key, a colour and a scale. The
 * hand-written codec writes the three doubles, the key as UTF-8, then the colour int and the scale
 * float, and reads them back in the same order. send builds the payload from a point and passes it
 * to Net.near with a fixed 32-block radius.
 */
package com.melrodex.network;

import com.melrodex.MelroDex;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * A floating text popup at a point, sent to nearby players.
 */
public record PopPayload(double x, double y, double z, String key, int color, float scale)
        implements CustomPacketPayload {
    public static final Type<PopPayload> TYPE = new Type<>(MelroDex.id("pop"));

    /**
     * Decoding relies on Java evaluating constructor arguments left to right, so the reads below
     * happen in the same order as the writes. Reordering either side shifts every later field.
     */
    public static final StreamCodec<ByteBuf, PopPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeDouble(p.x);
                buf.writeDouble(p.y);
                buf.writeDouble(p.z);
                // STRING_UTF8 prefixes the key with its VarInt byte length and caps it at 32767
                // characters.
                ByteBufCodecs.STRING_UTF8.encode(buf, p.key);
                buf.writeInt(p.color);
                buf.writeFloat(p.scale);
            },
            buf -> new PopPayload(buf.readDouble(), buf.readDouble(), buf.readDouble(),
                    ByteBufCodecs.STRING_UTF8.decode(buf), buf.readInt(), buf.readFloat()));

    public Vec3 pos() {
        return new Vec3(x, y, z);
    }

    public static void send(ServerLevel level, Vec3 at, String key, int color, float scale) {
        // Net.near compares squared distance against 32 * 32 = 1024 with a strict less-than, so a
        // player exactly 32 blocks away is skipped.
        Net.near(level, at, 32, new PopPayload(at.x, at.y, at.z, key, color, scale));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
