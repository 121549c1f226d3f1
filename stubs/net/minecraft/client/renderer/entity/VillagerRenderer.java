// Stand-in for Minecraft's VillagerRenderer: a villager with its head-and-body model.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.Villager;

public class VillagerRenderer extends MobRenderer<Villager, VillagerModel<Villager>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/villager/villager.png");

    public VillagerRenderer(EntityRendererProvider.Context context) {
        // No render layers are added here, unlike Minecraft, whose villager renderer adds head,
        // profession and held-item layers.
        super(context, new VillagerModel<>(LayerDefinition.create(VillagerModel.createBodyModel(), 64, 64).bakeRoot()), 0.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(Villager villager) {
        return TEXTURE;
    }
}
