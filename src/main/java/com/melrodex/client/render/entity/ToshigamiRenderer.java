package com.melrodex.client.render.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.melrodex.MelroDex;
import com.melrodex.entity.ToshigamiEntity;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * The year spirit's flight: a camera-facing glow core with flickering rays, plus a pillar of
 * light at the target near the end of the approach. No mesh model is needed — everything is
 * drawn from procedural quads.
 */
public class ToshigamiRenderer extends EntityRenderer<ToshigamiEntity> {

    private static final ResourceLocation GLOW =
            MelroDex.id("textures/entity/toshigami_glow.png");
    private static final ResourceLocation RAY =
            MelroDex.id("textures/entity/toshigami_ray.png");

    public ToshigamiRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(ToshigamiEntity entity, float entityYaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int packedLight) {
        float age = entity.flightAge(partialTick);
        // A negative age means the flight has not started, so nothing is drawn.
        if (age < 0) return;
        float total = entity.flightTicks();
        // Path progress is clamped to 0..1 even if the age runs past the flight length.
        float p = Mth.clamp(age / total, 0f, 1f); // path progress

        float fadeIn = Mth.clamp(age / 30f, 0f, 1f); // fade in over the first 30 ticks
        float flicker = 1f + 0.08f * Mth.sin(age * 0.25f);
        float intensity;
        float scale;

        if (entity.isDeparting()) {
            // On departure the glow fades in over 25 ticks and fades out across the last 30% of
            // the path.
            intensity = Mth.clamp(age / 25f, 0f, 1f) * Mth.clamp((1f - p) / 0.3f, 0f, 1f);
            scale = Mth.lerp(p, 1.6f, 2.8f) * flicker * (0.4f + 0.6f * Mth.clamp(age / 25f, 0f, 1f));
        } else {
            // Over the final 6% of the approach, settle falls from 1 to 0; at p = 0.97 it is 0.5.
            float settle = p > 0.94f ? 1f - (p - 0.94f) / 0.06f : 1f; // winding down on the block
            // Multiplying by 1.2 keeps full brightness until settle falls below about 0.83.
            intensity = fadeIn * Mth.clamp(settle * 1.2f, 0f, 1f);
            // The core shrinks from 2.6 to 1.25 over the first half of the path and stays small
            // after that.
            scale = Mth.lerp(Mth.clamp(p / 0.5f, 0f, 1f), 2.6f, 1.25f) * flicker
                    * (0.35f + 0.65f * settle);
        }

        VertexConsumer glow = buffers.getBuffer(RenderType.eyes(GLOW));
        pose.pushPose();
        pose.translate(0, entity.getBbHeight() / 2, 0); // middle of the bounding box
        // The camera orientation turns the quads to face the viewer.
        pose.mulPose(this.entityRenderDispatcher.cameraOrientation());
        // three concentric quads: warm outer corona, gold middle, bright white-hot core
        quad(pose, glow, 3.6f * scale, 1.0f, 0.55f, 0.18f, 0.55f * intensity);
        quad(pose, glow, 1.7f * scale, 1.0f, 0.82f, 0.42f, 0.85f * intensity);
        quad(pose, glow, 0.6f * scale, 1.0f, 0.98f, 0.90f, 1.00f * intensity);

        // six rays rotating around the core, flickering in length
        VertexConsumer rays = buffers.getBuffer(RenderType.eyes(RAY));
        for (int i = 0; i < 6; i++) {
            pose.pushPose();
            pose.mulPose(Axis.ZP.rotationDegrees(i * 60 + age * 0.8f));
            // Even rays are long and odd rays short, and each has its own flicker phase.
            float len = ((i % 2 == 0 ? 2.6f : 1.4f) + 0.5f * Mth.sin(age * 0.17f + i * 1.3f)) * scale;
            ray(pose, rays, len, 0.14f * scale, 1.0f, 0.80f, 0.38f, 0.40f * intensity);
            pose.popPose();
        }
        pose.popPose();

        // destination pillar: ramps up near the end of the approach
        float pillar = entity.isDeparting() ? 0 :
                Mth.clamp((p - 0.86f + 0.06f) / 0.06f, 0f, 1f) * Mth.clamp((1f - p) / 0.04f + 0.15f, 0f, 1f);
        if (pillar > 0.01f) {
            BlockPos target = entity.target();
            Vec3 base = Vec3.atBottomCenterOf(target).add(0, 0.5, 0);
            Vec3 at = entity.getPosition(partialTick);
            // yaw the beams toward the camera
            Vec3 cam = this.entityRenderDispatcher.camera.getPosition();
            // This is a yaw about Y only, so the beam stays vertical while its flat face turns
            // toward the camera.
            float face = (float) Math.atan2(cam.x - base.x, cam.z - base.z);
            pose.pushPose();
            // The pose is at the entity, so the offset to the target's world position is applied
            // here.
            pose.translate(base.x - at.x, base.y - at.y, base.z - at.z);
            pose.mulPose(Axis.YP.rotation(face));
            VertexConsumer beamBuffer = buffers.getBuffer(RenderType.eyes(GLOW));
            beam(pose, beamBuffer, 0.9f, 9f, 1.0f, 0.78f, 0.36f, 0.50f * pillar);
            beam(pose, beamBuffer, 0.35f, 9f, 1.0f, 0.95f, 0.80f, 0.70f * pillar);
            pose.popPose();
        }
        super.render(entity, entityYaw, partialTick, pose, buffers, packedLight);
    }

    /** A centered quad of the given size and color. */
    private static void quad(PoseStack pose, VertexConsumer vc, float size, float r, float g, float b, float a) {
        PoseStack.Pose last = pose.last();
        float h = size / 2;
        // Color is premultiplied by a, because the vertex writes alpha as 1; fading therefore
        // darkens the color.
        vertex(vc, last, -h, -h, 0, 1, r * a, g * a, b * a);
        vertex(vc, last, h, -h, 1, 1, r * a, g * a, b * a);
        vertex(vc, last, h, h, 1, 0, r * a, g * a, b * a);
        vertex(vc, last, -h, h, 0, 0, r * a, g * a, b * a);
    }

    /** A strip of the given half width running up from the origin to the given length. */
    private static void ray(PoseStack pose, VertexConsumer vc, float length, float width, float r, float g, float b, float a) {
        PoseStack.Pose last = pose.last();
        vertex(vc, last, -width, 0, 0, 1, r * a, g * a, b * a);
        vertex(vc, last, width, 0, 1, 1, r * a, g * a, b * a);
        vertex(vc, last, width, length, 1, 0, r * a, g * a, b * a);
        vertex(vc, last, -width, length, 0, 0, r * a, g * a, b * a);
    }

    /** A vertical beam from the origin up: full brightness at the base, fading to black at the top. */
    private static void beam(PoseStack pose, VertexConsumer vc, float halfWidth, float height,
                             float r, float g, float b, float a) {
        PoseStack.Pose last = pose.last();
        vertex(vc, last, -halfWidth, 0, 0, 0.5f, r * a, g * a, b * a);
        vertex(vc, last, halfWidth, 0, 1, 0.5f, r * a, g * a, b * a);
        // The top vertices are black, so the beam fades out with height.
        vertex(vc, last, halfWidth, height, 1, 0.02f, 0, 0, 0);
        vertex(vc, last, -halfWidth, height, 0, 0.02f, 0, 0, 0);
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose pose, float x, float y,
                               float u, float v, float r, float g, float b) {
        vc.addVertex(pose, x, y, 0).setColor(r, g, b, 1)
                .setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT).setNormal(pose, 0, 0, 1);
    }

    @Override
    public ResourceLocation getTextureLocation(ToshigamiEntity entity) {
        return GLOW;
    }

    @Override
    protected int getBlockLightLevel(ToshigamiEntity entity, BlockPos pos) {
        // Full block light keeps the entity lit everywhere.
        return 15;
    }
}
