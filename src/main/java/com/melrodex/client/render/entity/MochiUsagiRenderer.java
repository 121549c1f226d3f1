/*
 * Renders the mochi rabbit as a mob using MochiUsagiModel baked from its layer, a 0.3 shadow
 * radius and the same texture for every rabbit.
 */
package com.melrodex.client.render.entity;

import com.melrodex.MelroDex;
import com.melrodex.entity.MochiUsagiEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class MochiUsagiRenderer extends MobRenderer<MochiUsagiEntity, MochiUsagiModel> {

    private static final ResourceLocation TEXTURE = MelroDex.id("textures/entity/mochi_usagi.png");

    public MochiUsagiRenderer(EntityRendererProvider.Context context) {
        super(context, new MochiUsagiModel(context.bakeLayer(MochiUsagiModel.LAYER)), 0.3f);
    }

    @Override
    public ResourceLocation getTextureLocation(MochiUsagiEntity entity) {
        return TEXTURE;
    }
}
