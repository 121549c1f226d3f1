package com.melrodex.client.fukuwarai;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.melrodex.MelroDex;
import com.melrodex.fukuwarai.Fukuwarai;
import com.melrodex.fukuwarai.FukuwaraiFace;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Fukuwarai card drawing helpers. All quads lie flat in the local XZ plane,
 * facing up; card coordinates use a 64-pixel grid.
 */
public final class FaceDraw {
    public static final ResourceLocation FACE = MelroDex.id("textures/misc/fukuwarai_face.png");
    public static final ResourceLocation STAMP = MelroDex.id("textures/misc/fukuwarai_stamp.png");
    private static final ResourceLocation[] PARTS = {
            MelroDex.id("textures/misc/fukuwarai_brow.png"),
            MelroDex.id("textures/misc/fukuwarai_eye.png"),
            MelroDex.id("textures/misc/fukuwarai_nose.png"),
            MelroDex.id("textures/misc/fukuwarai_mouth.png")
    };
    /**
     * Indexed by Verdict ordinal, so its order and length must match the Verdict constants.
     */
    private static final String[] SEALS = {"美", "良", "変", "笑", "異"};
    /** Seal placement and size, in card pixels. */
    private static final float SEAL_U = 9f, SEAL_V = 55f, SEAL_SIZE = 10f;

    private FaceDraw() {}

    public static ResourceLocation texture(Fukuwarai.Kind kind) {
        // Indexed by Kind ordinal, so PARTS must list textures in the Kind constant order.
        return PARTS[kind.ordinal()];
    }

    /** The whole card, centered at the local origin, facing up. */
    public static void sheet(PoseStack pose, MultiBufferSource buffers, float size, int light) {
        flat(pose, buffers.getBuffer(RenderType.entityCutoutNoCull(FACE)),
                -size / 2f, -size / 2f, size, size, light, 0xFFFFFFFF);
    }

    /** A placed part with its stored position and rotation, facing up. */
    public static void part(PoseStack pose, MultiBufferSource buffers,
                            FukuwaraiFace.Part part, float size, float lift, int light) {
        part(pose, buffers, part.kind(), part.u(), part.v(), part.rot(), size, lift, light, 0xFFFFFFFF, false);
    }

    /**
     * A part quad centered at card position (u, v), rotated by {@code rot} degrees
     * and raised by {@code lift}; its size is the kind's pixel size scaled to the card.
     */
    public static void part(PoseStack pose, MultiBufferSource buffers,
                            Fukuwarai.Kind kind, float u, float v, float rot,
                            float size, float lift, int light, int argb, boolean shadow) {
        pose.pushPose();
        // Card pixel (32, 32) maps to the local origin; for example, u=0 gives -size/2.
        pose.translate((u / Fukuwarai.SHEET - 0.5f) * size, lift, (v / Fukuwarai.SHEET - 0.5f) * size);
        // The rotation is negated so a positive rot turns the part the same way as the stored
        // placement.
        pose.mulPose(Axis.YP.rotationDegrees(-rot));
        float w = kind.w / (float) Fukuwarai.SHEET * size;
        float h = kind.h / (float) Fukuwarai.SHEET * size;
        // Shadows render translucent so their alpha applies.
        RenderType type = shadow
                ? RenderType.entityTranslucent(texture(kind))
                : RenderType.entityCutoutNoCull(texture(kind));
        flat(pose, buffers.getBuffer(type), -w / 2f, -h / 2f, w, h, light, argb);
        pose.popPose();
    }

    /** The verdict seal: a stamp quad near a corner with the verdict's kanji on it. */
    public static void seal(PoseStack pose, MultiBufferSource buffers,
                            Fukuwarai.Verdict verdict, float size, int light) {
        float s = SEAL_SIZE / Fukuwarai.SHEET * size;
        // The seal sits 23 pixels from center toward -X and +Z, leaving it 4 pixels from the card
        // edge for a 10-pixel stamp.
        float x = (SEAL_U / Fukuwarai.SHEET - 0.5f) * size;
        float z = (SEAL_V / Fukuwarai.SHEET - 0.5f) * size;
        pose.pushPose();
        pose.translate(x, 0, z);
        pose.mulPose(Axis.YP.rotationDegrees(8f));
        flat(pose, buffers.getBuffer(RenderType.entityCutoutNoCull(STAMP)),
                -s / 2f, -s / 2f, s, s, light, 0xFFFFFFFF);
        Font font = Minecraft.getInstance().font;
        Component text = Component.literal(SEALS[verdict.ordinal()]);
        // Scale the text line to fit inside the stamp.
        float fit = s * 0.62f / font.lineHeight;
        pose.translate(0, 0.0015f, 0); // float above the disc against z-fighting
        // Lay the text flat on the card.
        pose.mulPose(Axis.XP.rotationDegrees(90f));
        // Negative Z undoes the mirror introduced by the X rotation, so the glyph reads correctly
        // from above.
        pose.scale(fit, fit, -fit);
        // The text is centered on the stamp; the extra 0.5 nudges the glyph down for visual
        // balance.
        font.drawInBatch(text, -font.width(text) / 2f, -font.lineHeight / 2f + 0.5f, 0xFFC0242C, false,
                pose.last().pose(), buffers, Font.DisplayMode.POLYGON_OFFSET, 0, light);
        pose.popPose();
    }

    /**
     * The four corners are wound so that the quad faces +Y, matching the up normal; the UV origin
     * is at (x, z).
     */
    static void flat(PoseStack pose, VertexConsumer vc, float x, float z, float w, float h,
                     int light, int argb) {
        PoseStack.Pose p = pose.last();
        // >>> keeps alpha unsigned; for example, 0xFFFFFFFF gives a=255, not -1.
        int a = argb >>> 24, r = argb >> 16 & 0xFF, g = argb >> 8 & 0xFF, b = argb & 0xFF;
        vc.addVertex(p, x, 0, z + h).setColor(r, g, b, a).setUv(0, 1)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(p, 0, 1, 0);
        vc.addVertex(p, x + w, 0, z + h).setColor(r, g, b, a).setUv(1, 1)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(p, 0, 1, 0);
        vc.addVertex(p, x + w, 0, z).setColor(r, g, b, a).setUv(1, 0)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(p, 0, 1, 0);
        vc.addVertex(p, x, 0, z).setColor(r, g, b, a).setUv(0, 0)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(p, 0, 1, 0);
    }
}
