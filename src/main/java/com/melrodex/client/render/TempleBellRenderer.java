package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.melrodex.MelroDex;
import com.melrodex.block.TempleBellBlock;
import com.melrodex.block.entity.TempleBellBlockEntity;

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
 * Draws the temple bell in three separate models: the bell, the ropes and the striking log. After a
 * strike the log pulls back, swings forward into the bell and rebounds, and the bell swings and settles.
 * Everything is turned by {@code -yRot + 180} to match the block's facing.
 */
public class TempleBellRenderer implements BlockEntityRenderer<TempleBellBlockEntity> {
	public static final ModelResourceLocation BELL = ModelResourceLocation.standalone(MelroDex.id("block/temple_bell_bell"));
	public static final ModelResourceLocation LOG = ModelResourceLocation.standalone(MelroDex.id("block/temple_bell_log"));
	public static final ModelResourceLocation ROPES = ModelResourceLocation.standalone(MelroDex.id("block/temple_bell_ropes"));

	/** Radius of the arc the log travels along as the ropes swing. */
	private static final float PENDULUM = 0.71875f;
	/** Height of the bell's swing pivot. */
	private static final float HOOK_Y = 1.625f;
	/** The ropes' swing pivot. */
	private static final float ROPE_Y = 1.5625f, ROPE_Z = -0.25f;

	public TempleBellRenderer(BlockEntityRendererProvider.Context context) {}

	@Override
	public void render(TempleBellBlockEntity bell, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight, int packedOverlay) {
		if (bell.getLevel() == null) return;
		BlockState state = bell.getBlockState();
		// Time in ticks since the last client strike, smoothed by partialTick. Outside 0 to 160
		// both angles stay 0 and the bell is drawn at rest.
		float t = bell.getLevel().getGameTime() - bell.clientStrike + partialTick;
		float log = 0f, swing = 0f;
		if (t >= 0f && t < 160f) {
			int strike = 10;
			if (t < strike - 2) { // the log pulls back smoothly
				float u = t / (strike - 2);
				// Over the first 8 ticks the smoothstep curve eases the log back to -24 degrees.
				// At u = 0.5 it has reached -12.
				log = -24f * u * u * (3f - 2f * u);
			} else if (t < strike) { // the log swings forward into the bell
				// In the last 2 ticks before the strike the log moves linearly from -24 to +4
				// degrees. This joins the start of the damped swing, which begins at 4·cos 0 = 4.
				log = -24f + 28f * (t - (strike - 2)) / 2f;
			} else { // log and bell swing back and forth until they settle
				t -= strike;
				// The log rebound starts at 4 degrees and decays with time constant 14 ticks. The
				// bell swing starts at 0, peaks near 2.5 degrees and decays more slowly, over 30
				// ticks.
				log = 4f * (float) Math.exp(-t / 14f) * Mth.cos(t * 0.3f);
				swing = 2.5f * (float) Math.exp(-t / 30f) * Mth.sin(t * 0.22f);
			}
		}
		Minecraft mc = Minecraft.getInstance();
		pose.pushPose();
		pose.translate(0.5, 0, 0.5);
		// The turn is made about the block centre, so the parts stay inside their own block space.
		pose.mulPose(Axis.YP.rotationDegrees(-state.getValue(TempleBellBlock.FACING).toYRot() + 180f));
		pose.translate(-0.5, 0, -0.5);

		// The bell swings about its hook.
		pose.pushPose();
		pose.translate(0.5, HOOK_Y, 0.5);
		pose.mulPose(Axis.XP.rotationDegrees(-swing));
		pose.translate(-0.5, -HOOK_Y, -0.5);
		// After the swing the bell is raised 0.625 blocks into its drawn place. The pivot itself
		// is not moved.
		pose.translate(0, 0.625f, 0);
		draw(mc, mc.getModelManager().getModel(BELL), pose, buffers, state, packedLight);
		pose.popPose();

		// The ropes turn about their pivot with the log.
		pose.pushPose();
		pose.translate(0, ROPE_Y, ROPE_Z);
		pose.mulPose(Axis.XP.rotationDegrees(-log));
		pose.translate(0, -ROPE_Y, -ROPE_Z);
		pose.translate(0, 0.75f, 0);
		draw(mc, mc.getModelManager().getModel(ROPES), pose, buffers, state, packedLight);
		pose.popPose();

		// The log follows the ropes' arc without turning itself.
		pose.pushPose();
		float rad = (float) Math.toRadians(log);
		// This is the position on a circle of radius PENDULUM. At 0 degrees there is no offset,
		// and at 90 degrees it would be 0.72 up and 0.72 forward.
		pose.translate(0, PENDULUM * (1f - Mth.cos(rad)), PENDULUM * Mth.sin(rad));
		pose.translate(0, 0.75f, 0);
		draw(mc, mc.getModelManager().getModel(LOG), pose, buffers, state, packedLight);
		pose.popPose();

		pose.popPose();
	}

	private static void draw(Minecraft mc, BakedModel model, PoseStack pose, MultiBufferSource buffers, BlockState state, int packedLight) {
		mc.getBlockRenderer().getModelRenderer().renderModel(pose.last(), buffers.getBuffer(Sheets.cutoutBlockSheet()),
				state, model, 1f, 1f, 1f, packedLight, OverlayTexture.NO_OVERLAY);
	}

	@Override
	public AABB getRenderBoundingBox(TempleBellBlockEntity blockEntity) {
		// Extends one block up and leaves room around the block for the swinging parts.
		return new AABB(blockEntity.getBlockPos()).expandTowards(0, 1, 0).inflate(0.8);
	}
}
