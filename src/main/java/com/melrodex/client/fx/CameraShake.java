/*
 * Holds a single camera jolt: add sets its start time and strength, and the camera angle hook adds
 * decaying roll and pitch oscillation until 45 ticks have passed.
 */
package com.melrodex.client.fx;

import com.melrodex.client.ClientClock;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * A damped roll and pitch jolt, scaled by distance from the source and the
 * screen effect setting.
 */
public final class CameraShake {
    private static double start = -1;
    private static float amplitude;

    private CameraShake() {}

    public static void add(net.minecraft.world.phys.Vec3 at, float strength, int delayTicks) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }
        double dist = Math.sqrt(mc.player.distanceToSqr(at));
        if (dist > 32) {
            return;
        }
        // A new jolt replaces any running one; delayTicks postpones its start.
        start = ClientClock.now() + delayTicks;
        // Falls off linearly to zero at 32 blocks, times the screen effect setting; strength 4 at
        // 16 blocks with the setting at 1 gives 2.
        amplitude = strength * (float) (1.0 - dist / 32.0)
                * (float) (double) mc.options.screenEffectScale().get();
    }

    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (start < 0 || amplitude <= 0) {
            return;
        }
        double t = ClientClock.now() - start;
        if (t < 0) {
            return;
        }
        if (t > 45) {
            start = -1;
            return;
        }
        // The envelope falls by a factor of e every 9 ticks; roll and pitch use different
        // frequencies and a phase offset so the motion does not trace a line.
        float k = amplitude * (float) Math.exp(-t / 9.0);
        event.setRoll(event.getRoll() + k * 1.1f * Mth.sin((float) t * 2.1f));
        event.setPitch(event.getPitch() + k * 0.5f * Mth.sin((float) t * 2.9f + 1.0f));
    }
}
