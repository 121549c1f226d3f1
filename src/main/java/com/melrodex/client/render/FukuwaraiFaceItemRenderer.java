package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.melrodex.MelroDex;
import com.melrodex.client.fukuwarai.FaceDraw;
import com.melrodex.fukuwarai.FukuwaraiFace;
import com.melrodex.registry.ModDataComponents;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * Renders a fukuwarai face item: the assembled face when held or in an item frame, the plain
 * icon in the GUI, on the ground, or when no face is stored. Item frames (FIXED) draw the
 * face larger.
 */
public class FukuwaraiFaceItemRenderer extends BlockEntityWithoutLevelRenderer implements IClientItemExtensions {

    /**
     * Standalone model; it has to be registered as an extra model for getModel to find it.
     */
    public static final ModelResourceLocation ICON =
            ModelResourceLocation.standalone(MelroDex.id("item/fukuwarai_face_icon"));

    public FukuwaraiFaceItemRenderer() {
        // The base renderer needs the dispatcher and entity models, so this can only be built once
        // the client instance exists.
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    @Override
    public BlockEntityWithoutLevelRenderer getCustomRenderer() {
        // Returns this instance, which renders the item through renderByItem.
        return this;
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack,
                             MultiBufferSource bufferSource, int light, int overlay) {
        FukuwaraiFace face = stack.get(ModDataComponents.FUKUWARAI.get());
        if (face == null || displayContext == ItemDisplayContext.GUI || displayContext == ItemDisplayContext.GROUND) {
            // No face, or an icon view: draw the plain icon model.
            Minecraft mc = Minecraft.getInstance();
            BakedModel model = mc.getModelManager().getModel(ICON);
            mc.getItemRenderer().renderModelLists(model, stack, light, overlay, poseStack,
                    bufferSource.getBuffer(Sheets.cutoutBlockSheet()));
            return;
        }
        float scale = displayContext == ItemDisplayContext.FIXED ? 1.3f : 0.75f;
        poseStack.pushPose();
        // Item frames put the face slightly nearer the backing, at 0.47 instead of 0.5.
        poseStack.translate(0.5, 0.5, displayContext == ItemDisplayContext.FIXED ? 0.47 : 0.5);
        // The face parts are drawn flat in their own XZ plane; this turns them to face out of the
        // item.
        poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
        FaceDraw.sheet(poseStack, bufferSource, scale, light);
        // Each part sits a little above the one before, in stored order.
        for (int i = 0; i < face.parts().size(); i++) {
            // 0.0015 between layers keeps overlapping parts from z-fighting; part 0 sits 0.002
            // above the sheet.
            FaceDraw.part(poseStack, bufferSource, face.parts().get(i), scale, 0.002f + 0.0015f * i, light);
        }
        // The seal goes one layer above the last part, so it is always drawn on top.
        poseStack.translate(0.0, 0.002f + 0.0015f * face.parts().size(), 0.0);
        FaceDraw.seal(poseStack, bufferSource, face.verdict(), scale, light);
        poseStack.popPose();
    }
}
