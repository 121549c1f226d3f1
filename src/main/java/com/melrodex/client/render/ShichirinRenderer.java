package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.melrodex.block.entity.ShichirinBlockEntity;
import com.melrodex.client.ClientClock;
import com.melrodex.client.fx.StretchEffects;
import com.melrodex.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Draws up to four items on the grill net. Mochi are drawn as a toasted base box with a
 * puff on top that grows, trembles and bursts as they cook; other items lie flat on the net.
 */
public class ShichirinRenderer implements BlockEntityRenderer<ShichirinBlockEntity> {
    /** Height of the grill net. */
    private static final float NET_Y = 0.575f;
    /** Reused tessellation scratch for the mochi. */
    private final MochiMesh.Shape puff = new MochiMesh.Shape();

    public ShichirinRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(ShichirinBlockEntity grill, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        var mc = Minecraft.getInstance();
        TextureAtlasSprite sprite = mc.getTextureAtlas(InventoryMenu.BLOCK_ATLAS)
                .apply(StretchEffects.MOCHI_SPRITE);

        // Up to four items are drawn; each one is pushed and popped on its own, so no slot's
        // transform leaks into the next.
        for (int slot = 0; slot < ShichirinBlockEntity.SLOTS; slot++) {
            ItemStack stack = grill.getItem(slot);
            if (stack.isEmpty()) {continue;}
            Vec3 off = ShichirinBlockEntity.slotOffset(slot);

            pose.pushPose();
            // Slot offsets are relative to the block centre, hence the 0.5 added on X and Z.
            pose.translate(0.5 + off.x, NET_Y, 0.5 + off.z);

            if (ShichirinBlockEntity.isMochi(stack)) {
                renderMochi(grill, slot, partialTick, pose, buffers, sprite, light);
            } else {
                // Other items lie flat on the net
                pose.mulPose(Axis.XP.rotationDegrees(90f));
                // Each slot turns a further 90 degrees, plus 20, so items in neighbouring slots do
                // not lie parallel.
                pose.mulPose(Axis.ZP.rotationDegrees(slot * 90 + 20));
                pose.scale(0.3f, 0.3f, 0.3f);
                // The seed mixes the block position with the slot so each slot gets its own stable
                // seed; the long is truncated to int.
                mc.getItemRenderer().renderStatic(stack, ItemDisplayContext.FIXED, light,
                        OverlayTexture.NO_OVERLAY, pose, buffers, grill.getLevel(),
                        (int) grill.getBlockPos().asLong() + slot);
            }
            pose.popPose();
        }
    }

    /** A mochi on the net: a toasted base box with a puff on top. Local Y ~ 0.
     * A kagami kakera shard is drawn the same way, with a smaller, tilted base. */
    private void renderMochi(ShichirinBlockEntity grill, int slot, float partialTick, PoseStack pose,
                             MultiBufferSource buffers, TextureAtlasSprite sprite, int light) {
        float heat = grill.cookProgress(slot, partialTick);
        double now = ClientClock.now();
        int topColor = toastColor(heat);
        // Colour of the base box's sides
        int sideColor = mix(0xFFFDF8F0, topColor, heat >= ShichirinBlockEntity.CHAR ? 0.85f : 0.35f);

        // This buffer is used only for the puff; the base box takes its own no-cull buffer.
        var solidBuffer = buffers.getBuffer(RenderType.entitySolid(InventoryMenu.BLOCK_ATLAS));
        boolean kakera = grill.getItem(slot).is(ModItems.KAGAMI_KAKERA.get());
        // The kakera shard is smaller and flatter than a whole mochi
        float baseHalf = kakera ? 0.11f : 0.13f;
        float baseHeight = kakera ? 0.085f : 0.11f;
        float baseDepth = kakera ? 0.08f : 0.095f;

        // Base box: toast colour on top, side colour around it
        pose.pushPose();
        // The base is turned per slot (-30, -7, 16, 39 degrees) so the four mochi are not aligned.
        pose.mulPose(Axis.YP.rotationDegrees(slot * 23 - 30));
        if (kakera) {
            // Shards sit slightly tilted
            pose.mulPose(Axis.ZP.rotationDegrees(slot % 2 == 0 ? 7f : -6f));
        }
        box(pose.last(), buffers.getBuffer(RenderType.entityCutoutNoCull(InventoryMenu.BLOCK_ATLAS)),
                sprite, -baseHalf, 0f, -baseDepth, baseHalf, baseHeight, baseDepth,
                topColor, sideColor, light);

        // The puff, scaled by cooking stage
        float amount = puffAmount(heat);
        // clientBurstTime is on the same clock as ClientClock.now(); a negative gap (burst still
        // to come) is ignored.
        double sinceBurst = now - grill.clientBurstTime[slot];
        // The spring lasts ten seconds and decays by e every two seconds. For example, at 1 second
        // the factor is about 1 + 0.35 * 0.61 * cos(1.6), which is roughly 1.
        if (sinceBurst >= 0 && sinceBurst < 10.0 && heat >= ShichirinBlockEntity.BURST) {
            // Bloom, then a little spring
            amount *= 1f + 0.35f * (float) Math.exp(-sinceBurst / 2.0)
                    * Mth.cos((float) sinceBurst * 1.6f);
        }
        // Below this size the puff is skipped, which covers the whole toast stage where puffAmount
        // is 0.
        if (amount > 0.01f) {
            boolean ripe = heat >= ShichirinBlockEntity.BURST;      // burst: flatter puff with a dented top
            boolean inflating = heat >= ShichirinBlockEntity.PUFF_PEAK && heat < ShichirinBlockEntity.BURST;
            // Before the burst the radius follows amount, capped at 1.2. For example, at amount 1
            // the radius is 0.115.
            puff.radius = ripe ? 0.112f : 0.115f * (0.6f + 0.4f * Math.min(1.2f, amount));
            // A burst puff keeps a fixed radius and shows only half the height for the same
            // amount.
            puff.height = ripe ? 0.130f * amount * 0.5f : 0.130f * amount;
            puff.squash = 0f;
            puff.pullX = 0f;
            puff.dent = heat >= ShichirinBlockEntity.BURST ? 0.5f : 0f;
            // Before the burst the puff trembles strongly; otherwise a gentle sway
            puff.wobble = inflating ? 0.06f + 0.04f * Mth.sin(
                    ClientClock.loop(now) * 2.2f) : 0.03f;
            // Adding the slot number offsets the phase so the puffs do not sway in step.
            puff.wobblePhase = ClientClock.loop(now) * (inflating ? 0.9f : 0.2f) + slot;
            // White puff, taking on the toast colour strongly once charred
            puff.color = mix(0xFFFFFFFF, topColor, heat >= ShichirinBlockEntity.CHAR ? 0.8f : 0.15f);
            // Sit on top of the base box
            pose.translate(0, baseHeight - 0.01f, 0);
            // This scale is applied after the translate, so the pulse stretches the puff upward
            // from the top of the box.
            if (inflating) {
                // The height pulses slightly while it swells
                pose.scale(1f, 1f + 0.04f * Mth.sin(
                        ClientClock.loop(now) * 3.1f), 1f);
            }
            MochiMesh.render(pose.last(), solidBuffer, sprite, puff, light);
        }
        // This pop also removes the puff's translate and scale, which were applied inside the base
        // push.
        pose.popPose();
    }

    /**
     * The puff height multiplier (pure): nothing below 120, growing to 1.0 by 200, swelling
     * to 1.15 by 270, then settling back toward 0.45 after the burst.
     */
    static float puffAmount(float heat) {
        // These ranges meet at 200 (1.0 on both sides) and at 270 (1.15 on both sides), so there
        // is no jump in height within a stage. At 270 the value drops to 0.6, matching the burst.
        if (heat < ShichirinBlockEntity.PUFF_START) {return 0f;}            // the toast stage
        if (heat < ShichirinBlockEntity.PUFF_PEAK) {                        // growing
            float t = (heat - ShichirinBlockEntity.PUFF_START) / 80f;
            // The 1.4 exponent makes growth start slowly. For example, at heat 160, t = 0.5 and
            // the result is about 0.38.
            return (float) Math.pow(t, 1.4);
        }
        if (heat < ShichirinBlockEntity.BURST) {                        // swelling just before the burst
            return 1.0f + 0.15f * (heat - ShichirinBlockEntity.PUFF_PEAK) / 70f;
        }
        // After the burst it collapses toward 0.45
        float since = heat - ShichirinBlockEntity.BURST;
        // The value falls with a time constant of 12 heat units. At 270 it is 0.6, and it
        // approaches 0.45 as heat rises.
        return 0.45f + 0.15f * (float) Math.exp(-since / 12.0);
    }

    /** Toasting runs white -> tan -> brown, then scorches (pure). */
    static int toastColor(float heat) {
        int white = 0xFFFDFAF2;   // raw / just softened
        int tan = 0xFFE2B062;     // toasted
        int brown = 0xFF8A5228;   // well browned
        int charred = 0xFF2E2420; // scorched
        if (heat < ShichirinBlockEntity.BROWN_START) {return white;}
        if (heat < 200f) {return mix(white, tan, (heat - ShichirinBlockEntity.BROWN_START) / 130f);}
        if (heat < ShichirinBlockEntity.CHAR) {return mix(tan, brown, (heat - 200f) / 280f);}
        // Charring finishes 60 units after 480; beyond that the colour stays fully charred.
        return mix(brown, charred, Math.min(1f, (heat - ShichirinBlockEntity.CHAR) / 60f));
    }

    /** Linearly blends the RGB of two packed colours by t (clamped to 0..1); the result is opaque. */
    static int mix(int a, int b, float t) {
        // Clamping keeps each channel inside the range of its two inputs; the alpha of both inputs
        // is discarded.
        t = Mth.clamp(t, 0f, 1f);
        int ar = a >> 16 & 0xff, ag = a >> 8 & 0xff, ab = a & 0xff;
        int br = b >> 16 & 0xff, bg = b >> 8 & 0xff, bb = b & 0xff;
        // The cast truncates toward zero, so the blend can fall one step short of b before t
        // reaches 1.
        return 0xff000000 | (int) (ar + (br - ar) * t) << 16
                | (int) (ag + (bg - ag) * t) << 8 | (int) (ab + (bb - ab) * t);
    }

    /** One textured box: top colour on the top face, a darkened side colour underneath, side colour elsewhere. */
    private static void box(PoseStack.Pose pose, VertexConsumer vc, TextureAtlasSprite s,
                            float x0, float y0, float z0, float x1, float y1, float z1,
                            int top, int side, int light) {
        float u0 = s.getU0(), u1 = s.getU1(), v0 = s.getV0(), v1 = s.getV1();
        quad(pose, vc, top, light, 0, 1, 0, x0, y1, z0, u0, v0, x0, y1, z1, u0, v1, x1, y1, z1, u1, v1, x1, y1, z0, u1, v0);
        // The underside is blended 60% toward a fixed dark brown.
        quad(pose, vc, mix(side, 0xFF6A3A1A, 0.6f), light, 0, -1, 0, x0, y0, z1, u0, v1, x0, y0, z0, u0, v0, x1, y0, z0, u1, v0, x1, y0, z1, u1, v1);
        quad(pose, vc, side, light, 0, 0, -1, x1, y1, z0, u1, v0, x1, y0, z0, u1, v1, x0, y0, z0, u0, v1, x0, y1, z0, u0, v0);
        quad(pose, vc, side, light, 0, 0, 1, x0, y1, z1, u0, v0, x0, y0, z1, u0, v1, x1, y0, z1, u1, v1, x1, y1, z1, u1, v0);
        quad(pose, vc, side, light, -1, 0, 0, x0, y1, z0, u0, v0, x0, y0, z0, u0, v1, x0, y0, z1, u1, v1, x0, y1, z1, u1, v0);
        quad(pose, vc, side, light, 1, 0, 0, x1, y1, z1, u1, v0, x1, y0, z1, u1, v1, x1, y0, z0, u0, v1, x1, y1, z0, u0, v0);
    }

    private static void quad(PoseStack.Pose pose, VertexConsumer vc, int color, int light,
                             float nx, float ny, float nz,
                             float x0, float y0, float z0, float u0, float v0,
                             float x1, float y1, float z1, float u1, float v1,
                             float x2, float y2, float z2, float u2, float v2,
                             float x3, float y3, float z3, float u3, float v3) {
        // Alpha is always written as 255, so colour alpha has no effect here.
        int r = color >> 16 & 0xff, g = color >> 8 & 0xff, b = color & 0xff;
        vc.addVertex(pose, x0, y0, z0).setColor(r, g, b, 255).setUv(u0, v0)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose, nx, ny, nz);
        vc.addVertex(pose, x1, y1, z1).setColor(r, g, b, 255).setUv(u1, v1)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose, nx, ny, nz);
        vc.addVertex(pose, x2, y2, z2).setColor(r, g, b, 255).setUv(u2, v2)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose, nx, ny, nz);
        vc.addVertex(pose, x3, y3, z3).setColor(r, g, b, 255).setUv(u3, v3)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose, nx, ny, nz);
    }
}
