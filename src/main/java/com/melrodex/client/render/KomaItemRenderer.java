/*
 * Draws the koma item and its first-person hold pose. applyForgeHandTransform records that the
 * next draw is first-person and who holds the item. renderByItem reads and clears that flag; for
 * third-person hands it instead uses the static entity recorded between RenderLivingEvent Pre and
 * Post. The holder is passed to KomaItem.wind. Winding flips the top upside down and draws a
 * helical cord, while a KomaSpin on the stack turns the body about Y and picks a blur level from
 * its angular speed. The Pre and Post handlers must bracket entity rendering, and the hand
 * transform must come right before the first-person draw.
 */
package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.melrodex.MelroDex;
import com.melrodex.client.ClientClock;
import com.melrodex.client.koma.KomaTextures;
import com.melrodex.koma.KomaItem;
import com.melrodex.koma.KomaShape;
import com.melrodex.koma.KomaSpin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import org.jetbrains.annotations.Nullable;

/**
 * 独楽のアイテム描画と、手に持ったときの姿勢を扱う。
 *
 * <p>糸を巻いている間は独楽を逆さに返し、胴に巻いた糸を描く。
 */
public class KomaItemRenderer extends BlockEntityWithoutLevelRenderer implements IClientItemExtensions {

    /**
     * The cord texture is bound on its own through entityCutoutNoCull, not taken from an atlas.
     */
    private static final ResourceLocation CORD =
            MelroDex.id("textures/entity/koma_cord.png");

    /** 糸を巻き切ったときの周回数。 */
    private static final float TURNS = 6.0F;

    /** 描画中の生き物。三人称で持ち主として使う。 */
    @Nullable
    private static LivingEntity rendering;
    /** 直前の手の変換で一人称の描画と分かったか。 */
    private boolean firstPerson;
    /**
     * Never cleared, but it is only read while firstPerson is true.
     */
    @Nullable
    private LivingEntity firstPersonHolder;

    public KomaItemRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    @Override
    public BlockEntityWithoutLevelRenderer getCustomRenderer() {
        return this;
    }

    /** 描画中の生き物を覚える。値は {@link #rendering} に置く。 */
    public static void onRenderLiving(RenderLivingEvent.Pre<?, ?> event) {
        // Any koma drawn in a third-person hand while this entity renders uses it as the holder.
        rendering = event.getEntity();
    }

    public static void afterRenderLiving(RenderLivingEvent.Post<?, ?> event) {
        // After the entity is done, third-person draws find no holder, so they see no winding.
        rendering = null;
    }

    @Override
    public boolean applyForgeHandTransform(PoseStack pose, LocalPlayer player, HumanoidArm arm,
            ItemStack stack, float partialTick, float equipProcess, float swingProcess) {
        int side = arm == HumanoidArm.RIGHT ? 1 : -1;
        float wind = KomaItem.wind(player, stack, partialTick);
        // The ease saturates once wind reaches 0.25. For example, wind 0.125 gives t = 0.5 and
        // ease = 0.5, which moves the item 0.08 toward the middle and raises it 0.05.
        float ease = ease(Math.min(1.0F, wind * 4.0F));

        // 巻き具合に応じて手元の中央へ寄せて持ち上げる。
        pose.translate(side * (0.50F - 0.16F * ease), -0.52F + equipProcess * -0.6F + 0.10F * ease,
                -0.75F + 0.05F * ease);

        // 振りの間は前へ傾ける。
        if (swingProcess > 0.0F) {
            // sin(π × progress) is 0 at the start and end of the swing and peaks at 0.5 with a 30°
            // forward tilt.
            pose.mulPose(Axis.XP.rotationDegrees(-Mth.sin(swingProcess * Mth.PI) * 30.0F));
        }

        // 直後の renderByItem に、一人称の描画であることと持ち主を伝える。
        firstPerson = true;
        firstPersonHolder = player;
        // Returning true replaces the default first-person hand transform.
        return true;
    }

    @Override
    public @Nullable HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand,
            ItemStack stack) {
        // 使用中はクロスボウを引く腕、それ以外は通常の持ち方とする。
        return entity.isUsingItem() && entity.getUseItem() == stack
                ? HumanoidModel.ArmPose.CROSSBOW_CHARGE
                : HumanoidModel.ArmPose.ITEM;
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack pose,
            MultiBufferSource buffers, int light, int overlay) {
        // 一人称では手の変換で覚えた持ち主、三人称の手では描画中の生き物を持ち主とする。
        boolean fp = firstPerson && context.firstPerson();
        @Nullable LivingEntity holder = fp ? firstPersonHolder
                : context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                        || context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                        ? rendering : null;
        // Clearing here means a later draw counts as first-person only if a new hand transform has
        // run.
        firstPerson = false;

        float partial = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true);
        // With no holder (GUI, ground, frames, or no surrounding entity render), wind is 0, so
        // there is no flip and no cord.
        float wind = holder == null ? 0.0F : KomaItem.wind(holder, stack, partial);
        // 巻き始めの間に独楽を逆さへ返す割合。
        float flip = ease(Math.min(1.0F, wind * 4.0F));

        pose.pushPose();
        switch (context) {
            case GUI -> {
                pose.translate(0.5, 0.05, 0.5);
                pose.scale(2.85F, 2.85F, 2.85F);
            }
            case GROUND -> {
                pose.translate(0.5, 0.20, 0.5);
                pose.scale(1.6F, 1.6F, 1.6F);
            }
            case FIXED -> {
                // 額縁では寝かせて中央へ据える。
                pose.translate(0.5, 0.5, 0.5);
                pose.mulPose(Axis.XP.rotationDegrees(90.0F));
                pose.scale(2.0F, 2.0F, 2.0F);
                // After being laid flat and scaled, the body moves back by half its height so that
                // its middle sits at the frame centre.
                pose.translate(0.0F, -KomaShape.height() / 2.0F, 0.0F);
            }
            default -> {
                // 一人称では手元で小さく寄せる。
                pose.translate(0.5, fp ? 0.66 : 0.38, 0.5);
                float s = fp ? 0.80F : 1.10F;
                pose.scale(s, s, s);
            }
        }
        if (flip > 0.0F) {
            float cx = KomaShape.height() / 2.0F;
            // The flip turns around half the body height, so the top turns over in place instead
            // of swinging around its base. Flip 0.5 gives 90°.
            pose.translate(0.0F, cx, 0.0F);
            pose.mulPose(Axis.XP.rotationDegrees(180.0F * flip));
            // 巻き切ったら、持ち主の刻に合わせて小さく揺らす。
            if (wind >= 1.0F && holder != null) {
                float t = holder.tickCount + partial;
                // Different frequencies on x and z make the 0.004 jitter wander rather than trace
                // a simple circle.
                pose.translate(Mth.sin(t * 2.9F) * 0.004F, 0.0F, Mth.cos(t * 3.7F) * 0.004F);
            }
            pose.translate(0.0F, -cx, 0.0F);
        }

        int blur = 0;
        // A null spin leaves the body unrotated at blur level 0.
        KomaSpin spin = KomaItem.spin(stack);
        if (spin != null) {
            double now = ClientClock.now();
            blur = KomaTextures.level(spin.omegaAt(now));
            // The angle is reduced modulo 2π while still a double, before the float cast, so a
            // large built-up angle keeps its fractional precision.
            pose.mulPose(Axis.YP.rotation((float) (spin.angleAt(now) % Mth.TWO_PI)));
        }
        // The body is drawn with the painted texture chosen for the stack, in the current pose, so
        // it follows the flip and the spin rotation.
        KomaMesh.render(pose.last(),
                buffers.getBuffer(RenderType.entityCutoutNoCull(KomaTextures.get(KomaItem.paint(stack)))),
                blur, light, overlay);

        // 巻いている間は糸を描く。
        if (wind > 0.02F) {
            // The 0.02 threshold skips drawing a tiny coil in the very first moments of winding.
            coils(pose.last(), buffers.getBuffer(RenderType.entityCutoutNoCull(CORD)),
                    wind, light, overlay);
        }
        pose.popPose();
    }

    /**
     * 巻いた糸を、独楽の胴に沿った螺旋の帯として描く。巻き具合に応じて周回数と高さが伸びる。
     */
    private static void coils(PoseStack.Pose pose, VertexConsumer buffer, float wind,
            int light, int overlay) {
        // The segment count scales with wind, with at least 4. Wind 1 gives 72 segments over 6
        // turns (12 per turn), and wind 0.5 gives 36 over 3 turns.
        int segments = Math.max(4, Math.round(72.0F * wind));
        float turns = TURNS * wind;
        float from = 0.034F;
        // The band starts at y 0.034 and climbs to 0.17 at full wind. Its height r, 0.016, is
        // added above each point.
        float to = 0.034F + 0.136F * wind;
        float r = 0.016F;
        for (int j = 0; j < segments; j++) {
            float t0 = j / (float) segments;
            float t1 = (j + 1) / (float) segments;
            float a0 = t0 * turns * Mth.TWO_PI;
            float a1 = t1 * turns * Mth.TWO_PI;
            float y0 = Mth.lerp(t0, from, to);
            float y1 = Mth.lerp(t1, from, to);
            // The body radius is sampled at the band's mid-height, plus 0.007, so the cord sits
            // just outside the surface. radiusAt gives 0 outside the profile.
            float r0 = KomaMesh.radiusAt(y0 + r / 2) + 0.007F;
            float r1 = KomaMesh.radiusAt(y1 + r / 2) + 0.007F;
            // u は一周につきテクスチャを二回繰り返す。
            float v0 = t0 * turns * 2.0F;
            float v1 = t1 * turns * 2.0F;
            float c0 = Mth.cos(a0);
            float s0 = Mth.sin(a0);
            float c1 = Mth.cos(a1);
            float s1 = Mth.sin(a1);
            // Each segment is one quad from the lower edge (texture v 1) to the upper edge (v 0).
            // Its normal points straight outward along the angle.
            cordVertex(buffer, pose, r0 * c0, y0, r0 * s0, v0, 1.0F, c0, s0, light, overlay);
            cordVertex(buffer, pose, r1 * c1, y1, r1 * s1, v1, 1.0F, c1, s1, light, overlay);
            cordVertex(buffer, pose, r1 * c1, y1 + r, r1 * s1, v1, 0.0F, c1, s1, light, overlay);
            cordVertex(buffer, pose, r0 * c0, y0 + r, r0 * s0, v0, 0.0F, c0, s0, light, overlay);
        }
    }

    private static void cordVertex(VertexConsumer buffer, PoseStack.Pose pose, float x, float y,
            float z, float u, float v, float nx, float nz, int light, int overlay) {
        // Unlike the kakizome sheet, the cord uses the overlay value passed in.
        buffer.addVertex(pose, x, y, z)
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setOverlay(overlay)
                .setLight(light)
                .setNormal(pose, nx, 0.0F, nz);
    }

    private static float ease(float t) {
        t = Mth.clamp(t, 0.0F, 1.0F);
        // Same smoothstep as the kine hand transform: 0.5 maps to 0.5, with flat ends and clamped
        // input.
        return t * t * (3.0F - 2.0F * t);
    }
}
