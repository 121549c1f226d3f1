package com.melrodex.koma;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * A koma spinning in the palm. The spin decays linearly with time.
 *
 * @param omega spin speed at {@code since}
 * @param since the {@code level.getGameTime()} this state was true for
 */
public record KomaSpin(float omega, long since) {

    /** Spin lost per second in the palm. */
    public static final float PALM_DECAY = 2.2f;

    public static final Codec<KomaSpin> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.FLOAT.fieldOf("omega").forGetter(KomaSpin::omega),
            Codec.LONG.fieldOf("since").forGetter(KomaSpin::since)
    ).apply(i, KomaSpin::new));

    public static final StreamCodec<ByteBuf, KomaSpin> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.FLOAT, KomaSpin::omega,
            ByteBufCodecs.VAR_LONG, KomaSpin::since,
            KomaSpin::new
    );

    /** Spin left at the given game time, never below zero. */
    public float omegaAt(double gameTime) {
        // Game time is in ticks, at 20 per second. Times before since count as zero, so the spin
        // never rises above omega.
        double t = Math.max(0, gameTime - since) / 20.0;
        return (float) Math.max(0, omega - PALM_DECAY * t);
    }

    /**
     * Angle turned since {@code since}: the integral of ω, which stops growing once the
     * spin has run out. ω is linear in t, so this is exact.
     */
    public double angleAt(double gameTime) {
        double t = Math.max(0, gameTime - since) / 20.0;
        // Spin runs out at omega / 2.2 seconds; capping t there keeps the angle from falling once
        // the quadratic starts to drop.
        double stop = omega / PALM_DECAY;
        if (t > stop) t = stop;
        return omega * t - 0.5 * PALM_DECAY * t * t;
    }

    public boolean standing(double gameTime) {
        // At or below 30 the koma no longer counts as spinning in the hand; with a decay of 2.2
        // per second, a spin of 52 stays up for 10 seconds.
        return omegaAt(gameTime) > 30f;
    }
}
