/*
 * Draws a kite entity as a textured face, two wavy tail strips and, when it has an owner, a
 * sagging line to the owner's hand. render first finds the line's anchor point and turns the face
 * toward it. It then tilts the face by lift and rolls it with a small wobble, and draws quad and
 * tail inside that pose. The line is drawn after the pose is popped, from the entity origin along
 * the already relative toHand vector. handPosition picks which hand holds the kite, using a
 * camera-plane point in first person and an offset turned by body yaw otherwise.
 */
package com.melrodex.client.render.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.melrodex.MelroDex;
import com.melrodex.kite.KiteEntity;
import com.melrodex.kite.KiteItem;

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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * 正月凧の描画。
 *
 * - 凧面: {@code entity/kite/kite_kotobuki.png} / {@code kite_yakko.png}（design で切替）
 * - 尾: 凧の下の角から伸びる帯2本。波打つ
 * - 糸: {@link RenderType#lines}（手に向かってたるむ）
 */
public class KiteRenderer extends EntityRenderer<KiteEntity> {

    private static final ResourceLocation KOTOBUKI = MelroDex.id("textures/entity/kite/kite_kotobuki.png");
    private static final ResourceLocation YAKKO = MelroDex.id("textures/entity/kite/kite_yakko.png");
    private static final ResourceLocation TAIL = MelroDex.id("textures/entity/kite/kite_tail.png");

    public KiteRenderer(EntityRendererProvider.Context context) {
        super(context);
        // A shadow radius of zero means no ground shadow is drawn under the kite.
        this.shadowRadius = 0;
    }

    @Override
    public ResourceLocation getTextureLocation(KiteEntity kite) {
        return kite.design() == KiteEntity.YAKKO ? YAKKO : KOTOBUKI;
    }

    /** 視錐台の外でも常に描く。 */
    @Override
    public boolean shouldRender(KiteEntity kite, Frustum frustum,
                                double x, double y, double z) {
        // Returning true skips the frustum test, so the kite, its tails and its line are drawn
        // even when the entity's box is off screen.
        return true;
    }

    @Override
    public void render(KiteEntity kite, float yaw, float pt, PoseStack pose,
                       MultiBufferSource buffers, int packedLight) {
        Player owner = kite.owner();
        Vec3 pos = kite.getPosition(pt);
        // 糸の固定点: 持ち主がいれば凧を持つ手、いなければ凧の4ブロック下
        Vec3 hand = owner != null ? handPosition(owner, pt) : pos.add(0, -4, 0);
        Vec3 toHand = hand.subtract(pos);
        double horiz = Math.sqrt(toHand.x * toHand.x + toHand.z * toHand.z);

        // atan2(x, z) gives the horizontal yaw, in degrees, from the kite toward the anchor.
        float facing = (float) Math.toDegrees(Math.atan2(toHand.x, toHand.z));
        float tick = kite.tickCount + pt;
        float lift = kite.lift();
        // 凧面のゆらぎ。lift が大きいほど振れ幅も大きい。
        float wave = Mth.sin(tick * 0.13f + kite.getId()) * (4f + 7f * lift);
        boolean yakko = kite.design() == KiteEntity.YAKKO;
        float kiteSize = yakko ? 2.7f : 2.2f;
        float halfH = (yakko ? 2.7f : 2.75f) * 0.5f;
        float halfW = kiteSize * 0.5f;
        // The pitch is 30 degrees at lift 0 and 20 at lift 1.
        float pitch = 20f + 10f * (1f - lift); // lift が大きいほど傾きが浅い

        // The packed value holds block light from bit 4 and sky light from bit 20. Math.max
        // compares whole packed integers, so the sky part mostly decides which value is kept.
        int light = Math.max(packedLight, 11 << 20 | 11 << 4);
        pose.pushPose();
        pose.mulPose(Axis.YP.rotationDegrees(facing));
        pose.mulPose(Axis.XP.rotationDegrees(pitch));
        pose.mulPose(Axis.ZP.rotationDegrees(wave));

        // --- 凧面: NO_CULL = 両面描画で向きに依らず見える。 ---
        VertexConsumer face = buffers.getBuffer(RenderType.entityCutoutNoCull(getTextureLocation(kite)));
        Matrix4f m = pose.last().pose();
        quad(face, pose, m, -halfW, -halfH, halfW, halfH, light);

        // --- 尾2本 ---
        VertexConsumer tail = buffers.getBuffer(RenderType.entityCutoutNoCull(TAIL));
        // side takes only the values -1 and 1, placing tails at ±(halfW - 0.26), e.g. ±0.84 for
        // the kotobuki design. Each tail gets a ±3.1 tick phase offset.
        for (int side = -1; side <= 1; side += 2) {
            float ox = side * (halfW - 0.26f);
            tail(tail, pose, ox, -halfH, tick + side * 3.1f, lift, light);
        }
        pose.popPose();

        if (owner != null) {
            string(pose, buffers, toHand, horiz, lift);
        }
        super.render(kite, yaw, pt, pose, buffers, packedLight);
    }

    /** XY平面(Z=0)の四角形を +Z 法線で描く。 */
    private static void quad(VertexConsumer vc, PoseStack pose, Matrix4f m,
                             float x0, float y0, float x1, float y1, int light) {
        vc.addVertex(m, x0, y0, 0).setColor(255, 255, 255, 255).setUv(0, 1)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light)
                .setNormal(pose.last(), 0, 0, 1);
        vc.addVertex(m, x1, y0, 0).setColor(255, 255, 255, 255).setUv(1, 1)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light)
                .setNormal(pose.last(), 0, 0, 1);
        vc.addVertex(m, x1, y1, 0).setColor(255, 255, 255, 255).setUv(1, 0)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light)
                .setNormal(pose.last(), 0, 0, 1);
        vc.addVertex(m, x0, y1, 0).setColor(255, 255, 255, 255).setUv(0, 0)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light)
                .setNormal(pose.last(), 0, 0, 1);
    }

    /**
     * 凧の角から下へ伸びる帯。
     * 終端に近づくほど横に大きくゆれる。lift が大きいほど後ろへ流れる。
     */
    private static void tail(VertexConsumer vc, PoseStack pose, float ox, float oy,
                             float tick, float lift, int light) {
        Matrix4f m = pose.last().pose();
        // The tail has 16 segments of 0.36 each. At lift 0, each step drops 0.27 and trails 0.126
        // backward, 4.32 and 2.016 in total. At lift 1 each step drops 0.144 and trails 0.306.
        int segs = 16;
        float segLen = 0.36f;
        float width = 0.10f;
        Vector3f prev = new Vector3f(ox, oy, 0);
        for (int i = 1; i <= segs; i++) {
            float t = (float) i / segs;
            // 波: 下へ進むほど振幅が乗り、位相も後ろへ遅れる。
            float sway = Mth.sin(tick * 0.45f - i * 0.70f) * (0.18f * t);
            Vector3f cur = new Vector3f(
                    ox + sway,
                    oy - segLen * i * (0.75f - 0.35f * lift),
                    -segLen * i * (0.35f + 0.5f * lift) + Mth.cos(tick * 0.3f - i) * 0.05f);
            // V runs from (i-1)/16 to i/16, so the texture spans the whole tail exactly once.
            float v0 = (float) (i - 1) / segs;
            float v1 = t;
            // Each segment is a quad 0.2 wide in X, joining the previous point to the current one.
            vc.addVertex(m, prev.x - width, prev.y, prev.z).setColor(255, 255, 255, 255).setUv(0, v0)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose.last(), 0, 0, 1);
            vc.addVertex(m, prev.x + width, prev.y, prev.z).setColor(255, 255, 255, 255).setUv(1, v0)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose.last(), 0, 0, 1);
            vc.addVertex(m, cur.x + width, cur.y, cur.z).setColor(255, 255, 255, 255).setUv(1, v1)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose.last(), 0, 0, 1);
            vc.addVertex(m, cur.x - width, cur.y, cur.z).setColor(255, 255, 255, 255).setUv(0, v1)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose.last(), 0, 0, 1);
            prev = cur;
        }
    }

    /** 凧から手へ伸びる糸。放物線状にたるみ、lift が大きいほどたるみは小さい。 */
    private static void string(PoseStack pose, MultiBufferSource buffers, Vec3 toHand,
                               double horiz, float lift) {
        VertexConsumer vc = buffers.getBuffer(RenderType.lines());
        PoseStack.Pose last = pose.last();
        // t(1-t) times 4 peaks at 1 when t = 0.5. The sag is zero at both ends and equals
        // sagAmount at the midpoint. Example: a 20-block line at lift 0.5 dips 1.2 blocks.
        int segs = 32;
        double length = toHand.length();
        // たるみの量は糸の長さに比例する。
        double sagAmount = length * (0.09 - 0.06 * lift);
        // The line starts at the kite's origin, since the caller has popped the kite's rotations.
        Vec3 prev = Vec3.ZERO;
        for (int i = 1; i <= segs; i++) {
            double t = (double) i / segs;
            Vec3 cur = toHand.scale(t).add(0, -sagAmount * 4 * t * (1 - t), 0);
            // Each segment carries its own normalized direction as the normal for the lines render
            // type.
            Vec3 dir = cur.subtract(prev).normalize();
            vc.addVertex(last, (float) prev.x, (float) prev.y, (float) prev.z)
                    .setColor(232, 226, 210, 255).setNormal(last, (float) dir.x, (float) dir.y, (float) dir.z);
            vc.addVertex(last, (float) cur.x, (float) cur.y, (float) cur.z)
                    .setColor(232, 226, 210, 255).setNormal(last, (float) dir.x, (float) dir.y, (float) dir.z);
            prev = cur;
        }
    }

    /** 糸の固定点（凧の位置からの相対に使うワールド座標）。 */
    private Vec3 handPosition(Player owner, float pt) {
        boolean heldMain = owner.getMainHandItem().getItem() instanceof KiteItem;
        // The kite is on the right when the main arm is right and it is held in the main hand, or
        // when both are false. A right-handed player holding it in the off hand gets the left
        // side.
        boolean rightSide = (owner.getMainArm() == HumanoidArm.RIGHT) == heldMain;
        int side = rightSide ? 1 : -1;
        // 一人称: カメラ前方の手元付近。
        // 視野角で手の絵の位置が変わらないよう、fov で補正する。
        Minecraft mc = Minecraft.getInstance();
        // The camera-plane placement is used only for the local player, in first person, while
        // viewing through their own entity.
        if (owner == mc.player && entityRenderDispatcher.options.getCameraType().isFirstPerson()
                && mc.getCameraEntity() == owner) {
            // Dividing by the fov setting scales the near-plane point more at narrow fields of
            // view. At fov 70 the factor is about 13.7.
            double fovScale = 960.0 / entityRenderDispatcher.options.fov().get();
            Vec3 plane = entityRenderDispatcher.camera.getNearPlane()
                    .getPointOnPlane(side * 0.525f, -0.10f).scale(fovScale);
            return owner.getEyePosition(pt).add(plane);
        }
        // Body yaw is interpolated between the previous and current tick values by the partial
        // tick.
        float yawRad = Mth.lerp(pt, owner.yBodyRotO, owner.yBodyRot) * Mth.DEG_TO_RAD;
        double sin = Mth.sin(yawRad);
        double cos = Mth.cos(yawRad);
        // 視点高から腕の付け根・体側・前方へオフセット
        float s = owner.getScale();
        double right = side * 0.35 * s;
        double forward = 0.8 * s;
        double down = -0.45 * s;
        double crouch = owner.isCrouching() ? -0.1875f : 0;
        // (-sin, cos) is the body's forward direction and (-cos, -sin) its right side. Offsets are
        // scaled by the player's scale, and crouching lowers the anchor by a further 0.1875.
        return owner.getEyePosition(pt).add(
                -cos * right - sin * forward,
                crouch + down,
                -sin * right + cos * forward);
    }
}
