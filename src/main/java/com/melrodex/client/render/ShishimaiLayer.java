package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.melrodex.MelroDex;
import com.melrodex.client.IrisCompat;
import com.melrodex.client.shishimai.ShishimaiClient;
import com.melrodex.client.shishimai.YutanCloth;
import com.melrodex.shishimai.Shishimai;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws the shishigashira head on the wearer's head bone and the yutan cloth hanging behind it.
 *
 * <p>Close up in the main scene pass the cloth is simulated in world space. Beyond 32 blocks, or when
 * not drawn in the world, it is a still drape from {@link #restCloth}. Other passes redraw the last
 * simulated shape without stepping the simulation.
 */
public class ShishimaiLayer<T extends LivingEntity, M extends HumanoidModel<T>> extends RenderLayer<T, M> {
	public static final ResourceLocation CLOTH = MelroDex.id("textures/entity/yutan.png");

	/** How many times the cloth texture repeats down the cloth's length. */
	private static final float V_REPEAT = 1.6F;
	private final ShishigashiraModel lion;

	public ShishimaiLayer(RenderLayerParent<T, M> parent, EntityModelSet models) {
		super(parent);
		this.lion = new ShishigashiraModel(models.bakeLayer(ShishigashiraModel.LAYER));
	}

	@Override
	public void render(PoseStack pose, MultiBufferSource buffers, int packedLight,
			T entity, float limbSwing, float limbSwingAmount,
			float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
		if (!Shishimai.wears(entity) || entity.isInvisible()) return;

		int overlay = LivingEntityRenderer.getOverlayCoords(entity, 0);
		// The entity's body matrix, before the head transform; the cloth is anchored to it.
		Matrix4f body = new Matrix4f(pose.last().pose());
		// A large scale means a GUI render rather than the world.
		boolean inWorld = body.getScale(new Vector3f()).x < 4.0F;
		var camera = Minecraft.getInstance().gameRenderer.getMainCamera();
		Vec3 eye = camera.getPosition();
		// Outside the world or beyond 32 blocks only the still drape is drawn.
		boolean far = !inWorld || entity.getPosition(partialTicks).distanceToSqr(eye) > 32. * 32.;

		pose.pushPose();

		// Move onto the head bone.
		getParentModel().getHead().translateAndRotate(pose);

		float[] sway = ShishimaiClient.sway(entity.getId());
		pose.mulPose(Axis.ZP.rotation(sway[0]));
		pose.mulPose(Axis.XP.rotation(sway[1]));
		lion.pose(ShishimaiClient.jawOpen(entity.getId()),
				ShishimaiClient.earFlap(entity.getId(), limbSwing, limbSwingAmount));
		lion.renderToBuffer(pose, buffers.getBuffer(RenderType.entityCutoutNoCull(ShishigashiraModel.TEXTURE)),
				packedLight, overlay, -1);
		// This is copied after the sway and before the pop, so the anchors follow the swayed head.
		Matrix4f headMatrix = new Matrix4f(pose.last().pose());

		// The still drape is drawn inside the head transform and follows every head rotation.
		if (far) restCloth(pose.last(), buffers.getBuffer(RenderType.entityCutoutNoCull(CLOTH)), YutanCloth.ROWS, ageInTicks, packedLight, overlay);
		pose.popPose();
		// A far or GUI render ends here, which leaves the simulated cloth unstepped and its cache
		// untouched.
		if (far) return;

		// Shadow maps and other passes reuse the last simulated shape instead of stepping the simulation.
		if (!mainPass(body, entity, partialTicks, eye)) {
			YutanCloth cached = ShishimaiClient.CLOTHS.get(entity.getId());
			// The model is null until one main pass has run drawCloth, so nothing is drawn before
			// then.
			if (cached != null && cached.model != null)
				quads(pose.last(), buffers.getBuffer(RenderType.entityCutoutNoCull(CLOTH)),
						cached.model, cached.modelNormals, packedLight, overlay);
			return;
		}

		Vec3[] anchors = new Vec3[YutanCloth.COLS];
		for (int c = 0; c < YutanCloth.COLS; c++) {
			Vector3f p = headMatrix.transformPosition(rim(c));
			// The head matrix gives camera-relative points, and adding the camera position turns
			// them into world coordinates. The cloth keeps its state in world space, so it stays
			// put as the camera moves.
			anchors[c] = new Vec3(p.x + eye.x, p.y + eye.y, p.z + eye.z);
		}
		Vector3f n = body.transformPosition(new Vector3f());
		YutanCloth.Body rig = new YutanCloth.Body(
				new Vec3(n.x + eye.x, n.y + eye.y, n.z + eye.z),
				dir(body, 1, 0, 0), dir(body, 0, 1, 0), dir(body, 0, 0, 1),
				entity.getY(), entity.isCrouching());

		// There is one cloth per entity id, kept across frames. lastSeen is set here on every main
		// pass.
		YutanCloth cloth = ShishimaiClient.CLOTHS.computeIfAbsent(entity.getId(), id -> new YutanCloth());
		long now = Util.getNanos();
		cloth.lastSeen = now;
		cloth.update(anchors, rig, now, Minecraft.getInstance().isPaused());

		// Map the world-space cloth back through the inverse of the entity's own matrix.
		drawCloth(pose.last(), buffers.getBuffer(RenderType.entityCutoutNoCull(CLOTH)),
				cloth, new Matrix4f(body).invert(), eye, packedLight, overlay);
	}

	/** True when this is the main scene pass rather than a shadow pass or another pass drawing the entity elsewhere. */
	private static boolean mainPass(Matrix4f body, LivingEntity entity, float partialTicks, Vec3 eye) {
		if (IrisCompat.shadowPass()) return false;
		// Otherwise the layer's origin has to sit close to the entity's own camera-relative position.
		Vector3f o = body.transformPosition(new Vector3f());
		Vec3 origin = entity.getPosition(partialTicks).subtract(eye);
		double d2 = (o.x - origin.x) * (o.x - origin.x) + (o.y - origin.y) * (o.y - origin.y) + (o.z - origin.z) * (o.z - origin.z);
		// The tolerance grows with entity scale: at scale 1 the origin must lie within 3 blocks of
		// the entity's position.
		return d2 < Mth.square(2.0 * entity.getScale() + 1.0);
	}

	/** Point on the lion head's rim where the given cloth column is pinned, in head model space. */
	static Vector3f rim(int column) {
		// Column 0 maps to t = -1 and column 7 to t = 1, so the eight pins spread evenly across
		// the rim. At either end x is ±6.6, y is -5.2 and z is 3.7 pixels; at the middle y is -6
		// and z is 6.3. The rim therefore bows back and up at the centre.
		float t = column / 7f * 2f - 1f;
		float x = ShishigashiraModel.RIM_HALF_WIDTH * t, y = ShishigashiraModel.RIM_Y + 0.8f * t * t, z = ShishigashiraModel.RIM_Z - 2.6f * t * t;
		// Model pixels are divided by 16 to give block units.
		return new Vector3f(x / 16f, y / 16f, z / 16f);
	}

	private static Vec3 dir(Matrix4f m, float x, float y, float z) {
		Vector3f d = m.transformDirection(new Vector3f(x, y, z)).normalize();
		return new Vec3(d.x, d.y, d.z);
	}

	/**
	 * Draws the simulated cloth. {@code inverse} maps the camera-relative world points back into the
	 * entity's own space. The converted shape is kept on the cloth for passes that only redraw it.
	 */
	private static void drawCloth(PoseStack.Pose pose, VertexConsumer vc, YutanCloth cloth,
			Matrix4f inverse, Vec3 eye, int light, int overlay) {
		Vector3f[][] p = new Vector3f[YutanCloth.ROWS][YutanCloth.COLS];
		Vector3f[][] n = new Vector3f[YutanCloth.ROWS][YutanCloth.COLS];
		for (int r = 0; r < YutanCloth.ROWS; r++) for (int c = 0; c < YutanCloth.COLS; c++) {
			Vec3 wp = cloth.point(c, r);
			// Subtracting the camera position first brings the point back to the camera-relative
			// frame the body matrix works in.
			p[r][c] = inverse.transformPosition(new Vector3f((float) (wp.x - eye.x), (float) (wp.y - eye.y), (float) (wp.z - eye.z)));
			// Normals go through the same inverse so they are in the entity's space too.
			Vec3 wn = cloth.normal(c, r);
			n[r][c] = inverse.transformDirection(new Vector3f((float) wn.x, (float) wn.y, (float) wn.z)).normalize();
		}
		cloth.model = p;
		cloth.modelNormals = n;
		quads(pose, vc, p, n, light, overlay);
	}

	/**
	 * A still drape hanging from the rim, with a faint sway from {@link YutanCloth#restSway}. Model-space,
	 * so it is drawn inside the head transform.
	 */
	public static void restCloth(PoseStack.Pose pose, VertexConsumer vc, int rows, float ageInTicks, int light, int overlay) {
		Vector3f[][] p = new Vector3f[rows][YutanCloth.COLS];
		Vector3f[][] n = new Vector3f[rows][YutanCloth.COLS];
		for (int r = 0; r < rows; r++) for (int c = 0; c < YutanCloth.COLS; c++) {
			Vector3f a = rim(c);
			// Each row spreads out sideways by up to 25%, drops by 0.13 per row and pushes back as
			// the square root of the row index. Row 0 sits exactly on the rim.
			p[r][c] = new Vector3f(a.x * (1f + 0.25f * r / rows), a.y + (float) (r * YutanCloth.ROW_GAP),
					a.z + 0.06f * Mth.sqrt(r) + (float) YutanCloth.restSway(ageInTicks, r));
			n[r][c] = new Vector3f(0, 0, 1);
		}
		quads(pose, vc, p, n, light, overlay);
	}

	private static void quads(PoseStack.Pose pose, VertexConsumer vc, Vector3f[][] p, Vector3f[][] n, int light, int overlay) {
		// Every row must have the same number of columns as row 0.
		int rows = p.length, cols = p[0].length;
		// Each quad joins rows r and r+1 and columns c and c+1. Fewer than two rows or columns
		// draw nothing.
		for (int r = 0; r + 1 < rows; r++) {
			// The divisor is fixed at 9, so a 10-row cloth runs v from 0 to 1.6. Other row counts
			// stretch or shorten the texture instead of fitting it.
			float v0 = r / 9f * V_REPEAT, v1 = (r + 1) / 9f * V_REPEAT;
			for (int c = 0; c + 1 < cols; c++) {
				float u0 = c / (float) (cols - 1), u1 = (c + 1) / (float) (cols - 1);
				vertex(vc, pose, p[r][c], n[r][c], u0, v0, light, overlay);
				vertex(vc, pose, p[r + 1][c], n[r + 1][c], u0, v1, light, overlay);
				vertex(vc, pose, p[r + 1][c + 1], n[r + 1][c + 1], u1, v1, light, overlay);
				vertex(vc, pose, p[r][c + 1], n[r][c + 1], u1, v0, light, overlay);
			}
		}
	}

	private static void vertex(VertexConsumer vc, PoseStack.Pose pose, Vector3f p, Vector3f n, float u, float v, int light, int overlay) {
		vc.addVertex(pose, p.x, p.y, p.z)
				.setColor(255, 255, 255, 255).setUv(u, v)
				.setOverlay(overlay).setLight(light)
				.setNormal(pose, n.x, n.y, n.z);
	}
}
