package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.melrodex.MelroDex;
import com.melrodex.registry.ModTags;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

/**
 * Draws three noodle strands between the bowl in the using hand and the
 * player's mouth while slurping noodles, using the mochi ribbon mesh with the
 * soba texture.
 */
public class NoodleSlurpLayer
        extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    public static final ResourceLocation NOODLE_SPRITE =
            MelroDex.id("block/soba_noodle");

    public NoodleSlurpLayer(
            RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light,
            AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
            float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        if (!player.isUsingItem() || player.isInvisible()) return;
        ItemStack stack = player.getUseItem();
        if (!stack.is(ModTags.Items.SLURPY_NOODLES)) return;
        float ticks = player.getTicksUsingItem() + partialTick;
        // The strands appear from tick 3 of use onward.
        if (ticks < 3) return;

        PlayerModel<AbstractClientPlayer> model = getParentModel();
        Vector3f mouth = transform(pose, model.head, 0, -0.1f, -4.3f / 16f);
        // True when the using hand is on the right side, which picks the arm that holds the bowl.
        boolean rightHand = (player.getUsedItemHand() == InteractionHand.MAIN_HAND)
                == (player.getMainArm() == HumanoidArm.RIGHT);
        ModelPart arm = rightHand ? model.rightArm : model.leftArm;
        Vector3f bowl = transform(pose, arm,
                rightHand ? -1f / 16f : 1f / 16f,
                10f / 16f, -3f / 16f); // bowl held in the using hand

        TextureAtlasSprite sprite = Minecraft.getInstance()
                .getTextureAtlas(InventoryMenu.BLOCK_ATLAS)
                .apply(NOODLE_SPRITE);
        VertexConsumer vc = buffers.getBuffer(
                RenderType.entityCutoutNoCull(InventoryMenu.BLOCK_ATLAS));

        // Repeating 7-tick slurp cycle: each strand is drawn from the bowl
        // toward the mouth, then the cycle resets.
        float phase = ((ticks % 7f) / 7f);
        // Squaring eases the draw in: at half a cycle the strand is only 25% drawn.
        float drawn = phase * phase;
        // Strand i = 0, 1, 2 fans to −0.03, 0 and +0.03. Each strand sits 0.01 higher than the
        // last, so they don't overlap.
        for (int i = 0; i < 3; i++) {
            float fan = (i - 1) * 0.03f;      // spread the bundle sideways
            Vector3f from = new Vector3f(bowl).add(fan, 0.01f * i, fan * 0.6f);
            Vector3f to = new Vector3f(mouth).add(fan * 0.4f, 0, 0);
            // the loose end moves toward the mouth as the noodle is drawn in, capped short of it
            Vector3f end = new Vector3f(from).lerp(to, Mth.clamp(drawn * (0.85f + i * 0.05f), 0f, 0.92f));
            // sideways whip that calms down as the strand is drawn in
            float whip = Mth.sin((ticks + i * 2.3f) * 1.7f) * 0.03f * (1f - drawn);
            end.add(whip, 0, -whip);
            // Each ribbon runs from the mouth to the loose end. Sag fades to zero as the strand is
            // drawn taut.
            MochiStretchLayer.ribbon(vc, sprite, to, end, 0.022f, 0.06f * (1f - drawn), light);
        }
    }

    private static Vector3f transform(PoseStack pose, ModelPart part,
            float x, float y, float z) {
        pose.pushPose();
        part.translateAndRotate(pose);
        Vector3f v = pose.last().pose().transformPosition(new Vector3f(x, y, z));
        pose.popPose();
        return v;
    }
}
