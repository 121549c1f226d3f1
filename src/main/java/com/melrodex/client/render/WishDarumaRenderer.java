package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.melrodex.daruma.WishDarumaBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Draws the wish daruma, which has no static model of its own: it wobbles about its round base
 * after a push (rockAngle along rockYaw), and while an eye is being painted a dab of ink grows on
 * that eye over PAINT_TICKS.
 */
public class WishDarumaRenderer implements BlockEntityRenderer<WishDarumaBlockEntity> {
    private static final ResourceLocation INK = ResourceLocation.withDefaultNamespace("textures/misc/white.png");
    /** The eyes on the daruma's front (north) face, in block units: left eye first. */
    private static final float[] EYE_X = {0.5f - 2.5f / 16f, 0.5f + 2.5f / 16f};
    private static final float EYE_Y = 9.5f / 16f, FACE_Z = 3.9f / 16f;

    public WishDarumaRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(WishDarumaBlockEntity daruma, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int packedLight, int packedOverlay) {
        // The animation clock is the level's game time, so nothing is drawn without a level.
        if (daruma.getLevel() == null) return;
        float now = daruma.getLevel().getGameTime() + partialTick;
        // rockAngle takes the ticks since the push. partialTick keeps the wobble smooth between
        // ticks.
        float angle = daruma.rockAngle(now - daruma.rockStart);
        BlockState state = daruma.getBlockState();
        Minecraft mc = Minecraft.getInstance();

        pose.pushPose();
        // Tilt about the bottom centre, leaning towards rockYaw.
        pose.translate(0.5, 0, 0.5);
        // Turning by -rockYaw, tilting about X, then turning back leans the model along rockYaw
        // without leaving it turned.
        pose.mulPose(Axis.YP.rotationDegrees(-daruma.rockYaw));
        // rockAngle is in radians; the pose takes degrees.
        pose.mulPose(Axis.XP.rotationDegrees(angle * (180f / (float) Math.PI)));
        pose.mulPose(Axis.YP.rotationDegrees(daruma.rockYaw));
        pose.translate(-0.5, 0, -0.5);
        // The block model is drawn here, inside the tilted pose, so it rocks with the animation.
        mc.getBlockRenderer().getModelRenderer().renderModel(pose.last(), buffers.getBuffer(Sheets.cutoutBlockSheet()),
                state, mc.getBlockRenderer().getBlockModel(state), 1f, 1f, 1f, packedLight, OverlayTexture.NO_OVERLAY);

        // Progress from 0 to 1 over PAINT_TICKS. Before paintStart it is negative and after the
        // stroke it is 1 or more, and either way no dab is drawn.
        float paint = (now - daruma.paintStart) / WishDarumaBlockEntity.PAINT_TICKS;
        // paintEye counts from 1, and 0 means no eye is being painted. Only 1 and 2 have a place
        // in EYE_X.
        if (paint >= 0f && paint < 1f && daruma.paintEye >= 1) {
            // The dab grows from nothing to the eye's full size.
            float s = 1.2f / 16f * paint;
            float x = EYE_X[daruma.paintEye - 1];
            PoseStack.Pose last = pose.last();
            VertexConsumer vc = buffers.getBuffer(RenderType.entityCutoutNoCull(INK));
            // Drawn in the same tilted pose, so the dab rocks with the daruma.
            vc.addVertex(last, x - s, EYE_Y - s, FACE_Z).setColor(16, 14, 18, 255).setUv(0, 1).setOverlay(OverlayTexture.NO_OVERLAY).setLight(packedLight).setNormal(last, 0, 0, -1);
            vc.addVertex(last, x - s, EYE_Y + s, FACE_Z).setColor(16, 14, 18, 255).setUv(0, 0).setOverlay(OverlayTexture.NO_OVERLAY).setLight(packedLight).setNormal(last, 0, 0, -1);
            vc.addVertex(last, x + s, EYE_Y + s, FACE_Z).setColor(16, 14, 18, 255).setUv(1, 0).setOverlay(OverlayTexture.NO_OVERLAY).setLight(packedLight).setNormal(last, 0, 0, -1);
            vc.addVertex(last, x + s, EYE_Y - s, FACE_Z).setColor(16, 14, 18, 255).setUv(1, 1).setOverlay(OverlayTexture.NO_OVERLAY).setLight(packedLight).setNormal(last, 0, 0, -1);
        }
        pose.popPose();
    }
}
