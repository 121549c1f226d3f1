package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.melrodex.MelroDex;
import com.melrodex.client.ClientClock;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/** Draws the item: a flat icon in the GUI, the 3D head model with its cloth elsewhere. */
public class ShishigashiraItemRenderer extends BlockEntityWithoutLevelRenderer implements IClientItemExtensions {
    /** Standalone model used for the inventory icon. */
    public static final ModelResourceLocation ICON =
            ModelResourceLocation.standalone(MelroDex.id("item/shishigashira_icon"));
    private ShishigashiraModel model;

    public ShishigashiraItemRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(),
                Minecraft.getInstance().getEntityModels());
    }

    @Override
    public BlockEntityWithoutLevelRenderer getCustomRenderer() {
        return this;
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack pose,
                             MultiBufferSource buffers, int light, int overlay) {
        // Nothing is drawn here when worn on the head
        if (context == ItemDisplayContext.HEAD) {return;}
        var mc = Minecraft.getInstance();

        if (context == ItemDisplayContext.GUI) {
            // Inventory icon from the standalone model
            var bakedModel = mc.getModelManager().getModel(ICON);
            // The icon is drawn with the standalone model, not the 3D head, and returns early
            // without using the lazy model.
            mc.getItemRenderer().renderModelLists(bakedModel, stack, light, overlay, pose,
                    buffers.getBuffer(Sheets.cutoutBlockSheet()));
            return;
        }

        // The model is baked on first use outside the GUI, after the entity models are available.
        // It is then reused on every later call.
        if (model == null) {
            model = new ShishigashiraModel(mc.getEntityModels().bakeLayer(ShishigashiraModel.LAYER));
        }

        pose.pushPose();
        // The translate centres the head in the item's unit cube; the 0.86 raises it so the model
        // sits inside the block-sized frame.
        pose.translate(0.5, 0.86, 0.5);
        // Upright, face to the viewer
        pose.scale(0.82f, -0.82f, -0.82f);
        // Jaw slightly open, ears at rest
        model.pose(0.10f, 0f);
        model.renderToBuffer(pose, buffers.getBuffer(
                RenderType.entityCutoutNoCull(ShishigashiraModel.TEXTURE)), light, overlay, 0xFFFFFFFF);
        // Without a loaded level the cloth time stays at 0, leaving the cloth in a fixed rest
        // shape.
        float time = mc.level == null ? 0f
                : ClientClock.loop(mc.level.getGameTime(), 0);
        // The cloth hanging from the head, at rest
        ShishimaiLayer.restCloth(pose.last(),
                buffers.getBuffer(RenderType.entityCutoutNoCull(ShishimaiLayer.CLOTH)),
                6, time, light, overlay);
        pose.popPose();
    }
}
