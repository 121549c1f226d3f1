package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.melrodex.client.hanetsuki.HanetsukiClient;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HeadedModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Hanetsuki ink (墨): the loser of a rally carries one ink mark on the face per lost point, up to
 * Hanetsuki.MAX_INK, as the server reports them (HanetsukiClient.ink).
 */
public class InkLayer<T extends LivingEntity, M extends EntityModel<T> & HeadedModel> extends RenderLayer<T, M> {
    /**
     * A plain white texture; the vertex colour makes the mark dark.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/misc/white.png");
    /** Where each mark sits on the face, in pixels from the head's centre: cheeks, forehead, chin. */
    private static final float[][] MARKS = {{-2.2f, -2.5f}, {2.2f, -2.5f}, {0f, -6.2f}, {0f, -0.9f}};

    public InkLayer(RenderLayerParent<T, M> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int packedLight, T entity,
            float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks,
            float netHeadYaw, float headPitch) {
        // Capped at the four mark positions; any higher count draws no more marks.
        int marks = Math.min(HanetsukiClient.ink(entity.getId()), MARKS.length);
        if (marks <= 0 || entity.isInvisible()) return;
        pose.pushPose();
        // Moves into head space, so the marks follow the head as it turns and nods.
        getParentModel().getHead().translateAndRotate(pose);
        PoseStack.Pose last = pose.last();
        VertexConsumer vc = buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        int overlay = LivingEntityRenderer.getOverlayCoords(entity, 0);
        // Just in front of the face (the head's front is 4 px from its centre).
        float z = -4.05f / 16f;
        for (int i = 0; i < marks; i++) {
            // Model pixels divided by 16 give block units. s is half the side, so each mark is a
            // 1.8 px square.
            float x = MARKS[i][0] / 16f, y = MARKS[i][1] / 16f, s = 0.9f / 16f;
            // The normal points out of the face. No-cull keeps the quad visible whichever way its
            // corners wind.
            vc.addVertex(last, x - s, y + s, z).setColor(20, 20, 24, 255).setUv(0, 1).setOverlay(overlay).setLight(packedLight).setNormal(last, 0, 0, -1);
            vc.addVertex(last, x + s, y + s, z).setColor(20, 20, 24, 255).setUv(1, 1).setOverlay(overlay).setLight(packedLight).setNormal(last, 0, 0, -1);
            vc.addVertex(last, x + s, y - s, z).setColor(20, 20, 24, 255).setUv(1, 0).setOverlay(overlay).setLight(packedLight).setNormal(last, 0, 0, -1);
            vc.addVertex(last, x - s, y - s, z).setColor(20, 20, 24, 255).setUv(0, 0).setOverlay(overlay).setLight(packedLight).setNormal(last, 0, 0, -1);
        }
        pose.popPose();
    }
}
