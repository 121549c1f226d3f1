/*
 * Draws the mochitsuki rhythm HUD for an usu block entity that the player is looking at or focused
 * on a moment ago. render finds the usu through findUsu and shows only the collect prompt once it
 * is DONE. Otherwise it draws, in order, focus lines at high intensity, a target that pulses near
 * each pound beat, a fading hit glow, approach rings for four timeline cycles, the progress bar,
 * the combo count, the high-speed label and the idle tips. The helpers push and pop the pose and
 * reset the shader color to opaque white after each tinted blit. shownCombo and comboBumpTime
 * persist across frames so the combo label can swell when the count rises.
 */
package com.melrodex.client.mochitsuki;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.melrodex.MelroDex;
import com.melrodex.block.entity.UsuBlockEntity;
import com.melrodex.client.ClientClock;
import com.melrodex.mochitsuki.Rhythm;

import java.util.UUID;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The mochitsuki HUD: approach rings closing in on the fixed target ring, the hit glow,
 * the combo counter, the progress bar, and tips while idle. A recent client-side combo
 * prediction is preferred so the number never lags the swing.
 */
public final class MochitsukiHud implements LayeredDraw.Layer {
    public static final ResourceLocation ID = MelroDex.id("mochitsuki");

    private static final ResourceLocation RING = MelroDex.id("textures/gui/mochitsuki/ring.png");
    private static final ResourceLocation RING_DASHED = MelroDex.id("textures/gui/mochitsuki/ring_dashed.png");
    private static final ResourceLocation TARGET = MelroDex.id("textures/gui/mochitsuki/target.png");
    private static final ResourceLocation GLOW = MelroDex.id("textures/gui/mochitsuki/glow.png");
    private static final ResourceLocation BAR = MelroDex.id("textures/gui/mochitsuki/bar.png");
    private static final ResourceLocation FOCUS_LINES = MelroDex.id("textures/gui/mochitsuki/focus_lines.png");

    /**
     * Rings shrink toward this radius; drawTexture treats a radius of 32 as the texture's natural
     * size.
     */
    private static final float TARGET_RADIUS = 11f;
    /**
     * Extra radius a ring has when its beat is a full lead away, so it starts at 11 + 34 = 45.
     */
    private static final float APPROACH_DISTANCE = 34f;

    private int shownCombo;
    /**
     * Starts far in the past so the combo bump is 0 until the first real increase.
     */
    private double comboBumpTime = -1000;

    @Override
    public void render(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || mc.options.hideGui) {
            return;
        }
        UsuBlockEntity usu = findUsu(mc);
        if (usu == null) {
            return;
        }
        int cx = g.guiWidth() / 2;
        int cy = g.guiHeight() / 2;
        Font font = mc.font;
        double now = ClientClock.now();
        UUID me = mc.player.getUUID();

        // Returns before blending is enabled, so the enable at the next step and the disable at
        // the end stay paired.
        if (usu.getState() == UsuBlockEntity.State.DONE) {
            drawCentered(g, font, Component.translatable("hud.melrodex.mochitsuki.collect"), cx, cy + 22, 0xFFE9A8, 1f);
            return;
        }

        boolean active = usu.isActive();
        // A turner who is not the pounder, while a pounder is set, sees no pound rings; everyone
        // else sees them.
        boolean iPound = usu.getPounder() == null || me.equals(usu.getPounder()) || !me.equals(usu.getTurner());
        boolean iTurn = active && usu.playerTurns(me);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        float intensity = usu.currentIntensity();
        if (active && intensity > 0.5f) {
            drawFocusLines(g, usu, intensity, now);
        }

        // The fixed target: gently pulsing with the beat so the player can feel the
        // tempo without looking at the arrivals.
        float targetPulse = 0f;
        if (active) {
            Rhythm.Timeline tl = usu.timeline();
            // Pulse is 1 on the pound beat and fades to 0 at 2.5 clock units away; dt = 1 gives
            // 0.6, a radius of 12.5 + 0.9 = 13.4.
            int c = tl.nearestPoundCycle(now);
            double dt = Math.abs(now - tl.beatTime(c, 0));
            targetPulse = (float) Math.max(0, 1 - dt / 2.5);
        }
        drawTexture(g, TARGET, cx, cy, 12.5f + targetPulse * 1.5f, 0xFFD54A, 0.75f + 0.25f * targetPulse);

        // Hit glow, bloomed by the judgment's color.
        double sinceHit = now - usu.clientPoundTime;
        // The glow lasts 6 units after the client's pound; a pound time ahead of now gives a
        // negative value and is skipped.
        if (sinceHit >= 0 && sinceHit < 6) {
            float f = (float) (1 - sinceHit / 6);
            // As f falls from 1 to 0 the glow grows from 11 × 1.6 = 17.6 to 11 × 2.4 = 26.4 while
            // it fades.
            drawTexture(g, GLOW, cx, cy, TARGET_RADIUS * (1.6f + (1 - f) * 0.8f), usu.clientLastJudgment.color, f * 0.8f);
        }

        // Arrivals: solid for pounding, dashed for turning.
        if (active) {
            Rhythm.Timeline tl = usu.timeline();
            // Covers the nearest cycle, the one before it so a ring that just passed can fade out,
            // and the next two.
            int first = tl.nearestPoundCycle(now) - 1;
            for (int c = first; c <= first + 3; c++) {
                // At least 12 units of lead, so even short cycles give a ring time to approach.
                double lead = Math.max(12, tl.lengthOf(c));
                if (iPound) {
                    drawApproach(g, cx, cy, tl.beatTime(c, 0) - now, lead, RING, 0xE8404A);
                }
                if (iTurn) {
                    drawApproach(g, cx, cy, tl.beatTime(c, Rhythm.TURN_PHASE) - now, lead, RING_DASHED, 0xBFE8FF);
                }
            }
        }
        RenderSystem.setShaderColor(1, 1, 1, 1);

        drawProgress(g, font, usu, cx, cy + 20);

        // Combo. Prefer a recent client-side prediction over the synced count.
        int combo = usu.getCombo();
        // A prediction is used only while under 10 units old and not negative; otherwise the
        // synced combo wins.
        if (now - usu.clientPredictionTime < 10 && usu.clientPredictedCombo >= 0) {
            combo = usu.clientPredictedCombo;
        }
        if (combo != shownCombo) {
            // Only an increase restarts the bump; a drop just updates shownCombo quietly.
            if (combo > shownCombo) {
                comboBumpTime = now;
            }
            shownCombo = combo;
        }
        if (active && combo >= 2) {
            // The bump decays from 1 to 0 over 5 units, scaling the label from 1.35 down to 1.
            float bump = (float) Math.max(0, 1 - (now - comboBumpTime) / 5.0);
            int color = combo >= 20 ? 0xFFD54A : 0xFFFFFF;
            drawLeft(g, font, Component.translatable("hud.melrodex.mochitsuki.combo", combo),
                    cx + 22, cy - 4, color, 1f + bump * 0.35f);
        }

        // The payoff label, flaring at the peak and on each fast downbeat.
        if (active && intensity > 0.55f) {
            Rhythm.Timeline tl = usu.timeline();
            double dt = Math.abs(now - tl.beatTime(tl.nearestPoundCycle(now), 0));
            // Flares over 3 units either side of the nearest pound beat.
            float beat = (float) Math.max(0, 1 - dt / 3.0);
            int color = intensity > 0.9f ? 0xFFD54A : 0xFF8A5A;
            drawCentered(g, font, Component.translatable("hud.melrodex.mochitsuki.high_speed"),
                    cx, cy - 46, color, 1.6f + intensity * 0.4f + beat * 0.35f);
        }

        if (!active) {
            boolean partnerRabbit = usu.getPartner() == UsuBlockEntity.Partner.RABBIT;
            Component tip = Component.translatable(partnerRabbit
                    ? "hud.melrodex.mochitsuki.tip_rabbit"
                    : "hud.melrodex.mochitsuki.tip");
            drawCentered(g, font, tip, cx, cy + 32, 0xD8D0C0, 0.85f);
            // The hangoroshi tip appears once progress reaches the same threshold the bar's mark
            // shows.
            if (usu.getProgress() >= Rhythm.HANGOROSHI_MIN) {
                drawCentered(g, font, Component.translatable("hud.melrodex.mochitsuki.tip_hangoroshi"),
                        cx, cy + 42, 0xB8C8A0, 0.75f);
            }
        }

        RenderSystem.disableBlend();
    }

    // At high tempo (and on each fast beat) the screen sprouts a spinning wreath of
    // impact lines.
    private static void drawFocusLines(GuiGraphics g, UsuBlockEntity usu, float intensity, double now) {
        var tl = usu.timeline();
        int c = tl.nearestPoundCycle(now);
        double dt = Math.abs(now - tl.beatTime(c, 0));
        float beat = (float) Math.max(0, 1 - dt / 4.0);
        // Alpha ramps from 0 at intensity 0.5 and caps at 0.75, then is scaled by 0.55 to 1 with
        // the beat; intensity 0.8 on the beat gives 0.48.
        float alpha = Mth.clamp((intensity - 0.5f) * 1.6f, 0f, 0.75f) * (0.55f + 0.45f * beat);
        int w = g.guiWidth();
        int h = g.guiHeight();
        var pose = g.pose();
        pose.pushPose();
        pose.translate(w / 2f, h / 2f, 0);
        pose.mulPose(Axis.ZP.rotationDegrees((c * 37) % 360)); // each strike a new angle
        // Sized from the screen diagonal so the rotated square covers all corners at any angle; it
        // tightens from 1.06 to 1.02 on the beat.
        float size = (float) Math.hypot(w, h) * (1.06f - beat * 0.04f);
        RenderSystem.setShaderColor(1, 1, 1, alpha);
        g.blit(FOCUS_LINES, (int) (-size / 2), (int) (-size / 2), (int) size, (int) size,
                0, 0, 256, 256, 256, 256);
        RenderSystem.setShaderColor(1, 1, 1, 1);
        pose.popPose();
    }

    private static void drawApproach(GuiGraphics g, int cx, int cy, double dt, double lead,
                                     ResourceLocation texture, int color) {
        // A ring is drawn only from one lead before its beat until 3 units after it.
        if (dt > lead || dt < -3) {
            return;
        }
        float f = (float) (dt / lead);
        // f = 1 gives 45, f = 0 gives 11; after the beat f turns negative and the offset floors at
        // -3, so with a lead of 12, dt = -3 gives 11 - 3 = 8.
        float radius = TARGET_RADIUS + Math.max(-3, f * APPROACH_DISTANCE);
        // Before the beat alpha is 1.2 - f clamped, 0.2 at the start and full from f = 0.2; after
        // it, alpha fades linearly from 0.6 to 0 at dt = -3.
        float alpha = dt >= 0 ? Mth.clamp(1.2f - f, 0.15f, 1f) : (float) (1 + dt / 3) * 0.6f;
        drawTexture(g, texture, cx, cy, radius, color, alpha);
    }

    private static void drawProgress(GuiGraphics g, Font font, UsuBlockEntity usu, int cx, int y) {
        int width = 64;
        int x0 = cx - width / 2;
        float progress = usu.getProgress() / Rhythm.DONE;
        // The frame is the 68×8 region at the sheet's origin; the fill comes from a 4-pixel-high
        // strip at (2, 10) of the 128×32 sheet.
        g.blit(BAR, x0 - 2, y - 2, 0, 0, width + 4, 8, 128, 32);
        // Progress is clamped so an overfull value fills at most the 64-pixel width, and an empty
        // bar skips the blit.
        int fill = Math.round(width * Mth.clamp(progress, 0f, 1f));
        if (fill > 0) {
            g.blit(BAR, x0, y, 2, 10, fill, 4, 128, 32);
        }
        // The mark at 35%, where the hangoroshi tip starts to show.
        int mark = x0 + Math.round(width * Rhythm.HANGOROSHI_MIN / Rhythm.DONE);
        g.fill(mark, y - 1, mark + 1, y + 5, 0xC0E8404A);
    }

    private static void drawTexture(GuiGraphics g, ResourceLocation texture, float cx, float cy,
                                    float radius, int color, float alpha) {
        // Skips rings that are too small or too faint to see.
        if (radius <= 0.5f || alpha <= 0.01f) {
            return;
        }
        var pose = g.pose();
        pose.pushPose();
        pose.translate(cx, cy, 0);
        // The texture is blitted at 64×64 centered on the origin, so this scale makes its
        // half-width equal the radius; a radius of 45 gives 1.40625.
        float scale = radius / 32f;
        pose.scale(scale, scale, 1f);
        // Unpacks the RGB of the color and tints with the clamped alpha.
        RenderSystem.setShaderColor(((color >> 16) & 0xFF) / 255f, ((color >> 8) & 0xFF) / 255f,
                (color & 0xFF) / 255f, Mth.clamp(alpha, 0f, 1f));
        g.blit(texture, -32, -32, 64, 64, 0, 0, 64, 64, 64, 64);
        RenderSystem.setShaderColor(1, 1, 1, 1);
        pose.popPose();
    }

    private static void drawCentered(GuiGraphics g, Font font, Component text, int cx, int y, int color, float scale) {
        var pose = g.pose();
        pose.pushPose();
        pose.translate(cx, y, 0);
        pose.scale(scale, scale, 1f);
        // Offsetting by half the text's width and height before scaling keeps the text centered on
        // (cx, y) at any scale.
        g.drawString(font, text, -font.width(text) / 2, -font.lineHeight / 2, color, true);
        pose.popPose();
    }

    private static void drawLeft(GuiGraphics g, Font font, Component text, int x, int y, int color, float scale) {
        var pose = g.pose();
        pose.pushPose();
        pose.translate(x, y, 0);
        pose.scale(scale, scale, 1f);
        // Left-anchored at x and vertically centered on y, so scaling grows the text to the right.
        g.drawString(font, text, 0, -font.lineHeight / 2, color, true);
        pose.popPose();
    }

    @Nullable
    private static UsuBlockEntity findUsu(Minecraft mc) {
        HitResult hit = mc.hitResult;
        if (hit != null && hit.getType() == HitResult.Type.BLOCK) {
            BlockPos pos = ((BlockHitResult) hit).getBlockPos();
            // A block under the crosshair counts only if it holds a non-EMPTY usu.
            if (mc.level.getBlockEntity(pos) instanceof UsuBlockEntity usu
                    && usu.getState() != UsuBlockEntity.State.EMPTY) {
                return usu;
            }
        }
        // A recently focused usu nearby keeps the HUD while active, or for a while after focusing.
        BlockPos focus = MochitsukiInput.focusedUsu;
        // Falls back to the last focused usu while it is in RICE state, within 8 blocks (64
        // squared), and either active or focused less than 60 units ago.
        if (focus != null && mc.level.getBlockEntity(focus) instanceof UsuBlockEntity usu
                && usu.getState() == UsuBlockEntity.State.RICE
                && mc.player.distanceToSqr(Vec3.atCenterOf(focus)) < 64
                && (usu.isActive() || ClientClock.now() - MochitsukiInput.focusTime < 60)) {
            return usu;
        }
        return null;
    }
}
