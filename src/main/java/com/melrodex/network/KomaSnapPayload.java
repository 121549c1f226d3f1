/*
 * Client signal that a koma entity should snap, carrying a millisecond offset from the sender's
 * clock. handle looks up the entity id in the player's own level and drops the signal if that
 * entity is not a KomaEntity or is too far away. Otherwise it clamps the offset and calls
 * KomaEntity.snap.
 */
package com.melrodex.network;

import com.melrodex.MelroDex;
import com.melrodex.koma.KomaEntity;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * 駒: スナップの合図 (時間のずれはサーバー側で制限する)。
 */
public record KomaSnapPayload(int entity, int offsetMs) implements CustomPacketPayload {
    public static final Type<KomaSnapPayload> TYPE = new Type<>(MelroDex.id("koma_snap"));
    /**
     * VAR_INT encodes any negative offset in five bytes.
     */
    public static final StreamCodec<ByteBuf, KomaSnapPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, KomaSnapPayload::entity,
            ByteBufCodecs.VAR_INT, KomaSnapPayload::offsetMs,
            KomaSnapPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(KomaSnapPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            if (!(player.level().getEntity(payload.entity) instanceof KomaEntity koma)) return;
            // 16ブロック以内の駒だけ
            if (koma.distanceToSqr(player) >= 256.0) return;
            // 送り主のクライアント時計を信用しすぎない
            koma.snap(player, Mth.clamp(payload.offsetMs, -2000, 2000));
        });
    }
}
