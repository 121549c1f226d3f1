/*
 * Client request to act on the fukuwarai game at a chabudai table: place a piece, turn it, or
 * peek. handle runs on the server thread and refuses spectators and senders out of reach. It then
 * looks up the ChabudaiBlockEntity at pos and dispatches on action to the matching table method.
 */
package com.melrodex.network;

import com.melrodex.MelroDex;
import com.melrodex.fukuwarai.ChabudaiBlockEntity;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * 福笑い: 札を置く・向きを変える・のぞく。
 */
public record FukuwaraiPayload(
        BlockPos pos, int action, int index, float u, float v, int turns
) implements CustomPacketPayload {
    /**
     * Values for action. PLACE reads index, u, v and turns, TURN reads only index and turns, and
     * PEEK reads none of them.
     */
    public static final int PLACE = 0;
    public static final int TURN = 1;
    public static final int PEEK = 2;

    public static final Type<FukuwaraiPayload> TYPE = new Type<>(MelroDex.id("fukuwarai"));
    public static final StreamCodec<ByteBuf, FukuwaraiPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, FukuwaraiPayload::pos,
            ByteBufCodecs.VAR_INT, FukuwaraiPayload::action,
            ByteBufCodecs.VAR_INT, FukuwaraiPayload::index,
            ByteBufCodecs.FLOAT, FukuwaraiPayload::u,
            ByteBufCodecs.FLOAT, FukuwaraiPayload::v,
            ByteBufCodecs.VAR_INT, FukuwaraiPayload::turns,
            FukuwaraiPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(FukuwaraiPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            if (player.isSpectator()) return;
            // The reach margin here is 1.5 blocks, wider than the margin of 1 that
            // DarumaHitPayload uses.
            if (!player.canInteractWithBlock(payload.pos, 1.5)) return;
            if (!(player.level().getBlockEntity(payload.pos) instanceof ChabudaiBlockEntity table)) return;

            switch (payload.action) {
                // index, u, v and turns are passed on exactly as received, and this handler checks
                // neither their range nor whether the floats are finite.
                case PLACE -> table.place(player, payload.index, payload.u, payload.v, payload.turns);
                case TURN -> table.turn(player, payload.index, payload.turns);
                case PEEK -> table.peek(player);
                default -> {} // 未知のアクションは無視
            }
        });
    }
}
