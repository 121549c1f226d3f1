/*
 * Draws a table block entity's game board every frame, but nothing at all while the stage is NONE
 * or the entity has no level. Inside one pose lifted to the table top and turned to its facing, it
 * draws the cloth sheet, the placed parts, the loose parts still on the table, the part a player
 * is holding, and at stage DONE a seal showing the face's verdict. The entity's client fields
 * clientSeen and clientDroppedAt carry state between frames so that a newly placed part can
 * animate down onto the table. Every layer uses the stacking height 0.002 + i * 0.0022, so later
 * layers always sit above earlier ones.
 */
package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.melrodex.client.ClientClock;
import com.melrodex.client.fukuwarai.FaceDraw;
import com.melrodex.client.fukuwarai.FukuwaraiClient;
import com.melrodex.fukuwarai.ChabudaiBlockEntity;
import com.melrodex.fukuwarai.Fukuwarai;
import com.melrodex.fukuwarai.FukuwaraiFace;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * 描繪茶豆台：臉布、已貼上的零件、散落的零件、握在手中的那一件，以及收尾的蓋印。
 */
public class ChabudaiRenderer implements BlockEntityRenderer<ChabudaiBlockEntity> {
    /** 握著的那一件離台面多高（方塊單位）。 */
    private static final float HOLD = 0.035F;
    /** 剛貼上那一件落下所需的 tick 數。 */
    private static final float DROP_TICKS = 3.0F;

    public ChabudaiRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(ChabudaiBlockEntity table, float partial, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        if (table.stage() == ChabudaiBlockEntity.Stage.NONE || table.getLevel() == null) {
            return;
        }
        long now = table.getLevel().getGameTime();
        double time = (double) now + partial;
        float size = 0.75F;
        List<FukuwaraiFace.Part> parts = table.parts();

        // 看到新貼上的一件：記下時辰，讓它從握持的高度落下。
        if (table.clientSeen < 0 || parts.size() < table.clientSeen) {
            // A negative count or a shrinking list resets the count without starting a drop, so a
            // table loaded mid-game does not animate its last part.
            table.clientSeen = parts.size(); // 換了一場，或剛載入：舊的不算。
        } else if (parts.size() > table.clientSeen) {
            table.clientSeen = parts.size();
            // Growth by any amount, for example from 3 to 4, records the current partial-tick time
            // as the start of the drop used below.
            table.clientDroppedAt = time;
        }

        pose.pushPose();
        pose.translate(0.5, 0.378, 0.5);
        // 依台子的朝向轉動畫布。
        pose.mulPose(Axis.YP.rotationDegrees(-table.facing().toYRot()));

        FaceDraw.sheet(pose, buffers, size, light);

        // 已貼上的零件；最後那一件剛貼上時從握持高度落下。
        for (int i = 0; i < parts.size(); i++) {
            // Each part sits 0.0022 above the one before it, so index 2 lies at 0.0064;
            // overlapping parts therefore never share a depth.
            float lift = 0.002F + i * 0.0022F;
            if (i == parts.size() - 1) {
                // drop runs from 0 to 1 over DROP_TICKS. At 1.5 ticks after placement, drop is
                // 0.5, so the lift gains HOLD * 0.75 = 0.02625. Outside [0, 1) the part gets no
                // extra lift.
                float drop = (float) ((time - table.clientDroppedAt) / DROP_TICKS);
                if (drop >= 0 && drop < 1) {
                    lift += HOLD * (1 - drop * drop); // 從握持高度落回台面
                }
            }
            FaceDraw.part(pose, buffers, parts.get(i), size, lift, light);
        }

        Fukuwarai.Kind inHand = table.inHand(now);
        // 台面上還散著的零件：擺好（SET）時全部都在；之後從已貼上的件數起算，握在手裡那件也不畫。
        if (table.stage() != ChabudaiBlockEntity.Stage.DONE) {
            // With 3 parts placed and one held, from is 4, so pile skips the first four entries of
            // Fukuwarai.ORDER.
            int from = table.stage() == ChabudaiBlockEntity.Stage.SET ? 0 : parts.size() + (inHand != null ? 1 : 0);
            pile(pose, buffers, table, from, size, light);
        }

        // 握在手裡那一件跟著玩家的視線移動。
        if (inHand != null) {
            hand(pose, buffers, table, inHand, partial, ClientClock.loop(now, partial), size, light);
        }

        if (table.stage() == ChabudaiBlockEntity.Stage.DONE && table.face() != null) {
            pose.pushPose();
            // The seal takes the height the next part would have had, which puts it above every
            // placed part.
            pose.translate(0.0F, 0.002F + parts.size() * 0.0022F, 0.0F);
            FaceDraw.seal(pose, buffers, table.face().verdict(), size, light);
            pose.popPose();
        }

        pose.popPose();
    }

    /** 台面上散著還沒拿起的零件，以方塊位置為種子隨機散放，每個人看到的都一樣。 */
    private static void pile(PoseStack pose, MultiBufferSource buffers, ChabudaiBlockEntity table, int from, float size, int light) {
        // Seeding from the block position gives the same layout on every client and in every
        // frame.
        RandomSource random = RandomSource.create(table.getBlockPos().asLong());
        for (int i = 0; i < Fukuwarai.ORDER.length; i++) {
            // All three random values are drawn before the skip check, so each part keeps the same
            // offsets whatever from is.
            float du = (random.nextFloat() * 4 - 2);
            float dv = (random.nextFloat() * 4 - 2);
            float rot = (random.nextFloat() * 60 - 30);
            if (i < from) {
                continue; // 貼上去的在上面畫了;拿起來正握著的又畫一次成了重影
            }
            // k renumbers the remaining parts from zero, so the lowest loose part sits at base
            // height 0.002 and row 51.
            int k = i - from; // 依剩下的順序往上疊
            FaceDraw.part(pose, buffers, Fukuwarai.ORDER[i], 55 + du, 51 + k * 1.6F + dv, rot, size, 0.002F + k * 0.0022F, light, -1, false);
        }
    }

    /** 握在手裡的零件：先在台面上畫陰影，再畫浮在台面上的零件本身。 */
    private static void hand(PoseStack pose, MultiBufferSource buffers, ChabudaiBlockEntity table, Fukuwarai.Kind kind,
            float partial, float time, float size, int light) {
        Minecraft mc = Minecraft.getInstance();
        // The held part is drawn only when the holding player is loaded on this client.
        if (table.player() == null || mc.level == null) {
            return;
        }
        Player player = mc.level.getPlayerByUUID(table.player());
        if (player == null) {
            return;
        }
        Vec3 eye = player.getEyePosition(partial);
        Vec3 look = player.getViewVector(partial);
        // aim turns the player's eye and view ray into the table's u and v coordinates, so the
        // held part follows the line of sight.
        double[] uv = Fukuwarai.aim(table.getBlockPos(), table.facing(), eye, look);
        // 自己用本地的轉角，別人的從轉動紀錄重算。
        float rot = player == mc.player ? FukuwaraiClient.heldTurn(table) : table.handTurn(table.turns());
        // bob moves the part up and down by up to 0.004, and sway turns it by up to 1.5 degrees;
        // the two use different rates so they stay out of step.
        float bob = Mth.sin(time * 0.21F) * 0.004F;
        float sway = Mth.sin(time * 0.13F) * 1.5F;
        // The shadow copy is shifted 0.6 in u and v and tinted 0x50000000. Its height, 0.0016
        // above the current stack base, lies just under where the next placed part would go, so it
        // rests on top of the placed parts.
        FaceDraw.part(pose, buffers, kind, (float) uv[0] + 0.6F, (float) uv[1] + 0.6F, rot + sway,
                size, 0.0016F + table.parts().size() * 0.0022F, light, 0x50000000, true);
        FaceDraw.part(pose, buffers, kind, (float) uv[0], (float) uv[1], rot + sway,
                size, HOLD + bob, light, -1, false);
    }

    @Override
    public boolean shouldRenderOffScreen(ChabudaiBlockEntity table) {
        return false;
    }
}
