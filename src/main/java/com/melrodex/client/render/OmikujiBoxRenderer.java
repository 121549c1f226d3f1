/*
 * While the block's shaking flag is set, draws the box and stick from standalone baked models,
 * timed by game time since the block entity's start time. The box wobbles about a pivot 2 pixels
 * above its base with an amplitude that fades to zero at SHAKE ticks. After that, the stick is
 * drawn rising out of the box. Both models go through the block model renderer into the cutout
 * block sheet, and the render bounds are enlarged to cover the motion.
 */
package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.melrodex.MelroDex;
import com.melrodex.block.OmikujiBoxBlock;
import com.melrodex.block.entity.OmikujiBoxBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Shakes the box while the block is in its shaking state and then pops the
 * stick out of it.
 */
public class OmikujiBoxRenderer implements BlockEntityRenderer<OmikujiBoxBlockEntity> {

    /**
     * Both models are looked up in the model manager on each renderModel call.
     */
    public static final ModelResourceLocation BOX =
            ModelResourceLocation.standalone(MelroDex.id("block/omikuji_box"));
    public static final ModelResourceLocation STICK =
            ModelResourceLocation.standalone(MelroDex.id("block/omikuji_stick"));

    /**
     * The renderer keeps no state from the context.
     */
    public OmikujiBoxRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public void render(OmikujiBoxBlockEntity be, float partialTick, PoseStack pose,
            MultiBufferSource buffers, int light, int overlay) {
        BlockState state = be.getBlockState();
        // Without a level there is no game time to animate from.
        if (be.getLevel() == null || !state.getValue(OmikujiBoxBlock.SHAKING)) return;

        // Ticks since the start, with partialTick added so the motion interpolates between ticks.
        float age = (be.getLevel().getGameTime() - be.startTime()) + partialTick;
        // Outside the animation window, hold a settled pose near its end.
        if (age < 0f || age > 66f) age = 62f;
        Minecraft mc = Minecraft.getInstance();

        // Box shake fades out over the first 26 ticks.
        float shaking = Mth.clamp(1f - age / OmikujiBoxBlockEntity.SHAKE, 0f, 1f);
        // Different frequencies and a phase offset keep the X pitch (up to 13°) and Z roll (up to
        // 9°) out of step.
        float rx = Mth.sin(age * 1.9f) * 13f * shaking;
        float rz = Mth.sin(age * 1.3f + 1.1f) * 9f * shaking;
        // The absolute sine makes the hop always upward, at most 0.05 blocks.
        float hop = shaking * Math.abs(Mth.sin(age * 1.9f)) * 0.05f;

        pose.pushPose();
        pose.translate(0.5, hop, 0.5);
        // Turns the box to face its FACING direction around the block centre.
        pose.mulPose(Axis.YP.rotationDegrees(
                -state.getValue(OmikujiBoxBlock.FACING).toYRot() + 180f));
        // The shake rotations pivot about a point 2 pixels above the base.
        pose.translate(0, 2f / 16f, 0);
        pose.mulPose(Axis.XP.rotationDegrees(rx));
        pose.mulPose(Axis.ZP.rotationDegrees(rz));
        pose.translate(0, -2f / 16f, 0);
        // Back to the block corner, since the baked models use 0..1 block coordinates.
        pose.translate(-0.5, 0, -0.5);
        renderModel(mc, pose, buffers, state, BOX, light);

        // Stick: rises 6px with an ease-out over 5 ticks, then settles with a
        // small damped bounce.
        float out = age - OmikujiBoxBlockEntity.SHAKE;
        // The stick is drawn only after the shake ends.
        if (out > 0f) {
            // Ease-out 6·(1−(1−s)²) with s = out/5, so at out 2.5 it is 4.5 px; from 5 to 11 a
            // decaying sine is added, at out 7 about 6 + 0.39 px, and it then holds at 6.
            float rise = out < 5f ? 6f * (1f - (1f - out / 5f) * (1f - out / 5f))
                    : 6f + (out < 11f ? Mth.sin(Math.min(out - 5f, 6f) * 0.9f) * 0.6f
                            * Math.max(0f, 1f - (out - 5f) / 6f) : 0f);
            // Applied on top of the box transform, so the stick stays aligned with the box.
            pose.translate(0, rise / 16f, 0);
            renderModel(mc, pose, buffers, state, STICK, light);
        }
        pose.popPose();
    }

    /**
     * Draws with a white tint and no overlay.
     */
    private static void renderModel(Minecraft mc, PoseStack pose,
            MultiBufferSource buffers, BlockState state, ModelResourceLocation id, int light) {
        BakedModel model = mc.getModelManager().getModel(id);
        mc.getBlockRenderer().getModelRenderer().renderModel(pose.last(),
                buffers.getBuffer(Sheets.cutoutBlockSheet()), state, model,
                1f, 1f, 1f, light, OverlayTexture.NO_OVERLAY);
    }

    @Override
    public AABB getRenderBoundingBox(OmikujiBoxBlockEntity be) {
        // The unit block box is raised 0.6 at the top, then grown by 0.2 on every side, for the
        // rising stick and the wobble.
        return new AABB(be.getBlockPos()).expandTowards(0, 0.6, 0).inflate(0.2);
    }
}
