/*
 * Rates one pound as one of five results, each with a score, a progress amount and an RGB display
 * color.
 */
package com.melrodex.mochitsuki;

import java.util.Locale;

public enum Judgment {
    PERFECT(3, 3.2f, 0xFFD54A),
    GOOD(2, 2.4f, 0xFFFFFF),
    BAD(1, 1.2f, 0x9AA3B5),
    START(2, 2.4f, 0xFFFFFF),
    BONK(0, 0.0f, 0xFF5050);

    public final int score;
    public final float progress;
    public final int color;

    Judgment(int score, float progress, int color) {
        this.score = score;
        this.progress = progress;
        this.color = color;
    }

    /** A hit that keeps the combo alive. */
    public boolean keepsCombo() {
        // BAD and BONK break the combo.
        return this == PERFECT || this == GOOD || this == START;
    }

    public static Judgment byId(int id) {
        Judgment[] values = values();
        // Ids are ordinals, so reordering the constants changes lookups. Any out-of-range id
        // becomes BAD.
        return id >= 0 && id < values.length ? values[id] : BAD;
    }

    public String translationKey() {
        return "mochitsuki.melrodex.judgment." + name().toLowerCase(Locale.ROOT);
    }
}
