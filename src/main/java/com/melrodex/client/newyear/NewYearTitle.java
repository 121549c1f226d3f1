/*
 * A HUD layer that draws at most one New Year title card per frame, driven by the start times in
 * NewYearClient. Each card lasts a fixed number of client-clock units. Its overall alpha follows
 * the fade trapezoid, and separate animations begin at fixed ages within the card. outlined and
 * seal wrap their transforms in push/pop and share one alpha-to-ARGB scheme.
 */
package com.melrodex.client.newyear;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;
import com.melrodex.MelroDex;
import com.melrodex.client.ClientClock;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

/**
 * New Year title cards drawn as a HUD layer. On the dawn card the banner
 * unrolls, the title stamps down with a seal, and year + greeting settle
 * underneath.
 */
public final class NewYearTitle implements LayeredDraw.Layer {
    public static final ResourceLocation ID = MelroDex.id("new_year_title");
    private static final ResourceLocation BANNER = MelroDex.id("textures/gui/new_year/banner.png");
    private static final ResourceLocation EVE_BANNER = MelroDex.id("textures/gui/new_year/eve_banner.png");
    private static final ResourceLocation KOSHO_BANNER = MelroDex.id("textures/gui/new_year/koshogatsu_banner.png");
    /**
     * The banner texture is drawn 1:1 at this full size.
     */
    private static final int BANNER_W = 256;
    private static final int BANNER_H = 64;
    /**
     * Card lengths in client-clock units; the dawn card (220) is far shorter than the dawn sky
     * effect (2400).
     */
    private static final int DAWN_CARD = 220;
    private static final int EVE_CARD = 160;
    private static final int KOSHO_CARD = 200;

    @Override
    public void render(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.options.hideGui) return;
        double now = ClientClock.now();
        double dawnAge = now - NewYearClient.dawnStart;
        double eveAge = now - NewYearClient.eveStart;
        double koshoAge = now - NewYearClient.koshoStart;
        // Cards are checked in the order dawn, eve, koshogatsu, so a running dawn card hides the
        // other two. Inactive starts give infinite ages, which fail the < limit tests.
        if (dawnAge >= 0 && dawnAge < DAWN_CARD) {
            renderDawn(g, mc.font, (float) dawnAge);
        } else if (eveAge >= 0 && eveAge < EVE_CARD) {
            renderEve(g, mc.font, (float) eveAge);
        } else if (koshoAge >= 0 && koshoAge < KOSHO_CARD) {
            renderKoshogatsu(g, mc.font, (float) koshoAge);
        }
    }

    /** Trapezoid: fade in, hold, fade out — all in card ticks. */
    private static float fade(float age, float total, float in, float out) {
        // Example: age 200, total 220, in 14, out 40 gives 1 × (20/40) = 0.5.
        return Mth.clamp(age / in, 0f, 1f) * Mth.clamp((total - age) / out, 0f, 1f);
    }

    /** Eases from 0 to 1 with a slight overshoot. */
    private static float easeOutBack(float t) {
        t = Mth.clamp(t, 0f, 1f);
        float c1 = 1.4f, c3 = c1 + 1f;
        // With c1 = 1.4 this returns 0 at t = 0 and 1 at t = 1, overshooting in between: at t =
        // 0.7 it is about 1.061.
        return 1f + c3 * (float) Math.pow(t - 1f, 3) + c1 * (float) Math.pow(t - 1f, 2);
    }

    private void renderDawn(GuiGraphics g, Font font, float age) {
        float alpha = fade(age, DAWN_CARD, 14f, 40f);
        // Cards, text and seals below 3% alpha are skipped entirely.
        if (alpha < 0.03f) return;

        int cx = g.guiWidth() / 2;
        int top = Math.max(8, g.guiHeight() / 7);

        // Ink-like reveal: the banner unrolls outward from center.
        float unroll = smooth(Mth.clamp(age / 22f, 0f, 1f));
        // The scissor width grows from 0 to 256 over 22 units; at age 11 smooth(0.5) = 0.5, so
        // half is 64 pixels.
        int half = Math.round(BANNER_W / 2f * unroll);
        RenderSystem.enableBlend();
        g.setColor(1f, 1f, 1f, alpha);
        g.enableScissor(cx - half, top, cx + half, top + BANNER_H);
        g.blit(BANNER, cx - BANNER_W / 2, top, 0, 0, BANNER_W, BANNER_H, BANNER_W, BANNER_H);
        g.disableScissor();
        g.setColor(1f, 1f, 1f, 1f);

        // Title stamps down a beat after the ink lands.
        float textT = (age - 10f) / 12f;
        if (textT > 0f) {
            Component title = Component.translatable("newyear.melrodex.title");
            // base limits the title to about 176 pixels wide, with a cap of 2.6×. s starts at 1.25
            // × base and settles on base, dipping slightly below it during the overshoot. The
            // title's alpha is full by age 16.
            float base = Math.min(2.6f, 176f / Math.max(1, font.width(title)));
            float s = base * (1.25f - 0.25f * easeOutBack(textT));
            float a = alpha * Mth.clamp(textT * 2f, 0f, 1f);
            int titleX = cx - 14;
            outlined(g, font, title, titleX, top + 25, s, 0xFFE9B8, 0x3A0808, a);

            // Seal stamps down at the end of the title.
            float sealT = (age - 24f) / 8f;
            // The seal is placed from base rather than s, so it stays still while the title
            // shrinks. It sits 22 pixels past the title's unscaled half-width times base, measured
            // from the title centre, which is 14 pixels left of the screen centre.
            int sealX = titleX + Math.round(font.width(title) * base / 2f) + 22;
            if (sealT > 0f) {
                // The seal starts at age 24, shrinks from 1.6× to 1× over 8 units and reaches full
                // alpha at age 28.
                seal(g, font, sealX, top + 25,
                        alpha * Mth.clamp(sealT * 2f, 0f, 1f),
                        1.6f - 0.6f * smooth(Mth.clamp(sealT, 0f, 1f)));
            }
        }

        // The year line and greeting fade in from age 30 to age 44.
        float subT = (age - 30f) / 14f;
        if (subT > 0f) {
            float a = alpha * Mth.clamp(subT, 0f, 1f);
            // The zodiac key is built from the numeric eto value.
            Component eto = Component.translatable("eto.melrodex." + NewYearClient.eto);
            outlined(g, font, Component.translatable("newyear.melrodex.year", NewYearClient.year, eto),
                    cx, top + 47, 1f, 0xFFF4DC, 0x3A0808, a);
            outlined(g, font, Component.translatable("newyear.melrodex.greeting"),
                    cx, top + BANNER_H + 9, 1f, 0xFFE9B8, 0x2A1004, a);
        }
    }

    private void renderEve(GuiGraphics g, Font font, float age) {
        float alpha = fade(age, EVE_CARD, 18f, 40f);
        if (alpha < 0.03f) return;
        int cx = g.guiWidth() / 2;
        int top = Math.max(8, g.guiHeight() / 7);
        RenderSystem.enableBlend();
        g.setColor(1f, 1f, 1f, alpha * 0.92f);
        g.blit(EVE_BANNER, cx - BANNER_W / 2, top, 0, 0, BANNER_W, BANNER_H, BANNER_W, BANNER_H);
        g.setColor(1f, 1f, 1f, 1f);
        outlined(g, font, Component.translatable("newyear.melrodex.eve.title"),
                cx, top + 24, 2f, 0xE8ECFF, 0x0A0A24, alpha);
        outlined(g, font, Component.translatable("newyear.melrodex.eve.subtitle"),
                cx, top + BANNER_H - 20, 1f, 0xC8D0F0, 0x0A0A24, alpha);
    }

    private void renderKoshogatsu(GuiGraphics g, Font font, float age) {
        float alpha = fade(age, KOSHO_CARD, 20f, 45f);
        if (alpha < 0.03f) return;
        int cx = g.guiWidth() / 2;
        int top = Math.max(8, g.guiHeight() / 7);
        // Banner and text start 12 pixels left and glide into place over 30 units; the text fades
        // in from age 8 to age 22.
        float slide = 1f - smooth(Mth.clamp(age / 30f, 0f, 1f));
        RenderSystem.enableBlend();
        g.setColor(1f, 1f, 1f, alpha * 0.94f);
        g.blit(KOSHO_BANNER, cx - BANNER_W / 2 - Math.round(slide * 12), top,
                0, 0, BANNER_W, BANNER_H, BANNER_W, BANNER_H);
        g.setColor(1f, 1f, 1f, 1f);
        float textA = alpha * Mth.clamp((age - 8f) / 14f, 0f, 1f);
        int textX = cx + 28 - Math.round(slide * 12);
        outlined(g, font, Component.translatable("newyear.melrodex.koshogatsu.title"),
                textX, top + 24, 2f, 0xF2F4FF, 0x0A1030, textA);
        outlined(g, font, Component.translatable("newyear.melrodex.koshogatsu.subtitle"),
                textX, top + BANNER_H - 20, 1f, 0xD0D8F4, 0x0A1030, textA);
    }

    /** Square red seal stamp with the year's zodiac kanji. */
    private static void seal(GuiGraphics g, Font font, int cx, int cy, float alpha, float scale) {
        if (alpha < 0.03f) return;
        // Alpha becomes the top byte of the ARGB colour, clamped to 8..255; for example 0.5 gives
        // 127, which is 0x7F000000, ORed with each RGB value.
        int a = Mth.clamp((int) (alpha * 255), 8, 255) << 24;
        g.pose().pushPose();
        g.pose().translate(cx, cy, 0);
        g.pose().scale(scale, scale, 1f);
        // The seal is tilted −6°. The outer 24-pixel fill and the inner 20-pixel fill leave a
        // 2-pixel darker border, and the outline is traced on the inner square.
        g.pose().mulPose(Axis.ZP.rotationDegrees(-6f));
        g.fill(-12, -12, 12, 12, a | 0xB0202A);
        g.fill(-10, -10, 10, 10, a | 0xC8323C);
        g.renderOutline(-10, -10, 20, 20, a | 0xF2D6C8);
        g.pose().scale(1.8f, 1.8f, 1f);
        Component kanji = Component.translatable("eto.melrodex." + NewYearClient.eto + ".kanji");
        // The kanji is scaled a further 1.8× and centred horizontally on the seal.
        g.drawString(font, kanji, -font.width(kanji) / 2, -4, a | 0xFFF6EE, false);
        g.pose().popPose();
    }

    /** Vanilla 8-way outline text with alpha carried through the ARGB colors. */
    private static void outlined(GuiGraphics g, Font font, Component text, int cx, int cy,
                                 float scale, int color, int outline, float alpha) {
        if (alpha < 0.03f) return;
        int a = Mth.clamp((int) (alpha * 255), 8, 255) << 24;
        FormattedCharSequence seq = text.getVisualOrderText();
        g.pose().pushPose();
        g.pose().translate(cx, cy, 0);
        g.pose().scale(scale, scale, 1f);
        // Offsetting by half the width and half the line height centres the text on (cx, cy), so
        // scaling grows it around that point.
        font.drawInBatch8xOutline(seq, -font.width(seq) / 2f, -font.lineHeight / 2f, a | color, a | outline,
                g.pose().last().pose(), g.bufferSource(), LightTexture.FULL_BRIGHT);
        // Flush submits the batched glyphs now instead of leaving them in the shared buffer
        // source.
        g.flush();
        g.pose().popPose();
    }

    /**
     * The same smoothstep as in NewYearClient, used for the banner unroll, seal shrink and
     * koshogatsu slide.
     */
    private static float smooth(float t) {
        return t * t * (3f - 2f * t);
    }
}
