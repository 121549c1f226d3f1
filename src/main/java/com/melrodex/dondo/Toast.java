package com.melrodex.dondo;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * How far a piece of mochi has been toasted over a fire.
 *
 * @param level  Progress from raw at 0, capped at {@link #MAX}.
 * @param sacred Whether it was ever heated by a sacred fire.
 */
public record Toast(int level, boolean sacred) {

    public static final Toast RAW = new Toast(0, false);

    /** Thresholds at which each stage begins. */
    public static final int LIGHT = 600;
    public static final int GOLDEN = 1_200;
    public static final int BURNT = 1_800;
    public static final int CHARRED = 2_400;
    /**
     * MAX is 2600: toasting continues 200 past the charred threshold, giving progress room to
     * finish.
     */
    public static final int MAX = CHARRED + 200;

    /** Stages returned by {@link #stage(int)}. */
    public static final int STAGE_RAW = 0;
    public static final int STAGE_LIGHT = 1;
    public static final int STAGE_GOLDEN = 2;
    public static final int STAGE_BURNT = 3;
    public static final int STAGE_CHARRED = 4;

    /**
     * A missing "sacred" field reads as false; "level" is required.
     */
    public static final Codec<Toast> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("level").forGetter(Toast::level),
            Codec.BOOL.optionalFieldOf("sacred", false).forGetter(Toast::sacred)
    ).apply(i, Toast::new));

    public static final StreamCodec<ByteBuf, Toast> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, Toast::level,
            ByteBufCodecs.BOOL, Toast::sacred,
            Toast::new
    );

    /** The stage at a given progress. */
    public static int stage(int level) {
        // Each stage covers 600 progress: 599 is raw, 600 light, 1800 burnt, and everything from
        // 2400 up is charred.
        if (level < LIGHT) return STAGE_RAW;
        if (level < GOLDEN) return STAGE_LIGHT;
        if (level < BURNT) return STAGE_GOLDEN;
        if (level < CHARRED) return STAGE_BURNT;
        return STAGE_CHARRED;
    }

    public int stage() {
        return stage(level);
    }

    /** Fraction of {@link #MAX} reached. */
    public float progress() {
        // Clamped at 1 so a level above MAX from stored data still reads as full.
        return Math.min(1F, level / (float) MAX);
    }

    /**
     * Adds heat, capped at {@link #MAX}. {@code sacred} sticks once set.
     */
    public Toast heated(int amount, boolean sacred) {
        // Negative amounts are not guarded and would lower the level.
        return new Toast(Math.min(MAX, level + amount), this.sacred || sacred);
    }
}
