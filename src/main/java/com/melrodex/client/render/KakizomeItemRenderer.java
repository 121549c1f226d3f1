/*
 * Draws the kakizome item in one of two ways. A stack with no Calligraphy component, or any stack
 * shown in the GUI or on the ground, is drawn with the standalone ICON baked model through the
 * item renderer. Any other stack is drawn as a thin two-sided sheet, using the KakizomeTextures
 * texture for its calligraphy. The same instance is both the client item extension and the
 * renderer it hands back. The public static sheet method draws a sheet with any v range and grey
 * level.
 */
package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.melrodex.MelroDex;
import com.melrodex.client.kakizome.KakizomeTextures;
import com.melrodex.kakizome.Calligraphy;
import com.melrodex.registry.ModDataComponents;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * 書き初めのアイテム外観である。
 *
 * <p>書かれた書を手に持つ姿や額縁では、書かれた和紙を一枚の薄板で見せる。
 */
public class KakizomeItemRenderer extends BlockEntityWithoutLevelRenderer implements IClientItemExtensions {

    /**
     * The icon model is looked up from the model manager by this location on every fallback draw
     * in renderByItem.
     */
    public static final ModelResourceLocation ICON =
            ModelResourceLocation.standalone(MelroDex.id("item/kakizome_icon"));

    public KakizomeItemRenderer() {
        // Reads the block entity render dispatcher and entity models from the running client, so
        // this can only be built on the client side.
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    @Override
    public BlockEntityWithoutLevelRenderer getCustomRenderer() {
        // Returning this instance sends the item's custom rendering to renderByItem below.
        return this;
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack pose,
            MultiBufferSource buffers, int light, int overlay) {
        // Null means the stack carries no calligraphy, so it counts as blank paper.
        Calligraphy calligraphy = stack.get(ModDataComponents.CALLIGRAPHY.get());

        if (calligraphy == null || displayContext == ItemDisplayContext.GUI
                || displayContext == ItemDisplayContext.GROUND) {
            // 白紙、GUI、地面ではアイコンのモデルを描く。書かれた書は手に持つと和紙の一枚として描く。
            Minecraft mc = Minecraft.getInstance();
            // The icon is drawn into the cutout block sheet buffer, so its textures come from the
            // block atlas.
            BakedModel icon = mc.getModelManager().getModel(ICON);
            mc.getItemRenderer().renderModelLists(icon, stack, light, overlay, pose,
                    buffers.getBuffer(Sheets.cutoutBlockSheet()));

            return;
        }

        // In an item frame the sheet is 1.25 units tall, elsewhere 1.0. The width keeps a 160:240
        // ratio, so 1.0 tall gives about 0.667 wide and 1.25 gives about 0.833.
        float height = displayContext == ItemDisplayContext.FIXED ? 1.25F : 1.0F;
        float width = height * 160.0F / 240.0F;

        pose.pushPose();
        // sheet spans plus and minus half the width and height around the origin, so this centres
        // the sheet in the 0..1 item space.
        pose.translate(0.5, 0.5, 0.5);
        // The full v range from 0 to 1 shows the whole texture, and shade 0xFF keeps the colour at
        // full white.
        sheet(pose.last(), buffers.getBuffer(RenderType.entityCutoutNoCull(KakizomeTextures.get(calligraphy))),
                width, height, 0.0F, 1.0F, light, 0xFF);
        pose.popPose();
    }

    /** 書の表と裏を薄板として描く。v の範囲に応じて下端を詰める。 */
    public static void sheet(PoseStack.Pose pose, VertexConsumer consumer, float width, float height,
            float minV, float maxV, int light, int shade) {
        // Worked example: height 1 with v from 0 to 0.5 gives top 0.5 and bottom 0.0. The lower
        // half of the sheet is cut away rather than the image being stretched.
        float x = width / 2.0F;
        float top = height / 2.0F;
        float bottom = top - height * (maxV - minV);
        // The two faces sit 0.004 apart, so the front and back quads do not overlap at one depth.
        float faceZ = 0.002F;
        float backZ = -0.002F;

        // The front face runs counter-clockwise as seen from +Z, with u 0 on the left edge.
        vertex(consumer, pose, -x, bottom, faceZ, 0.0F, maxV, light, shade, 1.0F);
        vertex(consumer, pose, x, bottom, faceZ, 1.0F, maxV, light, shade, 1.0F);
        vertex(consumer, pose, x, top, faceZ, 1.0F, minV, light, shade, 1.0F);
        vertex(consumer, pose, -x, top, faceZ, 0.0F, minV, light, shade, 1.0F);

        // The back face runs in reverse order with u mirrored, so from behind the image reads the
        // same way round instead of flipped.
        vertex(consumer, pose, x, bottom, backZ, 0.0F, maxV, light, shade, -1.0F);
        vertex(consumer, pose, -x, bottom, backZ, 1.0F, maxV, light, shade, -1.0F);
        vertex(consumer, pose, -x, top, backZ, 1.0F, minV, light, shade, -1.0F);
        vertex(consumer, pose, x, top, backZ, 0.0F, minV, light, shade, -1.0F);
    }

    /**
     * Every vertex uses NO_OVERLAY, so the overlay argument that renderByItem receives never
     * reaches the sheet.
     */
    private static void vertex(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float z,
            float u, float v, int light, int shade, float normalZ) {
        // Here shade is used as the grey level of the vertex colour, and the colour's alpha stays
        // opaque at 255. A value of 0xFF means full brightness.
        consumer.addVertex(pose, x, y, z)
                .setColor(shade, shade, shade, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, 0.0F, 0.0F, normalZ);
    }
}
