// Stand-in for Minecraft's DeltaTracker: frame timing as plain numbers.
package net.minecraft.client;

public interface DeltaTracker {
    /** A tracker with whole ticks: every frame is one full tick. */
    DeltaTracker ONE = new DeltaTracker() {
        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            return 1.0F;
        }

        @Override
        public float getRealtimeDeltaTicks() {
            return 1.0F;
        }
    };

    float getGameTimeDeltaPartialTick(boolean runsNormally);

    float getRealtimeDeltaTicks();
}
