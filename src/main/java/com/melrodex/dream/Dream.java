package com.melrodex.dream;

import java.util.Locale;

import net.minecraft.util.RandomSource;

/**
 * The first dream of the year. The lucky dreams grant the Fuji, Taka and Nasu
 * boons; {@link #TRIPLE} grants all three.
 */
public enum Dream {
    /** Grants the Fuji boon. */
    FUJI(true),
    /** Grants the Taka boon. */
    TAKA(true),
    /** Grants the Nasu boon. */
    NASU(true),
    /** Fuji, Taka and Nasu boons at once. */
    TRIPLE(true),
    /** A plain dream. */
    MOCHI(false),
    /** A plain dream. */
    NEKO(false),
    /** A plain dream. */
    FALL(false);

    public final boolean lucky;

    Dream(boolean lucky) {
        this.lucky = lucky;
    }

    public boolean fuji() {
        return this == FUJI || this == TRIPLE;
    }

    public boolean taka() {
        return this == TAKA || this == TRIPLE;
    }

    public boolean nasu() {
        return this == NASU || this == TRIPLE;
    }

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static Dream byId(int id) {
        Dream[] all = values();
        // floorMod wraps any value, including negative bytes, onto a valid constant instead of
        // throwing.
        return all[Math.floorMod(id, all.length)];
    }

    /**
     * Weighted roll. Carrying the Takarabune makes the lucky dreams more
     * likely and rules out {@link #FALL}.
     */
    public static Dream roll(RandomSource random, boolean takarabune) {
        int[] w = WEIGHTS[takarabune ? 1 : 0];
        int total = 0;
        for (int v : w) total += v;
        // Totals are 100 in both rows, so each weight is a percent: without the ship FUJI is 12%,
        // with it 22%.
        int r = random.nextInt(total);
        for (int i = 0; i < w.length; i++) {
            r -= w[i];
            if (r < 0) return values()[i];
        }
        // Unreachable while weights are non-negative and total is positive; it only satisfies the
        // compiler.
        return NEKO;
    }

    // Without / with the Takarabune, in declaration order.
    private static final int[][] WEIGHTS = {
        {12, 12, 12, 3, 22, 22, 17},
        {22, 22, 22, 15, 10, 9, 0},
    };
}
