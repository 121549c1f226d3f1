package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.melrodex.MelroDex;
import com.melrodex.block.JubakoBlock;
import com.melrodex.block.JubakoPartBlock;
import com.melrodex.block.entity.JubakoBlockEntity;
import com.melrodex.registry.ModBlocks;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Renders an open jubako: the lid lifts and spins off, the three tiers move from their stack
 * out side by side, each tier shows its dishes, and the cell under the crosshair is outlined.
 */
public class JubakoRenderer implements BlockEntityRenderer<JubakoBlockEntity> {

    public static final ModelResourceLocation TIER =
            ModelResourceLocation.standalone(MelroDex.id("block/jubako_tier"));
    public static final ModelResourceLocation LID =
            ModelResourceLocation.standalone(MelroDex.id("block/jubako_lid"));

    /** Items that have their own dish model under {@code block/osechi/}. */
    public static final List<String> DISH_MODELS = List.of(
            "kuromame_ni", "kazunoko", "tazukuri", "datemaki", "kurikinton",
            "kohaku_kamaboko", "kobumaki", "ebi_umani", "tai_shioyaki", "nishime");

    /** Timing base for the opening animation. */
    private static final int ANIM = 16;

    /**
     * Models are looked up from the client instance when rendering, so the context is not used.
     */
    public JubakoRenderer(BlockEntityRendererProvider.Context context) {
    }

    /** The model for one dish. */
    public static ModelResourceLocation dishModel(String name) {
        return ModelResourceLocation.standalone(MelroDex.id("block/osechi/" + name));
    }

    /**
     * Where each tier ends up once opened: the outer tiers one block to either side, the
     * middle one raised slightly in place.
     */
    private static Vec3 laidOut(int tier) {
        return switch (tier) {
            case 0 -> new Vec3(1, 0, 0);
            case 2 -> new Vec3(-1, 0, 0);
            default -> new Vec3(0, 1.5f / 16, 0);
        };
    }

    /** Where each tier sits in the closed stack, tier 0 on top. */
    private static Vec3 stacked(int tier) {
        // Tier 0 is highest: heights are 0.5, 0.25 and 0 blocks for tiers 0, 1 and 2.
        return new Vec3(0, (2 - tier) * (4f / ANIM), 0);
    }

    @Override
    public void render(JubakoBlockEntity jubako, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        BlockState state = jubako.getBlockState();
        // Nothing to draw while closed.
        if (!state.getValue(JubakoBlock.OPEN) || jubako.getLevel() == null) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        Direction facing = state.getValue(JubakoBlock.FACING);
        // Ticks since the client saw it open, with partial ticks for smooth motion.
        double time = (jubako.getLevel().getGameTime() - jubako.clientOpenTime) + partialTick;
        int hovered = hoveredSlot(mc, jubako, facing);

        pose.pushPose();
        pose.translate(0.5, 0, 0.5);
        // Turns the whole box to match the block's facing about the block centre; the tiers laid
        // out along X follow it.
        pose.mulPose(Axis.YP.rotationDegrees(-(facing.toYRot() + 180)));
        pose.translate(-0.5, 0, -0.5);

        // The lid lifts off and spins once on the way.
        Vec3 lidPose = animate(new Vec3(0, 12f / 16, 0), Vec3.ZERO, time, 0, ANIM * 2 / 3, 0.35);
        pose.pushPose();
        pose.translate(lidPose.x, lidPose.y, lidPose.z);
        // Uses the same 10-tick span as the lift, so the spin ends as the lid settles.
        float spin = (float) Mth.clamp(time / (ANIM * 2 / 3), 0, 1);
        if (spin < 1) {
            // Spins about a point near the lid's centre rather than the block corner.
            pose.translate(0.5, 0.06, 0.5);
            pose.mulPose(Axis.ZP.rotationDegrees(spin * 360));
            pose.translate(-0.5, -0.06, -0.5);
        }
        renderModel(mc, pose, buffers, jubako, LID, light);
        pose.popPose();

        for (int tier = 0; tier < JubakoBlockEntity.TIERS; tier++) {
            // Tiers start 2 ticks apart, top tier first.
            int start = tier == 0 ? 2 : tier == 1 ? 4 : 6;
            // The middle tier only hops; the outer ones arc higher on their way out.
            Vec3 tierPose = animate(stacked(tier), laidOut(tier), time, start, ANIM * 2 / 3,
                    tier == 1 ? 0.12 : 0.3);
            // Outer tiers take the light of the cell they land in.
            int tierLight = tier == 1 ? light : LevelRenderer.getLightColor(
                    jubako.getLevel(), JubakoBlock.tierCell(jubako.getBlockPos(), facing, tier));
            pose.pushPose();
            pose.translate(tierPose.x, tierPose.y, tierPose.z);
            renderModel(mc, pose, buffers, jubako, TIER, tierLight);
            for (int cell = 0; cell < JubakoBlockEntity.CELLS; cell++) {
                // Slots run 0-26: nine per tier, in tier order.
                int slot = tier * JubakoBlockEntity.CELLS + cell;
                ItemStack stack = jubako.getItem(slot);
                // 3x3 grid of cells, 4 pixels apart.
                float px = 4 + 4 * (cell % 3);
                float pz = 4 + 4 * (cell / 3);
                if (!stack.isEmpty()) {
                    renderDish(mc, pose, buffers, jubako, stack, px / 16f, pz / 16f, tierLight, slot);
                }
                // Outline the cell under the crosshair.
                if (slot == hovered) {
                    // A half-size of 0.125 makes each box 4 pixels wide, filling its cell; deflate
                    // keeps the lines off the faces.
                    AABB box = new AABB(px / 16 - 0.125, 1.0 / 16, pz / 16 - 0.125,
                            px / 16 + 0.125, 0.2875, pz / 16 + 0.125).deflate(0.004);
                    // Gold outline.
                    LevelRenderer.renderLineBox(pose, buffers.getBuffer(RenderType.lines()), box,
                            1, 0.84f, 0.29f, 1);
                }
            }
            pose.popPose();
        }

        pose.popPose();
    }

    /**
     * One dish in a cell: the osechi dishes use their own models, other items are laid flat
     * with their item model. Both are drawn slightly larger for fuller stacks.
     */
    private static void renderDish(Minecraft mc, PoseStack pose, MultiBufferSource buffers,
                                   JubakoBlockEntity jubako, ItemStack stack, float px, float pz,
                                   int light, int slot) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Grows with the stack size, up to 8 items.
        float swell = 0.82f + 0.18f * Math.min(1f, stack.getCount() / (float) JubakoBlockEntity.MAX_SERVINGS);
        pose.pushPose();
        pose.translate(px, 1 / 16f, pz);
        if (id.getNamespace().equals("melrodex") && DISH_MODELS.contains(id.getPath())) {
            // Turn each dish by a fixed quarter step that depends on its slot.
            pose.mulPose(Axis.YP.rotationDegrees(90 * (slot * 37 % 4)));
            pose.scale(swell, swell, swell);
            pose.translate(-0.5, 0, -0.5);
            renderModel(mc, pose, buffers, jubako, dishModel(id.getPath()), light);
        } else {
            pose.translate(0, 0.02, 0);
            pose.mulPose(Axis.XP.rotationDegrees(90));
            pose.scale(0.22f * swell, 0.22f * swell, 0.22f * swell);
            mc.getItemRenderer().renderStatic(stack, ItemDisplayContext.FIXED, light,
                    OverlayTexture.NO_OVERLAY, pose, buffers, jubako.getLevel(), slot);
        }
        pose.popPose();
    }

    private static void renderModel(Minecraft mc, PoseStack pose, MultiBufferSource buffers,
                                    JubakoBlockEntity jubako, ModelResourceLocation model, int light) {
        BakedModel baked = mc.getModelManager().getModel(model);
        mc.getBlockRenderer().getModelRenderer().renderModel(pose.last(),
                buffers.getBuffer(Sheets.cutoutBlockSheet()), jubako.getBlockState(), baked,
                1f, 1f, 1f, light, OverlayTexture.NO_OVERLAY);
    }

    private static Vec3 animate(Vec3 from, Vec3 to, double time, int start, int duration, double arc) {
        double t = Mth.clamp((time - start) / duration, 0, 1);
        // Past 20 ticks, skip straight to the end.
        if (time > 20) {
            t = 1;
        }
        // Smoothstep easing, with an arc on top.
        double e = t * t * (3 - 2 * t);
        return from.lerp(to, e).add(0, Math.sin(t * Math.PI) * arc, 0);
    }

    /** The slot of the cell under the crosshair, or -1. */
    private static int hoveredSlot(Minecraft mc, JubakoBlockEntity jubako, Direction facing) {
        if (!(mc.hitResult instanceof BlockHitResult bhr) || mc.hitResult.getType() != HitResult.Type.BLOCK
                || mc.level == null) {
            return -1;
        }
        BlockPos pos = bhr.getBlockPos();
        int tier;
        BlockState state = mc.level.getBlockState(pos);
        if (pos.equals(jubako.getBlockPos())) {
            tier = 1;
        } else if (state.is(ModBlocks.JUBAKO_PART.get()) && JubakoPartBlock.masterOf(pos, state).equals(jubako.getBlockPos())) {
            tier = state.getValue(JubakoPartBlock.TIER);
        } else {
            return -1;
        }
        return tier * JubakoBlockEntity.CELLS + JubakoBlock.cellAt(facing, pos, bhr.getLocation());
    }

    /** Large enough to cover the tiers laid out on either side. */
    @Override
    public AABB getRenderBoundingBox(JubakoBlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        // One laid-out tier sits a full block to either side; 1.2 covers it with some margin.
        return new AABB(pos).inflate(1.2, 0.6, 1.2);
    }
}
