/*
 * Keeps a capped list of floating text labels in world space. add queues a label with its colours,
 * size, lifetime and motion, evicting the oldest when full. render acts only at the
 * AFTER_PARTICLES stage: it animates each label from its start time, turns it to face the camera,
 * draws it outlined at full brightness and drops expired entries. clear and clearNear remove
 * labels early.
 */
package com.melrodex.client.fx;

import com.mojang.blaze3d.vertex.PoseStack;
import com.melrodex.client.ClientClock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * World-space text that pops in, rises and fades.
 */
public final class PopTextManager {
    private static final List<Pop> POPS = new ArrayList<>();
    private static final int MAX = 48;

    private PopTextManager() {}

    /** Expressive form: colours, scale, lifetime and motion are the caller's voice. */
    public static void add(Vec3 pos, Component text, int color, int outline, float scale,
                           int lifetime, float rise, float drift) {
        // At the cap of 48, the oldest pop is dropped to make room.
        if (POPS.size() >= MAX) {
            POPS.remove(0);
        }
        double now = ClientClock.now();
        POPS.add(new Pop(pos, text.getVisualOrderText(), color, outline, scale, now,
                lifetime, rise, drift));
    }

    /** Classic float: outline derived from the fill, default rise, no drift. */
    public static void add(Vec3 pos, Component text, int color, float scale, int lifetime) {
        // Rises 0.6 blocks over its lifetime with no sideways drift.
        add(pos, text, color, darken(color), scale, lifetime, 0.6f, 0f);
    }

    private static int darken(int color) {
        // Each channel is divided by 5 and any alpha bits are dropped; 0xFFD54A becomes 0x332A0E.
        int r = (color >> 16 & 0xFF) / 5;
        int g = (color >> 8 & 0xFF) / 5;
        int b = (color & 0xFF) / 5;
        return r << 16 | g << 8 | b;
    }

    public static void clear() {
        POPS.clear();
    }

    /** Removes every pop within {@code radius} of {@code pos}. */
    public static void clearNear(Vec3 pos, double radius) {
        // Compares squared distances, so a pop exactly at the radius is kept.
        POPS.removeIf(p -> p.pos.distanceToSqr(pos) < radius * radius);
    }

    public static void render(RenderLevelStageEvent event) {
        if (POPS.isEmpty() || event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        Camera camera = event.getCamera();
        Vec3 cam = camera.getPosition();
        double now = ClientClock.now();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        Iterator<Pop> it = POPS.iterator();
        while (it.hasNext()) {
            Pop pop = it.next();
            double age = now - pop.start;
            // Also drops pops whose start is more than 5 ticks in the future.
            if (age > pop.lifetime || age < -5.0) {
                it.remove();
                continue;
            }
            float t = (float) (age / pop.lifetime);
            // During the first 4 ticks the size factor overshoots past 1.15, peaking near 1.63 at
            // age 2.67 before returning to 1.15 at age 4; at age 2 it is about 1.50.
            float popIn = (float) Math.min(1.0, age / 4.0);
            // Sine pop-in: overshoot once, then settle.
            float overshoot = popIn < 1f ? 1.15f
                    * (float) (Math.sin(popIn * Math.PI * 0.75) / Math.sin(Math.PI * 0.75)) : 1f;
            if (popIn >= 1f) {
                // After the pop-in, ease the overshoot back to 1 over three ticks.
                overshoot = 1f + 0.15f * (float) Math.max(0.0, 1.0 - (age - 4.0) / 3.0);
            }
            // Full opacity for 70% of the lifetime, then a linear fade.
            float alpha = t < 0.7f ? 1f : 1f - (t - 0.7f) / 0.3f;
            if (alpha <= 0.02f) {
                continue;
            }
            // easeOut covers 75% of the rise by half the lifetime.
            float rise = pop.rise * easeOut(t);   // rises fast, lingers aloft
            // Drift moves along world x only, at a constant rate.
            float drift = pop.drift * t;
            pose.pushPose();
            pose.translate(pop.pos.x - cam.x + drift, pop.pos.y - cam.y + rise,
                    pop.pos.z - cam.z);
            pose.mulPose(camera.rotation());
            float s = 0.025f * pop.scale * overshoot;
            // Negative y flips the text upright, since font coordinates grow downward.
            pose.scale(s, -s, s);
            Matrix4f matrix = pose.last().pose();
            float width = font.width(pop.text);
            int a = Mth.clamp((int) (alpha * 255f), 8, 255) << 24;
            // 0xF000F0 is full packed light, so the label ignores world lighting.
            font.drawInBatch8xOutline(pop.text, -width / 2f, -font.lineHeight / 2f,
                    a | pop.color, a | pop.outline, matrix, buffers, 0xF000F0);
            pose.popPose();
        }
        buffers.endBatch();
    }

    private static float easeOut(float t) {
        return 1f - (1f - t) * (1f - t);
    }

    private record Pop(Vec3 pos, FormattedCharSequence text, int color, int outline,
                       float scale, double start, int lifetime, float rise, float drift) {}
}
