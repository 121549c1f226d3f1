/*
 * Server-to-client update of the ink marks on one entity, which is identified by its network id.
 * ModNetwork passes it to HanetsukiClient.onInk on the client thread.
 */
package com.melrodex.network;

import com.melrodex.MelroDex;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** サーバーからクライアントへ: エンティティの墨の付き方 */
public record InkPayload(int entityId, byte marks) implements CustomPacketPayload {
    public static final Type<InkPayload> TYPE = new Type<>(MelroDex.id("ink"));
    /**
     * Encoded as a varint entity id followed by a single byte for marks.
     */
    public static final StreamCodec<ByteBuf, InkPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, InkPayload::entityId,
            ByteBufCodecs.BYTE, InkPayload::marks,
            InkPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
