/*
 * Draws the rice cake inside a block entity as a textured disc whose size, shape and tilt are
 * derived anew each frame. render sizes the disc from the rice count and progress. It then adds
 * decaying motions timed from the last pound, turn, completion and stick timestamps, each compared
 * with ClientClock.now(). The results go into one reused MochiMesh.Shape, a sprite and tint are
 * picked by progress, and MochiMesh.render draws the shape under a pose moved to the block floor
 * and turned.
 */
package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.melrodex.MelroDex;
import com.melrodex.block.entity.UsuBlockEntity;
import com.melrodex.client.ClientClock;
import com.melrodex.mochitsuki.MochiGrade;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.phys.AABB;

/**
 * 木臼の中の餅の3D描画。
 *
 * 平たい円盤として描き、叩く・返す・できあがりの動きで形を変える。
 */
public class UsuRenderer implements BlockEntityRenderer<UsuBlockEntity> {

    private static final ResourceLocation RICE = MelroDex.id("block/mochi_rice");
    private static final ResourceLocation HALF = MelroDex.id("block/mochi_half");
    private static final ResourceLocation SMOOTH = MelroDex.id("block/mochi_smooth");

    /** 円盤の下面の高さ。 */
    private static final float FLOOR = 9.0f / 16.0f;

    /**
     * A single Shape is reused for every call; any field of it that render does not assign keeps
     * the value from the previous call.
     */
    private final MochiMesh.Shape shape = new MochiMesh.Shape();

    public UsuRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(UsuBlockEntity usu, float partialTick, PoseStack pose, MultiBufferSource buffers,
                       int light, int overlay) {
        // Returning here also means the size formulas below only ever see a positive rice count.
        if (usu.getState() == UsuBlockEntity.State.EMPTY || usu.getRice() <= 0) {
            return;
        }

        double now = ClientClock.now();
        float progress = usu.getProgress();
        boolean done = usu.getState() == UsuBlockEntity.State.DONE;
        int rice = usu.getRice();

        // --- 形の導出 ---------------------------------------------------

        // 米の量に応じて大きくなる。
        float radius = (3.6f + rice * 0.36f) / 16.0f;
        // While cooking, progress adds up to 0.7 pixel of height; once done, a full pixel is
        // added. Example: rice 4 at progress 50 gives (2.8 + 2.0 + 0.35) / 16 ≈ 0.322 block.
        float height = (2.8f + rice * 0.50f + (done ? 1.0f : progress / 100.0f * 0.7f)) / 16.0f;

        // The cap 0.309375 equals 4.95/16, which 3.6 + rice * 0.36 passes from rice 3.75 upward.
        // So rice 4 (raw 5.04/16) and more all render at the same width.
        this.shape.radius = Math.min(radius, 0.309375f);
        this.shape.height = height;

        // --- ハンマーの衝撃 ---------------------------------------------

        double sincePound = now - usu.clientPoundTime;
        float squash = 0;
        float dent = 0;
        // A negative difference means the timestamp lies ahead of the clock, so it is skipped.
        // Each effect below only runs inside its own time window.
        if (sincePound >= 0 && sincePound < 14) {
            float t = (float) sincePound;
            // The switch expression over the judgment must cover every value. At t = 0 the squash
            // equals this amplitude, e.g. 0.62 for PERFECT.
            float amp = switch (usu.clientLastJudgment) {
                case PERFECT -> 0.62f;
                case GOOD, START -> 0.52f;
                case BAD -> 0.35f;
                case BONK -> 0.20f;
            };
            // 叩かれた面が潰れる。指数減衰する弾み返り付き。
            squash = amp * (float) Math.exp(-t / 3.2) * Mth.cos(t * 1.15f);
            // たわみはすぐ戻る
            dent = Math.max(0, 1.0f - t / 6.0f);
        }

        // --- ひっくり返し -----------------------------------------------

        double sinceTurn = now - usu.clientTurnTime;
        float pull = 0;
        float flip = 0;
        // Over t 0 to 5 the pull rises and falls back to zero. The squash dip spans t 0 to 4, and
        // the flip tilt spans t 0 to 6, peaking at 18 degrees at t = 3.
        if (sinceTurn >= 0 && sinceTurn < 10) {
            float t = (float) sinceTurn;
            float p = Mth.clamp(t / 5.0f, 0, 1);
            float s = Mth.sin(p * Mth.PI);
            pull = 0.35f * s * (float) Math.exp(-t / 8.0);
            squash -= 0.25f * Mth.sin(Mth.clamp(t / 4.0f, 0, 1) * Mth.PI);
            flip = 18.0f * Mth.sin(Mth.clamp(t / 6.0f, 0, 1) * Mth.PI);
        }

        // --- できあがり ヨイショ ---------------------------------------

        double sinceDone = now - usu.clientCompleteTime;
        // The completion bounce is only added while the state is DONE.
        if (done && sinceDone >= 0 && sinceDone < 20) {
            float t = (float) sinceDone;
            squash += -0.35f * (float) Math.exp(-t / 5.0) * Mth.cos(t * 0.9f);
        }

        // --- 餅がくっつきそうなときの震え -------------------------------

        double sinceStick = now - usu.clientStickTime;
        float tremble = 0;
        // The tremble is scaled again by 0.05 when applied, so the sideways shift never exceeds
        // 0.003 block.
        if (sinceStick >= 0 && sinceStick < 12) {
            tremble = 0.06f * Mth.sin((float) sinceStick * 3.1f);
        }

        // The three squash sources are summed first and clamped only here. The wobble below still
        // uses the unclamped sum.
        this.shape.squash = Mth.clamp(squash, -0.45f, 0.70f);
        this.shape.dent = dent;
        this.shape.pullX = pull;
        // 呼吸のようにゆっくり揺れる。
        this.shape.wobble = 0.035f + (1.0f - progress / 100.0f) * 0.03f + Math.abs(squash) * 0.06f
                + 0.012f * Mth.sin(ClientClock.loop(now) * 0.12f);
        // Each turn shifts the wobble phase by 1.7, so two turn counts do not wobble in step.
        this.shape.wobblePhase = ClientClock.loop(now) * 0.05f + usu.clientTurnCount * 1.7f;

        // --- 色とスプライト ---------------------------------------------

        ResourceLocation sprite;
        int color;
        // A finished cake uses the smooth sprite, pure white for GOKUJO. Otherwise, progress below
        // 35 gives grains and below 80 a half-pounded look.
        if (done) {
            sprite = SMOOTH;
            color = usu.getGrade() == MochiGrade.GOKUJO ? 0xFFFFFFFF : 0xFFFDFBF6;
        } else if (progress < 35.0f) {
            sprite = RICE;
            color = 0xFFF6F0E2;
        } else if (progress < 80.0f) {
            sprite = HALF;
            color = 0xFFFAF6EC;
        } else {
            sprite = SMOOTH;
            color = 0xFFFEFCF7;
        }
        this.shape.color = color;

        // The sprite is looked up in the block atlas, the same atlas the entitySolid render type
        // below binds.
        TextureAtlasSprite texture = Minecraft.getInstance()
                .getTextureAtlas(InventoryMenu.BLOCK_ATLAS)
                .apply(sprite);

        // --- 描画 -------------------------------------------------------

        pose.pushPose();
        // This moves the origin to the block's horizontal centre at the disc's floor height, so
        // the mesh is built around that point.
        pose.translate(0.5, FLOOR, 0.5);

        // ひっくり返すたびに角度を散らす。
        float yaw = usu.clientTurnCount * 77.0f + 30.0f * (float) Math.min(1.0, Math.max(0, sinceTurn) / 6.0);
        // Each turn adds 77 degrees, and the latest turn adds up to 30 more over 6 time units.
        // Example: turn count 2, three units after a turn, gives 154 + 15 = 169 degrees.
        pose.mulPose(Axis.YP.rotationDegrees(yaw));

        if (tremble != 0) {
            pose.translate(tremble * 0.05f, 0, 0);
        }

        if (flip > 0) {
            // This applies after the yaw, so the flip tilts about the cake's own turned axis.
            pose.mulPose(Axis.ZP.rotationDegrees(flip));
        }

        MochiMesh.render(pose.last(), buffers.getBuffer(RenderType.entitySolid(InventoryMenu.BLOCK_ATLAS)),
                texture, this.shape, light);
        pose.popPose();
    }

    @Override
    public AABB getRenderBoundingBox(UsuBlockEntity blockEntity) {
        // The box is the block's cube grown by 0.25 on every side.
        return new AABB(blockEntity.getBlockPos()).inflate(0.25);
    }
}
