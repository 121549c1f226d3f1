/*
 * Carries a pound or turn action at an usu block, with a cycle number and a judgment id, and
 * applies it to the UsuBlockEntity on the main thread. handle runs a chain of gates before doing
 * anything: the sender must be a ServerPlayer, the position must be loaded and within interaction
 * reach, and the block there must be a UsuBlockEntity. POUND also requires the kine in the main
 * hand. Both actions then pass the player, cycle and converted judgment to the block entity.
 */
package com.melrodex.network;

import com.melrodex.MelroDex;
import com.melrodex.block.entity.UsuBlockEntity;
import com.melrodex.mochitsuki.Judgment;
import com.melrodex.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record UsuActionPayload(BlockPos pos, byte action, int cycle, byte judgment) implements CustomPacketPayload {
    public static final byte POUND = 0;
    public static final byte TURN = 1;

    public static final Type<UsuActionPayload> TYPE = new Type<>(MelroDex.id("usu_action"));

    /**
     * BlockPos travels packed into one long. Action and judgment take one byte each, and cycle is
     * a VarInt.
     */
    public static final StreamCodec<FriendlyByteBuf, UsuActionPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, UsuActionPayload::pos,
            ByteBufCodecs.BYTE, UsuActionPayload::action,
            ByteBufCodecs.VAR_INT, UsuActionPayload::cycle,
            ByteBufCodecs.BYTE, UsuActionPayload::judgment,
            UsuActionPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(UsuActionPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // Checked before the reach test and the block entity lookup, so the later calls only
            // run against a loaded position.
            if (!player.level().isLoaded(payload.pos())) return;
            // The 1.0 argument allows one block beyond the player's normal block interaction
            // range.
            if (!player.canInteractWithBlock(payload.pos(), 1.0)) return;
            if (!(player.level().getBlockEntity(payload.pos()) instanceof UsuBlockEntity usu)) return;
            // Converted once before branching, so POUND and TURN receive the same Judgment value.
            var judgment = Judgment.byId(payload.judgment());
            if (payload.action() == POUND) {
                // Pounding requires holding the kine in the main hand.
                if (!player.getMainHandItem().is(ModItems.KINE.get())) return;
                usu.handlePound(player, payload.cycle(), judgment);
            } else if (payload.action() == TURN) {
                // TURN has no held-item requirement. An action byte other than POUND or TURN falls
                // through and does nothing.
                usu.handleTurn(player, payload.cycle(), judgment);
            }
        });
    }
}
