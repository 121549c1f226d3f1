/*
 * Carries a player's shishimai request, an action code with a target id and a grade, and
 * dispatches it on the main thread. handle queues work that drops the packet unless the sender is
 * a ServerPlayer, then calls Shishimai.clack for CLACK or Shishimai.toggleDance for DANCE. Target
 * and grade are forwarded untouched, and any other action code is ignored without a reply.
 */
package com.melrodex.network;

import com.melrodex.MelroDex;
import com.melrodex.shishimai.Shishimai;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * A shishimai action requested by a player: a clack at a target with a grade, or a dance toggle.
 */
public record ShishimaiPayload(int action, int target, int grade) implements CustomPacketPayload {
    public static final int CLACK = 0;
    public static final int DANCE = 1;

    public static final Type<ShishimaiPayload> TYPE = new Type<>(MelroDex.id("shishimai"));

    public static final StreamCodec<ByteBuf, ShishimaiPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ShishimaiPayload::action,
            ByteBufCodecs.VAR_INT, ShishimaiPayload::target,
            ByteBufCodecs.VAR_INT, ShishimaiPayload::grade,
            ShishimaiPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ShishimaiPayload payload, IPayloadContext context) {
        // enqueueWork moves the body off the network thread onto the main game thread, where
        // player and world state may be touched.
        context.enqueueWork(() -> {
            // context.player() is a ServerPlayer only for a packet received on the server, so any
            // other receiver returns here.
            if (!(context.player() instanceof ServerPlayer player)) return;
            // DANCE ignores target and grade entirely.
            if (payload.action == CLACK) Shishimai.clack(player, payload.target, payload.grade);
            else if (payload.action == DANCE) Shishimai.toggleDance(player);
        });
    }
}
