/*
 * Sends a canvas drawing from client to server as a single byte array, whose length is capped
 * during decoding.
 */
package com.melrodex.network;

import com.melrodex.MelroDex;
import com.melrodex.kakizome.Calligraphy;
import com.melrodex.kakizome.Kakizome;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** キャンバスの絵をサーバーへ送る */
public record KakizomePayload(byte[] data) implements CustomPacketPayload {
    public static final Type<KakizomePayload> TYPE = new Type<>(MelroDex.id("kakizome"));
    /**
     * Decoding rejects arrays longer than {@link Calligraphy#MAX_BYTES} bytes before handle runs; shorter and empty arrays
     * are still passed to Kakizome.receive.
     */
    public static final StreamCodec<ByteBuf, KakizomePayload> STREAM_CODEC = ByteBufCodecs.byteArray(Calligraphy.MAX_BYTES)
            .map(KakizomePayload::new, KakizomePayload::data);

    /**
     * Runs on the server thread. A sender that is not a server player is dropped, and any other
     * decoded array goes straight to Kakizome.receive together with the player. The record holds
     * the array itself, so its equals and hashCode compare the array reference rather than its
     * contents.
     */
    public static void handle(KakizomePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            Kakizome.receive(player, payload.data());
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
