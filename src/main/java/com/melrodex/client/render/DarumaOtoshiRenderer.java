/*
 * Renders a stacking toy piece by piece, using the per-piece float array from toy.pose. That array
 * holds the position in sixteenths of a block at indices 0 to 2, the tilt at 3, an in-flight flag
 * at 4 (any value above zero), the yaw at 5 and the tilt axis angle at 6. A piece that is knocked
 * out and not in flight is skipped. The head picks an expression model from toy state and eases
 * its turn toward the camera, keeping one angle per entity in GAZE. Each disc gets a fixed yaw
 * offset. After the pieces, an aim mark is drawn when the player holds the mallet item and is
 * looking at this block. The render box grows while any piece is flying.
 */
package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.melrodex.MelroDex;
import com.melrodex.client.ClientClock;
import com.melrodex.daruma.DarumaOtoshi;
import com.melrodex.daruma.DarumaOtoshiBlock;
import com.melrodex.daruma.DarumaOtoshiBlockEntity;
import com.melrodex.registry.ModItems;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * 畫達摩落的各段身體與頭（包括被打飛在空中的段），以及手持小槌時的瞄準標記。
 */
public class DarumaOtoshiRenderer implements BlockEntityRenderer<DarumaOtoshiBlockEntity> {
    /** 五段身體各自的獨立模型。 */
    public static final List<ModelResourceLocation> DISCS = List.of(disc(0), disc(1), disc(2), disc(3), disc(4));
    /** 頭的表情模型名稱；用哪一個由 face() 決定。 */
    public static final List<String> FACES = List.of("calm", "nervous", "dizzy", "proud", "angry");
    /**
     * HEADS follows the order of FACES, so the index from face(), 0 to 4, picks calm, nervous,
     * dizzy, proud or angry.
     */
    public static final List<ModelResourceLocation> HEADS = FACES.stream()
            .map(name -> ModelResourceLocation.standalone(MelroDex.id("block/daruma_otoshi_head_" + name)))
            .toList();
    private static final ResourceLocation AIM = MelroDex.id("textures/misc/daruma_aim.png");
    /** 每個達摩頭目前朝向的角度（度）；WeakHashMap 讓方塊實體消失時記錄一併消失。*/
    private static final Map<DarumaOtoshiBlockEntity, float[]> GAZE = new WeakHashMap<>();

    public DarumaOtoshiRenderer(BlockEntityRendererProvider.Context context) {}

    private static ModelResourceLocation disc(int i) {
        return ModelResourceLocation.standalone(MelroDex.id("block/daruma_otoshi_disc_" + i));
    }

    @Override
    public void render(DarumaOtoshiBlockEntity toy, float partial, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        Level level = toy.getLevel();
        if (level == null) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        long now = level.getGameTime();
        BlockPos origin = toy.getBlockPos();
        // Every piece is written into one shared cutout block-sheet buffer.
        VertexConsumer vc = buffers.getBuffer(Sheets.cutoutBlockSheet());
        for (int piece = 0; piece < DarumaOtoshi.PIECES; piece++) {
            float[] values = toy.pose(piece, now, partial);
            boolean out = values[4] > 0;
            if (!out && toy.levelOf(piece) < 0) {
                continue; // 已打掉且不在空中的段不畫
            }
            // 飛出去的段依它所在的位置取光照。
            int lit = out ? LevelRenderer.getLightColor(level, BlockPos.containing(
                    origin.getX() + values[0] / 16, origin.getY() + values[1] / 16, origin.getZ() + values[2] / 16)) : light;
            // A piece in flight takes its light from the block it currently occupies, found by
            // dividing its sixteenth coordinates by 16.
            float yaw = values[5];
            if (piece == DarumaOtoshi.HEAD) {
                yaw += gaze(toy, mc, values, partial, out);
            } else {
                // Each disc turns 37 degrees per index, so disc 3 sits at 111 degrees and the disc
                // textures do not line up.
                yaw += piece * 37f;
            }

            pose.pushPose();
            pose.translate(values[0] / 16, values[1] / 16, values[2] / 16);
            if (values[3] != 0) {
                // 傾斜：繞水平軸轉，軸的方向由 values[6] 決定。
                pose.mulPose(Axis.YP.rotationDegrees(values[6]));
                pose.mulPose(Axis.XP.rotationDegrees(values[3]));
                pose.mulPose(Axis.YP.rotationDegrees(-values[6]));
            }
            if (piece == DarumaOtoshi.HEAD && !out) {
                headBob(toy, pose, now, partial);
            }
            pose.mulPose(Axis.YP.rotationDegrees(yaw));
            // The height is in sixteenths, so dividing by 32 gives half the thickness in blocks; a
            // height of 4 gives 0.125.
            pose.translate(-0.5, -DarumaOtoshi.height(piece) / 32.0F, -0.5); // 厚度的中心當中心
            BakedModel model = mc.getModelManager().getModel(piece == DarumaOtoshi.HEAD ? HEADS.get(face(toy, now)) : DISCS.get(piece));
            mc.getBlockRenderer().getModelRenderer().renderModel(pose.last(), vc, toy.getBlockState(), model,
                    1, 1, 1, lit, OverlayTexture.NO_OVERLAY);
            pose.popPose();
        }
        aimMark(toy, mc, pose, buffers, partial);
    }

    /** 依狀態挑表情：倒下、剛被敲、全部打完、不安或搖晃、平靜。*/
    private static int face(DarumaOtoshiBlockEntity toy, long now) {
        // The checks run in priority order: toppled, then hit within the last 30 ticks, then
        // cleared, then unease above 0.45 or a wobble within the last 20 ticks.
        if (toy.toppled()) return 2;
        if (now - toy.bonkAt < 30) return 4;
        if (toy.cleared()) return 3;
        return toy.unease() > 0.45f || now - toy.wobbleAt() < 20 ? 1 : 0;
    }

    /** 不安超過 0.6 時，頭繞前後軸輕輕搖。*/
    private static void headBob(DarumaOtoshiBlockEntity toy, PoseStack pose, long now, float partial) {
        float unease = toy.unease();
        if (unease > 0.6f) {
            float t = now + partial;
            // The amplitude grows from zero at 0.6, so unease 1.0 swings up to 3.6 degrees.
            pose.mulPose(Axis.ZP.rotationDegrees(Mth.sin(t * 2.1f) * (unease - 0.6f) * 9));
        }
    }

    /** 頭慢慢轉向攝影機；太近或太遠時保持原來的方向。*/
    private static float gaze(DarumaOtoshiBlockEntity toy, Minecraft mc, float[] values, float partial, boolean out) {
        // The first angle is the block facing's Y rotation plus 180.
        float[] angles = GAZE.computeIfAbsent(toy,
                k -> new float[]{k.getBlockState().getValue(DarumaOtoshiBlock.FACING).toYRot() + 180});
        if (out || mc.player == null) {
            return angles[0]; // 飛出去或沒有玩家時不轉
        }
        BlockPos origin = toy.getBlockPos();
        Vec3 eye = mc.gameRenderer.getMainCamera().getPosition();
        double dx = eye.x - (origin.getX() + values[0] / 16);
        double dz = eye.z - (origin.getZ() + values[2] / 16);
        // The head turns only while the squared horizontal distance lies between 0.04 and 576,
        // that is, between 0.2 and 24 blocks.
        if (dx * dx + dz * dz > 0.04 && dx * dx + dz * dz < 24 * 24) {
            float target = (float) Math.toDegrees(Math.atan2(-dx, -dz)); // 模型的正對方向是 -Z
            // Each frame closes a fraction of the gap equal to 0.08 times the real-time tick
            // delta, capped at 1, and the wrap makes it turn the short way. A 90 degree gap with a
            // delta of 1 moves 7.2 degrees.
            angles[0] += Mth.wrapDegrees(target - angles[0]) * Math.min(1, mc.getTimer().getRealtimeDeltaTicks() * 0.08f);
        }
        return angles[0];
    }

    /** 手持小槌對準時，在擊中點畫出瞄準標記；大小隨蓄力，顏色隨擊打角度。*/
    private static void aimMark(DarumaOtoshiBlockEntity toy, Minecraft mc, PoseStack pose, MultiBufferSource buffers, float partial) {
        if (mc.player == null || !mc.player.getMainHandItem().is(ModItems.KOZUCHI.get()) || toy.toppled()) {
            return;
        }
        if (!(mc.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK
                || !hit.getBlockPos().equals(toy.getBlockPos())) {
            return;
        }
        // 瞄準點用與擊打判定相同的拾取計算（方塊內 1/16 單位）。
        Vec3 eye = mc.player.getEyePosition(partial);
        Vec3 look = mc.player.getViewVector(partial);
        // The eye position becomes toy-local sixteenths, the block's lower corner subtracted and
        // the result scaled by 16, which is the space that DarumaOtoshi.pick works in.
        Vec3 local = eye.subtract(Vec3.atLowerCornerOf(toy.getBlockPos())).scale(16);
        DarumaOtoshi.Aim aim = DarumaOtoshi.pick(toy, local.x, local.y, local.z, look.x, look.y, look.z, 96);
        // && binds tighter than ||, so a hit on a knocked-out level is rejected unless it is the
        // head.
        if (aim == null || !aim.side() || aim.level() < 0 && !aim.head()) {
            return;
        }
        // 這一側的法線：交點減去該段的中心。
        float cx = aim.head() ? 8 + toy.headX() : 8 + toy.x(aim.level());
        float cz = aim.head() ? 8 + toy.headZ() : 8 + toy.z(aim.level());
        float nx = (float) (aim.x() - cx);
        float nz = (float) (aim.z() - cz);
        float len = Mth.sqrt(nx * nx + nz * nz);
        if (len < 1e-3f) {
            return;
        }
        nx /= len;
        nz /= len;

        float absBeta = Math.abs(aim.beta());
        // The colour thresholds are on the absolute beta value, at 0.35 and 0.65.
        int rgb = absBeta < 0.35f ? 0xFFD54A : absBeta < 0.65f ? 0xFFFFFF : 0xFF5A48;
        float charge = mc.player.getAttackStrengthScale(partial);
        // 蓄滿時閃爍用的時間
        float t = mc.level == null ? partial : ClientClock.loop(mc.level.getGameTime(), partial);
        // Below full charge, alpha rises linearly from 0.3 to 0.7. At full charge it pulses
        // between 0.6 and 1.0.
        float alpha = charge >= 1 ? 0.8f + 0.2f * Mth.sin(t * 0.6f) : 0.3f + 0.4f * charge;
        // The half-size grows from 1.2/16 to 1.9/16 of a block as the charge fills.
        float size = (1.2f + 0.7f * charge) / 16;

        // The mark is pushed 0.12 sixteenths out along the normal so that it draws in front of the
        // piece's surface.
        float px = (float) (aim.x() + nx * 0.12) / 16;
        float py = (float) aim.y() / 16;
        float pz = (float) (aim.z() + nz * 0.12) / 16;
        // The normal rotated 90 degrees about Y gives the quad's horizontal edge, so the quad
        // stands upright and faces outward.
        float ux = -nz * size;
        float uz = nx * size;

        VertexConsumer vc = buffers.getBuffer(RenderType.entityTranslucentEmissive(AIM));
        Matrix4f matrix = pose.last().pose();
        int red = (rgb >> 16) & 0xFF;
        int green = (rgb >> 8) & 0xFF;
        int blue = rgb & 0xFF;
        int alphaByte = (int) (Mth.clamp(alpha, 0, 1) * 255);
        vertex(vc, pose, matrix, px - ux, py - size, pz - uz, 0, 1, red, green, blue, alphaByte, nx, nz);
        vertex(vc, pose, matrix, px + ux, py - size, pz + uz, 1, 1, red, green, blue, alphaByte, nx, nz);
        vertex(vc, pose, matrix, px + ux, py + size, pz + uz, 1, 0, red, green, blue, alphaByte, nx, nz);
        vertex(vc, pose, matrix, px - ux, py + size, pz - uz, 0, 0, red, green, blue, alphaByte, nx, nz);
    }

    private static void vertex(VertexConsumer vc, PoseStack pose, Matrix4f matrix, float x, float y, float z,
                               float u, float v, int red, int green, int blue, int alpha, float nx, float nz) {
        // Full-bright light keeps the mark visible however dark the toy's surroundings are.
        vc.addVertex(matrix, x, y, z).setColor(red, green, blue, alpha).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT)
                .setNormal(pose.last(), nx, 0, nz);
    }

    @Override
    public AABB getRenderBoundingBox(DarumaOtoshiBlockEntity toy) {
        AABB box = new AABB(toy.getBlockPos()).inflate(0.25);
        // While any flight exists, the box extends 12 more blocks on every side.
        return toy.flights().isEmpty() ? box : box.inflate(12); // 飛出的段可能飛很遠，放大範圍以免被剪掉
    }
}
