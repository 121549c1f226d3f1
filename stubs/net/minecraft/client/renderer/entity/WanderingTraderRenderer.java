// Stand-in for Minecraft's WanderingTraderRenderer: a wandering trader with the villager model.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.WanderingTrader;

public class WanderingTraderRenderer extends MobRenderer<WanderingTrader, VillagerModel<WanderingTrader>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/wandering_trader.png");

    public WanderingTraderRenderer(EntityRendererProvider.Context context) {
        // No render layers are added here, unlike Minecraft, which gives the trader head and
        // held-item layers.
        super(context, new VillagerModel<>(LayerDefinition.create(VillagerModel.createBodyModel(), 64, 64).bakeRoot()), 0.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(WanderingTrader trader) {
        return TEXTURE;
    }
}
