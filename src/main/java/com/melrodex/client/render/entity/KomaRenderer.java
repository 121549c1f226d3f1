/*
 * Draws a spinning top entity and the cord that links it to its thrower. render blends tilt, lean
 * direction and spin between ticks and adds a wobble while spin speed is low. It then picks a blur
 * level and draws the KomaMesh under a tilt-then-spin transform. After the mesh, cord draws a
 * sagging line from the top to the thrower's hand while the top flies, then reels it in over five
 * ticks after landing, with handPosition placing the hand end. shouldRender draws flying tops even
 * when the base visibility test would skip them.
 */
package com.melrodex.client.render.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.melrodex.client.koma.KomaTextures;
import com.melrodex.client.render.KomaMesh;
import com.melrodex.koma.KomaEntity;
import com.melrodex.koma.KomaShape;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/** Renders a KomaEntity in any of its lifecycle states. */
public class KomaRenderer extends EntityRenderer<KomaEntity> {

    public KomaRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.2f;
        this.shadowStrength = 0.6f;
    }

    @Override
    public ResourceLocation getTextureLocation(KomaEntity koma) {
        return KomaTextures.get(koma.paint());
    }

    @Override
    public void render(KomaEntity koma, float entityYaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int packedLight) {
        // Each angle is blended between its previous-tick and current-tick value by partialTick,
        // so motion stays smooth between game ticks.
        float tilt = Mth.lerp(partialTick, koma.prevRenderTilt, koma.renderTilt);
        float psi = Mth.lerp(partialTick, koma.prevRenderPsi, koma.renderPsi);
        double spin = Mth.lerp(partialTick, koma.prevSpinAngle, koma.spinAngle);
        float omega = koma.omega();

        /* early-spin wobble: the lean oscillates more strongly while omega is low */
        if (koma.isSpinning() && omega < 48.0f) {
            // instability runs from 1 at omega 0 down to 0 at omega 48, so at omega 24 the lean
            // swings by up to 0.0175 rad; adding getId() to the phase puts different tops out of
            // step.
            float instability = 1f - omega / 48.0f;
            tilt += 0.035f * instability * Mth.sin((koma.tickCount + partialTick) * 2.3f + koma.getId());
        }
        /* fallen tops always use blur level 0 */
        int blur = koma.state() == KomaEntity.State.FALLEN ? 0 : KomaTextures.level(omega);

        // The push/pop scope limits tilt and spin to the mesh, so the cord drawn afterwards uses
        // the unrotated entity frame.
        pose.pushPose();
        // tilt the axle off vertical along (cos psi, sin psi)
        pose.mulPose(new Quaternionf().rotateAxis(
                Math.max(0f, tilt), Mth.sin(psi), 0f, -Mth.cos(psi)));
        // Applied after the tilt in the pose stack, so the mesh spins about its own tilted axle; a
        // negative tilt is clamped to zero above.
        pose.mulPose(Axis.YP.rotation((float) spin));
        VertexConsumer vc = buffers.getBuffer(RenderType.entityCutoutNoCull(getTextureLocation(koma)));
        KomaMesh.render(pose.last(), vc, blur, packedLight, OverlayTexture.NO_OVERLAY);
        pose.popPose();

        // Called after popPose because the cord points are built in plain entity-relative
        // coordinates.
        cord(koma, partialTick, pose, buffers);
        super.render(koma, entityYaw, partialTick, pose, buffers, packedLight);
    }

    private void cord(KomaEntity koma, float partialTick, PoseStack pose, MultiBufferSource buffers) {
        // A missing or non-living thrower fails the instanceof, so no cord is drawn.
        if (!(koma.thrower() instanceof LivingEntity holder)) return;
        float progress;
        // A landing tick of zero or more means the top has landed: progress climbs from 0 to 1
        // over five ticks, e.g. 2.5 ticks after landing gives 0.5, and at 1 the cord is gone.
        // Without a landing tick, only a flying top gets a cord, at full length.
        if (koma.clientLandTick >= 0) {
            progress = Mth.clamp((koma.tickCount - koma.clientLandTick + partialTick) / 5f, 0f, 1f);
            if (progress >= 1f) return;
        } else if (koma.state() == KomaEntity.State.FLYING) {
            progress = 0f;
        } else {
            return;
        }
        // The cord is tied 40% of the way up the top's height.
        Vec3 spinTop = koma.getPosition(partialTick).add(0, KomaShape.height() * 0.4, 0);
        Vec3 hand = handPosition(holder, partialTick);
        // Squaring progress starts the reel-in slowly: at progress 0.5 the loose end has moved
        // only a quarter of the way to the hand.
        Vec3 from = spinTop.lerp(hand, progress * progress); // quadratic reel-in
        // Both ends are made relative to the interpolated entity position because the pose stack
        // is centred on the entity.
        Vec3 a = from.subtract(koma.getPosition(partialTick));
        Vec3 b = hand.subtract(koma.getPosition(partialTick));

        VertexConsumer vc = buffers.getBuffer(RenderType.lines());
        PoseStack.Pose last = pose.last();
        int segments = 12;
        Vec3 d = b.subtract(a);
        // Sag is 6% of the cord length and shrinks to zero as the cord is reeled in; the factor
        // 4t(1-t) peaks at 1 mid-cord, so an unreeled 10-block cord dips 0.6 blocks at its centre.
        double dip = d.length() * 0.06 * (1f - progress);
        Vec3 prev = a;
        for (int i = 1; i <= segments; i++) {
            double t = (double) i / segments;
            Vec3 p = a.add(d.scale(t)).add(0, -dip * 4 * t * (1 - t), 0);
            // Every vertex of a segment gets that segment's direction as its normal, which the
            // lines render type uses to draw the line.
            Vec3 normal = p.subtract(prev).normalize();
            // Each segment is written as its own pair of vertices, so the previous point is
            // emitted again as the start of the next segment.
            vc.addVertex(last, (float) prev.x, (float) prev.y, (float) prev.z)
                    .setColor(226, 214, 186, 255)
                    .setNormal(last, (float) normal.x, (float) normal.y, (float) normal.z);
            vc.addVertex(last, (float) p.x, (float) p.y, (float) p.z)
                    .setColor(226, 214, 186, 255)
                    .setNormal(last, (float) normal.x, (float) normal.y, (float) normal.z);
            prev = p;
        }
    }

    /** Approximate hand position: a near-plane offset for the local first-person player,
     *  a body-relative offset for everyone else. */
    private Vec3 handPosition(LivingEntity holder, float partialTick) {
        // side is +1 for a right-handed holder and -1 for a left-handed one, mirroring the
        // sideways offsets below.
        int side = holder.getMainArm() == HumanoidArm.RIGHT ? 1 : -1;
        Minecraft mc = Minecraft.getInstance();
        // In first person the holder's body is not drawn at the camera, so the hand is placed on
        // the camera near plane; this applies only when the local player is both the camera entity
        // and the holder.
        if (holder instanceof Player && holder == mc.player
                && entityRenderDispatcher.options.getCameraType().isFirstPerson()
                && mc.getCameraEntity() == holder) {
            // The offset grows as the field of view narrows: 960 / 70 gives about 13.7.
            double scale = 960.0 / entityRenderDispatcher.options.fov().get();
            Vec3 offset = entityRenderDispatcher.camera.getNearPlane()
                    .getPointOnPlane(side * 0.525f, -0.1f).scale(scale);
            return holder.getEyePosition(partialTick).add(offset);
        }
        float bodyYaw = Mth.lerp(partialTick, holder.yBodyRotO, holder.yBodyRot) * Mth.DEG_TO_RAD;
        double sin = Mth.sin(bodyYaw);
        double cos = Mth.cos(bodyYaw);
        float s = holder.getScale();
        // The rotation turns a body-space offset (across, ahead) into world x and z. At body yaw
        // 0, a right-handed holder of scale 1 gets x -0.35 and z +0.6, and every holder's hand
        // sits 0.5 times the scale below the eye.
        double across = side * 0.35 * s, ahead = 0.6 * s;
        return holder.getEyePosition(partialTick)
                .add(-cos * across - sin * ahead, -0.5 * s, -sin * across + cos * ahead);
    }

    @Override
    public boolean shouldRender(KomaEntity koma, Frustum frustum, double x, double y, double z) {
        // Flying tops are drawn regardless of the frustum test; all other states use the base
        // check.
        return koma.state() == KomaEntity.State.FLYING || super.shouldRender(koma, frustum, x, y, z);
    }
}
