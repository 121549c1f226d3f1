/*
 * Draws a flying calligraphy sheet that burns away as it spins. The sheet's Calligraphy component
 * selects the paper texture, and entity.burn gives the burnt fraction. KakizomeItemRenderer.sheet
 * draws the unburnt paper in two calls, an opaque part and a faint strip at its edge. A
 * full-bright glowing strip is then added along the burn line. Nothing is drawn when the component
 * is absent or burn has reached 1.
 */
package com.melrodex.client.render.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.melrodex.MelroDex;
import com.melrodex.client.kakizome.KakizomeTextures;
import com.melrodex.client.render.KakizomeItemRenderer;
import com.melrodex.kakizome.Calligraphy;
import com.melrodex.kakizome.KakizomeFlightEntity;
import com.melrodex.registry.ModDataComponents;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * 飛んでいる書き初めの紙。
 *
 * 燃え残りの紙、その縁の半透明な帯、燃焼線の発光帯を描く。
 */
public class KakizomeFlightRenderer extends EntityRenderer<KakizomeFlightEntity> {

    private static final ResourceLocation GLOW = MelroDex.id("textures/entity/toshigami_glow.png");

    /** 紙の板の幅と高さ。 */
    private static final float W = 0.9f;
    private static final float H = 1.35f;

    public KakizomeFlightRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(KakizomeFlightEntity entity, float yaw, float partialTick,
                       PoseStack pose, MultiBufferSource buffers, int light) {
        Calligraphy calligraphy = entity.sheet().get(ModDataComponents.CALLIGRAPHY.get());
        if (calligraphy == null) {
            return;
        }
        float burn = entity.burn(partialTick);
        if (burn >= 1f) {
            // 燃え尽きたら描かない。
            return;
        }

        // The time is in ticks including the partial tick. It drives a spin of 4.5 degrees per
        // tick plus flutter of up to 22 degrees about X and 12 degrees about Z.
        float t = entity.tickCount + partialTick;
        pose.pushPose();
        // Raising the origin by half the sheet height makes the rotations pivot about the sheet's
        // middle.
        pose.translate(0f, H * 0.5f, 0f);
        // 回りながら X/Z にも時間でひらひら揺らす。
        pose.mulPose(Axis.YP.rotationDegrees(entity.getYRot() + t * 4.5f));
        pose.mulPose(Axis.XP.rotationDegrees(Mth.sin(t * 0.23f) * 22f));
        pose.mulPose(Axis.ZP.rotationDegrees(Mth.cos(t * 0.17f) * 12f));

        // 燃焼線は最大の明るさで描く。
        int bright = LightTexture.FULL_BRIGHT;
        VertexConsumer vc = buffers.getBuffer(RenderType.entityCutoutNoCull(KakizomeTextures.get(calligraphy)));

        float w = W;
        float h = H;

        pose.pushPose();

        // 燃え残りのうち、縁の帯を除いた部分は不透明に描く。
        float left = 1f - burn;
        // The faint edge strip is at most 0.08 of the sheet. Example: burn 0.5 gives band 0.08 and
        // clean 0.42. Burn 0.95 gives left 0.05, band 0.05 and clean 0, so only the faint strip is
        // drawn.
        float band = Math.min(0.08f, left);
        float clean = left - band;
        if (clean > 0f) {
            KakizomeItemRenderer.sheet(pose.last(), vc, w, h, 0f, clean, light, 255);
        }
        if (band > 0f) {
            pose.pushPose();
            // The band is shifted down by the clean part's height and drawn with alpha 70 instead
            // of 255.
            pose.translate(0f, -h * clean, 0f);
            // 燃える縁は薄く描く。
            KakizomeItemRenderer.sheet(pose.last(), vc, w, h, clean, clean + band, light, 70);
            pose.popPose();
        }
        pose.popPose();

        // 燃焼線を発光する帯として足す。
        VertexConsumer glow = buffers.getBuffer(RenderType.eyes(GLOW));
        // 0.675 is half of H. Burn 0 puts the line at -0.675, the sheet's bottom, and burn 0.5
        // puts it at 0, the middle.
        float y = 0.675f - h * left;
        int r = 255, gg = 140, b = 40, a = 255;
        var mat = pose.last();
        // 紙の幅より少しはみ出す。
        float hw = W * 0.5f + 0.04f;
        // 表裏の両方に描く
        for (float zo : new float[]{0.004f, -0.004f}) {
            glow.addVertex(mat, -hw, y - 0.05f, zo).setColor(r, gg, b, a).setUv(0, 0.5f)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(bright).setNormal(mat, 0, 0, 1);
            glow.addVertex(mat, hw, y - 0.05f, zo).setColor(r, gg, b, a).setUv(1, 0.5f)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(bright).setNormal(mat, 0, 0, 1);
            glow.addVertex(mat, hw, y + 0.05f, zo).setColor(r, gg, b, a).setUv(1, 0.5f)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(bright).setNormal(mat, 0, 0, 1);
            glow.addVertex(mat, -hw, y + 0.05f, zo).setColor(r, gg, b, a).setUv(0, 0.5f)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(bright).setNormal(mat, 0, 0, 1);
        }

        // This pops the spin pose, so super.render gets the caller's pose.
        pose.popPose();
        super.render(entity, yaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(KakizomeFlightEntity entity) {
        // The glow texture is returned here, while the paper itself is drawn with the texture
        // chosen from the calligraphy.
        return GLOW;
    }

    /** 飛んでいる紙は常に最大の明るさで照らされる。 */
    @Override
    protected int getBlockLightLevel(KakizomeFlightEntity entity, BlockPos pos) {
        // The block light level is 15 wherever the entity is.
        return 15;
    }
}
