/*
 * Draws the kotatsu's basket and the mikan it holds, and draws nothing when the count is zero or
 * less. The whole arrangement is turned by a multiple of 90° chosen from the block position. The
 * basket is then drawn on the table top. Up to eight mikan are placed at fixed pixel positions,
 * the eighth as a peeled one. All models are standalone baked models drawn through the block model
 * renderer into the cutout block sheet.
 */
package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.melrodex.MelroDex;
import com.melrodex.block.entity.KotatsuBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;

/**
 * 炬燵の上の籠と、入っている数だけの蜜柑を描く。
 *
 * <p>向きはブロック位置から決めるので、同じ炬燵ではいつも同じ見た目になる。
 */
public class KotatsuRenderer implements BlockEntityRenderer<KotatsuBlockEntity> {

    public static final ModelResourceLocation BASKET =
            ModelResourceLocation.standalone(MelroDex.id("block/kotatsu_basket"));
    public static final ModelResourceLocation MIKAN =
            ModelResourceLocation.standalone(MelroDex.id("block/kotatsu_mikan"));
    public static final ModelResourceLocation PEELED =
            ModelResourceLocation.standalone(MelroDex.id("block/kotatsu_mikan_peeled"));

    /** 蜜柑ごとの (x, y, z) のピクセル位置と、Y 軸の回転角である。 */
    private static final float[][] PILE = {
            {6.6F, 13.0F, 6.6F, 10.0F},
            {9.4F, 13.0F, 6.7F, 40.0F},
            {6.7F, 13.0F, 9.4F, 65.0F},
            {9.4F, 13.0F, 9.4F, 85.0F},
            {8.0F, 15.3F, 8.0F, 25.0F}, // 盛り上がった二段目
            // 天板の縁寄りに置く三つ。最後の一つだけ剥いた蜜柑になる。
            {12.6F, 12.5F, 4.2F, 30.0F},
            {3.4F, 12.5F, 11.8F, 55.0F},
            {12.2F, 12.5F, 12.4F, 15.0F},
    };
    /** 籠を置く高さ（ピクセル）。 */
    private static final float TOP = 12.5F;

    /**
     * The provider context is not used.
     */
    public KotatsuRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(KotatsuBlockEntity kotatsu, float partialTick, PoseStack pose,
            MultiBufferSource buffers, int light, int overlay) {
        int count = kotatsu.mikan();
        if (count <= 0) {
            // With no mikan, even the basket is not drawn.
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // The packed block position acts as the seed for the rotation.
        long seed = kotatsu.getBlockPos().asLong();
        pose.pushPose();
        // ブロック位置から 90 度刻みの向きを決める。
        pose.translate(0.5, 0.0, 0.5);
        // floorMod always gives 0 to 3, even for negative packed positions. A seed of -5, for
        // example, gives 3, which is 270°.
        pose.mulPose(Axis.YP.rotationDegrees(Math.floorMod(seed, 4) * 90));
        // Translating to the centre, rotating and translating back turns the arrangement about the
        // block's vertical centre line.
        pose.translate(-0.5, 0.0, -0.5);
        // 籠は天板の上に置く。
        pose.pushPose();
        // 12.5 pixels is 0.78125 blocks up.
        pose.translate(0.0F, TOP / 16.0F, 0.0F);
        draw(mc, mc.getModelManager().getModel(BASKET), pose, buffers, kotatsu, light);
        pose.popPose();
        // Counts above eight are capped at eight. A count of 3 fills only the first three
        // positions.
        for (int i = 0; i < Math.min(count, PILE.length); i++) {
            float[] p = PILE[i];
            pose.pushPose();
            pose.translate(p[0] / 16.0F, p[1] / 16.0F, p[2] / 16.0F);
            pose.mulPose(Axis.YP.rotationDegrees(p[3]));
            // After turning at the pile point, shifting by -0.5 puts the model's centre column on
            // that point instead of its corner.
            pose.translate(-0.5, 0.0, -0.5);
            // 最後の位置（index 7）だけ剥いた蜜柑を置く。
            boolean peeled = i == PILE.length - 1;
            draw(mc, mc.getModelManager().getModel(peeled ? PEELED : MIKAN), pose, buffers,
                    kotatsu, light);
            pose.popPose();
        }
        pose.popPose();
    }

    private static void draw(Minecraft mc, BakedModel model, PoseStack pose,
            MultiBufferSource buffers, KotatsuBlockEntity kotatsu, int light) {
        // A white tint of 1, 1, 1 and no overlay draw the model untinted. The block state is
        // passed for the model's rendering.
        mc.getBlockRenderer().getModelRenderer().renderModel(pose.last(),
                buffers.getBuffer(Sheets.cutoutBlockSheet()), kotatsu.getBlockState(), model,
                1.0F, 1.0F, 1.0F, light, OverlayTexture.NO_OVERLAY);
    }
}
