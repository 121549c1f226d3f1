/*
 * Builds and poses a lion-dance head from cube parts. createLayer lays out fixed boxes for the
 * head and three rotatable children (jaw, ear_r, ear_l), each with its own pivot. The constructor
 * takes the baked root and looks those children up by name, so the names here must match the ones
 * in createLayer. pose sets the rotations to absolute values, so the most recent call before
 * renderToBuffer is the one drawn. renderToBuffer draws the root, which carries every child part
 * with it.
 */
package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.melrodex.MelroDex;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * The 3D lion-dance head. The jaw and the ears are separate parts so they can be posed
 * independently of the rest of the head.
 */
public class ShishigashiraModel extends Model {
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(MelroDex.id("shishigashira"), "main");
    public static final ResourceLocation TEXTURE = MelroDex.id("textures/entity/shishigashira.png");

    /** Rim position and size in model units. */
    public static final float RIM_Y = -6f;
    public static final float RIM_Z = 6.3f;
    public static final float RIM_HALF_WIDTH = 6.6f;
    public static final float JAW_REST = 0.05f;             // slightly open at rest
    public static final float EAR_REST = 0.5f;              // rest tilt (right ear; left is its mirror)

    private final ModelPart root;
    public final ModelPart jaw;
    public final ModelPart earRight;
    public final ModelPart earLeft;

    public ShishigashiraModel(ModelPart root) {
        // Supplies entityCutoutNoCull as the render type for a texture, so the inside faces of the
        // boxes are drawn too.
        super(RenderType::entityCutoutNoCull);
        this.root = root;
        // Each looked-up name must exist in the layer built by createLayer.
        this.jaw = root.getChild("jaw");
        this.earRight = root.getChild("ear_r");
        this.earLeft = root.getChild("ear_l");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition md = new MeshDefinition();
        PartDefinition root = md.getRoot();

        // 1/16-block units, 128x64 texture
        root.addOrReplaceChild("skull", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-6, -12, -9, 12, 8, 13), PartPose.ZERO);
        root.addOrReplaceChild("brow", CubeListBuilder.create()
                .texOffs(50, 0).addBox(-6.5f, -13, -9.5f, 13, 3, 3), PartPose.ZERO);
        root.addOrReplaceChild("eye_r", CubeListBuilder.create()
                .texOffs(50, 6).addBox(-5.5f, -10.5f, -10, 4, 3, 1), PartPose.ZERO);
        root.addOrReplaceChild("eye_l", CubeListBuilder.create()
                .texOffs(60, 6).addBox(1.5f, -10.5f, -10, 4, 3, 1), PartPose.ZERO);
        root.addOrReplaceChild("nose", CubeListBuilder.create()
                .texOffs(50, 10).addBox(-2.5f, -8.5f, -10.5f, 5, 3, 2), PartPose.ZERO);
        // Upper teeth
        root.addOrReplaceChild("teeth_top", CubeListBuilder.create()
                .texOffs(64, 10).addBox(-5, -4, -8.6f, 10, 1, 1), PartPose.ZERO);
        root.addOrReplaceChild("mane", CubeListBuilder.create()
                .texOffs(82, 0).addBox(-5.5f, -13.5f, -2, 11, 2, 7), PartPose.ZERO);
        root.addOrReplaceChild("mane_back", CubeListBuilder.create()
                .texOffs(86, 9).addBox(-6, -12, 4, 12, 7, 2), PartPose.ZERO);

        // The hinge sits at z = 3, behind the jaw box, which runs forward from z = 0 to z = -12.
        // With Y pointing down, a positive xRot lowers the front edge. At JAW_REST = 0.05 the tip
        // drops by about 12 × sin(0.05) ≈ 0.6 units.
        root.addOrReplaceChild("jaw", CubeListBuilder.create()
                        .texOffs(0, 21).addBox(-5.5f, 0, -12, 11, 3, 12)
                        .texOffs(64, 12).addBox(-5, -1, -10.8f, 10, 1, 1),
                PartPose.offsetAndRotation(0f, -3f, 3f, JAW_REST, 0f, 0f));

        // Pivot at the top of each ear; the resting tilts mirror each other
        root.addOrReplaceChild("ear_r", CubeListBuilder.create()
                        .texOffs(50, 15).addBox(-1, 0, -2, 1, 5, 4),
                PartPose.offsetAndRotation(-6f, -11f, -1f, 0f, 0f, EAR_REST));
        // The left ear's box grows outward from x = 0 and the right ear's from x = -1. With the
        // opposite zRot, both ears splay away from the head symmetrically.
        root.addOrReplaceChild("ear_l", CubeListBuilder.create()
                        .texOffs(60, 15).addBox(0, 0, -2, 1, 5, 4),
                PartPose.offsetAndRotation(6f, -11f, -1f, 0f, 0f, -EAR_REST));

        // The texture size must match the texOffs used above. For example, the jaw at (0, 21) with
        // an 11×3×12 box takes 46×15 texels, ending at v = 36, which is within 64.
        return LayerDefinition.create(md, 128, 64);
    }

    /** jawOpen and earFlap are added to the rest angles (radians). */
    public void pose(float jawOpen, float earFlap) {
        // These are assignments, not increments. For example, pose(0.10f, 0f) gives jaw.xRot =
        // 0.15, earRight.zRot = 0.5 and earLeft.zRot = -0.5.
        jaw.xRot = JAW_REST + jawOpen;
        earRight.zRot = EAR_REST + earFlap;
        // Negating both terms keeps a single earFlap value moving the two ears as mirror images.
        earLeft.zRot = -EAR_REST - earFlap;
    }

    public void renderToBuffer(PoseStack pose, VertexConsumer buffer, int light, int overlay, int color) {
        root.render(pose, buffer, light, overlay, color);
    }
}
