/*
 * While the player uses an item tagged as stretchy mochi, finds the mouth and the using hand by
 * pushing fixed offsets through the parent player model's head and arm parts. It then draws a
 * sagging, camera-facing textured strip between those two points. The strip's length, width and
 * sag pulse on a sine-squared cycle of the use time. ribbon builds the mesh and is static so
 * another layer, the noodle layer, can reuse it. vertex emits each point through an identity pose
 * because every position has already been transformed.
 */
package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.melrodex.client.fx.StretchEffects;
import com.melrodex.registry.ModTags;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

/**
 * Draws a stretched ribbon of mochi between the player's mouth and the hand
 * holding it while the player eats stretchy mochi.
 */
public class MochiStretchLayer
        extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /**
     * Identity matrix from a fresh stack: ribbon points are already in the pose's space, so
     * writing them through this pose keeps them from being transformed a second time.
     */
    private static final PoseStack.Pose IDENTITY = new PoseStack().last();

    public MochiStretchLayer(
            RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light,
            AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
            float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // Nothing is drawn unless an item is being used, and never for invisible players.
        if (!player.isUsingItem() || player.isInvisible()) return;
        ItemStack stack = player.getUseItem();
        if (!stack.is(ModTags.Items.STRETCHY_MOCHI)) return;
        // Adding partialTick keeps the pulse smooth between ticks; the first 4 ticks of use show
        // no strand.
        float ticks = player.getTicksUsingItem() + partialTick;
        if (ticks < 4) return;

        PlayerModel<AbstractClientPlayer> model = getParentModel();
        // Offsets are in blocks (pixels/16) relative to the head part's pivot and rotation.
        Vector3f mouth = transform(pose, model.head, 0, -0.1125f, -4.3f / 16f);
        // True for the main hand with a right main arm, or the off hand with a left main arm; this
        // matches which model arm holds the item.
        boolean rightHand = (player.getUsedItemHand() == InteractionHand.MAIN_HAND)
                == (player.getMainArm() == HumanoidArm.RIGHT);
        ModelPart arm = rightHand ? model.rightArm : model.leftArm;
        // The sideways offset is mirrored so that, on either arm, it points the same way relative
        // to the body.
        Vector3f hand = transform(pose, arm,
                rightHand ? -1f / 16f : 1f / 16f, 10.5f / 16f, -2.5f / 16f);

        // stretch = sin²(π·ticks/8) stays in 0..1 with an 8-tick period; at ticks 4 it is 1, and
        // at ticks 6 it is sin²(0.75π) ≈ 0.5.
        float charge = ticks / 8f;
        float stretch = Mth.sin(charge * Mth.PI);
        stretch *= stretch;

        Vector3f dir = new Vector3f(hand).sub(mouth);
        float span = dir.length();
        // Guards the divide below when mouth and hand coincide.
        if (span < 1.0e-4f) return;
        dir.div(span);
        // Pushes the hand end past the hand along the mouth-to-hand line, up to 0.12 blocks at
        // full stretch.
        Vector3f handEnd = new Vector3f(hand).add(new Vector3f(dir).mul(0.12f * stretch));

        // Width narrows from 0.075 when slack to 0.045 when fully stretched.
        float width = Mth.lerp(stretch, 0.075f, 0.045f);
        TextureAtlasSprite sprite = Minecraft.getInstance()
                .getTextureAtlas(InventoryMenu.BLOCK_ATLAS)
                .apply(StretchEffects.MOCHI_SPRITE);
        VertexConsumer vc = buffers.getBuffer(
                RenderType.entityCutoutNoCull(InventoryMenu.BLOCK_ATLAS));
        // Sag grows from 0.06 to 0.11 as stretch rises.
        ribbon(vc, sprite, mouth, handEnd, width, 0.06f + 0.05f * stretch, light);
    }

    /**
     * Push and pop leave the caller's pose stack unchanged; only the transformed point escapes.
     */
    private static Vector3f transform(PoseStack pose, ModelPart part,
            float x, float y, float z) {
        pose.pushPose();
        part.translateAndRotate(pose);
        Vector3f v = pose.last().pose().transformPosition(new Vector3f(x, y, z));
        pose.popPose();
        return v;
    }

    // ---- ribbon mesh ----

    static void ribbon(VertexConsumer vc, TextureAtlasSprite sprite,
            Vector3f a, Vector3f b, float width, float sag, int light) {
        // 10 segments give 11 sample points, each later pair forming two quads, for 20 quads in
        // all.
        final int segments = 10;
        Vector3f prev = null;
        Vector3f prevNormal = null;
        // Points are camera-relative; each segment is widened along the
        // direction perpendicular to both the strand and the view ray, so the
        // ribbon always faces the camera.
        Vector3f dir = new Vector3f(b).sub(a).normalize();
        // The first pass only records a point and offset, since a quad needs a previous pair.
        for (int i = 0; i <= segments; i++) {
            float t = i / (float) segments;
            Vector3f p = new Vector3f(a).lerp(b, t);
            // 4t(1−t) is 0 at both ends and 1 at t = 0.5, so only the middle droops, by the full
            // sag.
            p.y -= sag * 4f * t * (1f - t);
            // The camera sits at the origin of these coordinates, so the direction to it is −p.
            Vector3f toCamera = new Vector3f(p).negate().normalize();
            Vector3f cross = new Vector3f(dir).cross(toCamera);
            // Falls back to the X axis when the strand points straight at the camera and the cross
            // product vanishes.
            if (cross.lengthSquared() < 1.0e-8f) cross.set(1, 0, 0);
            // Thin out toward the middle (stretched string shape).
            float taper = width * (0.4f + 0.6f * (float) Math.pow(
                    Math.abs(t - 0.5f) * 2f, 1.5));
            // cross becomes a half-width offset, so each point spans 2·taper; at t = 0.25 the
            // factor is 0.4 + 0.6·0.5^1.5 ≈ 0.61 of width.
            cross.normalize().mul(taper);
            if (prev != null) {
                // Each side of the centre line samples one half of the sprite, meeting at uMiddle.
                float uMiddle = (sprite.getU0() + sprite.getU1()) * 0.5f;
                // The centre vertices get shade 255 and the edges 200 or 214, so the strip reads
                // as shaded across its width; the no-cull render type makes winding irrelevant.
                vertex(vc, new Vector3f(prev).add(prevNormal),
                        sprite.getU0(), sprite.getV0(), light, 200);
                vertex(vc, new Vector3f(prev),
                        uMiddle, sprite.getV0(), light, 255);
                vertex(vc, new Vector3f(p),
                        uMiddle, sprite.getV1(), light, 255);
                vertex(vc, new Vector3f(p).add(cross),
                        sprite.getU0(), sprite.getV1(), light, 200);
                // Right half (UV mirrored)
                vertex(vc, new Vector3f(prev),
                        uMiddle, sprite.getV0(), light, 255);
                vertex(vc, new Vector3f(prev).sub(prevNormal),
                        sprite.getU1(), sprite.getV0(), light, 214);
                vertex(vc, new Vector3f(p).sub(cross),
                        sprite.getU1(), sprite.getV1(), light, 214);
                vertex(vc, new Vector3f(p),
                        uMiddle, sprite.getV1(), light, 255);
            }
            // p and cross are fresh objects each pass and are only copied in vertex calls, so
            // keeping them as the previous pair is not disturbed.
            prev = p;
            prevNormal = cross;
        }
    }

    /**
     * shade tints red and green equally and blue 5 lower, clamped at 0; the normal is a fixed up
     * vector.
     */
    private static void vertex(VertexConsumer vc, Vector3f p, float u, float v,
            int light, int shade) {
        vc.addVertex(IDENTITY, p.x, p.y, p.z)
                .setColor(shade, shade, Math.max(0, shade - 5), 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(IDENTITY, 0f, 1f, 0f);
    }
}
