// Stand-in for NeoForge's IClientItemExtensions: an item's client hooks (custom renderer, arm pose, hand transform).
package net.neoforged.neoforge.client.extensions.common;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public interface IClientItemExtensions {
    /** Null keeps the default arm pose. */
    default @Nullable HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) {
        return null;
    }

    /** True when the item positioned the first-person hand itself. */
    default boolean applyForgeHandTransform(PoseStack pose, LocalPlayer player, HumanoidArm arm, ItemStack stack,
            float partialTick, float equipProcess, float swingProcess) {
        return false;
    }

    /** Null when the item has no custom renderer. */
    default @Nullable BlockEntityWithoutLevelRenderer getCustomRenderer() {
        // NeoForge's default returns the game's shared renderer, not null.
        return null;
    }
}
