/*
 * Carries a mallet strike on a daruma otoshi toy from client to server as a BlockPos plus three
 * doubles for the claimed hit point. handle runs on the server thread through enqueueWork and
 * drops the strike at the first failed check. Only a strike that passes every check reaches
 * DarumaOtoshiBlockEntity.strike, together with the player, a charge taken from the server's
 * attack cooldown and the hit point.
 */
package com.melrodex.network;

import com.melrodex.MelroDex;
import com.melrodex.daruma.DarumaOtoshiBlockEntity;
import com.melrodex.registry.ModItems;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** だるま落とし: 小槌での一打 (サーバーが検証して適用する) */
public record DarumaHitPayload(BlockPos pos, double x, double y, double z) implements CustomPacketPayload {
    public static final Type<DarumaHitPayload> TYPE = new Type<>(MelroDex.id("daruma_hit"));
    public static final StreamCodec<ByteBuf, DarumaHitPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, DarumaHitPayload::pos,
            ByteBufCodecs.DOUBLE, DarumaHitPayload::x,
            ByteBufCodecs.DOUBLE, DarumaHitPayload::y,
            ByteBufCodecs.DOUBLE, DarumaHitPayload::z,
            DarumaHitPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(DarumaHitPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            if (player.isSpectator()) return;
            if (!player.getMainHandItem().is(ModItems.KOZUCHI.get())) return;
            // The second argument adds a one-block margin to the player's normal block reach.
            if (!player.canInteractWithBlock(payload.pos, 1)) return;
            if (!player.level().mayInteract(player, payload.pos)) return;

            // 打撃点は実在していなければならない (偽装点による玩具への接触の防止)
            Vec3 hit = new Vec3(payload.x, payload.y, payload.z);
            // Summing the components catches NaN or infinity in any one of them, because either
            // makes the sum non-finite.
            if (!Double.isFinite(hit.x + hit.y + hit.z)) return;
            // Squared distance from the block centre: 1.5 allows about 1.22 blocks. A face corner
            // (0.75) passes, while a point 1.5 blocks away (2.25) is dropped.
            if (hit.distanceToSqr(Vec3.atCenterOf(payload.pos)) > 1.5) return;

            if (!(player.level().getBlockEntity(payload.pos) instanceof DarumaOtoshiBlockEntity toy)) return;

            // 別のブロックが手前に挟まっていれば当てられない
            BlockHitResult sight = player.level().clip(new net.minecraft.world.level.ClipContext(
                    player.getEyePosition(), hit,
                    net.minecraft.world.level.ClipContext.Block.OUTLINE,
                    net.minecraft.world.level.ClipContext.Fluid.NONE, player));
            // A MISS result passes. The strike is rejected only when the ray first meets a block
            // other than the toy.
            if (sight.getType() == HitResult.Type.BLOCK && !sight.getBlockPos().equals(payload.pos)) return;

            // 打撃力はサーバー側の攻撃クールタイムで決める
            float charge = player.getAttackStrengthScale(0.5f);
            // The cooldown restarts only when strike reports that it took the hit, so a refused
            // strike leaves the player's charge as it was.
            if (toy.strike(player, charge, hit)) {
                player.resetAttackStrengthTicker();
            }
        });
    }
}
