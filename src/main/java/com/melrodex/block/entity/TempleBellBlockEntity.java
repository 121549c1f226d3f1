/*
 * Handles a bell that a player strikes. A strike within 50 ticks of the last accepted one is
 * refused with an action-bar message; otherwise the ring is scheduled HIT ticks later. serverTick
 * fires the scheduled ring, which plays the strike sound, sends an impact particle and reports the
 * position and striker to NewYearManager. A block event sent at strike time makes clients record
 * the strike time and call Fx.shake.
 */
package com.melrodex.block.entity;

import com.melrodex.fx.Fx;
import com.melrodex.newyear.NewYearManager;
import com.melrodex.registry.ModBlockEntities;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModSounds;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Temple bell: a strike rings after a short delay and notifies the new-year manager. */
public class TempleBellBlockEntity extends BlockEntity {

    public static final int HIT = 10;
    public static final int COOLDOWN = 50;

    public static final int EVENT_STRIKE = 1;

    /**
     * Starting at half of Long.MIN_VALUE lets the first strike pass the cooldown check without now
     * - lastStrike overflowing.
     */
    private long lastStrike = Long.MIN_VALUE / 2;
    /**
     * Game tick of the scheduled ring, or -1 when none is pending.
     */
    private long pendingHit = -1L;
    private UUID striker;

    public long clientStrike = Long.MIN_VALUE / 2;

    public TempleBellBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.TEMPLE_BELL.get(), pos, state);
    }

    public void strike(ServerPlayer player) {
        if (level == null) {
            return;
        }
        long now = level.getGameTime();
        // A refused strike does not reset the cooldown.
        if (now - lastStrike < COOLDOWN) {
            player.displayClientMessage(Component.translatable("message.melrodex.joya.wait"), true);
            return;
        }
        lastStrike = now;
        // Defer the actual ring by HIT ticks.
        pendingHit = now + HIT;
        striker = player.getUUID();
        level.blockEvent(worldPosition, getBlockState().getBlock(), EVENT_STRIKE, 0);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, TempleBellBlockEntity bell) {
        // Fires on the first tick at or after the scheduled time and clears the schedule, so the
        // bell rings once per strike.
        if (bell.pendingHit >= 0 && level.getGameTime() >= bell.pendingHit) {
            bell.pendingHit = -1L;
            bell.ring((ServerLevel) level);
        }
    }

    private void ring(ServerLevel level) {
        Vec3 at = Vec3.atBottomCenterOf(worldPosition).add(0D, 1.0D, 0D);
        level.playSound(null, at.x, at.y, at.z, ModSounds.TEMPLE_BELL_STRIKE.get(),
                SoundSource.BLOCKS, 4.0F, 1.0F);
        level.sendParticles(ModParticles.IMPACT_RING.get(), at.x, at.y, at.z, 1, 0D, 0D, 0D, 0D);
        // The striker is looked up by UUID when the bell rings, so a player who left in the
        // meantime is passed on as null.
        ServerPlayer player = striker == null ? null : level.getServer().getPlayerList().getPlayer(striker);
        NewYearManager.onBellStruck(level, worldPosition, player);
    }

    @Override
    public boolean triggerEvent(int id, int param) {
        if (id != EVENT_STRIKE) {
            // Other event ids get the default handling.
            return super.triggerEvent(id, param);
        }
        if (level != null && level.isClientSide) {
            clientStrike = level.getGameTime();
            Fx.shake(Vec3.atCenterOf(worldPosition), 1.0F, 10);
        }
        return true;
    }

}
