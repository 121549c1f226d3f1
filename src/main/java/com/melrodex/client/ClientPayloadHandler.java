/*
 * Turns usu and jubako event payloads from the server into client-side effects, and does nothing
 * when no level is loaded. A usu event is resolved to the block entity at its position, its
 * judgment id is decoded, and its kind is dispatched to the matching UsuEffects call. A jubako
 * event is split into a tier and a cell and placed on the block's rotated cell grid. It is then
 * shown as an offering with sparkles, as an eaten morsel with the dish's name floating before the
 * eater, or as sparkles alone.
 */
package com.melrodex.client;

import com.melrodex.block.JubakoBlock;
import com.melrodex.block.entity.JubakoBlockEntity;
import com.melrodex.block.entity.UsuBlockEntity;
import com.melrodex.client.fx.MorselEffects;
import com.melrodex.client.fx.PopTextManager;
import com.melrodex.client.mochitsuki.UsuEffects;
import com.melrodex.item.OsechiDishItem;
import com.melrodex.mochitsuki.Judgment;
import com.melrodex.mochitsuki.MochiGrade;
import com.melrodex.network.JubakoEventPayload;
import com.melrodex.network.UsuEventPayload;
import com.melrodex.registry.ModParticles;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Applies server payloads to the client level. */
public final class ClientPayloadHandler {
    private ClientPayloadHandler() {}

    public static void onUsuEvent(UsuEventPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        // The event is also dropped when the block entity at that position is missing or is not an
        // usu.
        if (mc.level == null || !(mc.level.getBlockEntity(payload.pos()) instanceof UsuBlockEntity usu)) {
            return;
        }
        Judgment judgment = Judgment.byId(payload.judgment());
        // The local actor's own pounds and turns are not replayed here.
        boolean self = UsuEffects.isLocalActor(payload.extra());
        switch (payload.kind()) {
            case UsuEventPayload.INSERT -> UsuEffects.insert(usu);
            case UsuEventPayload.POUND -> {
                if (!self) UsuEffects.pound(usu, judgment, payload.combo(), false);
            }
            case UsuEventPayload.TURN -> {
                if (!self) UsuEffects.turn(usu, judgment, false);
            }
            // For this kind, extra is read as a grade id.
            case UsuEventPayload.COMPLETE -> UsuEffects.complete(usu, MochiGrade.byId(payload.extra()));
            // The last argument is true only for a BAD judgment.
            case UsuEventPayload.COLLECT -> UsuEffects.collect(usu, payload.extra(), judgment == Judgment.BAD);
            case UsuEventPayload.STICK -> UsuEffects.stick(usu);
            // Unknown kinds are ignored.
            default -> { }
        }
    }

    /**
     * Renders a jubako event at the slot's cell: an offering (kind 2), a morsel
     * flying to the taker (kind 1), or sparkles otherwise.
     */
    public static void onJubakoEvent(JubakoEventPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        var state = mc.level.getBlockState(payload.pos());
        // getValue throws on a missing property, so a position that no longer holds a jubako is
        // skipped.
        if (!state.hasProperty(JubakoBlock.FACING)) return;
        Direction facing = state.getValue(JubakoBlock.FACING);
        int slot = payload.slot();
        int tier = slot / JubakoBlockEntity.CELLS;
        int cell = slot % JubakoBlockEntity.CELLS;
        // When open, each tier renders at its own position from tierCell; when closed, all tiers
        // share the block position.
        BlockPos cellPos = state.getValue(JubakoBlock.OPEN)
                ? JubakoBlock.tierCell(payload.pos(), facing, tier)
                : payload.pos();
        // Cell offset on a 3x3 grid, rotated with the block's facing.
        Vector3f local = new Vector3f(
                (4 + 4 * (cell % 3) - 8) / 16.0f, 0, (4 + 4 * (cell / 3) - 8) / 16.0f);
        // Before rotating, cell 0 sits at (-0.25, -0.25), cell 4 at the center and cell 8 at
        // (0.25, 0.25); for a north facing, yRot 180 gives -360 degrees, so the offset is
        // unchanged.
        local.rotateY((float) Math.toRadians(-(facing.toYRot() + 180)));
        Vec3 at = Vec3.atBottomCenterOf(cellPos).add(local.x, 0.2, local.z);
        if (payload.kind() == JubakoEventPayload.OFFER) {
            MorselEffects.offer(payload.stack(), at, payload.entityId());
            for (int i = 0; i < 3; ++i) {
                mc.level.addParticle(ModParticles.GOLD_SPARKLE.get(),
                        at.x, at.y + 0.05, at.z,
                        (mc.level.random.nextDouble() - 0.5) * 0.03, 0.08,
                        (mc.level.random.nextDouble() - 0.5) * 0.03);
            }
        } else if (payload.kind() == JubakoEventPayload.EAT) {
            MorselEffects.fly(payload.stack(), at, payload.entityId());
            // Show the dish's name in front of the eater's view.
            if (payload.stack().getItem() instanceof OsechiDishItem dish) {
                Entity eater = mc.level.getEntity(payload.entityId());
                if (eater != null) {
                    // A null color falls back to white.
                    int color = dish.engi().color.getColor() != null
                            ? dish.engi().color.getColor() : 0xFFFFFF;
                    // The text appears 2.2 blocks along the eater's view and 0.45 above eye level.
                    PopTextManager.add(
                            eater.getEyePosition().add(eater.getViewVector(1f).scale(2.2)).add(0, 0.45, 0),
                            Component.translatable(dish.engi().key()),
                            color, 0x1A1010, 0.42f, 30, 0.3f, 0.0f);
                }
            }
        } else {
            // Other kinds get four sparkles that rise more slowly and drift wider than an offer's.
            for (int i = 0; i < 4; ++i) {
                mc.level.addParticle(ModParticles.GOLD_SPARKLE.get(),
                        at.x, at.y + 0.05, at.z,
                        (mc.level.random.nextDouble() - 0.5) * 0.05, 0.04,
                        (mc.level.random.nextDouble() - 0.5) * 0.05);
            }
        }
    }
}
