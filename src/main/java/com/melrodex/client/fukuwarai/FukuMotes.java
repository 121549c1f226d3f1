/*
 * Turns effect payloads into two kinds of client-only animation kept in static lists: laugh lines
 * floating over an entity, and small 福 glyphs flying from one entity to another. onPayload only
 * queues entries stamped with the shared client clock, and trims each list by dropping its oldest
 * entries. render acts only at the AFTER_PARTICLES stage; each frame it advances, draws and
 * expires the entries, then flushes the main buffer source. Both kinds are drawn as outlined text
 * that faces the camera, at full brightness. A mote that finishes its flight calls arrive for
 * sparkles and, for the local player, a sound; clear empties both lists.
 */
package com.melrodex.client.fukuwarai;

import com.mojang.blaze3d.vertex.PoseStack;
import com.melrodex.client.ClientClock;
import com.melrodex.fukuwarai.Audience;
import com.melrodex.network.FukuwaraiFxPayload;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModSounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Vector3f;

/**
 * Client-side fukuwarai effects driven by {@link FukuwaraiFxPayload}.
 *
 * <ul>
 *   <li>kind 0: a burst of 福 motes that arc from one entity to another,
 *       popping in and shrinking as they land;</li>
 *   <li>kind 1: a translated laugh line drawn over an entity's head, rising
 *       and fading out.</li>
 * </ul>
 *
 * Every mote is given a random bend, so 福 rises and swoops rather than sliding.
 */
public final class FukuMotes {
    /**
     * Motes waiting or in flight, oldest first, so the cap in onPayload drops the oldest,
     * including ones whose staggered start has not come yet.
     */
    private static final List<Mote> MOTES = new ArrayList<>();
    private static final List<Laugh> LAUGHS = new ArrayList<>();
    private static final int MAX_MOTES = 64;
    /**
     * Base flight length in clock ticks; each mote adds up to ten more, so flights last 26 to 36
     * ticks.
     */
    private static final double FLIGHT_TICKS = 26.0;
    /**
     * Laughs are removed once their age passes this many ticks.
     */
    private static final double LAUGH_TICKS = 38.0;

    private static final FormattedCharSequence FUKU = Component.literal("福").getVisualOrderText();

    private FukuMotes() {}

    /**
     * start is the clock time the payload arrived; strength is the payload count and drives
     * colour, size and wobble.
     */
    private record Laugh(int entity, FormattedCharSequence text, int strength, double start) {}

    public static void onPayload(FukuwaraiFxPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        if (payload.kind() == FukuwaraiFxPayload.LAUGH) {
            // For laughs the payload's to field is an index into the laugh lines; clamping means
            // an out-of-range value such as 99 picks the last line instead of throwing.
            int line = Mth.clamp(payload.to(), 0, Audience.LINES.length - 1);
            Component text = Component.translatable(
                    "message.melrodex.fukuwarai." + Audience.LINES[line]);
            LAUGHS.add(new Laugh(payload.from(), text.getVisualOrderText(),
                    payload.count(), ClientClock.now()));
            // Keeps at most 24 laughs, discarding the oldest first.
            while (LAUGHS.size() > 24) {
                LAUGHS.remove(0);
            }
            return;
        }
        if (payload.kind() != FukuwaraiFxPayload.FUKU) {
            return;
        }
        Entity from = mc.level.getEntity(payload.from());
        Entity to = mc.level.getEntity(payload.to());
        if (from == null || to == null) {
            return; // one of the entities is not loaded on this client
        }
        RandomSource random = mc.level.random;
        double now = ClientClock.now();
        Vec3 start = from.getEyePosition().add(0, 0.45, 0);
        // Spawns at most six motes whatever the count, and none when count is zero or negative;
        // mote i launches 7 ticks after mote i-1, so six motes span 35 ticks.
        for (int i = 0; i < Math.min(6, payload.count()); i++) {
            // Bend somewhere around mid-flight so every mote takes its own parabola.
            Vec3 bend = new Vec3(
                    random.nextDouble() * 1.2 - 0.6,
                    0.6 + random.nextDouble() * 0.7,
                    random.nextDouble() * 1.2 - 0.6);
            Vec3 jitter = new Vec3(
                    random.nextDouble() * 0.3 - 0.15,
                    random.nextDouble() * 0.2,
                    random.nextDouble() * 0.3 - 0.15);
            // The landing point is captured now but refreshed every frame in render while the
            // target stays loaded; scale ranges from 0.85 to 1.15.
            MOTES.add(new Mote(start.add(jitter), payload.to(), target(mc, to),
                    bend, now + i * 7.0, FLIGHT_TICKS + random.nextDouble() * 10.0,
                    0.85F + random.nextFloat() * 0.3F));
        }
        while (MOTES.size() > MAX_MOTES) {
            MOTES.remove(0);
        }
    }

    /** Where 福 lands: in front of the camera in first person, otherwise on the entity's upper body. */
    private static Vec3 target(Minecraft mc, Entity to) {
        // For the local player in first person the glyph lands 0.55 ahead of the camera and 0.28
        // below it along the camera's up axis.
        if (to == mc.player && mc.options.getCameraType().isFirstPerson()) {
            Camera camera = mc.gameRenderer.getMainCamera();
            Vector3f look = camera.getLookVector();
            Vector3f up = camera.getUpVector();
            return camera.getPosition()
                    .add(look.x() * 0.55, look.y() * 0.55, look.z() * 0.55)
                    .subtract(up.x() * 0.28, up.y() * 0.28, up.z() * 0.28);
        }
        // Example: a 1.8-tall entity gets a landing point about 1.12 above its feet.
        return to.position().add(0, to.getBbHeight() * 0.62, 0);
    }

    public static void render(RenderLevelStageEvent event) {
        // Returns at once when nothing is queued or for any stage other than AFTER_PARTICLES.
        if ((MOTES.isEmpty() && LAUGHS.isEmpty())
                || event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            // With no level, entity ids cannot be resolved, so every queued effect is discarded.
            clear();
            return;
        }
        Font font = mc.font;
        Camera camera = event.getCamera();
        Vec3 cam = camera.getPosition();
        double now = ClientClock.now();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(true);

        Iterator<Laugh> it = LAUGHS.iterator();
        while (it.hasNext()) {
            Laugh l = it.next();
            double age = now - l.start;
            Entity who = mc.level.getEntity(l.entity);
            // A laugh whose entity is no longer loaded is dropped at once rather than left
            // floating.
            if (age > LAUGH_TICKS || who == null) {
                it.remove();
                continue;
            }
            float t = (float) (age / LAUGH_TICKS);
            // Scale grows to 1.25 over the first 3 ticks, then eases back to 1 by age 7; at age
            // 1.5 overshoot is 0.625, at age 5 it is 1.125.
            float pop = (float) Math.min(1.0, age / 3.0);
            float overshoot = pop < 1f ? 1.25f * pop
                    : 1f + 0.25f * (float) Math.max(0.0, 1.0 - (age - 3.0) / 4.0);
            // Fully opaque for the first 75% of the lifetime (28.5 ticks), then fades linearly to
            // zero.
            float alpha = t < 0.75f ? 1f : 1f - (t - 0.75f) / 0.25f;
            // Side-to-side shake only for positive strength, with amplitude capped at strength 4.
            float shake = l.strength == 0 ? 0f
                    : Mth.sin((float) age * 2.4f) * 0.03f * Math.min(4, l.strength);
            // Rises 0.25 above its starting height over the whole lifetime.
            Vec3 head = who.getPosition(partial).add(0, who.getBbHeight() + 0.45 + 0.25 * t, 0);
            pose.pushPose();
            pose.translate(head.x - cam.x, head.y - cam.y, head.z - cam.z);
            pose.mulPose(camera.rotation());
            // Vertical bob whose height grows with strength up to 3.
            pose.translate(shake, Math.abs(Mth.sin((float) age * 1.2f))
                    * 0.04f * Math.min(3, l.strength), 0f);
            // Size grows 0.1 per strength up to 5; strength 2 after the overshoot has settled
            // gives 0.025.
            float s = 0.025f * (0.8f + 0.1f * Math.min(5, l.strength)) * overshoot;
            // Negative y flips the text upright, since font coordinates grow downward.
            pose.scale(s, -s, s);
            // Alpha goes in the top byte and is held at 8 or more.
            int a = Mth.clamp((int) (alpha * 255f), 8, 255) << 24;
            int colour = l.strength == 0 ? 0xFFD54A : 0xFFFFFF;  // gold
            // Centred on the anchor; 0xF000F0 is full block and sky light, so the text ignores
            // world lighting.
            font.drawInBatch8xOutline(l.text, -font.width(l.text) / 2f, -font.lineHeight / 2f,
                    a | colour, a | 0x3A1A10, pose.last().pose(), buffers, 0xF000F0);
            pose.popPose();
        }

        Iterator<Mote> moteIt = MOTES.iterator();
        while (moteIt.hasNext()) {
            Mote m = moteIt.next();
            double age = now - m.start;
            if (age < 0) {
                continue; // staggered start: not launched yet
            }
            Entity target = mc.level.getEntity(m.target);
            if (target != null) {
                // Follows a moving target; if the entity unloads, the last known point is kept.
                m.to = target(mc, target);
            }
            if (age >= m.life) {
                // arrive still runs when the target is gone, using the last stored landing point.
                arrive(mc, m, target);
                moteIt.remove();
                continue;
            }
            float t = (float) (age / m.life);
            float e = t * t * (3f - 2f * t); // smoothstep pacing
            // Quadratic Bezier from start to landing with the control point at the midpoint raised
            // by bend; at t = 0.5, e is 0.5 and p = 0.25 from + 0.5 mid + 0.25 to.
            Vec3 mid = m.from.lerp(m.to, 0.5).add(m.bend);
            Vec3 p = m.from.scale((1 - e) * (1 - e))
                    .add(mid.scale(2f * (1 - e) * e))
                    .add(m.to.scale(e * e));
            float pop = (float) Math.min(1.0, age / 4.0);   // pop in
            // Grows from 40% to full size over the first 4 ticks and shrinks to 45% of its own
            // scale by landing.
            float scale = m.scale * (1f - 0.55f * e) * (0.4f + 0.6f * pop);
            // Fades in at 1.5 times the pop rate, reaching full alpha near age 2.7, and fades out
            // over the last 15% of the flight.
            float alpha = t > 0.85f ? (1f - t) / 0.15f : Math.min(1f, pop * 1.5f);
            if (alpha <= 0.03f) {
                continue;
            }
            pose.pushPose();
            pose.translate(p.x - cam.x, p.y - cam.y, p.z - cam.z);
            pose.mulPose(camera.rotation());
            float s = 0.025f * scale;
            pose.scale(s, -s, s);
            int a = Mth.clamp((int) (alpha * 255f), 8, 255) << 24;
            font.drawInBatch8xOutline(FUKU, -font.width(FUKU) / 2f, -font.lineHeight / 2f,
                    a | 0xFFD54A, a | 0x7A4206, pose.last().pose(), buffers, 0xF000F0);
            pose.popPose();
        }
        buffers.endBatch();
    }

    /**
     * Three sparkles scattered within a 0.3-wide square around the landing point, each drifting
     * upward.
     */
    private static void arrive(Minecraft mc, Mote m, Entity target) {
        for (int i = 0; i < 3; i++) {
            mc.level.addParticle(ModParticles.GOLD_SPARKLE.get(),
                    m.to.x + (mc.level.random.nextDouble() - 0.5) * 0.3,
                    m.to.y, m.to.z + (mc.level.random.nextDouble() - 0.5) * 0.3,
                    0, 0.02, 0);
        }
        // Only the local player hears the arrival, at a pitch between 1.0 and 1.4 and volume 0.3.
        if (target == mc.player) {
            mc.getSoundManager().play(SimpleSoundInstance.forUI(ModSounds.FUKUWARAI_FUKU.get(),
                    1.0f + mc.level.random.nextFloat() * 0.4f, 0.3f));
        }
    }

    public static void clear() {
        MOTES.clear();
        LAUGHS.clear();
    }

    /**
     * to is the only mutable field, rewritten by render while the target is loaded.
     */
    private static final class Mote {
        final Vec3 from;
        final int target;
        Vec3 to;
        final Vec3 bend;
        final double start;
        final double life;
        final float scale;

        Mote(Vec3 from, int target, Vec3 to, Vec3 bend, double start, double life, float scale) {
            this.from = from;
            this.target = target;
            this.to = to;
            this.bend = bend;
            this.start = start;
            this.life = life;
            this.scale = scale;
        }
    }
}
