package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.melrodex.MelroDex;
import com.melrodex.block.KadomatsuBlock;
import com.melrodex.block.entity.DondoBlockEntity;
import com.melrodex.client.ClientClock;
import com.melrodex.dondo.Dondo;
import com.melrodex.registry.ModBlocks;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModTags;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Renders the dondo pyre through its lifecycle phases: the bamboo frame and straw cone with their
 * offerings, the climbing fire and blaze, the collapse, the smouldering embers and finally the ash.
 */
public class DondoRenderer implements BlockEntityRenderer<DondoBlockEntity> {
    private static final ResourceLocation STRAW = MelroDex.id("block/dondo_straw");
    private static final ResourceLocation STRAW_TOP = MelroDex.id("block/dondo_straw_top");
    /** Charred straw below the burn front. */
    private static final ResourceLocation STRAW_BURNT = MelroDex.id("block/dondo_straw_burnt");
    /** Bamboo poles; swapped for the burnt texture once they are charred enough. */
    private static final ResourceLocation BAMBOO = MelroDex.id("block/dondo_bamboo");
    private static final ResourceLocation BAMBOO_BURNT = MelroDex.id("block/dondo_bamboo_burnt");
    /** Charcoal dome drawn during the collapse and the embers phase. */
    private static final ResourceLocation EMBERS = MelroDex.id("block/dondo_embers");
    private static final ResourceLocation ASH = MelroDex.id("block/dondo_ash");
    /** Rope bands wrapped around the straw cone. */
    private static final ResourceLocation ROPE = MelroDex.id("block/straw_rope");
    /** One shide, the folded white-paper strip hung from the central pole. */
    private static final ResourceLocation SHIDE = MelroDex.id("block/dondo_shide");
    private static final ResourceLocation LEAVES = ResourceLocation.withDefaultNamespace("block/bamboo_large_leaves");
    private static final ResourceLocation GLOW = MelroDex.id("textures/entity/toshigami_glow.png");
    /** Emissive crack sheet laid over burning straw and embers. */
    private static final ResourceLocation CRACKS = MelroDex.id("textures/entity/dondo_cracks.png");

    private static final RenderType SOLID = RenderType.entityCutoutNoCull(InventoryMenu.BLOCK_ATLAS);

    private static final int POLES = 10;
    private static final int SECTORS = 14;
    /** Tilt of the cone's sides from vertical, shared by the cone normals and the offerings on it. */
    private static final float SLANT = (float) Math.atan2(Dondo.BASE_RADIUS, Dondo.CONE_HEIGHT);

    private final float[] poleAngle = new float[POLES];
    private final float[] poleRadius = new float[POLES];
    private final float[] poleLean = new float[POLES];

    public DondoRenderer(BlockEntityRendererProvider.Context context) {
        // Fixed seed so every pyre shows the same frame.
        RandomSource r = RandomSource.create(1015);
        for (int i = 0; i < POLES; i++) {
            // The poles are spaced evenly around the circle, each jittered by up to ±0.15 rad.
            poleAngle[i] = (float) (Math.PI * 2 * i / POLES + (r.nextFloat() - 0.5f) * 0.3f);
            poleRadius[i] = 1.50f + r.nextFloat() * 0.10f;
            // A lean above 1 pushes each tip past the shared apex, so the poles cross above it
            // like a tied frame.
            poleLean[i] = 1.3f + r.nextFloat() * 0.18f;
        }
    }

    @Override
    public void render(DondoBlockEntity pyre, float partialTick, PoseStack pose, MultiBufferSource buffers,
                       int light, int overlay) {
        // Rendering needs the level's game time, so nothing is drawn without a level.
        if (pyre.getLevel() == null) return;
        Minecraft mc = Minecraft.getInstance();
        Function<ResourceLocation, TextureAtlasSprite> atlas = mc.getTextureAtlas(InventoryMenu.BLOCK_ATLAS);
        long now = pyre.getLevel().getGameTime();
        DondoBlockEntity.Phase phase = pyre.phase(now);
        float age = pyre.age(partialTick);
        float time = ClientClock.loop(now, partialTick);
        float cover = Dondo.coverHeight(pyre.fill());
        // The camera offset is measured from the bottom centre of the block, the same origin the
        // pose is moved to below. camYaw is the yaw that turns a sheet in the local XZ plane to
        // face the camera, and every flame sheet uses it.
        Vec3 cam = mc.gameRenderer.getMainCamera().getPosition().subtract(Vec3.atBottomCenterOf(pyre.getBlockPos()));
        float camYaw = (float) Math.atan2(cam.x, cam.z);

        pose.pushPose();
        pose.translate(0.5, 0, 0.5);
        // Once burning, everything is drawn full-bright instead of with the sampled light.
        int lit = phase == DondoBlockEntity.Phase.UNLIT ? light : LightTexture.FULL_BRIGHT;
        switch (phase) {
            case UNLIT -> {
                frame(pose, buffers, atlas, light, 0, 0, 1);
                straw(pose, buffers, atlas, cover, -1, light, 0);
                decorations(pyre, pose, buffers, light, cover, -1);
            }
            case IGNITE -> {
                // The burn front trails the visible flame top by 0.6, so flames always lick above
                // the charred band.
                float front = pyre.flameTop(age) - 0.6f;
                // Flame size ramps from 0 to full over the first 30 ticks of ignition, for example
                // 0.5 at age 15.
                float p = Math.min(1f, age / 30f);
                // Poles char slowly as the front climbs the cone.
                frame(pose, buffers, atlas, lit, 0.15f * front / cover, 0, 1);
                straw(pose, buffers, atlas, cover, front, lit, 0);
                decorations(pyre, pose, buffers, lit, cover, front);
                // Cracks glow only up to the flame front.
                glowCracks(pose, buffers, cover, Math.min(front, cover), 0.55f, time);
                flames(pose, buffers, front, p * 0.75f, cover, time, camYaw, true);
                // Glow rises and grows with the flame front.
                glow(pose, buffers, 0.5f + front * 0.5f, 3f + front * 1.5f,
                        0.32f * Math.min(1f, age / 40f), cam);
            }
            case BLAZE -> {
                // Age 160 is taken as the blaze start here. b runs from 0 to 1 over blazeTicks.
                float b = (age - DondoBlockEntity.IGNITE) / pyre.blazeTicks();
                float swell = Math.min(1f, (age - DondoBlockEntity.IGNITE) / 40f);
                // Over the last 15% of the blaze, the flame strength falls linearly from 1 to 0.7.
                // For example b = 0.925 gives 0.85, and b = 1 gives 0.7.
                float ebb = b > 0.85f ? 1f - (b - 0.85f) / 0.15f * 0.3f : 1f;
                // Char climbs from 0.15 and reaches 1 at b ≈ 0.53. It passes the 0.55
                // burnt-texture threshold at b = 0.25. The leaves shrink away as the flames swell
                // in.
                frame(pose, buffers, atlas, lit, Math.min(1f, 0.15f + b * 1.6f), 0, 1 - swell);
                // A front above the cover height marks the whole cone as charred.
                straw(pose, buffers, atlas, cover, cover + 1f, lit, b);
                glowCracks(pose, buffers, cover, cover, 0.8f * ebb, time);
                // flames swell in over the first 40 ticks and ebb near the end of the blaze
                flames(pose, buffers, pyre.flameTop(age), swell * ebb, cover, time, camYaw, false);
                glow(pose, buffers, 3f, 10f + 2f * swell, 0.42f * swell * ebb, cam);
            }
            case COLLAPSE -> {
                // c runs from 0 to 1 over the 40 ticks after the blaze ends. Squaring it makes the
                // fall start slowly and speed up.
                float c = (age - DondoBlockEntity.IGNITE - pyre.blazeTicks()) / DondoBlockEntity.COLLAPSE;
                float fall = c * c; // accelerating fall
                frame(pose, buffers, atlas, lit, 1, fall, 0);
                pose.pushPose();
                // The straw flattens and spreads as the frame falls.
                float crushT = Math.min(1f, c * 1.5f);
                // At c = 1 the straw is squashed to 15% of its height and spread to 125% of its
                // width.
                pose.scale(1 + 0.25f * fall, 1 - 0.85f * fall, 1 + 0.25f * fall);
                straw(pose, buffers, atlas, cover, cover + 1f, lit, 1f);
                pose.popPose();
                // Embers dome up as the straw collapses.
                embers(pose, buffers, atlas, lit, crushT, 1, time);
                flames(pose, buffers, pyre.flameTop(age), 1 - 0.6f * c, cover * (1 - 0.8f * fall), time,
                        camYaw, false);
                glow(pose, buffers, 2.5f - c, 10f - 5f * c, 0.42f - 0.2f * c, cam);
            }
            case EMBERS -> {
                // e runs from 0 to 1 over 3600 ticks after the 40-tick collapse, and is clamped to
                // that range just below.
                float e = (age - pyre.blazeEnd() - DondoBlockEntity.COLLAPSE) / DondoBlockEntity.EMBERS;
                // The 0.6 exponent keeps the embers hot for longer before they cool. For example e
                // = 0.5 gives heat ≈ 0.66 rather than 0.5.
                float heat = (float) Math.pow(1 - Mth.clamp(e, 0, 1), 0.6);
                stubs(pose, buffers, atlas, lit, heat);
                embers(pose, buffers, atlas, lit, 1, heat, time);
                smallFlames(pose, buffers, heat, time, camYaw);
                // Slowly pulsing red light
                glow(pose, buffers, 0.4f, 4.5f, 0.30f * heat * (0.85f + 0.15f * Mth.sin(time * 0.13f)),
                        cam);
            }
            case ASH -> {
                // Ash is cold, so it uses the sampled light and stubs with no warmth.
                stubs(pose, buffers, atlas, light, 0);
                ash(pose, buffers, atlas, light);
            }
        }
        pose.popPose();
    }

    /**
     * The bamboo frame: poles leaning to a common apex plus the central pole with its leaves and
     * shide. {@code fall} ∈ 0..1 tips the poles outward and the central pole over; near 1 the central
     * pole is gone. {@code leafy} scales the leaves.
     */
    private void frame(PoseStack pose, MultiBufferSource buffers,
                       Function<ResourceLocation, TextureAtlasSprite> atlas, int light,
                       float burn, float fall, float leafy) {
        VertexConsumer vc = buffers.getBuffer(SOLID);
        // The texture switches abruptly at 0.55 char, while the tint darkens smoothly from 0xff
        // down to 165 at full char.
        TextureAtlasSprite sprite = atlas.apply(burn > 0.55f ? BAMBOO_BURNT : BAMBOO);
        int shade = (int) (0xff - 90 * Mth.clamp(burn, 0, 1));
        Vector3f apex = new Vector3f(0, Dondo.APEX, 0);
        for (int i = 0; i < POLES; i++) {
            float a = poleAngle[i];
            Vector3f base = new Vector3f(Mth.cos(a) * poleRadius[i], 0, Mth.sin(a) * poleRadius[i]);
            // tip = base + (apex − base) · lean. With lean 1.3, the tip lands 30% of the
            // base-to-apex distance beyond the apex.
            Vector3f tip = new Vector3f(apex).sub(base).mul(poleLean[i]).add(base);
            if (fall > 0) { // rotate the tip about the horizontal axis perpendicular to the pole's lean
                Vector3f out = new Vector3f(Mth.cos(a), 0, Mth.sin(a));
                Vector3f rel = new Vector3f(tip).sub(base);
                // At fall = 1, the poles tip by 1.2, 1.45 or 1.7 rad, depending on i % 3, so they
                // do not fall in unison.
                float ang = fall * (1.2f + 0.25f * (i % 3));
                // out × up is horizontal and perpendicular to the pole's outward direction.
                // Rotating by a negative angle about it swings the tip outward and down.
                Vector3f axis = new Vector3f(out).cross(0, 1, 0).normalize();
                rel.rotateAxis(-ang, axis.x, axis.y, axis.z);
                tip = new Vector3f(base).add(rel);
                // The clamp stops tipped poles from sinking through the ground.
                if (tip.y < 0.08f) tip.y = 0.08f;
            }
            pole(pose.last(), vc, sprite, base, tip, 0.07f, shade, light);
        }
        if (fall < 0.99f) {
            // Central pole with its leaves and shide; it tips over as the frame falls
            pose.pushPose();
            // The rotation is about the block centre at ground level, so the foot stays put. At
            // fall = 1 the pole has tipped 1.45 rad, nearly flat.
            if (fall > 0) pose.mulPose(Axis.ZP.rotation(fall * 1.45f));
            Vector3f foot = new Vector3f(0, 0, 0);
            Vector3f top = new Vector3f(0.06f, 7.5f, 0.04f);
            pole(pose.last(), vc, sprite, foot, top, 0.08f, shade, light);
            // Leaf planes spiralling up the top of the pole
            if (leafy > 0.02f) {
                TextureAtlasSprite leaves = atlas.apply(LEAVES);
                // The leaves darken to 40% brightness at full char.
                int ls = (int) (0xff * (1 - burn * 0.6f));
                for (int k = 0; k < 6; k++) {
                    float s = leafy * (0.62f - k * 0.04f);
                    pose.pushPose();
                    pose.translate(0.06, 6.3f + k * 0.24f, 0.04);
                    // A 2.4 rad step per leaf spreads the six leaves around the pole instead of
                    // stacking them on one side.
                    pose.mulPose(Axis.YP.rotation(k * 2.4f + 0.5f));
                    pose.mulPose(Axis.XP.rotation(-0.55f + k * 0.05f));
                    plane(pose.last(), vc, leaves, -s, 0, s, s * 1.6f, ls, ls, ls, 0xff, light);
                    pose.popPose();
                }
            }
            // Shide hang around the pole until it chars
            if (burn < 0.6f) {
                TextureAtlasSprite shide = atlas.apply(SHIDE);
                for (int k = 0; k < 4; k++) {
                    pose.pushPose();
                    pose.translate(0.06, 4.95f, 0.04);
                    pose.mulPose(Axis.YP.rotation(k * Mth.HALF_PI + 0.4f));
                    pose.translate(0.0, 0.0, 0.1);
                    plane(pose.last(), vc, shide, -0.2f, 0, 0.2f, 0.6f, 0xff, 0xff, 0xff, 0xff, light);
                    pose.popPose();
                }
            }
            pose.popPose();
        }
    }

    /**
     * The straw cone: charred straw below the burn front, a hot orange band just above it, fresh
     * straw up to {@code cover} with a top skirt, a base skirt and two rope bands.
     *
     * @param front     burn front this frame; negative = unlit, {@code >= cover} = consumed
     * @param burn      0..1 overall char, darkens the charred part
     */
    private void straw(PoseStack pose, MultiBufferSource buffers,
                       Function<ResourceLocation, TextureAtlasSprite> atlas,
                       float cover, float front, int light, float burn) {
        VertexConsumer vc = buffers.getBuffer(SOLID);
        TextureAtlasSprite straw = atlas.apply(STRAW);
        TextureAtlasSprite strawTop = atlas.apply(STRAW_TOP);
        TextureAtlasSprite burnt = atlas.apply(STRAW_BURNT);
        PoseStack.Pose p = pose.last();

        // An unlit pyre has no charred part. The front is clamped to the cover height, so the
        // charred band never pokes above the straw.
        float burnTo = front < 0 ? 0 : Math.min(front, cover); // consumed up to here
        int dark = (int) (0xff - 120 * Mth.clamp(burn, 0, 1));
        // Charred band below the front.
        if (burnTo > 0.01f) coneBand(p, vc, burnt, 0, burnTo, 0.06f, dark, dark, dark, light);
        if (burnTo < cover) {
            // The orange band is 0.35 tall and starts at the front. It is clipped at the cover
            // height.
            if (front >= 0) coneBand(p, vc, straw, burnTo, Math.min(cover, burnTo + 0.35f), 0.07f, 0xff, 0x96, 0x46, light);
            // When unlit, fresh straw starts at the ground. Otherwise it starts above the orange
            // band.
            float from = front >= 0 ? Math.min(cover, burnTo + 0.35f) : 0;
            if (from < cover) {
                coneBand(p, vc, straw, from, cover, 0.06f, 0xff, 0xff, 0xff, light);
            }
            // The top skirt is drawn only while some straw is left below the cover height. Its
            // 0xe6 tint slightly dims it once lit.
            coneSkirt(p, vc, strawTop, cover - 0.05f, cover + 0.45f, 0.12f,
                    front >= 0 ? 0xe6 : 0xff, light);
        }
        // Base skirt, kept until the front has passed it.
        if (front < 0 || burnTo < 0.45f) coneSkirt(p, vc, straw, 0, 0.5f, 0.2f, 0xeb, light);
        // Two rope bands; bands the front has passed are gone, bands just above it are darkened.
        TextureAtlasSprite rope = atlas.apply(ROPE);
        // The upper band sits 0.45 below the cover, but never above 2.3. For example, cover 2.0
        // puts it at 1.55.
        for (float y : new float[]{0.95f, Math.min(2.3f, cover - 0.45f)}) {
            // A band below 0.5 would overlap the base skirt, so it is skipped. This covers a low
            // cover pushing the second band down.
            if (y < 0.5f || front >= 0 && y < burnTo) continue;
            // Bands within 0.4 above the front are darkened to 0xa0.
            int c = front >= 0 && y < burnTo + 0.4f ? 0xa0 : 0xff;
            coneBand(p, vc, rope, y, y + 0.14f, 0.1f, c, c, c, light);
        }
    }

    /** Side quads of the cone between {@code y0} and {@code y1}, pushed out by {@code out}. */
    private static void coneBand(PoseStack.Pose p, VertexConsumer vc, TextureAtlasSprite s,
                                 float y0, float y1, float out, int r, int g, int b, int light) {
        // Bands are about 0.6 tall. For example, a span of 2.0 gives round(3.33) = 3 bands, each
        // 0.67 tall.
        int bands = Math.max(1, Math.round((y1 - y0) / 0.6f));
        for (int j = 0; j < bands; j++) {
            float ya = y0 + (y1 - y0) * j / bands, yb = y0 + (y1 - y0) * (j + 1) / bands;
            float ra = Dondo.coneRadius(ya) + out, rb = Dondo.coneRadius(yb) + out;
            // The texture repeats every 0.6 of height. A shorter band samples only part of the
            // sprite, so a 0.3 band maps half of it. The min keeps a taller band from running past
            // the sprite's edge.
            float va = s.getV1(), vb = Mth.lerp(Math.min(1f, (yb - ya) / 0.6f), s.getV1(), s.getV0());
            for (int i = 0; i < SECTORS; i++) {
                float a0 = i * Mth.TWO_PI / SECTORS, a1 = (i + 1) * Mth.TWO_PI / SECTORS;
                float bulge0 = 1 + 0.05f * Mth.sin(i * 2.3f + j * 1.7f);
                // sin((SECTORS) · 2.3 + …) differs from sector 0's value, so the last sector's far
                // edge must reuse sector 0's bulge, or a gap opens in the ring.
                float bulge1 = 1 + 0.05f * Mth.sin((i + 1) * 2.3f + j * 1.7f);
                if (i == SECTORS - 1) bulge1 = 1 + 0.05f * Mth.sin(j * 1.7f); // close the seam
                float c0 = Mth.cos(a0), s0 = Mth.sin(a0), c1 = Mth.cos(a1), s1 = Mth.sin(a1);
                // The normal tilts outward and up by SLANT to match the cone's side.
                float nx = Mth.cos((a0 + a1) / 2) * Mth.cos(SLANT);
                float nz = Mth.sin((a0 + a1) / 2) * Mth.cos(SLANT);
                float ny = Mth.sin(SLANT);
                vertex(vc, p, c0 * ra * bulge0, ya, s0 * ra * bulge0, s.getU0(), va, r, g, b, 0xff, light, nx, ny, nz);
                vertex(vc, p, c1 * ra * bulge1, ya, s1 * ra * bulge1, s.getU1(), va, r, g, b, 0xff, light, nx, ny, nz);
                vertex(vc, p, c1 * rb * bulge1, yb, s1 * rb * bulge1, s.getU1(), vb, r, g, b, 0xff, light, nx, ny, nz);
                vertex(vc, p, c0 * rb * bulge0, yb, s0 * rb * bulge0, s.getU0(), vb, r, g, b, 0xff, light, nx, ny, nz);
            }
        }
    }

    /** A flared ring of quads, used for the straw's top and base skirts. */
    private static void coneSkirt(PoseStack.Pose p, VertexConsumer vc, TextureAtlasSprite s,
                                  float y0, float y1, float flare, int c, int light) {
        // The top of the skirt flares only 40% as far as its bottom edge.
        float ra = Dondo.coneRadius(y0) + flare, rb = Dondo.coneRadius(y1) + flare * 0.4f;
        for (int i = 0; i < SECTORS; i++) {
            // A half-sector offset staggers the skirt's seams against the cone band seams.
            float a0 = (i + 0.5f) * Mth.TWO_PI / SECTORS, a1 = (i + 1.5f) * Mth.TWO_PI / SECTORS;
            float c0 = Mth.cos(a0), s0 = Mth.sin(a0), c1 = Mth.cos(a1), s1 = Mth.sin(a1);
            float nx = Mth.cos((a0 + a1) / 2), nz = Mth.sin((a0 + a1) / 2);
            vertex(vc, p, c0 * ra, y0, s0 * ra, s.getU0(), s.getV1(), c, c, c, 0xff, light, nx, 0.3f, nz);
            vertex(vc, p, c1 * ra, y0, s1 * ra, s.getU1(), s.getV1(), c, c, c, 0xff, light, nx, 0.3f, nz);
            vertex(vc, p, c1 * rb, y1, s1 * rb, s.getU1(), s.getV0(), c, c, c, 0xff, light, nx, 0.3f, nz);
            vertex(vc, p, c0 * rb, y1, s0 * rb, s.getU0(), s.getV0(), c, c, c, 0xff, light, nx, 0.3f, nz);
        }
    }

    /** Glowing cracks over the burning part of the cone, from the ground up to {@code upTo}. */
    private static void glowCracks(PoseStack pose, MultiBufferSource buffers, float cover, float upTo,
                                   float strength, float time) {
        if (upTo <= 0.05f || strength <= 0.01f) return;
        VertexConsumer vc = buffers.getBuffer(RenderType.eyes(CRACKS));
        PoseStack.Pose p = pose.last();
        // Bands are about 0.7 tall, with at least one.
        int bands = Math.max(1, Math.round(upTo / 0.7f));
        for (int j = 0; j < bands; j++) {
            float ya = upTo * j / bands, yb = upTo * (j + 1) / bands;
            // Sit just outside the charred cone so the veins can't depth-fight its surface
            float ra = Dondo.coneRadius(ya) + 0.075f, rb = Dondo.coneRadius(yb) + 0.075f;
            for (int i = 0; i < SECTORS; i++) {
                float a0 = i * Mth.TWO_PI / SECTORS, a1 = (i + 1) * Mth.TWO_PI / SECTORS;
                // The brightness pulses between 70% and 100% of strength. Each cell has its own
                // phase.
                float pulse = strength * (0.7f + 0.3f * Mth.sin(time * 0.21f + i * 1.9f + j * 2.7f));
                int c = (int) (0xff * Mth.clamp(pulse, 0, 1));
                // The colour is scaled rather than the alpha, so a dimmer pulse reads as a darker
                // orange.
                int g = (int) (c * 0.55f), b = (int) (c * 0.18f);
                float c0 = Mth.cos(a0), s0 = Mth.sin(a0), c1 = Mth.cos(a1), s1 = Mth.sin(a1);
                float u0 = i % 2 * 0.5f, v0 = j % 2 * 0.5f; // each cell shows one quadrant of the sheet
                vertex(vc, p, c0 * ra, ya, s0 * ra, u0, v0 + 0.5f, c, g, b, 0xff, LightTexture.FULL_BRIGHT, 0, 1, 0);
                vertex(vc, p, c1 * ra, ya, s1 * ra, u0 + 0.5f, v0 + 0.5f, c, g, b, 0xff, LightTexture.FULL_BRIGHT, 0, 1, 0);
                vertex(vc, p, c1 * rb, yb, s1 * rb, u0 + 0.5f, v0, c, g, b, 0xff, LightTexture.FULL_BRIGHT, 0, 1, 0);
                vertex(vc, p, c0 * rb, yb, s0 * rb, u0, v0, c, g, b, 0xff, LightTexture.FULL_BRIGHT, 0, 1, 0);
            }
        }
    }

    /**
     * Camera-facing flame sheets on the cone. While igniting the flames climb only up to
     * {@code top}; from the blaze on they cover the cone and add a tall central column and a ring
     * at the base.
     *
     * @param top   flame top Y
     * @param power 0..1 size of the flame sheets
     * @param cover straw cover height; while igniting, the front flames only show when it is positive
     */
    private void flames(PoseStack pose, MultiBufferSource buffers,
                        float top, float power, float cover, float time, float camYaw, boolean igniting) {
        // Very weak or very low flames are skipped entirely.
        if (power <= 0.02f || top <= 0.05f) return;
        TextureAtlasSprite f0 = ModelBakery.FIRE_0.sprite();
        TextureAtlasSprite f1 = ModelBakery.FIRE_1.sprite();
        VertexConsumer vc = buffers.getBuffer(Sheets.cutoutBlockSheet());
        int ring = igniting ? 12 : 16;
        for (int i = 0; i < ring; i++) {
            // The i % 3 offset breaks up the regular spacing of the ring.
            float a = i * Mth.TWO_PI / ring + (i % 3) * 0.21f;
            // Spread the sheets over the height instead of a flat ring.
            float y = igniting
                    ? top * (i * 7 % ring) / ring
                    : 4.7f * (i * 5 % ring) / ring * 0.85f;
            // Sheets above the current flame top are skipped, which thins the ring while the fire
            // is still low.
            if (y > top) continue;
            float r = Dondo.coneRadius(y) + 0.12f;
            float w = (igniting ? 0.9f : 1.35f) * power * (0.8f + 0.3f * (i * 13 % 5) / 5f);
            float h = (igniting ? 1.2f : 2.2f) * power * (0.85f + 0.3f * Mth.sin(time * 0.15f + i));
            flameSheet(pose, vc, i % 2 == 0 ? f0 : f1,
                    Mth.cos(a) * r, y - 0.15f, Mth.sin(a) * r, w, h, camYaw, time + i * 7);
        }
        if (!igniting) {
            // Tall central column of flames
            float base = 2.4999998f;
            // The column reaches from its base up to the flame top, scaled by power.
            float h = (top - base) * power;
            for (int k = 0; k < 4; k++) {
                float a = k * Mth.HALF_PI + time * 0.02f;
                float off = 0.35f + 0.15f * k;
                flameSheet(pose, vc, k % 2 == 0 ? f0 : f1,
                        Mth.cos(a) * off * 0.6f, base + k * 0.25f, Mth.sin(a) * off * 0.6f,
                        (2.6f - k * 0.35f) * power, h * (1 - k * 0.12f), camYaw, time * 1.3f + k * 11);
            }
            // Ring of flames around the base
            for (int k = 0; k < 6; k++) {
                float a = k * Mth.TWO_PI / 6 + 0.5f;
                flameSheet(pose, vc, k % 2 == 0 ? f1 : f0,
                        Mth.cos(a) * 1.45f, -0.05f, Mth.sin(a) * 1.45f,
                        1.6f * power, 1.5f * power, camYaw, time + k * 5);
            }
        } else if (cover > 0) {
            // Ring of flames along the burn front
            for (int k = 0; k < 6; k++) {
                float a = k * Mth.TWO_PI / 6 + time * 0.01f;
                // The ring sits 0.6 below the flame top, which is the burn front computed in
                // render. It is held at the ground for low tops.
                float y = Math.max(0f, top - 0.6f);
                float r = Dondo.coneRadius(y) + 0.10f;
                flameSheet(pose, vc, k % 2 == 0 ? f0 : f1,
                        Mth.cos(a) * r, y - 0.3f, Mth.sin(a) * r, 1.0f * power, 1.1f * power, camYaw,
                        time + k * 3);
            }
        }
    }

    /**
     * Small flickering flames on the ember bed; they get fewer and smaller as {@code heat} drops and
     * stop below 0.15.
     */
    private void smallFlames(PoseStack pose, MultiBufferSource buffers,
                             float heat, float time, float camYaw) {
        if (heat < 0.15f) return;
        TextureAtlasSprite f0 = ModelBakery.FIRE_0.sprite();
        TextureAtlasSprite f1 = ModelBakery.FIRE_1.sprite();
        VertexConsumer vc = buffers.getBuffer(Sheets.cutoutBlockSheet());
        for (int k = 0; k < 7; k++) {
            // Each flame flickers at its own rate; dying heat thins the count as well as the size.
            float flicker = Mth.sin(time * (0.05f + k * 0.013f) + k * 2.1f);
            // At heat 1 the threshold is −0.5, so most flames show. At heat 0.15 it is 0.01, so
            // about half do.
            if (flicker < 0.1f - heat * 0.6f) continue;
            float a = k * 2.4f;
            float r = 0.25f + (k % 3) * 0.35f;
            float s = (0.35f + 0.35f * heat) * (0.6f + 0.4f * Math.max(0, flicker));
            flameSheet(pose, vc, k % 2 == 0 ? f0 : f1,
                    Mth.cos(a) * r, 0.1f + 0.3f * (1 - r / 1.2f), Mth.sin(a) * r, s, s * 1.3f, camYaw,
                    time + k);
        }
    }

    /** One camera-facing fire sheet at (x,y,z): {@code w} wide, {@code h} tall, its top swaying with {@code phase}. */
    private static void flameSheet(PoseStack pose, VertexConsumer vc, TextureAtlasSprite s,
                                   float x, float y, float z, float w, float h, float camYaw, float phase) {
        pose.pushPose();
        pose.translate(x, y, z);
        pose.mulPose(Axis.YP.rotation(camYaw));
        PoseStack.Pose last = pose.last();
        // Only the top edge sways, by up to 12% of the width, so the base stays planted.
        float sway = 0.12f * w * Mth.sin(phase * 0.17f);
        float hw = w / 2;
        int light = LightTexture.FULL_BRIGHT; // full-bright
        vertex(vc, last, -hw, 0, 0, s.getU0(), s.getV1(), 0xff, 0xff, 0xff, 0xff, light, 0, 1, 0);
        vertex(vc, last, hw, 0, 0, s.getU1(), s.getV1(), 0xff, 0xff, 0xff, 0xff, light, 0, 1, 0);
        vertex(vc, last, hw + sway, h, 0, s.getU1(), s.getV0(), 0xff, 0xff, 0xff, 0xff, light, 0, 1, 0);
        vertex(vc, last, -hw + sway, h, 0, s.getU0(), s.getV0(), 0xff, 0xff, 0xff, 0xff, light, 0, 1, 0);
        pose.popPose();
    }

    /** An orange glow billboard facing the camera at height {@code y}. */
    private static void glow(PoseStack pose, MultiBufferSource buffers, float y, float size, float alpha, Vec3 cam) {
        if (alpha <= 0.01f) return;
        VertexConsumer vc = buffers.getBuffer(RenderType.eyes(GLOW));
        pose.pushPose();
        pose.translate(0, y, 0);
        // face the camera
        pose.mulPose(Minecraft.getInstance().getEntityRenderDispatcher().cameraOrientation());
        PoseStack.Pose last = pose.last();
        float h = size / 2;
        // The alpha channel stays 0xff. The fade is carried by darkening the colour toward black.
        int r = (int) (0xff * alpha), g = (int) (0x78 * alpha), b = (int) (0x28 * alpha);
        int light = LightTexture.FULL_BRIGHT;
        vertex(vc, last, -h, -h, 0, 0, 1, r, g, b, 0xff, light, 0, 0, 1);
        vertex(vc, last, h, -h, 0, 1, 1, r, g, b, 0xff, light, 0, 0, 1);
        vertex(vc, last, h, h, 0, 1, 0, r, g, b, 0xff, light, 0, 0, 1);
        vertex(vc, last, -h, h, 0, 0, 0, r, g, b, 0xff, light, 0, 0, 1);
        pose.popPose();
    }

    /** The ember dome. {@code grow} ∈ 0..1 raises its height; {@code heat} drives the glowing cracks. */
    private void embers(PoseStack pose, MultiBufferSource buffers,
                        Function<ResourceLocation, TextureAtlasSprite> atlas, int light,
                        float grow, float heat, float time) {
        // The dome height grows with grow, from flat at 0 to 0.5 at 1.
        float r = 1.45f, h = 0.5f * grow;
        dome(pose.last(), buffers.getBuffer(SOLID), atlas.apply(EMBERS), r, h, 0xff, 0xff, 0xff, light);
        // Full-bright cracks just above the dome, fading with the heat.
        if (heat <= 0.02f) return;
        VertexConsumer glowing = buffers.getBuffer(RenderType.eyes(CRACKS));
        PoseStack.Pose p = pose.last();
        int rings = 3;
        for (int j = 0; j < rings; j++) {
            float r0 = r * (1 - j / (float) rings), r1 = r * (1 - (j + 1) / (float) rings);
            // The heights follow the dome's parabola. The 0.02 lift keeps the cracks from
            // depth-fighting the dome.
            float y0 = h * (1 - (r0 / r) * (r0 / r)) + 0.02f;
            float y1 = h * (1 - (r1 / r) * (r1 / r)) + 0.02f;
            for (int i = 0; i < SECTORS; i++) {
                float a0 = i * Mth.TWO_PI / SECTORS, a1 = (i + 1) * Mth.TWO_PI / SECTORS;
                float pulse = heat * (0.55f + 0.45f * Mth.sin(time * 0.09f + i * 2.3f + j * 1.1f));
                int c = (int) (0xff * Mth.clamp(pulse, 0, 1));
                int g = (int) (c * 0.45f), b = (int) (c * 0.12f);
                float u0 = i % 2 * 0.5f, v0 = j % 2 * 0.5f;
                vertex(glowing, p, Mth.cos(a0) * r0, y0, Mth.sin(a0) * r0, u0, v0, c, g, b, 0xff, LightTexture.FULL_BRIGHT, 0, 1, 0);
                vertex(glowing, p, Mth.cos(a1) * r0, y0, Mth.sin(a1) * r0, u0 + 0.5f, v0, c, g, b, 0xff, LightTexture.FULL_BRIGHT, 0, 1, 0);
                vertex(glowing, p, Mth.cos(a1) * r1, y1, Mth.sin(a1) * r1, u0 + 0.5f, v0 + 0.5f, c, g, b, 0xff, LightTexture.FULL_BRIGHT, 0, 1, 0);
                vertex(glowing, p, Mth.cos(a0) * r1, y1, Mth.sin(a0) * r1, u0, v0 + 0.5f, c, g, b, 0xff, LightTexture.FULL_BRIGHT, 0, 1, 0);
            }
        }
    }

    /** Cold ash dome. */
    private void ash(PoseStack pose, MultiBufferSource buffers,
                     Function<ResourceLocation, TextureAtlasSprite> atlas, int light) {
        dome(pose.last(), buffers.getBuffer(SOLID), atlas.apply(ASH),
                1.4f, 0.32f, 0xff, 0xff, 0xff, light);
    }

    /** Charred pole stubs lying on the ground. */
    private void stubs(PoseStack pose, MultiBufferSource buffers,
                       Function<ResourceLocation, TextureAtlasSprite> atlas, int light, float heat) {
        VertexConsumer vc = buffers.getBuffer(SOLID);
        TextureAtlasSprite burnt = atlas.apply(BAMBOO_BURNT);
        int c = (int) (0x82 + 0x3c * heat); // the embers warm the stubs slightly
        // Only even-numbered poles, five of the ten, leave stubs.
        for (int i = 0; i < POLES; i += 2) { // every other pole leaves a stub
            float a = poleAngle[i] + 0.2f;
            // Stubs reuse the frame's seeded angles, so they lie roughly where their poles stood.
            Vector3f from = new Vector3f(Mth.cos(a) * 0.5f, 0.12f, Mth.sin(a) * 0.5f);
            Vector3f to = new Vector3f(Mth.cos(a) * (1.6f + (i % 3) * 0.3f), 0.07f,
                    Mth.sin(a + 0.15f) * (1.6f + (i % 3) * 0.3f));
            pole(pose.last(), vc, burnt, from, to, 0.065f, c, light);
        }
    }

    /** A low dome of rings rising from the rim at y = 0 to {@code height} at the centre. */
    private static void dome(PoseStack.Pose p, VertexConsumer vc, TextureAtlasSprite s,
                             float radius, float height, int r, int g, int b, int light) {
        int rings = 3;
        for (int j = 0; j < rings; j++) {
            float r0 = radius * (1 - j / (float) rings), r1 = radius * (1 - (j + 1) / (float) rings);
            // y = height · (1 − (r/radius)²). This gives 0 at the rim and the full height at the
            // centre, for example 5/9 of the height at two-thirds of the radius.
            float y0 = height * (1 - (r0 / radius) * (r0 / radius));
            float y1 = height * (1 - (r1 / radius) * (r1 / radius));
            for (int i = 0; i < SECTORS; i++) {
                float a0 = i * Mth.TWO_PI / SECTORS, a1 = (i + 1) * Mth.TWO_PI / SECTORS;
                // The normals point mostly up, with a slight outward tilt.
                float nx = Mth.cos((a0 + a1) / 2) * 0.4f, nz = Mth.sin((a0 + a1) / 2) * 0.4f;
                vertex(vc, p, Mth.cos(a0) * r0, y0, Mth.sin(a0) * r0, s.getU0(), s.getV1(), r, g, b, 0xff, light, nx, 0.9f, nz);
                vertex(vc, p, Mth.cos(a1) * r0, y0, Mth.sin(a1) * r0, s.getU1(), s.getV1(), r, g, b, 0xff, light, nx, 0.9f, nz);
                vertex(vc, p, Mth.cos(a1) * r1, y1, Mth.sin(a1) * r1, s.getU1(), s.getV0(), r, g, b, 0xff, light, nx, 0.9f, nz);
                vertex(vc, p, Mth.cos(a0) * r1, y1, Mth.sin(a0) * r1, s.getU0(), s.getV0(), r, g, b, 0xff, light, nx, 0.9f, nz);
            }
        }
    }

    /**
     * Offerings stacked on the pyre (up to 16): kadomatsu stand around the base until the fire has
     * climbed past 0.3; the other offerings sit on the cone and vanish once the front reaches them.
     */
    private void decorations(DondoBlockEntity pyre, PoseStack pose, MultiBufferSource buffers,
                             int light, float cover, float burnedUpTo) {
        List<ItemStack> offerings = new ArrayList<>();
        // Only stacked items that count as offerings are shown, in stacking order.
        for (ItemStack s : pyre.stacked()) if (Dondo.isOffering(s)) offerings.add(s);
        Minecraft mc = Minecraft.getInstance();
        int kadomatsu = 0;
        int other = 0;
        // Only the first 16 offerings are drawn. Kadomatsu and other offerings count against the
        // same limit.
        for (int i = 0; i < offerings.size() && i < 16; i++) {
            ItemStack stack = offerings.get(i);
            if (stack.is(ModItems.KADOMATSU.get())) {
                // 2.39996 rad is the golden angle, so successive kadomatsu spread around the base
                // without lining up.
                float a = 0.6f + kadomatsu * 2.39996f;
                kadomatsu++;
                // The counter is advanced before the skip, so a hidden kadomatsu still holds its
                // slot. The others keep their positions when it disappears.
                if (burnedUpTo > 0.3f) continue; // hidden once the fire has climbed
                float r = 1.77f;
                pose.pushPose();
                pose.translate(Mth.cos(a) * r, 0, Mth.sin(a) * r);
                pose.mulPose(Axis.YP.rotation(-(a + Mth.HALF_PI)));
                pose.mulPose(Axis.XP.rotation(0.24f));
                pose.scale(0.85f, 0.85f, 0.85f);
                pose.translate(-0.5, 0, -0.5);
                BlockState state =
                        ModBlocks.KADOMATSU.get().defaultBlockState()
                                .setValue(KadomatsuBlock.FACING, Direction.NORTH)
                                .setValue(KadomatsuBlock.HALF, DoubleBlockHalf.LOWER);
                mc.getBlockRenderer().renderSingleBlock(state, pose, buffers, light,
                        OverlayTexture.NO_OVERLAY);
                pose.popPose();
            } else {
                float a = 2f + other * 2.39996f;
                // Yorishiro sit higher up the cone
                float y = stack.is(ModTags.Items.YORISHIRO)
                        ? 1.5f + (other % 2) * 0.5f : 0.7f + (other % 4) * 0.55f;
                other++;
                // Offerings that would sit within 0.2 of the cover's top are pulled down to 0.4
                // below it, but never below 0.5.
                if (y > cover - 0.2f) y = Math.max(0.5f, cover - 0.4f);
                // Offerings are hidden once the front is within 0.2 below them. An unlit front of
                // −1 hides none of them.
                if (y < burnedUpTo + 0.2f) continue; // has reached the fire
                float r = Dondo.coneRadius(y) + 0.07f;
                pose.pushPose();
                pose.translate(Mth.cos(a) * r, y, Mth.sin(a) * r);
                pose.mulPose(Axis.YP.rotation(-(a + Mth.HALF_PI)));
                pose.mulPose(Axis.XP.rotation(SLANT));
                if (stack.is(ModItems.SHIMEKAZARI.get())) {
                    pose.scale(1.05f, 1.05f, 1.05f);
                    // This shifts the block model so its centre sits on the cone surface, with a
                    // 1.0 offset in z before scaling.
                    pose.translate(-0.5, -0.5, -1.0);
                    mc.getBlockRenderer().renderSingleBlock(ModBlocks.SHIMEKAZARI.get().defaultBlockState(),
                            pose, buffers, light, OverlayTexture.NO_OVERLAY);
                } else {
                    pose.translate(0.0, 0.0, -0.05);
                    pose.mulPose(Axis.YP.rotation(Mth.PI));
                    // The tilt cycles through −0.3, 0 and +0.3 rad by slot.
                    pose.mulPose(Axis.ZP.rotation(0.3f * (other % 3 - 1)));
                    pose.scale(0.65f, 0.65f, 0.65f);
                    mc.getItemRenderer().renderStatic(stack, ItemDisplayContext.FIXED, light,
                            OverlayTexture.NO_OVERLAY, pose, buffers, pyre.getLevel(),
                            (int) pyre.getBlockPos().asLong() + i);
                }
                pose.popPose();
            }
        }
    }

    // ── Vertex primitives ──

    /** A square prism from {@code a} to {@code b}; each face takes a quarter of the sprite's width. */
    private static void pole(PoseStack.Pose p, VertexConsumer vc, TextureAtlasSprite s,
                             Vector3f a, Vector3f b, float half, int shade, int light) {
        Vector3f d = new Vector3f(b).sub(a);
        float length = d.length();
        // Degenerate poles shorter than 0.001 are skipped, because normalizing would divide by
        // about zero.
        if (length < 0.001f) return;
        d.div(length);
        // The side axis is taken from the up vector, unless the pole is nearly vertical. In that
        // case the X axis is used, so the cross product does not collapse.
        Vector3f u = Math.abs(d.y) < 0.95f ? new Vector3f(d).cross(0, 1, 0).normalize()
                : new Vector3f(d).cross(1, 0, 0).normalize();
        Vector3f w = new Vector3f(d).cross(u).normalize();
        // One texture repeat per block of length so the bark isn't stretched along long poles.
        int segments = Math.max(1, (int) Math.ceil(length));
        for (int k = 0; k < segments; k++) {
            float t0 = length * k / segments, t1 = length * (k + 1) / segments;
            float vSpan = t1 - t0;
            // A segment shorter than 1 samples only that fraction of the sprite's height.
            float v0 = s.getV0(), v1 = Mth.lerp(Math.min(1f, vSpan), s.getV0(), s.getV1());
            Vector3f p0 = new Vector3f(d).mul(t0).add(a), p1 = new Vector3f(d).mul(t1).add(a);
            for (int f = 0; f < 4; f++) { // four faces
                Vector3f n = f == 0 ? new Vector3f(u) : f == 1 ? new Vector3f(w)
                        : f == 2 ? new Vector3f(u).negate() : new Vector3f(w).negate();
                Vector3f side = new Vector3f(n).cross(d).normalize();
                Vector3f o = new Vector3f(n).mul(half), e = new Vector3f(side).mul(half);
                float x0 = p0.x + o.x - e.x, y0 = p0.y + o.y - e.y, z0 = p0.z + o.z - e.z;
                float x1 = p0.x + o.x + e.x, y1 = p0.y + o.y + e.y, z1 = p0.z + o.z + e.z;
                float x2 = p1.x + o.x + e.x, y2 = p1.y + o.y + e.y, z2 = p1.z + o.z + e.z;
                float x3 = p1.x + o.x - e.x, y3 = p1.y + o.y - e.y, z3 = p1.z + o.z - e.z;
                float uu0 = Mth.lerp(f * 0.25f, s.getU0(), s.getU1()); // sprite is four sides wide
                float uu1 = Mth.lerp(f * 0.25f + 0.25f, s.getU0(), s.getU1());
                vertex(vc, p, x0, y0, z0, uu0, v1, shade, shade, shade, 0xff, light, n.x, n.y, n.z);
                vertex(vc, p, x1, y1, z1, uu1, v1, shade, shade, shade, 0xff, light, n.x, n.y, n.z);
                vertex(vc, p, x2, y2, z2, uu1, v0, shade, shade, shade, 0xff, light, n.x, n.y, n.z);
                vertex(vc, p, x3, y3, z3, uu0, v0, shade, shade, shade, 0xff, light, n.x, n.y, n.z);
            }
        }
    }

    /** A flat quad in the local XY plane at z = 0, front face toward +Z. */
    private static void plane(PoseStack.Pose p, VertexConsumer vc, TextureAtlasSprite s,
                              float x0, float y0, float x1, float y1, int r, int g, int b, int a, int light) {
        vertex(vc, p, x0, y0, 0, s.getU0(), s.getV1(), r, g, b, a, light, 0, 0, 1);
        vertex(vc, p, x1, y0, 0, s.getU1(), s.getV1(), r, g, b, a, light, 0, 0, 1);
        vertex(vc, p, x1, y1, 0, s.getU1(), s.getV0(), r, g, b, a, light, 0, 0, 1);
        vertex(vc, p, x0, y1, 0, s.getU0(), s.getV0(), r, g, b, a, light, 0, 0, 1);
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose p, float x, float y, float z,
                               float u, float v, int r, int g, int b, int a, int light,
                               float nx, float ny, float nz) {
        vc.addVertex(p, x, y, z).setColor(r, g, b, a).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(p, nx, ny, nz);
    }

    // ── Culling ──

    @Override
    public AABB getRenderBoundingBox(DondoBlockEntity pyre) {
        // Wide enough for the frame and tall enough for the flames and the central pole
        return new AABB(pyre.getBlockPos()).inflate(2.5, 0, 2.5).expandTowards(0, 13, 0);
    }

    @Override
    public boolean shouldRenderOffScreen(DondoBlockEntity pyre) {
        return true; // the pyre reaches well beyond its own block
    }

    @Override
    public int getViewDistance() {
        return 160; // visible from far away
    }
}
