package com.melrodex.mochitsuki;

import java.util.Locale;

import net.minecraft.ChatFormatting;

/**
 * How a pounding turned out, decided by how well the rhythm was kept.
 * The grade decides how many mochi come out of the rice.
 */
public enum MochiGrade {
    NAMI(2, ChatFormatting.GRAY),
    JO(2, ChatFormatting.WHITE),
    TOKUJO(3, ChatFormatting.AQUA),
    GOKUJO(4, ChatFormatting.GOLD);

    private final int perRice;
    public final ChatFormatting color;

    MochiGrade(int perRice, ChatFormatting color) {
        this.perRice = perRice;
        this.color = color;
    }

    /** JO gets an extra mochi for every two rice. */
    public int yieldFor(int rice) {
        // Example: 5 rice gives 10 mochi at NAMI, 2*5 + 5/2 = 12 at JO and 15 at TOKUJO.
        int base = perRice * rice;
        if (this == JO) base += rice / 2;
        return base;
    }

    public static MochiGrade fromAccuracy(float accuracy) {
        // Checked from the highest grade down; exactly 0.86 is already GOKUJO.
        if (accuracy >= 0.86f) return GOKUJO;
        if (accuracy >= 0.70f) return TOKUJO;
        if (accuracy >= 0.50f) return JO;
        return NAMI;
    }

    public static MochiGrade byId(int id) {
        MochiGrade[] values = values();
        // Ids are ordinals, so reordering the constants changes saved grades; an out-of-range id
        // gives NAMI.
        return id >= 0 && id < values.length ? values[id] : NAMI;
    }

    public String translationKey() {
        return "mochitsuki.melrodex.grade." + name().toLowerCase(Locale.ROOT);
    }
}
