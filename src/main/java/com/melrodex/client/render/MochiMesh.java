package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.Mth;

/**
 * A lobed mochi dome.
 *
 * The sprite is projected straight down onto the shape (U from X, V from Z), so the texture
 * stays flat and only the silhouette lobes and puffs.
 */
public final class MochiMesh {
    private MochiMesh() {
    }

    public static final class Shape {
        /** Horizontal radius at the base of the dome. */
        public float radius = 0.30f;
        /** Height of the dome above its origin. */
        public float height = 0.25f;
        /** Flattening. Positive values widen the dome and lower its height. */
        public float squash;
        /** Shape lobes around the ring. */
        public float wobble = 0.03f;
        public float wobblePhase;
        /** Stretches the shape along X and narrows it along Z. */
        public float pullX;
        /** Crown dent depth; only positive values apply. */
        public float dent;
        public int color = 0xFFFFFFFF;
    }

    private static final int RINGS = 7;
    private static final int SEGMENTS = 22;

    /**
     * Samples the dome at RINGS+1 latitudes by SEGMENTS+1 longitudes; the extra column repeats phi
     * = 2π so the last quad closes the ring without wrapping indices.
     */
    public static void render(PoseStack.Pose pose, VertexConsumer vc, TextureAtlasSprite sprite, Shape s, int light) {
        float[][][] p = new float[RINGS + 1][SEGMENTS + 1][];
        for (int r = 0; r <= RINGS; r++) {
            // Theta runs from 0 at the rim to π/2 at the crown, so ring 0 is the base and ring
            // RINGS is the top point.
            float theta = r / (float) RINGS * Mth.HALF_PI;
            for (int d = 0; d <= SEGMENTS; d++) {
                float phi = d / (float) SEGMENTS * Mth.TWO_PI;
                p[r][d] = point(s, theta, phi);
            }
        }

        int a = s.color >>> 24 & 0xFF;
        int red = s.color >> 16 & 0xFF;
        int green = s.color >> 8 & 0xFF;
        int blue = s.color & 0xFF;
        float du = sprite.getU1() - sprite.getU0();
        float dv = sprite.getV1() - sprite.getV0();
        // Maps the widest possible X or Z extent to half the sprite so U and V stay near 0..1; the
        // 0.05 floor keeps a tiny or zero radius from blowing up the scale. With radius 0.30 and
        // no squash or pull, 0.5 / 0.315 gives about 1.59.
        float scale = 0.5f / Math.max(0.05f, s.radius * (1.0f + Math.abs(s.squash) * 0.5f + s.pullX) * 1.05f);

        for (int r = 0; r < RINGS; r++) {
            for (int d = 0; d < SEGMENTS; d++) {
                float[] q00 = p[r][d];
                float[] q01 = p[r][d + 1];
                float[] q11 = p[r + 1][d + 1];
                float[] q10 = p[r + 1][d];
                float[] n = normal(q00, q01, q11, q10);
                // Vertices go q00, q10, q11, q01 to form one quad per cell; the normal is computed
                // per quad, so the dome shades faceted.
                emit(vc, pose, q00, n, red, green, blue, a, sprite, du, dv, scale, light);
                emit(vc, pose, q10, n, red, green, blue, a, sprite, du, dv, scale, light);
                emit(vc, pose, q11, n, red, green, blue, a, sprite, du, dv, scale, light);
                emit(vc, pose, q01, n, red, green, blue, a, sprite, du, dv, scale, light);
            }
        }
    }

    private static float[] point(Shape s, float theta, float phi) {
        float cosT = Mth.cos(theta);
        float sinT = Mth.sin(theta);
        // Profile curves shaping the rim and the rounded crown.
        float rr = (float) Math.pow(Math.max(0.0f, cosT), 0.5);
        // Clamping to zero guards the pow against tiny negative sin or cos values, which would
        // give NaN.
        float yy = (float) Math.pow(Math.max(0.0f, sinT), 0.8);
        float squash = s.squash;
        // Squash widens by 0.45 per unit while height drops by a full unit; squash 1 gives zero
        // height.
        float hr = s.radius * (1.0f + squash * 0.45f);
        float hh = s.height * (1.0f - squash);
        // Lobes fade out toward the crown.
        float lobe = 1.0f + s.wobble * (Mth.sin(phi * 3.0f + s.wobblePhase) * 0.6f
                + Mth.sin(phi * 5.0f - s.wobblePhase * 1.3f) * 0.4f) * cosT;
        // Lobe is multiplied in before the pull, so pullX stretches the lobed outline; X grows by
        // pullX while Z shrinks by only 0.35 of it.
        float x = hr * rr * Mth.cos(phi) * lobe * (1.0f + s.pullX);
        float z = hr * rr * Mth.sin(phi) * lobe * (1.0f - s.pullX * 0.35f);
        float y = hh * yy;
        if (s.dent > 0.0f) {
            // The dent only reaches where rr is below 0.625, which keeps it near the crown and
            // leaves the rim alone.
            float surface = Math.max(0.0f, 1.0f - rr * 1.6f);
            y -= s.dent * hh * 0.35f * surface;
        }
        return new float[] {x, y, z};
    }

    // Cross product of the quad's diagonals, flipped to point outward from the axis and upward.
    private static float[] normal(float[] q00, float[] q01, float[] q11, float[] q10) {
        float ux = q11[0] - q00[0];
        float uy = q11[1] - q00[1];
        float uz = q11[2] - q00[2];
        float vx = q01[0] - q10[0];
        float vy = q01[1] - q10[1];
        float vz = q01[2] - q10[2];
        float nx = uy * vz - uz * vy;
        float ny = uz * vx - ux * vz;
        float nz = ux * vy - uy * vx;
        float len = Mth.sqrt(nx * nx + ny * ny + nz * nz);
        // A degenerate quad, such as the cells meeting at the crown point, gets a straight-up
        // normal so the division below never runs on zero.
        if (len < 1.0e-6f) {
            return new float[] {0, 1, 0};
        }
        float cx = (q00[0] + q11[0]) * 0.5f;
        float cz = (q00[2] + q11[2]) * 0.5f;
        // The 0.2 upward bias settles near-horizontal cells at the crown, where the radial term is
        // close to zero.
        if (nx * cx + nz * cz + ny * 0.2f < 0.0f) {
            len = -len;
        }
        return new float[] {nx / len, ny / len, nz / len};
    }

    private static void emit(VertexConsumer vc, PoseStack.Pose pose, float[] q, float[] n,
            int red, int green, int blue, int a, TextureAtlasSprite sprite, float du, float dv, float scale, int light) {
        // Clamping keeps lobes that poke past the scaled extent from sampling outside the sprite
        // into neighbouring atlas entries.
        float u = sprite.getU0() + Mth.clamp(0.5f + q[0] * scale, 0.0f, 1.0f) * du;
        float v = sprite.getV0() + Mth.clamp(0.5f + q[2] * scale, 0.0f, 1.0f) * dv;
        vc.addVertex(pose, q[0], q[1], q[2])
                .setColor(red, green, blue, a)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, n[0], n[1], n[2]);
    }
}
