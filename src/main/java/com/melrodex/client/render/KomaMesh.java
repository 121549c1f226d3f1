/*
 * Builds and draws a top's body as a solid of revolution. Each KomaShape.PROFILE row is read as
 * height, radius and texture row. A static block precomputes circle tables and one smoothed normal
 * per profile node. render emits one quad per profile span and angular segment, placing the v
 * coordinate in the blur level's band. radiusAt interpolates the profile and is used by the koma
 * renderer to wrap the cord around the body.
 */
package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.melrodex.client.koma.KomaTextures;
import com.melrodex.koma.KomaShape;

import net.minecraft.util.Mth;

/**
 * 独楽の胴の回転体メッシュを、{@link KomaShape#PROFILE} の節点から作って描く部品とする。
 *
 * <p>法線は節点ごとに、隣り合う区間の法線の平均とする。
 *
 * <p>テクスチャの v は回転ぼかしの段ごとの帯に分かれ、帯の中を節点の行で引く。
 */
public final class KomaMesh {

    /** 周方向の分割数。 */
    public static final int SEGMENTS = 24;

    /**
     * One extra entry, so segment 23 can read index 24 at angle 2π. It closes the seam in the same
     * place as index 0 while letting u reach 1.
     */
    private static final float[] COS = new float[SEGMENTS + 1];
    private static final float[] SIN = new float[SEGMENTS + 1];

    /** 節点ごとの法線の半径方向成分と鉛直成分。 */
    private static final float[] NR;
    private static final float[] NY;

    static {
        for (int j = 0; j <= SEGMENTS; j++) {
            double a = j * Mth.TWO_PI / SEGMENTS;
            COS[j] = (float) Math.cos(a);
            SIN[j] = (float) Math.sin(a);
        }
        float[][] p = KomaShape.PROFILE;
        NR = new float[p.length];
        NY = new float[p.length];
        for (int i = 0; i < p.length; i++) {
            float nr = 0.0F;
            float ny = 0.0F;
            // 節点を挟む二つの区間の法線を足し合わせる。
            for (int s = i - 1; s <= i; s++) {
                if (s < 0 || s + 1 >= p.length) {
                    continue; // 端の節点では片側の区間しかない
                }
                // Column 0 is height and column 1 is radius.
                float dy = p[s + 1][0] - p[s][0];
                float dr = p[s + 1][1] - p[s][1];
                float l = Mth.sqrt(dy * dy + dr * dr);
                if (l < 1.0e-6F) {
                    continue;
                }
                // 区間 (dy, dr) に垂直な (dy, -dr) を外向きの法線とする。
                nr += dy / l;
                ny += -dr / l;
            }
            float l = Mth.sqrt(nr * nr + ny * ny);
            NR[i] = l < 1.0e-6F ? 0.0F : nr / l;
            // 法線が定まらないときは、最初の節点を下向き、それ以外を上向きとする。
            NY[i] = l < 1.0e-6F ? i == 0 ? -1 : 1 : ny / l;
        }
    }

    private KomaMesh() {
    }

    /**
     * 直立した独楽の胴を描く。level は回転ぼかしの段である。
     */
    public static void render(PoseStack.Pose pose, VertexConsumer buffer, int level,
            int light, int overlay) {
        float[][] p = KomaShape.PROFILE;
        // Each blur level has a 1/LEVELS band of v. layerSpan splits that band into H rows, so
        // level 2 starts at v = 2/LEVELS.
        float layer = (float) level / KomaTextures.LEVELS;
        float layerSpan = 1.0F / (KomaTextures.LEVELS * KomaTextures.H);
        for (int i = 0; i + 1 < p.length; i++) {
            // 節点の行番号を段の帯の中の v に写す。端の行は隣の帯へはみ出さないよう詰める。
            float v0 = layer + Math.min(p[i][2], 31.98F) * layerSpan;
            float v1 = layer + Math.min(p[i + 1][2], 31.98F) * layerSpan;
            for (int j = 0; j < SEGMENTS; j++) {
                float u0 = j / (float) SEGMENTS;
                float u1 = (j + 1) / (float) SEGMENTS;
                // The four corners run from the lower node to the upper node and then across to
                // the next angle, one quad per span and segment.
                vertex(buffer, pose, i, j, u0, v0, light, overlay);
                vertex(buffer, pose, i + 1, j, u0, v1, light, overlay);
                vertex(buffer, pose, i + 1, j + 1, u1, v1, light, overlay);
                vertex(buffer, pose, i, j + 1, u1, v0, light, overlay);
            }
        }
    }

    private static void vertex(VertexConsumer buffer, PoseStack.Pose pose, int i, int j,
            float u, float v, int light, int overlay) {
        float y = KomaShape.PROFILE[i][0];
        float r = KomaShape.PROFILE[i][1];
        // Position and normal are both rotated by the same table angle, so the smoothed normal
        // turns with the surface.
        buffer.addVertex(pose, r * COS[j], y, r * SIN[j])
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setOverlay(overlay)
                .setLight(light)
                .setNormal(pose, NR[i] * COS[j], NY[i], NR[i] * SIN[j]);
    }

    /** 高さ y での胴の半径。輪郭の範囲外なら 0 を返す。 */
    public static float radiusAt(float y) {
        float[][] p = KomaShape.PROFILE;
        for (int i = 0; i + 1 < p.length; i++) {
            if (y >= p[i][0] && y <= p[i + 1][0]) {
                // A span with no height gives t = 0 and the lower radius. The first matching span
                // wins, so a shared node takes the lower span's end value.
                float t = p[i + 1][0] == p[i][0] ? 0.0F : (y - p[i][0]) / (p[i + 1][0] - p[i][0]);
                return Mth.lerp(t, p[i][1], p[i + 1][1]);
            }
        }
        return 0.0F;
    }
}
