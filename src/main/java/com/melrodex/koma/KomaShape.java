/*
 * Builds the top's outline as {height, radius, z} samples running from the tip. It joins a fixed
 * dome, eight computed nose samples and a fixed shelf. The resting tilt and standing height are
 * then read off those samples. PROFILE is declared before REST_TILT because restTilt reads it
 * during static initialisation.
 */
package com.melrodex.koma;

/**
 * The body of the top as revolution-profile samples.
 */
public final class KomaShape {

    private KomaShape() {}

    /** Revolution profile samples from the tip: {@code {height, radius, z}}. */
    public static final float[][] PROFILE = profile();

    /** Resting tilt: atan of the smallest height-to-radius ratio among the wider samples. */
    public static final float REST_TILT = restTilt();

    private static float[][] profile() {
        float[][] dome = {
            {0.000f, 0.000f,  0.0f},
            {0.014f, 0.013f,  1.0f},
            {0.040f, 0.022f,  2.0f},
        };

        final int N = 8;
        float[][] nose = new float[N][];
        for (int i = 1; i <= N; i++) {
            float t = (float) i / N;
            // Height and z grow linearly while the radius swells along t^0.85. The last sample, t
            // = 1, gives {0.17, 0.205, 13}.
            nose[i - 1] = new float[] { 0.04f + 0.13f * t, 0.022f + 0.183f * (float) Math.pow(t, 0.85), 2f + 11f * t };
        }

        float[][] shelf = {
            {0.195f, 0.212f, 14.5f},
            {0.215f, 0.208f, 16.0f},
            {0.236f, 0.172f, 19.0f},
            {0.252f, 0.125f, 22.0f},
            {0.263f, 0.080f, 25.5f},
            {0.268f, 0.040f, 29.0f},
            {0.300f, 0.036f, 30.0f},
            {0.328f, 0.032f, 31.0f},
            {0.338f, 0.000f, 32.0f},
        };

        float[][] out = new float[dome.length + nose.length + shelf.length][];
        System.arraycopy(dome, 0, out, 0, dome.length);
        System.arraycopy(nose, 0, out, dome.length, nose.length);
        System.arraycopy(shelf, 0, out, dome.length + nose.length, shelf.length);
        return out;
    }

    private static float restTilt() {
        double tightest = Double.MAX_VALUE;
        for (float[] p : PROFILE) {
            // Narrow tip and crown samples, including those of radius zero, are skipped. For
            // example, {0.195, 0.212} gives a ratio of about 0.92.
            if (p[1] > 0.05f) tightest = Math.min(tightest, p[0] / p[1]);
        }
        return (float) Math.atan(tightest);
    }

    /** Standing height in model units. */
    public static float height() {
        // The final shelf sample gives 0.338.
        return PROFILE[PROFILE.length - 1][0];
    }
}
