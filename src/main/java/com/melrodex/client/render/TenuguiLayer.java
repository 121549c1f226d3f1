package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.melrodex.MelroDex;
import com.melrodex.client.fukuwarai.FukuwaraiClient;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * Draws the tenugui headband: a band around the head, a knot at the back and two swaying tails. It is
 * lowered into place as it is put on.
 */
public class TenuguiLayer<T extends LivingEntity, M extends HumanoidModel<T>> extends RenderLayer<T, M> {
	public static final ModelLayerLocation LAYER = new ModelLayerLocation(MelroDex.id("tenugui"), "main");
	private static final ResourceLocation TEXTURE = MelroDex.id("textures/entity/tenugui.png");
	/** How far above its worn position the band starts, in pixels. */
	private static final float FOREHEAD = 1.5f;

	private final ModelPart band, knot, tailLeft, tailRight;

	public TenuguiLayer(RenderLayerParent<T, M> parent, EntityModelSet models) {
		super(parent);
		ModelPart root = models.bakeLayer(LAYER);
		this.band = root.getChild("band");
		this.knot = root.getChild("knot");
		this.tailLeft = root.getChild("tail_left");
		this.tailRight = root.getChild("tail_right");
	}

	public static LayerDefinition createLayer() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();
		root.addOrReplaceChild("band",
				CubeListBuilder.create().texOffs(0, 0)
						// Inflated so the band sits just outside the head.
						.addBox(-4, -5.6f, -4, 8, 2, 8, new CubeDeformation(0.62f)),
				PartPose.ZERO);
		// The knot at the back of the head.
		root.addOrReplaceChild("knot",
				CubeListBuilder.create().texOffs(0, 12).addBox(-1.2f, -6, 4.5f, 2.4f, 2.4f, 1.4f),
				PartPose.ZERO);
		// The two loose ends hanging from the knot.
		root.addOrReplaceChild("tail_left",
				CubeListBuilder.create().texOffs(10, 12).addBox(-0.6f, 0, -0.2f, 1.2f, 4.5f, 0.4f),
				PartPose.offsetAndRotation(0.5f, -4.8f, 5.4f, 0.3f, 0, -0.32f));
		root.addOrReplaceChild("tail_right",
				CubeListBuilder.create().texOffs(14, 12).addBox(-0.6f, 0, -0.2f, 1.2f, 4, 0.4f),
				PartPose.offsetAndRotation(-0.5f, -4.8f, 5.4f, 0.36f, 0, 0.26f));
		// The texture size is 32×32, and the texOffs values above have to fit within it.
		return LayerDefinition.create(mesh, 32, 32);
	}

	@Override
	public void render(PoseStack pose, MultiBufferSource buffers, int packedLight,
			T entity, float limbSwing, float limbSwingAmount,
			float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
		// A negative value means nothing is worn. 0 is the start of putting it on and 1 is fully
		// on.
		float on = FukuwaraiClient.tenugui(entity, partialTicks);
		if (on < 0 || entity.isInvisible()) return;

		int overlay = LivingEntityRenderer.getOverlayCoords(entity, 0);
		pose.pushPose();
		// Follow the head, then raise the band until it is fully on.
		getParentModel().getHead().translateAndRotate(pose);
		// The band starts 1.5 pixels up at on = 0 and reaches its worn place at on = 1. Negative y
		// is upward in model space.
		pose.translate(0, -FOREHEAD * (1f - on) / 16f, 0);

		// The tails sway gently over time.
		tailLeft.xRot = 0.30f + Mth.sin(ageInTicks * 0.11f) * 0.06f;
		tailRight.xRot = 0.36f + Mth.sin(ageInTicks * 0.13f + 1.3f) * 0.06f;

		VertexConsumer vc = buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
		band.render(pose, vc, packedLight, overlay);
		knot.render(pose, vc, packedLight, overlay);
		tailLeft.render(pose, vc, packedLight, overlay);
		tailRight.render(pose, vc, packedLight, overlay);
		pose.popPose();
	}
}
