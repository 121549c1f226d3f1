package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.melrodex.client.ClientClock;
import com.melrodex.client.fx.StretchEffects;
import com.melrodex.registry.ModTags;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.client.event.RenderHandEvent;

import org.joml.Vector3f;

/**
 * First-person rendering of stretchy mochi while it is being eaten: the held stack is posed
 * here instead of by the vanilla hand renderer, pulling away from the mouth in cycles, and a
 * strand is drawn from the mouth to the mochi's edge.
 *
 * <p>The player's own arm is not drawn while this runs.
 */
public final class FirstPersonMochiStretch {
    /**
     * Vertices of the strand are already in hand-pose space, so they are written with an identity
     * pose rather than the current stack top.
     */
    private static final PoseStack.Pose IDENTITY = new PoseStack().last();
    /** Ticks per pull cycle. */
    private static final float CYCLE = 8f;
    /** Where the strand starts: the mouth, in the frame of the hand pose. */
    private static final Vector3f MOUTH = new Vector3f(0f, -0.40f, -0.44f);
    // Offsets of the held item at full pull; X is mirrored for the left hand.
    private static final float PULL_SIDE = 0.42f;
    private static final float PULL_UP = 0.16f;
    private static final float PULL_AWAY = -0.10f;
    // Point on the item model (in model units) where the strand attaches.
    private static final float EDGE_X = 0.3f;
    private static final float EDGE_Y = 0.3f;

    private FirstPersonMochiStretch() {}

    public static void onRenderHand(RenderHandEvent event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Only the hand that is currently eating is taken over; scoping keeps its own rendering.
        if (player == null || player.isScoping() || !player.isUsingItem()
                || player.getUsedItemHand() != event.getHand()) {
            return;
        }
        ItemStack stack = event.getItemStack();
        // Mochi that leaves a bowl behind keeps the vanilla pose.
        if (!stack.is(ModTags.Items.STRETCHY_MOCHI) || stack.getCraftingRemainingItem().is(Items.BOWL)) {
            return;
        }
        // With no ticks left the normal hand renderer draws the stack again.
        if (player.getUseItemRemainingTicks() <= 0) {
            return;
        }
        // Render the mochi ourselves.
        event.setCanceled(true);

        HumanoidArm arm = event.getHand() == InteractionHand.MAIN_HAND
                ? player.getMainArm() : player.getMainArm().getOpposite();
        boolean right = arm == HumanoidArm.RIGHT;
        float s = right ? 1f : -1f;

        int duration = stack.getUseDuration(player);
        // Counts down smoothly between ticks; the +1 keeps remaining at 1 rather than 0 on the
        // last tick.
        float remaining = player.getUseItemRemainingTicks() - event.getPartialTick() + 1f;
        float use = duration - remaining;
        // Swings in quickly once eating starts; the pull fades out over the last ticks.
        float into = 1f - (float) Math.pow(Mth.clamp(remaining / duration, 0f, 1f), 27.0);
        // The last factor takes the pull from full at 5 ticks left down to zero at 1 tick left.
        float pull = pullAt(use) * into * Mth.clamp((remaining - 1f) / 4f, 0f, 1f);

        PoseStack pose = event.getPoseStack();
        // Equip progress 0 leaves the hand in place; at 1 it drops the hand by 0.6.
        float equipDrop = event.getEquipProgress() * -0.6f;
        // The mouth point, taken before the item's own pose is applied.
        Vector3f mouth = pose.last().pose().transformPosition(new Vector3f(MOUTH));
        pose.pushPose();
        // The pull offset.
        pose.translate(s * PULL_SIDE * pull, PULL_UP * pull, PULL_AWAY * pull);
        // Swing in toward the mouth as eating begins.
        pose.translate(s * 0.60f * into, -0.50f * into, 0f);
        pose.mulPose(Axis.YP.rotationDegrees(s * into * 90f));
        pose.mulPose(Axis.XP.rotationDegrees(into * 10f));
        pose.mulPose(Axis.ZP.rotationDegrees(s * into * 30f));
        // Base hand position, following the equip animation; tilted with the pull.
        pose.translate(s * 0.56f, -0.52f + equipDrop, -0.72f);
        pose.mulPose(Axis.ZP.rotationDegrees(s * -9f * pull));

        ItemDisplayContext context = right ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND : ItemDisplayContext.FIRST_PERSON_LEFT_HAND;
        boolean leftHand = !right;
        // Where the strand meets the mochi.
        Vector3f edge = edgePoint(mc, player, stack, context, leftHand, pose);

        MultiBufferSource buffers = event.getMultiBufferSource();
        int light = event.getPackedLight();
        mc.getEntityRenderDispatcher().getItemInHandRenderer()
                .renderItem(player, stack, context, leftHand, pose, buffers, light);
        pose.popPose();

        // Only draw the strand once the pull is visible.
        if (pull > 0.03f) {
            // Screen-down projected into the hand's frame: the strand sags along it.
            float rx = event.getInterpolatedPitch() * Mth.DEG_TO_RAD;
            // The strand is drawn with an identity pose, so down is brought into the same frame as
            // its end points; pitch is in degrees, hence the conversion.
            Vector3f downLocal = pose.last().pose().transformDirection(
                    new Vector3f(0f, -Mth.cos(rx), -Mth.sin(rx)));
            // Thinner the further it is stretched.
            float width = Mth.lerp(pull, 0.070f, 0.040f);
            float sag = 0.070f * pull; // the droop, in blocks
            float wiggle = 0.012f * pull * Mth.sin(ClientClock.loop() * 1.2f);
            TextureAtlasSprite stretch = mc.getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(StretchEffects.MOCHI_SPRITE);
            // No culling, so the strand shows from either side.
            strand(buffers.getBuffer(RenderType.entityCutoutNoCull(InventoryMenu.BLOCK_ATLAS)),
                    stretch, mouth, edge, downLocal, width, sag, wiggle, light);
        }
    }

    /** Pull strength over one cycle: rises to full at 70% of it, then drops back to zero. */
    static float pullAt(float used) {
        // Folds any time, even a negative one, into [0, 1) of a cycle; e.g. used = -2 gives ((-2 %
        // 8) + 8) % 8 = 6, so p = 0.75.
        float p = (used % CYCLE + CYCLE) % CYCLE / CYCLE;
        if (p < 0.7f) {
            // Ease-out rise: at p = 0.35, t = 0.5 and the pull is 0.75; it reaches 1 exactly at p
            // = 0.7.
            float t = 1f - p / 0.7f;
            return 1f - t * t;
        }
        // From 0.7 to 1 the pull falls as 1 - t², so it is back at zero when the next cycle
        // starts.
        float t = (p - 0.7f) / 0.3f;
        return 1f - t * t;
    }

    /**
     * A point near the top corner of the item model, through its display transform, moved
     * 0.03 toward the camera.
     */
    private static Vector3f edgePoint(Minecraft mc, LocalPlayer player, ItemStack stack,
            ItemDisplayContext context, boolean leftHand, PoseStack pose) {
        pose.pushPose();
        mc.getItemRenderer().getModel(stack, player.level(), player, player.getId())
                .applyTransform(context, pose, leftHand);
        pose.translate(-0.5f, -0.5f, -0.5f);
        Vector3f local = pose.last().pose().transformPosition(new Vector3f(EDGE_X, EDGE_Y, 0.5f));
        pose.popPose();
        // The direction from the origin, where the camera sits in this space, so subtracting it
        // moves the point toward the camera.
        Vector3f normal = new Vector3f(local).normalize();
        return local.sub(normal.mul(0.03f));
    }

    /**
     * A tapered, sagging strand between two points, drawn as two quads per segment that
     * spread sideways from a bright centre line, turned toward the camera.
     */
    private static void strand(VertexConsumer consumer, TextureAtlasSprite stretch, Vector3f start, Vector3f end,
                               Vector3f downLocal, float halfWidth, float sag, float wiggle, int light) {
        // Sixteen segments give seventeen points along the curve.
        final int segments = 16;
        Vector3f step = new Vector3f(end).sub(start);
        // If the ends nearly meet there is no direction to build the strand from, so nothing is
        // drawn.
        if (step.lengthSquared() < 1e-6f) {
            return;
        }
        step.normalize();

        Vector3f prevPoint = null;
        Vector3f prevRight = null;
        // Middle column of the sprite, for the centre line.
        float uMiddle = (stretch.getU0() + stretch.getU1()) * 0.5f;
        for (int i = 0; i <= segments; i++) {
            float t = i / (float) segments;
            // Parabolic sag, strongest at the middle.
            float arch = 4f * t * (1f - t);
            Vector3f point = new Vector3f(start).lerp(end, t).add(new Vector3f(downLocal).mul(sag * arch));

            // Sideways direction: perpendicular to the strand and to the view ray. The wobble
            // shifts the strand along it.
            Vector3f toEye = new Vector3f(point).negate();
            Vector3f right = new Vector3f(step).cross(toEye.normalize());
            // When the strand points straight at the eye the cross product vanishes; any fixed
            // axis works as a fallback.
            if (right.lengthSquared() < 1e-8f) {
                right.set(1f, 0f, 0f);
            }
            right.normalize();
            point.add(new Vector3f(right).mul(wiggle * arch));

            // Narrowest in the middle, wider at both ends and widest at the mochi end.
            float endWidening = 0.42f * (float) Math.pow(Math.abs(t - 0.5f) * 2f, 2f);
            float nub = (float) Math.pow(t, 6);
            float radius = halfWidth * (0.28f + endWidening + 0.55f * nub);
            right.mul(radius);

            // The first point only starts the strip; quads are emitted from the second point on.
            if (prevPoint != null) {
                // Two quads: from the centre line out to each side.
                vertex(consumer, new Vector3f(prevPoint).add(prevRight), stretch.getU0(), stretch.getV0(), light, 214);
                vertex(consumer, prevPoint, uMiddle, stretch.getV0(), light, 255);
                vertex(consumer, point, uMiddle, stretch.getV1(), light, 255);
                vertex(consumer, new Vector3f(point).add(right), stretch.getU0(), stretch.getV1(), light, 214);
                vertex(consumer, prevPoint, uMiddle, stretch.getV0(), light, 255);
                vertex(consumer, new Vector3f(prevPoint).sub(prevRight), stretch.getU1(), stretch.getV0(), light, 224);
                vertex(consumer, new Vector3f(point).sub(right), stretch.getU1(), stretch.getV1(), light, 224);
                vertex(consumer, point, uMiddle, stretch.getV1(), light, 255);
            }
            prevPoint = point;
            prevRight = right;
        }
    }

    private static void vertex(VertexConsumer consumer, Vector3f local, float u, float v, int light, int shade) {
        // Grey shade with slightly less blue, for a warm tint.
        consumer.addVertex(IDENTITY, local.x, local.y, local.z)
                .setColor(shade, shade, Math.max(0, shade - 6), 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(IDENTITY, 0f, 0f, 1f);
    }
}
