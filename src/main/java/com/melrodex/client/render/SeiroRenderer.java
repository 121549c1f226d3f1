/*
 * Draws the seiro lid as a separate baked model, plus a rice mound under it, timed by a client
 * clock instead of block ticks. One lid motion is picked in priority order: an opening pop for 16
 * clock units after clientOpenTime, then a rattle while steaming, then a periodic jiggle while
 * steamed rice is held. Each produces lift, tilt and jiggle angles. The rice mound is drawn only
 * when the lid is lifted more than 2 pixels, and the lid is then drawn with those transforms.
 */
package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.melrodex.MelroDex;
import com.melrodex.block.entity.SeiroBlockEntity;
import com.melrodex.client.ClientClock;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.phys.AABB;

/**
 * Renders the seiro lid separately so it can pop open with a lift and hinge
 * tilt, rattle while steaming, and reveal the rice underneath.
 */
public class SeiroRenderer implements BlockEntityRenderer<SeiroBlockEntity> {

    /**
     * Looked up in the model manager on each render.
     */
    public static final ModelResourceLocation LID =
            ModelResourceLocation.standalone(MelroDex.id("block/seiro_lid"));
    /**
     * Sprite from the block atlas used for the rice mound.
     */
    private static final ResourceLocation RICE = MelroDex.id("block/mochi_rice");
    /**
     * One shape object per renderer, reused by overwriting every field before each use instead of
     * allocating per frame.
     */
    private final MochiMesh.Shape riceShape = new MochiMesh.Shape();

    public SeiroRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public void render(SeiroBlockEntity seiro, float partialTick, PoseStack pose,
            MultiBufferSource buffers, int light, int overlay) {
        Minecraft mc = Minecraft.getInstance();
        // clientOpenTime is compared against this clock, so both must use the same time base.
        double animTime = ClientClock.now();
        float lift = 0f, tilt = 0f, jiggleX = 0f, jiggleZ = 0f;
        // Negative when the open time is still ahead, which skips the opening branch.
        double openAge = animTime - seiro.clientOpenTime;
        if (openAge >= 0 && openAge < 16) {
            float t = (float) openAge;
            // pop up fast, hang, settle down
            float up = t < 5 ? t / 5f : Math.max(0, Math.min(1f, 1f - (t - 9f) / 7f));
            // Smoothstep easing; at t 12.5 up is 0.5 before and after it, giving 3 px of lift and
            // 14° of tilt.
            up = up * up * (3f - 2f * up);
            lift = up * 6f / 16f;
            tilt = up * 28f;
        } else if (seiro.isSteaming()) {
            // rattle faster the further the batch has progressed
            float intensity = 1.6f + seiro.getProgressFraction() * 1.2f;
            // Negative sine lobes are clamped to 0, so the lid rests on the base for half of each
            // rattle cycle.
            float hop = Math.max(0, Mth.sin(ClientClock.loop(animTime) * intensity));
            // At most 0.45 px of lift, well below the 2 px the rice mound needs.
            lift = hop * hop * 0.45f / 16f;
            // Scaled by hop, so the jiggle angles, at most 0.9°, are zero whenever the lid is
            // resting.
            jiggleX = Mth.sin(ClientClock.loop(animTime) * 2.3f) * 0.9f * hop;
            jiggleZ = Mth.cos(ClientClock.loop(animTime) * 1.9f) * 0.9f * hop;
        } else if (seiro.getSteamed() > 0) {
            // steamed rice waiting: soft idle jiggle every so often
            float cycle = (float) (animTime % 40);
            // Only the first 8 of every 40 clock units move the lid.
            if (cycle < 8) {
                // One full sine period over the 8 units; the absolute value lifts the lid twice,
                // peaking at 1.2 px.
                float hop = Mth.sin(cycle / 8f * Mth.TWO_PI);
                lift = Math.abs(hop) * 1.2f / 16f;
                jiggleX = hop * 2f;
            }
        }

        // Show the rice mound once the lid is lifted high enough to see under it.
        if (lift > 0.125f && (seiro.getSteamed() > 0 || seiro.getRaw() > 0 || openAge < 16)) {
            // Only the opening pop can lift the lid past 0.125 blocks, since the rattle peaks at
            // 0.45 px and the idle jiggle at 1.2 px.
            pose.pushPose();
            // The mound is centred on the block and sits 2 pixels above its base.
            pose.translate(0.5, 2f / 16f, 0.5);
            riceShape.radius = 0.325f;
            riceShape.height = 0.1f;
            riceShape.squash = 0f;
            riceShape.wobble = 0.020f;
            riceShape.color = -1;
            // Solid, not cutout, layer for the mound.
            VertexConsumer vc = buffers.getBuffer(
                    RenderType.entitySolid(InventoryMenu.BLOCK_ATLAS));
            TextureAtlasSprite sprite = mc.getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(RICE);
            MochiMesh.render(pose.last(), vc, sprite, riceShape, light);
            pose.popPose();
        }

        BakedModel lid = mc.getModelManager().getModel(LID);
        pose.pushPose();
        // Lift is applied first, so tilt and jiggle pivot around the raised lid.
        pose.translate(0.5, lift, 0.5);
        if (tilt != 0) {
            // tilt about the lid's edge
            pose.translate(0, 0, 7f / 16f);
            pose.mulPose(Axis.XP.rotationDegrees(-tilt));
            pose.translate(0, 0, -7f / 16f);
        }
        // jiggleX is applied as a roll about Z and jiggleZ as a pitch about X.
        if (jiggleX != 0) pose.mulPose(Axis.ZP.rotationDegrees(jiggleX));
        if (jiggleZ != 0) pose.mulPose(Axis.XP.rotationDegrees(jiggleZ));
        // Back to the block corner for the 0..1 model coordinates.
        pose.translate(-0.5, 0, -0.5);
        // The block entity's own state is passed for the model's quads and tinting.
        mc.getBlockRenderer().getModelRenderer().renderModel(
                pose.last(),
                buffers.getBuffer(Sheets.cutoutBlockSheet()),
                seiro.getBlockState(),
                lid,
                1f, 1f, 1f,
                light, OverlayTexture.NO_OVERLAY);
        pose.popPose();
    }

    @Override
    public AABB getRenderBoundingBox(SeiroBlockEntity be) {
        // Raised 0.5 at the top and grown 0.2 all round, covering the lid's 6-pixel lift and its
        // tilt.
        return new AABB(be.getBlockPos()).expandTowards(0, 0.5, 0).inflate(0.2);
    }
}
