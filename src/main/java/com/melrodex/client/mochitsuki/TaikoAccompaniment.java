package com.melrodex.client.mochitsuki;

import com.melrodex.block.entity.UsuBlockEntity;
import com.melrodex.client.ClientClock;
import com.melrodex.client.ClientConfig;
import com.melrodex.mochitsuki.Rhythm;
import com.melrodex.registry.ModSounds;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;

/**
 * A quiet taiko accompaniment for active usu.
 *
 * <p>While a usu within 24 blocks of the player is pounding rice, <em>don</em> and
 * <em>ka</em> hits are played at its center following its rhythm timeline. Each frame plays
 * the hits whose beat time passed since the previous frame; the pattern gets busier as the
 * usu's intensity rises.
 */
public final class TaikoAccompaniment {
    private TaikoAccompaniment() {
    }

    /** Per-usu time of the last processed frame, so each beat is played once. */
    private static final Map<BlockPos, Double> LAST_TIME = new HashMap<>();

    /** Intensity level 0-2 patterns over a cycle: {offset, type (1=don,0=ka), volume}. */
    private static final float[][][] PATTERNS = {
            {{0f, 1f, 0.45f}, {0.5f, 0f, 0.22f}},
            {{0f, 1f, 0.55f}, {0.5f, 0f, 0.28f}, {0.75f, 1f, 0.30f}},
            {{0f, 1f, 0.65f}, {0.25f, 0f, 0.24f}, {0.5f, 1f, 0.42f}, {0.75f, 0f, 0.30f}},
    };

    @SubscribeEvent
    public static void onFrame(RenderFrameEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null || mc.isPaused()) {
            // Forgetting every clock while paused or out of a world makes beats from the pause not
            // play in a burst on resume.
            LAST_TIME.clear();
            return;
        }
        if (!ClientConfig.TAIKO_ACCOMPANIMENT.get()) {
            return;
        }
        double now = ClientClock.now();
        Vec3 eye = mc.player.getEyePosition();
        for (UsuBlockEntity usu : UsuBlockEntity.CLIENT_LOADED) {
            BlockPos pos = usu.getBlockPos();
            // Dropping an out-of-range usu's entry makes it start fresh when it comes back, not
            // replay the gap.
            if (usu.isRemoved() || !usu.isActive() || usu.getState() != UsuBlockEntity.State.RICE
                    || eye.distanceToSqr(Vec3.atCenterOf(pos)) > 24.0 * 24.0) {
                LAST_TIME.remove(pos);
                continue;
            }
            Double last = LAST_TIME.put(pos, now);
            // First sight of an active usu — or a stall too long to be worth catching up on —
            // just starts the clock instead of playing everything since then.
            if (last == null || now - last > 10.0 || now <= last) {
                continue;
            }
            play(usu, last, now);
        }
    }

    /** Play the hits that fall in (from, to] of the usu's own timeline. */
    private static void play(UsuBlockEntity usu, double from, double to) {
        Rhythm.Timeline timeline = usu.timeline();
        float intensity = usu.currentIntensity();
        // For example, intensity 0.5 selects pattern 1: don at 0 and 0.75, ka at 0.5.
        int level = intensity >= 0.75f ? 2 : intensity >= 0.35f ? 1 : 0;
        // Check the cycles around the window so beats near a cycle boundary aren't missed.
        int firstCycle = timeline.nearestPoundCycle(from) - 1;
        Vec3 at = Vec3.atCenterOf(usu.getBlockPos());
        // Three cycles (nearest-1 to nearest+1) cover a frame window, provided frames are shorter
        // than a cycle.
        for (int c = firstCycle; c <= firstCycle + 2; c++) {
            for (float[] hit : PATTERNS[level]) {
                double time = timeline.beatTime(c, hit[0]);
                // The half-open window (from, to] means a beat exactly on a frame boundary plays
                // once and not twice.
                if (time <= from || time > to) {
                    continue;
                }
                // Type is stored as a float, so it is compared against 0.5 and not tested for
                // equality.
                SoundEvent sound = hit[1] > 0.5f ? ModSounds.TAIKO_DON.get() : ModSounds.TAIKO_KA.get();
                float pitch = 1.0f + intensity * 0.06f;
                // Played locally on this client only.
                usu.getLevel().playLocalSound(at.x, at.y, at.z, sound, SoundSource.RECORDS,
                        hit[2], pitch, false);
            }
        }
    }
}
