/*
 * Gives the kine item a first-person ready stance and a pounding swing, and a crossbow-hold arm
 * pose while it is not swinging. The hand transform places the item, offset downward by the equip
 * progress. It then splits the swing progress into four phases: wind-up from 0 to 0.18, strike
 * from 0.18 to 0.38, bounce from 0.38 to 0.50, and return up to 1. Each phase gives a roll, a drop
 * and a forward shift, applied around an offset pivot.
 */
package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import org.jetbrains.annotations.Nullable;

/**
 * 杵が構え姿勢と打ち下ろしを持つためのクライアント拡張である。
 */
public class KineClientExtensions implements IClientItemExtensions {

    @Override
    public boolean applyForgeHandTransform(PoseStack pose, LocalPlayer player, HumanoidArm arm,
            ItemStack stack, float partialTick, float equipProcess, float swingProcess) {
        // side mirrors both the sideways offset and the Z tilt for the left arm.
        int side = arm == HumanoidArm.RIGHT ? 1 : -1;

        // 構え位置。持ち替え中は下へずらす。
        pose.translate(side * 0.52F, -0.56F + equipProcess * -0.6F, -0.76F);

        // 振りの進み具合で、区間ごとの回転・下げ・前後のずれを決める。
        float imageRoll = 0.0F;
        // Each phase starts where the previous one ended: roll -28, then 62, then 62, then 0. The
        // pose therefore never jumps between phases.
        float imageDrop = 0.0F;
        float imageExtend = 0.0F;

        if (swingProcess <= 0.0F) {
            // 待機。構えの位置を保つのみである。
        } else if (swingProcess < 0.18F) {
            // 振りかぶり。
            float t = ease(swingProcess / 0.18F);
            // Eased wind-up: halfway through, at swing 0.09, the ease gives 0.5, so the roll is
            // -14°.
            imageRoll = -28.0F * t;
            imageDrop = 0.06F * t;
            imageExtend = 0.04F * t;
        } else if (swingProcess < 0.38F) {
            // 打ち下ろし。二乗で加速する。
            float t = (swingProcess - 0.18F) / 0.20F;
            // Squaring slows the start of the strike. At swing 0.28, t becomes 0.25, so the roll
            // is only -28 + 90 × 0.25 = -5.5°, and most of the 90° comes at the end.
            t = t * t;
            imageRoll = Mth.lerp(t, -28.0F, 62.0F);
            imageDrop = Mth.lerp(t, 0.06F, -0.16F);
            imageExtend = Mth.lerp(t, 0.04F, -0.12F);
        } else if (swingProcess < 0.50F) {
            // 打ち当たり。小さく一度跳ね返す。
            float t = (swingProcess - 0.38F) / 0.12F;
            // The sine is 0 at both ends of this phase, so the bounce returns exactly to 62°. At
            // its peak, swing 0.44, the roll is 58 and the drop is -0.144.
            float bounce = Mth.sin(t * Mth.PI) * 4.0F;
            imageRoll = 62.0F - bounce;
            imageDrop = -0.16F + bounce * 0.004F;
            imageExtend = -0.12F;
        } else {
            // 構えへ復帰する区間である。
            float t = ease((swingProcess - 0.50F) / 0.50F);
            imageRoll = Mth.lerp(t, 62.0F, 0.0F);
            imageDrop = Mth.lerp(t, -0.16F, 0.0F);
            imageExtend = Mth.lerp(t, -0.12F, 0.0F);
        }

        // 下げと前後のずれを加え、少しずらした支点のまわりに X 軸で回す。
        pose.translate(0.0F, imageDrop, imageExtend);
        // Translating, rotating and translating back turns the item about the point (0, -0.1, 0.1)
        // instead of the current origin.
        pose.translate(0.0F, -0.1F, 0.1F);
        pose.mulPose(Axis.XP.rotationDegrees(-imageRoll));
        pose.translate(0.0F, 0.1F, -0.1F);
        // 腕の側に応じて Z 軸でわずかに傾ける。
        pose.mulPose(Axis.ZP.rotationDegrees(side * -4));

        // Returning true tells NeoForge that this transform replaces the default hand transform.
        return true;
    }

    @Override
    public @Nullable HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand,
            ItemStack stack) {
        // 振っていないときはクロスボウを構える腕にする。
        return entity.swinging ? null : HumanoidModel.ArmPose.CROSSBOW_HOLD;
    }

    /** S 字の緩急。 */
    private static float ease(float t) {
        t = Mth.clamp(t, 0.0F, 1.0F);
        // Smoothstep: 0 maps to 0, 0.25 to about 0.156, 0.5 to 0.5 and 1 to 1, with a flat slope
        // at both ends. The clamp keeps input outside 0..1 at those end values.
        return t * t * (3.0F - 2.0F * t);
    }
}
