package com.melrodex.client.kotatsu;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.melrodex.MelroDex;
import com.melrodex.client.ClientClock;
import com.melrodex.kotatsu.KotatsuSeatEntity;
import com.melrodex.registry.ModEffects;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.neoforge.client.event.RenderArmEvent;

/**
 * Two scraps of cozy: a warm wash over the screen and closing eyelids while seated at a
 * kotatsu, and the local player's empty hands drawn with the kanpi texture while the
 * kanpi effect is active. The hands aren't animated — we borrow whatever pose the hand
 * already has and draw the arm a second time with its texture swapped.
 */
public final class KotatsuClient implements LayeredDraw.Layer {
    public static final ResourceLocation ID = MelroDex.id("kotatsu");

    private static final ResourceLocation WARMTH = MelroDex.id("textures/gui/kotatsu/warmth.png");
    private static final ResourceLocation HANDS = MelroDex.id("textures/entity/kanpi_hands.png");
    private static final ResourceLocation HANDS_SLIM = MelroDex.id("textures/entity/kanpi_hands_slim.png");
    /**
     * Packed as ARGB, so the kanpi hands overlay is orange at alpha 0xB8 (about 72%) over the skin
     * drawn beneath it.
     */
    private static final int ORANGE = 0xB8FFA436;

    /**
     * Smoothed values that chase the targets computed each frame, so the wash and eyelids fade in
     * and out instead of popping when the player sits down or stands up.
     */
    private float shownWarmth;
    private float shownDoze;
    /** Re-entry guard while the vanilla hand is redrawn. */
    private static boolean drawingArm;

    @Override
    public void render(GuiGraphics graphics, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }
        float warmth = 0f;
        float doze = 0f;
        if (mc.player.getVehicle() instanceof KotatsuSeatEntity seat) {
            // The wash starts at a quarter strength and builds to full over 600 seated ticks.
            warmth = Mth.clamp(seat.cozyTicks() / 600f, 0.25f, 1f);
            // Doze eyelids close over 240 ticks of dozing.
            doze = seat.dozeTicks() / 240f;
        }
        // Real-time ticks rather than game ticks, so the fade rate stays the same when the game is
        // paused or the tick rate changes.
        float dt = delta.getRealtimeDeltaTicks();
        shownWarmth = approach(shownWarmth, warmth, 0.02f * dt);
        // The lids catch up three times faster (0.15 against 0.05 per tick) while the player is
        // actually sleeping.
        shownDoze = approach(shownDoze, doze, (mc.player.isSleeping() ? 0.15f : 0.05f) * dt);

        int w = graphics.guiWidth();
        int h = graphics.guiHeight();
        // Below 1% the wash would be invisible, so the blend state changes and the full-screen
        // blit are skipped.
        if (shownWarmth > 0.01f) {
            RenderSystem.enableBlend();
            graphics.setColor(1f, 1f, 1f, shownWarmth * 0.7f);
            graphics.blit(WARMTH, 0, 0, w, h, 0, 0, 256, 256, 256, 256);
            // The colour has to go back to opaque white, or every later draw on this graphics
            // would inherit the wash alpha.
            graphics.setColor(1f, 1f, 1f, 1f);
            RenderSystem.disableBlend();
        }

        if (shownDoze > 0.01f) {
            drawEyelids(graphics, mc, w, h, delta.getGameTimeDeltaPartialTick(true));
        }
    }

    /**
     * The eye costume: two heavy bands sweep together until only a narrow slot shows the
     * world, and the slit flutters open and shut like tired eyes fighting it off.
     */
    private void drawEyelids(GuiGraphics graphics, Minecraft mc, int w, int h, float partial) {
        // Without a level there is no game time, so the partial tick alone drives the flutter.
        // ClientClock.loop keeps the phase fed to sin small.
        float t = mc.level == null ? partial : ClientClock.loop(mc.level.getGameTime(), partial);
        float flutter = 0.5f + 0.5f * Mth.sin(t * 0.11f); // 0..1
        // Squaring pulls the 0..1 flutter towards 0, so the slit stays mostly open and only snaps
        // shut at the peaks.
        flutter *= flutter;
        // At full doze the closure swings between 0.75 and 1.0, so the lids never stay fully apart
        // once drowsy.
        float close = Mth.clamp(shownDoze * (0.75f + 0.25f * flutter), 0f, 1f);
        // Smoothstep, so the lids ease in and out rather than moving linearly.
        int lid = (int) (h * 0.5f * close * close * (3f - 2f * close));
        // The fade strip is at least 8 px tall; on a 240 px tall GUI it is 24 px.
        int soft = Math.max(8, h / 10);
        int top = lid;
        int bottom = h - lid;
        graphics.fill(0, 0, w, top, 0xFF07060A);
        graphics.fillGradient(0, top, w, top + soft, 0xFF07060A, 0x0007060A);
        graphics.fill(0, bottom, w, h, 0xFF07060A);
        graphics.fillGradient(0, bottom - soft, w, bottom, 0x0007060A, 0xFF07060A);

        // The drowsy text fades in from doze 0.2 and reaches full alpha 200 at doze 0.7. For
        // example, doze 0.45 gives (0.25·2)·200 = 100.
        if (shownDoze > 0.2f) {
            Component z = Component.translatable("hud.melrodex.kotatsu.drowsy");
            int alpha = (int) (Mth.clamp((shownDoze - 0.2f) * 2f, 0f, 1f) * 200) << 24;
            float bob = Mth.sin(t * 0.08f) * 3f;
            graphics.drawCenteredString(mc.font, z, w / 2, (int) (h * 0.62f + bob), alpha | 0xC8D2FF);
        }
    }

    private static float approach(float from, float to, float step) {
        // Steps toward the target by at most step and never overshoots it, whichever direction it
        // moves.
        return from < to ? Math.min(to, from + step) : Math.max(to, from - step);
    }

    /**
     * While {@link ModEffects#KANPI} is active, the local player's empty arms are drawn
     * once more with the kanpi hands texture on top of the normal skin.
     */
    public static void onRenderArm(RenderArmEvent event) {
        AbstractClientPlayer player = event.getPlayer();
        // This check runs before the guard is set, so the nested arm render returns here and
        // vanilla draws the normal skin.
        if (drawingArm || !player.hasEffect(ModEffects.KANPI)) {
            return;
        }
        // Only a PlayerRenderer provides the hand render methods and the PlayerModel; with any
        // other renderer the event is left alone.
        if (!(Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(player) instanceof PlayerRenderer renderer)) {
            return;
        }
        // Cancel the vanilla arm and draw it ourselves.
        event.setCanceled(true);
        PoseStack pose = event.getPoseStack();
        MultiBufferSource buffers = event.getMultiBufferSource();
        int light = event.getPackedLight();
        boolean right = event.getArm() == HumanoidArm.RIGHT;
        drawingArm = true;
        try {
            if (right) {
                renderer.renderRightHand(pose, buffers, light, player);
            } else {
                renderer.renderLeftHand(pose, buffers, light, player);
            }
        } finally {
            drawingArm = false;
        }

        // Reset the arm's pitch, then draw the same geometry again with the kanpi texture.
        PlayerModel<AbstractClientPlayer> model = renderer.getModel();
        // The model was just posed by the render call above, so the overlay reuses that posed
        // part.
        ModelPart arm = right ? model.rightArm : model.leftArm;
        arm.xRot = 0.0F;
        // Slim skins have 3-pixel arms, so the overlay needs a texture that matches that UV
        // layout.
        ResourceLocation mask = player.getSkin().model() == PlayerSkin.Model.SLIM ? HANDS_SLIM : HANDS;
        arm.render(pose, buffers.getBuffer(RenderType.entityTranslucent(mask)), light, OverlayTexture.NO_OVERLAY, ORANGE);
    }
}
