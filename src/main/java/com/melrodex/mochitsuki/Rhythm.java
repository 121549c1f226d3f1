package com.melrodex.mochitsuki;

/**
 * Timing of the pounding rhythm, in ticks.
 *
 * Every judgment window is derived from the current cycle length.
 */
public final class Rhythm {
    private Rhythm() {}

    public static final float START_CYCLE = 22f;
    public static final float MIN_CYCLE = 8f;
    public static final float MAX_CYCLE = 26f;

    /** Where in a cycle the turn beat falls. */
    public static final double TURN_PHASE = 0.5;

    public static final float HANGOROSHI_MIN = 35f;

    public static final float DONE = 100f;

    public static double perfectWindow(double cycle) {
        // At cycle 22 the windows cap at 1.4 and 2.8; at the minimum cycle 8 they shrink to 0.96
        // and 1.92.
        return Math.min(1.4, cycle * 0.12);
    }

    public static double goodWindow(double cycle) {
        return Math.min(2.8, cycle * 0.24);
    }

    public static double bonkWindow(double cycle) {
        // Not capped: cycle 22 gives 3.08 ticks, cycle 8 gives 1.12.
        return cycle * 0.14;
    }

    public static Judgment judge(double offset, double cycle) {
        double err = Math.abs(offset);

        // judge never returns START or BONK.
        if (err <= perfectWindow(cycle)) {
            return Judgment.PERFECT;
        }
        if (err <= goodWindow(cycle)) {
            return Judgment.GOOD;
        }
        return Judgment.BAD;
    }

    /** Good hits shorten the cycle, bad ones and bonks lengthen it, within MIN_CYCLE..MAX_CYCLE. */
    public static float nextCycle(float cycle, Judgment judgment) {
        float next = switch (judgment) {
            case PERFECT -> cycle * 0.940f; // -6%
            case GOOD, START -> cycle * 0.975f; // -2.5%
            case BAD -> cycle * 1.060f; // +6%
            case BONK -> cycle * 1.150f; // +15%
        };
        // Example: 8.3 after a PERFECT is about 7.8, which is raised to 8.
        return Math.max(MIN_CYCLE, Math.min(MAX_CYCLE, next));
    }

    /** 0 at the starting tempo, rising to 1 at the fastest cycle. */
    public static float intensity(float cycle) {
        // Example: cycle 15 gives (22 - 15) / 14 = 0.5; cycles slower than 22 give 0.
        float t = (START_CYCLE - cycle) / (START_CYCLE - MIN_CYCLE);
        return Math.max(0f, Math.min(1f, t));
    }

    /**
     * The current cycle and the one after it, for mapping between cycles and ticks.
     */
    public record Timeline(
            int index,
            double start,
            float length,
            float nextLength) {

        /** Tick of the given phase within the given cycle. */
        public double beatTime(int cycle, double phase) {
            // Cycles up to index use the current length; every later cycle uses nextLength.
            // Example: index 3, start 100, length 20, next 18: beatTime(5, 0.5) = 120 + 18 + 9 =
            // 147.
            if (cycle <= index) return start + (cycle - index) * (double) length + phase * length;
            double throughCurrent = start + length;
            return throughCurrent
                    + (cycle - index - 1) * (double) nextLength
                    + phase * nextLength;
        }

        public double lengthOf(int cycle) {
            return cycle <= index ? length : nextLength;
        }

        /** The nearest pound-beat cycle to a given time. */
        public int nearestPoundCycle(double time) {
            if (time < start + length) {
                double f = (time - start) / length;
                // Rounds to the nearest cycle; a time exactly halfway rounds up.
                return index + (int) Math.floor(f + 0.5);
            }
            double f = (time - (start + length)) / nextLength;
            return index + 1 + (int) Math.floor(f + 0.5);
        }

        /** The nearest turn-beat cycle to a given time. */
        public int nearestTurnCycle(double time) {
            if (time < start + length) {
                // Turn beats fall TURN_PHASE into a cycle, so that phase is removed before
                // rounding.
                double f = (time - start) / length - TURN_PHASE;
                return index + (int) Math.floor(f + 0.5);
            }
            double f = (time - (start + length)) / nextLength - TURN_PHASE;
            return index + 1 + (int) Math.floor(f + 0.5);
        }
    }
}
