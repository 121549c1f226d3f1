// Stand-in for Minecraft's PlayerModel: the humanoid model of a player skin, wide or slim arms.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {

    public PlayerModel(ModelPart root, boolean slim) {
        // Unlike Minecraft, slim is ignored here and no sleeve or jacket parts exist.
        super(root);
    }

    /** The humanoid mesh with 3-pixel arms when slim. */
    public static MeshDefinition createMesh(CubeDeformation grow, boolean slim) {
        MeshDefinition mesh = HumanoidModel.createMesh(grow, 0.0F);
        if (slim) {
            mesh.getRoot().addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(40, 16)
                    .addBox(-2, -2, -2, 3, 12, 4, grow), PartPose.offset(-5, 2.5F, 0));
            mesh.getRoot().addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(32, 48)
                    .addBox(-1, -2, -2, 3, 12, 4, grow), PartPose.offset(5, 2.5F, 0));
        }
        return mesh;
    }

}
