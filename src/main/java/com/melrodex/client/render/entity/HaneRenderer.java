/*
 * Draws a HaneEntity as the hane item, turned by its flight yaw and pitch, each eased between the
 * previous and the current tick. The rotations and a 0.6 scale apply only inside a pushed pose,
 * which is popped before the parent render runs.
 */
package com.melrodex.client.render.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.melrodex.hanetsuki.HaneEntity;
import com.melrodex.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * The hane (羽根): draws the hane item turned along its flight, the bead leading and the feathers
 * trailing, eased between the last two ticks' flight angles.
 */
public class HaneRenderer extends EntityRenderer<HaneEntity> {
    /**
     * One stack per renderer, reused for every hane drawn.
     */
    private final ItemStack hane = new ItemStack(ModItems.HANE.get());

    public HaneRenderer(EntityRendererProvider.Context context) {
        super(context);
        // A small shadow to match the small item.
        this.shadowRadius = 0.1f;
    }

    @Override
    public void render(HaneEntity entity, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        // rotLerp takes the short way round, so going from 350 to 10 degrees passes through 0;
        // pitch does not wrap and uses a plain lerp.
        float flightYaw = Mth.rotLerp(partialTick, entity.prevFlightYaw, entity.flightYaw);
        float flightPitch = Mth.lerp(partialTick, entity.prevFlightPitch, entity.flightPitch);
        pose.pushPose();
        pose.translate(0, 0.1, 0);
        // Yaw is applied before pitch, so the pitch tilts about the axis already turned to face
        // the flight direction.
        pose.mulPose(Axis.YP.rotationDegrees(-flightYaw));
        pose.mulPose(Axis.XP.rotationDegrees(flightPitch));
        pose.scale(0.6f, 0.6f, 0.6f);
        // The entity id is passed as the seed argument of renderStatic.
        Minecraft.getInstance().getItemRenderer().renderStatic(hane, ItemDisplayContext.GROUND, light,
                OverlayTexture.NO_OVERLAY, pose, buffers, entity.level(), entity.getId());
        pose.popPose();
        // Called after the pop, so the parent render works in the untransformed pose.
        super.render(entity, yaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(HaneEntity entity) {
        // Item models draw from the block atlas.
        return InventoryMenu.BLOCK_ATLAS;
    }
}
