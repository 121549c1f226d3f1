/*
 * Animates single items flying along an arc from a point to an entity, either as a bite into its
 * mouth or as an offering toward its middle. fly and offer only queue a flight stamped with the
 * client clock. render acts only at the AFTER_ENTITIES stage; it moves each item toward its
 * entity's current position, draws it spinning, and when a flight ends spawns particles there and
 * removes it. The flights list is the only shared state, and clear empties it.
 */
package com.melrodex.client.fx;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.melrodex.client.ClientClock;
import com.melrodex.registry.ModParticles;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Item arcs into an eater's mouth, or toward an entity's middle when offered,
 * with a particle burst on arrival. Client-only flight state.
 */
public final class MorselEffects {
    /**
     * Flight lengths in clock ticks for bites and for offerings.
     */
    private static final int DURATION = 9;
    private static final int OFFER_DURATION = 16;
    private static final List<Flight> FLIGHTS = new ArrayList<>();

    private MorselEffects() {}

    public static void fly(ItemStack stack, Vec3 from, int entityId) {
        // A one-item copy is stored, so the flight draws a single item whatever the caller's
        // count.
        FLIGHTS.add(new Flight(stack.copyWithCount(1), from, entityId, ClientClock.now(), false));
    }

    public static void offer(ItemStack stack, Vec3 from, int entityId) {
        FLIGHTS.add(new Flight(stack.copyWithCount(1), from, entityId, ClientClock.now(), true));
    }

    public static void clear() {
        FLIGHTS.clear();
    }

    private record Flight(ItemStack stack, Vec3 from, int entityId, double start,
                          boolean offering) {}

    /**
     * Where a bite lands: in front of the camera for the local player in first
     * person, otherwise just ahead of and below the entity's eyes.
     */
    private static Vec3 mouth(Entity entity, float partial) {
        Minecraft mc = Minecraft.getInstance();
        // For the local player in first person the bite ends 0.35 along the camera look vector and
        // 0.18 down.
        if (entity == mc.player && mc.options.getCameraType().isFirstPerson()) {
            var camera = mc.gameRenderer.getMainCamera();
            return camera.getPosition()
                    .add(new Vec3(camera.getLookVector()).scale(0.35))
                    .add(0, -0.18, 0);
        }
        Vec3 eye = entity.getEyePosition(partial);
        // Otherwise 0.25 ahead along the view direction and 0.12 below the eyes.
        return eye.add(entity.getViewVector(partial).scale(0.25)).add(0, -0.12, 0);
    }

    public static void render(RenderLevelStageEvent event) {
        if (FLIGHTS.isEmpty() || event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        double now = ClientClock.now();
        float partial = ClientClock.partialTick();
        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();

        Iterator<Flight> it = FLIGHTS.iterator();
        while (it.hasNext()) {
            Flight f = it.next();
            double age = now - f.start;
            Entity eater = mc.level.getEntity(f.entityId);
            int duration = f.offering ? OFFER_DURATION : DURATION;
            // Ends on timeout, on a start more than 5 ticks in the future, or when the entity is
            // gone; with no entity no particles are spawned.
            if (age > duration || age < -5.0 || eater == null) {
                // Flight over: a burst of particles at the destination.
                if (eater != null && f.offering) {
                    // Offerings finish with three gold sparkles at half the entity's height, each
                    // with a small random velocity.
                    Vec3 m = eater.getPosition(partial).add(0, eater.getBbHeight() / 2f, 0);
                    for (int i = 0; i < 3; i++) {
                        mc.level.addParticle(ModParticles.GOLD_SPARKLE.get(), m.x, m.y, m.z,
                                (mc.level.random.nextDouble() - 0.5) * 0.1,
                                (mc.level.random.nextDouble() - 0.5) * 0.1,
                                (mc.level.random.nextDouble() - 0.5) * 0.1);
                    }
                } else if (eater != null) {
                    Vec3 m = mouth(eater, partial);
                    // Bites finish with five particles of the item itself at the mouth, tossed
                    // upward.
                    for (int i = 0; i < 5; i++) {
                        mc.level.addParticle(new net.minecraft.core.particles.ItemParticleOption(
                                net.minecraft.core.particles.ParticleTypes.ITEM, f.stack),
                                m.x, m.y, m.z,
                                (mc.level.random.nextDouble() - 0.5) * 0.08, 0.05,
                                (mc.level.random.nextDouble() - 0.5) * 0.08);
                    }
                }
                it.remove();
                continue;
            }
            float t = (float) (age / duration);
            float e = t * t * (3 - 2 * t);  // smoothstep
            Vec3 to = f.offering
                    ? eater.getPosition(partial).add(0, eater.getBbHeight() / 2f, 0)
                    : mouth(eater, partial);
            // The control point sits above the midpoint, 0.8 for offerings and 0.35 for bites, so
            // offerings arc higher.
            Vec3 mid = f.from.lerp(to, 0.5).add(0, f.offering ? 0.8 : 0.35, 0);
            // Three lerps evaluate the quadratic Bezier at e, the same curve as from, mid and to
            // weighted by (1-e)^2, 2e(1-e) and e^2.
            Vec3 a = f.from.lerp(mid, e);
            Vec3 b = mid.lerp(to, e);
            Vec3 p = a.lerp(b, e);
            // Samples world light at the item's current block, so it darkens in shade.
            int light = LevelRenderer.getLightColor(mc.level, BlockPos.containing(p));
            pose.pushPose();
            pose.translate(p.x - cam.x, p.y - cam.y, p.z - cam.z);
            // Spins 40 degrees per clock tick about the vertical axis.
            pose.mulPose(Axis.YP.rotationDegrees((float) age * 40f));
            // Offerings shrink to nothing (e = 0.5 gives 0.315), while bites shrink only to 0.27.
            float s = f.offering ? 0.42f * (1f - e * e) : 0.45f * (1f - 0.4f * e);
            pose.scale(s, s, s);
            mc.getItemRenderer().renderStatic(f.stack, ItemDisplayContext.GROUND, light,
                    OverlayTexture.NO_OVERLAY, pose, buffers, mc.level, 0);
            pose.popPose();
        }
        buffers.endBatch();
    }
}
