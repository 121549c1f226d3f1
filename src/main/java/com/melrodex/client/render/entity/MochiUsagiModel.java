/*
 * Builds the rabbit's model and animates it each frame. createLayer defines the part tree and
 * texture offsets, and the constructor fetches parts by the same names. setupAnim resets every
 * part, then layers poses in a fixed order: head look, breathing, hop, ear twitch, ribbon sway,
 * sitting, the usu strike and completion jump, dizziness and sulk. Most steps add to earlier
 * offsets, but some, like the strike's leg angles, overwrite them. The usu steps compare
 * timestamps on the block entity at the rabbit's usu position against ClientClock.
 */
package com.melrodex.client.render.entity;

import com.melrodex.MelroDex;
import com.melrodex.block.entity.UsuBlockEntity;
import com.melrodex.client.ClientClock;
import com.melrodex.entity.MochiUsagiEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;

/**
 * The mochi rabbit (64x32 texture).
 * Parts: body, head (children: ear_left, ear_right, ribbon), leg_left, leg_right,
 * foot_left, foot_right, tail.
 */
public class MochiUsagiModel extends HierarchicalModel<MochiUsagiEntity> {

    /**
     * MochiUsagiRenderer bakes this layer location into the model passed to this constructor.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(MelroDex.id("mochi_usagi"), "main");

    private final ModelPart root;
    private final ModelPart body, head, earLeft, earRight, ribbon;
    private final ModelPart legLeft, legRight, footLeft, footRight, tail;

    /**
     * Each name must match one used in createLayer; the ears and ribbon are looked up under head
     * because they are its children.
     */
    public MochiUsagiModel(ModelPart root) {
        this.root = root;
        this.body = root.getChild("body");
        this.head = root.getChild("head");
        this.earLeft = this.head.getChild("ear_left");
        this.earRight = this.head.getChild("ear_right");
        this.ribbon = this.head.getChild("ribbon");
        this.legLeft = root.getChild("leg_left");
        this.legRight = root.getChild("leg_right");
        this.footLeft = root.getChild("foot_left");
        this.footRight = root.getChild("foot_right");
        this.tail = root.getChild("tail");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Pivot y is in model units where larger y is lower; the body box spans y 16.5 to 22.5
        // around its pivot.
        root.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-3.5f, -3f, -3.5f, 7f, 6f, 7f),
                PartPose.offset(0f, 19.5f, 1f));

        // Ears and ribbon are attached to the head, so they follow its look rotation and any head
        // offsets.
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(0, 13).addBox(-3f, -5f, -4f, 6f, 5f, 5f),
                PartPose.offset(0f, 17.5f, -1.5f));
        head.addOrReplaceChild("ear_left", CubeListBuilder.create()
                        .texOffs(28, 0).addBox(-1f, -6f, -0.5f, 2f, 6f, 1f),
                PartPose.offsetAndRotation(-1.6f, -4.5f, -1.5f, -0.15f, 0f, -0.18f));
        head.addOrReplaceChild("ear_right", CubeListBuilder.create()
                        .texOffs(34, 0).addBox(-1f, -6f, -0.5f, 2f, 6f, 1f),
                PartPose.offsetAndRotation(1.6f, -4.5f, -1.5f, -0.15f, 0f, 0.18f));
        // The second ribbon box has zero depth, making it a flat card that hangs behind the knot.
        head.addOrReplaceChild("ribbon", CubeListBuilder.create()
                        .texOffs(28, 8).addBox(-1f, -1f, 0f, 2f, 2f, 1f)
                        .texOffs(34, 8).addBox(-1.5f, 0f, 1f, 3f, 3f, 0f, CubeDeformation.NONE),
                PartPose.offset(0f, -3.5f, 1f));

        root.addOrReplaceChild("leg_left", CubeListBuilder.create()
                        .texOffs(40, 0).addBox(-1f, 0f, -1f, 2f, 3f, 2f),
                PartPose.offset(-1.8f, 21f, -2.2f));
        root.addOrReplaceChild("leg_right", CubeListBuilder.create()
                        .texOffs(40, 5).addBox(-1f, 0f, -1f, 2f, 3f, 2f),
                PartPose.offset(1.8f, 21f, -2.2f));
        root.addOrReplaceChild("foot_left", CubeListBuilder.create()
                        .texOffs(48, 0).addBox(-1f, 0f, -3f, 2f, 2f, 4f),
                PartPose.offset(-2.6f, 22f, 3f));
        root.addOrReplaceChild("foot_right", CubeListBuilder.create()
                        .texOffs(48, 6).addBox(-1f, 0f, -3f, 2f, 2f, 4f),
                PartPose.offset(2.6f, 22f, 3f));

        root.addOrReplaceChild("tail", CubeListBuilder.create()
                        .texOffs(40, 10).addBox(-1.5f, -1.5f, 0f, 3f, 3f, 2f),
                PartPose.offset(0f, 19f, 4.3f));

        // Texture offsets above assume a 64 by 32 texture.
        return LayerDefinition.create(mesh, 64, 32);
    }

    @Override
    public ModelPart root() {
        return this.root;
    }

    @Override
    public void setupAnim(MochiUsagiEntity entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // The later steps use += and -=, so without this reset their offsets would pile up from
        // frame to frame.
        this.root.getAllParts().forEach(ModelPart::resetPose);

        this.head.yRot = netHeadYaw * Mth.DEG_TO_RAD;
        this.head.xRot = headPitch * Mth.DEG_TO_RAD;

        // idle: squash-and-stretch breathing
        float breath = Mth.sin(ageInTicks * 0.12f) * 0.025f;
        // breath swings by 0.025 either way; width grows while height shrinks by 0.6 of that
        // amount.
        this.body.xScale = 1f + breath;
        this.body.zScale = 1f + breath;
        this.body.yScale = 1f - breath * 0.6f;

        // walking: rhythmic hop — body rises and falls with light tilt, feet kick back
        if (limbSwingAmount > 0.02f) {
            // abs(sin) gives one bounce per half cycle of limbSwing, and strength reaches full at
            // a limbSwingAmount of 0.625; the peak lift is 2.6 units.
            float hop = Math.abs(Mth.sin(limbSwing * 0.85f)) * Math.min(1f, limbSwingAmount * 1.6f);
            float up = hop * 2.6f;
            // Every root-level part is lifted by the same amount so the rabbit rises as one piece.
            this.body.y -= up;
            this.head.y -= up;
            this.legLeft.y -= up;
            this.legRight.y -= up;
            this.footLeft.y -= up;
            this.footRight.y -= up;
            this.tail.y -= up;
            this.footLeft.xRot = hop * 0.9f;
            this.footRight.xRot = hop * 0.9f;
            this.legLeft.xRot = -hop * 0.7f;
            this.legRight.xRot = -hop * 0.7f;
            this.body.xRot = -hop * 0.12f;
            this.earLeft.xRot -= hop * 0.5f;
            this.earRight.xRot -= hop * 0.5f;
        }

        // right ear twitch
        float twitch = entity.earTwitch;
        // The ear rotates by sin(twitch * 3 pi) * 0.25, so a twitch value of 0.5 gives -0.25 rad.
        if (twitch > 0f) {
            this.earRight.zRot += Mth.sin(twitch * Mth.PI * 3f) * 0.25f;
        }
        this.ribbon.zRot = Mth.sin(ageInTicks * 0.2f) * 0.08f;

        // sitting: lower the body and tip the ears back
        if (entity.isInSittingPose()) {
            // Positive y moves parts down; the feet are not shifted.
            this.body.y += 1f;
            this.head.y += 1f;
            this.legLeft.y += 1f;
            this.legRight.y += 1f;
            this.tail.y += 1f;
            this.earLeft.xRot += 0.4f;
            this.earRight.xRot += 0.4f;
        }

        // usu: a forward strike after each turn, then a jump and spin on completion
        BlockPos usuPos = entity.getUsuPos();
        // The usu poses apply only when a position is set and the block entity there is an
        // UsuBlockEntity.
        if (usuPos != null && entity.level().getBlockEntity(usuPos) instanceof UsuBlockEntity usu) {
            double sinceTurn = ClientClock.now() - usu.clientTurnTime;
            // The strike lasts 9 clock units; s peaks at 1 at 4.5 units in. The idle bob below
            // runs only when no strike is under way.
            if (sinceTurn >= 0 && sinceTurn < 9) {
                float p = (float) sinceTurn / 9f;
                float s = Mth.sin(p * Mth.PI); // 0 -> 1 -> 0 strike arc
                this.body.xRot += s * 0.55f; // lean over the usu
                this.head.xRot += s * 0.35f;
                this.head.z -= s * 1.2f;
                this.head.y += s * 1.0f;
                // Assignment replaces any hop rotation on the legs for the length of the strike.
                this.legLeft.xRot = -1.3f * s; // feet off the ground
                this.legRight.xRot = -1.3f * s;
                this.legLeft.y -= s * 1.2f;
                this.legRight.y -= s * 1.2f;
                this.legLeft.z -= s * 1.5f;
                this.legRight.z -= s * 1.5f;
                this.earLeft.xRot += s * 0.6f;
                this.earRight.xRot += s * 0.6f;
            } else if (usu.isActive()) {
                // abs(sin) keeps the bob upward, up to 0.6 units.
                float idle = Math.abs(Mth.sin(ageInTicks * 0.45f)) * 0.6f; // waiting: small bob
                this.body.y -= idle;
                this.head.y -= idle;
            }

            double sinceDone = ClientClock.now() - usu.clientCompleteTime;
            // Over 14 clock units the body rises and falls, peaking 5 units up at the midpoint,
            // while the root turns once from 0 to 2 pi.
            if (sinceDone >= 0 && sinceDone < 14) {
                float p = (float) sinceDone / 14f;
                float jump = Mth.sin(p * Mth.PI) * 5f;
                for (ModelPart part : new ModelPart[] {this.body, this.head, this.legLeft,
                        this.legRight, this.footLeft, this.footRight, this.tail}) {
                    part.y -= jump;
                }
                this.root.yRot = p * Mth.TWO_PI; // one full spin
            }
        }

        // dizziness: head wobble and splayed ears
        int dizzy = entity.getDizzyTicks();
        if (dizzy > 0) {
            // Strength ramps with the remaining dizzy ticks: 10 ticks gives 0.5, and 20 or more
            // gives full strength.
            float d = Math.min(1f, dizzy / 20f);
            this.head.zRot += Mth.sin(ageInTicks * 0.9f) * 0.35f * d;
            this.head.xRot += 0.2f * d;
            this.earLeft.zRot -= 0.8f * d;
            this.earRight.zRot += 0.8f * d;
        }

        // sulk: lowered head and droopy ears
        if (entity.isSulking()) {
            // Sulking adds onto any earlier head and ear angles rather than replacing them.
            this.head.xRot += 0.4f;
            this.earLeft.xRot += 1.0f;
            this.earRight.xRot += 1.0f;
        }
    }
}
