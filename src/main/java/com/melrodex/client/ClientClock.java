package com.melrodex.client;

import net.minecraft.client.Minecraft;

/**
 * Client clock: fractional game time plus a wrapped render {@link #loop(double) loop}.
 * <p>
 * The loop span is 2^18 ticks (over three hours), which keeps the float value
 * small enough for smooth periodic animation.
 */
public final class ClientClock {
    /**
     * 2^18 = 262144 is exactly representable in float, and values below it keep about 1/64-tick
     * resolution after the cast.
     */
    private static final long LOOP = 262144L; // 2^18

    private ClientClock() {}

    /** Fractional game time (render-frame precision), 0 out of world. */
    public static double now() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return 0;
        return mc.level.getGameTime() + mc.getTimer().getGameTimeDeltaPartialTick(true);
    }

    public static float partialTick() {
        return Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true);
    }

    /** Render clock: {@code now()} wrapped into 2^18-tick units. */
    public static float loop() {
        return loop(now());
    }

    public static float loop(double now) {
        // The % result takes the sign of now, so a negative time gives a negative loop value,
        // unlike the floorMod overload.
        return (float) (now % (double) LOOP);
    }

    /** Render clock from pre-captured ticks, for contexts without a client level. */
    public static float loop(long gameTime, float partialTick) {
        // floorMod keeps the result in [0, 2^18) even for negative game time; for example, -1 maps
        // to 262143.
        long wrapped = Math.floorMod(gameTime, LOOP);
        return (float) wrapped + partialTick;
    }
}
