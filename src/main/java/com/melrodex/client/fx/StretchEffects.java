/*
 * Draws short-lived textured strands, each running from a fixed world point to an entity's hand,
 * in the world render pass. pull appends a strand to a shared static list, clear empties it, and
 * render walks the same list on each AFTER_ENTITIES stage event. For each strand, render ages it
 * against ClientClock and drops it once it expires. It then recomputes the hand position through
 * handPosition, so the strand follows a moving entity. Finally it draws one or two ribbon pieces
 * through drawStrand, which writes quads vertex by vertex into a single batch that is flushed at
 * the end.
 */
package com.melrodex.client.fx;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.melrodex.MelroDex;
import com.melrodex.client.ClientClock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Strands of mochi stretching from a point to an entity's hand. Drawn as a tapered, sagging
 * textured ribbon that is pulled taut, then snaps.
 */
public final class StretchEffects {
    /**
     * Strands that are still alive. pull appends to this list, render removes expired entries
     * while iterating it, and clear empties it.
     */
    private static final List<Strand> STRANDS = new ArrayList<>();
    public static final ResourceLocation MOCHI_SPRITE = MelroDex.id("block/mochi_smooth");

    private StretchEffects() {}

    /** Starts a strand from {@code from} to the hand of the entity with the given id. */
    public static void pull(Vec3 from, int entityId, float thickness) {
        // The start is stamped with the current clock, so age is measured from this call, and the
        // strand lives for 18 units of ClientClock.now().
        STRANDS.add(new Strand(from, entityId, ClientClock.now(), 18, thickness));
    }

    public static void clear() { STRANDS.clear(); }

    /** Main hand in third person; camera-relative in first person. */
    public static Vec3 handPosition(Entity entity, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        // The camera-based path applies only to the local player in a first-person view. Every
        // other case uses the entity's body position.
        if (entity == mc.player && mc.options.getCameraType().isFirstPerson()) {
            Camera camera = mc.gameRenderer.getMainCamera();
            Vec3 eye = camera.getPosition();
            Vec3 look = new Vec3(camera.getLookVector());
            Vec3 up = new Vec3(camera.getUpVector());
            Vec3 right = look.cross(up).normalize();
            // The point sits 0.55 blocks ahead of the eye, 0.28 along the look-cross-up axis and
            // 0.3 below, so it lands where the held item is drawn on screen.
            return eye.add(look.scale(0.55)).add(right.scale(0.28)).add(up.scale(-0.3));
        }
        Vec3 base = entity.getPosition(partialTick);
        // Living entities use their interpolated body yaw rather than head yaw, so the strand
        // follows the torso.
        float yaw = (entity instanceof LivingEntity living
                ? Mth.lerp(partialTick, living.yBodyRotO, living.yBodyRot) : entity.getYRot())
                * Mth.DEG_TO_RAD;
        // side is -1 for a left-handed player and 1 otherwise. Non-player entities always use 1.
        double side = entity instanceof Player p && p.getMainArm() == HumanoidArm.LEFT ? -1 : 1;
        // (fx, fz) is the facing direction for this yaw and (rx, rz) is perpendicular to it, with
        // its sign flipped by side. For example, yaw 0 with side 1 gives forward (0, 1) and r =
        // (-1, 0), so the hand lands at base + (-0.35, 0.48 * height, 0.35).
        double fx = -Math.sin(yaw);
        double fz = Math.cos(yaw);
        double rx = -fz * side;
        double rz = fx * side;
        return base.add(fx * 0.35 + rx * 0.35, entity.getBbHeight() * 0.48, fz * 0.35 + rz * 0.35);
    }

    public static void render(RenderLevelStageEvent event) {
        // Nothing is drawn unless strands exist, and only at AFTER_ENTITIES, so each strand is
        // drawn once per frame.
        if (STRANDS.isEmpty() || event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        double now = ClientClock.now();
        float partial = ClientClock.partialTick();
        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        // One buffer and one sprite lookup are shared by every strand, and the single endBatch
        // below flushes them all.
        VertexConsumer vc = buffers.getBuffer(RenderType.entityCutoutNoCull(InventoryMenu.BLOCK_ATLAS));
        TextureAtlasSprite sprite = mc.getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(MOCHI_SPRITE);

        for (Iterator<Strand> it = STRANDS.iterator(); it.hasNext(); ) {
            Strand s = it.next();
            double age = now - s.start;
            // Strands whose start is more than 5 units ahead of the current clock are also
            // dropped, as well as expired ones.
            if (age > s.duration || age < -5) {
                it.remove();
                continue;
            }
            Entity entity = mc.level.getEntity(s.entityId);
            // If the entity is no longer loaded, the tip aims one block above the origin instead.
            Vec3 hand = entity != null ? handPosition(entity, partial) : s.from.add(0, 1, 0);
            // t runs from 0 to 1 over the strand's life and drives all three phases below.
            float t = (float) (age / s.duration);
            // Reaches the hand over the first half, thins between 20% and 70%, then snaps over
            // the last 30%.
            float reach = Mth.clamp(t / 0.5f, 0, 1);
            // For example, at t = 0.25 the linear reach is 0.5, and after easing it becomes 0.75.
            reach = 1 - (1 - reach) * (1 - reach); // ease-out: fast initial pull
            Vec3 tip = s.from.lerp(hand, reach);
            // For example, at t = 0.45 the thinning factor is 0.5, so the thickness becomes
            // lerp(0.5, 1, 0.35) = 0.675.
            float thin = Mth.lerp(Mth.clamp((t - 0.2f) / 0.5f, 0, 1), 1, 0.35f);
            float snap = Mth.clamp((t - 0.7f) / 0.3f, 0, 1);
            // Light is sampled once, half a block above the origin, and used for the whole strand.
            int light = LevelRenderer.getLightColor(mc.level,
                    BlockPos.containing(s.from.add(0, 0.5, 0)));
            pose.pushPose();
            // Points are passed in world coordinates, so the pose is shifted by the camera
            // position to make them camera-relative.
            pose.translate(-cam.x, -cam.y, -cam.z);
            if (snap <= 0) {
                drawStrand(pose, vc, sprite, cam, s.from, tip, s.thickness * thin, 0, 1, light);
            } else {
                // While it snaps the strand breaks in two and both halves shrink back toward
                // their ends.
                float keep = 0.5f * (1 - snap * snap);
                drawStrand(pose, vc, sprite, cam, s.from, tip, s.thickness * thin, 0, keep, light);
                drawStrand(pose, vc, sprite, cam, s.from, tip, s.thickness * thin, 1 - keep, 1, light);
            }
            pose.popPose();
        }
        buffers.endBatch(RenderType.entityCutoutNoCull(InventoryMenu.BLOCK_ATLAS));
    }

    /**
     * Draws the part of the strand between u0 and u1 as a sagging, camera-facing ribbon that is
     * widest at the ends with a thin waist between them.
     */
    private static void drawStrand(PoseStack pose, VertexConsumer vc, TextureAtlasSprite sprite,
                                   Vec3 cam, Vec3 a, Vec3 b, float thicknessBlocks, float u0, float u1,
                                   int light) {
        // Pieces shorter than 1% of the strand are skipped, which also covers the zero-length
        // halves at the end of a snap.
        if (u1 - u0 < 0.01f) return;
        int segments = 14;
        double length = a.distanceTo(b);
        // The sag is 0.18 blocks per block of length, capped at 0.35. Since 4u(1-u) peaks at 1
        // when u is 0.5, the midpoint drops by the full sag: a 1-block strand drops 0.18.
        double sag = Math.min(0.35, length * 0.18);
        Vec3 prev = null;
        Vec3 prevSide = null;
        PoseStack.Pose last = pose.last();
        for (int i = 0; i <= segments; i++) {
            // u covers only the range u0 to u1 of the full strand, so each half of a snapped
            // strand keeps the sag and width it had before the break.
            float u = u0 + (u1 - u0) * i / segments;
            Vec3 p = a.lerp(b, u).add(0, -sag * 4 * u * (1 - u), 0);
            Vec3 dir = b.subtract(a).normalize();
            Vec3 toCam = cam.subtract(p).normalize();
            // Crossing the strand direction with the view line gives a sideways axis, so the
            // ribbon faces the camera. When the view runs along the strand this product vanishes
            // and the x axis is used instead.
            Vec3 side = dir.cross(toCam);
            if (side.lengthSqr() < 1.0E-6) side = new Vec3(1, 0, 0);
            // Full width at both ends, pinched to 35% in the middle.
            double width = thicknessBlocks * (0.35 + 0.65 * Math.pow(Math.abs(u - 0.5) * 2, 1.6));
            side = side.normalize().scale(width);
            // The first point only seeds prev, so the 14 segments emit 14 pairs of quads.
            if (prev != null) {
                float v0 = sprite.getV0();
                float v1 = sprite.getV1();
                float uu0 = sprite.getU0();
                float uu1 = sprite.getU1();
                float um = (uu0 + uu1) * 0.5f;
                // Two quads sharing a bright centre line with darker edges, so the ribbon reads
                // as rounded.
                vertex(vc, last, prev.add(prevSide), uu0, v0, light, 200);
                vertex(vc, last, prev, um, v0, light, 255);
                vertex(vc, last, p, um, v1, light, 255);
                vertex(vc, last, p.add(side), uu0, v1, light, 200);
                vertex(vc, last, prev, um, v0, light, 255);
                vertex(vc, last, prev.subtract(prevSide), uu1, v0, light, 214);
                vertex(vc, last, p.subtract(side), uu1, v1, light, 214);
                vertex(vc, last, p, um, v1, light, 255);
            }
            prev = p;
            prevSide = side;
        }
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose pose, Vec3 p, float u, float v,
                               int light, int shade) {
        // The vertex colour is a grey at the shade level with blue lowered by 4, which gives a
        // slight warm tint. The normal is fixed pointing up, so lighting does not vary across the
        // ribbon.
        vc.addVertex(pose, (float) p.x, (float) p.y, (float) p.z)
                .setColor(shade, shade, Math.max(0, shade - 4), 0xFF).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose, 0, 1, 0);
    }

    /**
     * from is the fixed end, start is a ClientClock.now() value, and duration uses the same units.
     */
    private record Strand(Vec3 from, int entityId, double start, int duration, float thickness) {}
}
