/*
 * Client side of the koma throw. Each client tick it looks for the local player's freshly thrown
 * flying top, predicts the tick it will land, and keeps that estimate until shortly after landing.
 * Attack presses inside a window around the predicted landing become a snap, which is sent to the
 * server with its timing offset; the mouse and interaction-key handlers cancel the vanilla attack
 * for such a press. Separately, it keeps looping hum sounds on up to six nearby spinning tops. The
 * static state is shared by the tick handler, the input handlers and the SnapHud layer, and
 * clear() resets it when the level changes or goes away.
 */
package com.melrodex.client.koma;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.melrodex.MelroDex;
import com.melrodex.client.ClientClock;
import com.melrodex.koma.KomaEntity;
import com.melrodex.network.KomaSnapPayload;
import com.melrodex.registry.ModSounds;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

public final class KomaClient {
    private KomaClient() {}

    /**
     * Entity id of the tracked flying top, or -1 for none; a negative value also hides the HUD and
     * closes the snap window.
     */
    private static int flying = -1;
    private static double landAt = Double.NaN;
    /**
     * Flight duration taken from the first successful prediction of a throw, never below 6; it
     * scales the HUD ring and widens the snap window.
     */
    private static double flightTicks = 8;
    private static boolean snapped;
    /**
     * Starts far in the past so the post-snap cancel in onInteractionKey is closed.
     */
    private static double snappedAt = -1000;

    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        KomaTextures.newTick();
        if (mc.level == null || mc.player == null) {
            clear();
            return;
        }
        // Entity ids and hum sounds belong to one level, so everything is reset before the new
        // level is recorded.
        if (mc.level != humLevel) {
            clear();
            humLevel = mc.level;
        }
        ticks++;
        // Resolves the tracked id again each tick; if the entity is gone or is not a koma,
        // tracking falls back to the search below.
        KomaEntity top = flying >= 0 && mc.level.getEntity(flying) instanceof KomaEntity e ? e : null;
        if (top == null) {
            flying = -1;
            for (KomaEntity e : mc.level.getEntitiesOfClass(KomaEntity.class,
                    mc.player.getBoundingBox().inflate(8))) {
                // Only a still-flying top thrown by this player and under 4 ticks old is adopted,
                // so a top already well into its flight is ignored; snap state resets for the new
                // throw.
                if (e.state() == KomaEntity.State.FLYING && e.thrower() == mc.player && e.tickCount < 4) {
                    flying = e.getId();
                    top = e;
                    snapped = false;
                    landAt = Double.NaN;
                    break;
                }
            }
        }
        if (top != null) {
            // Re-predicts every tick while the top flies and no clientLandTick is set, simulating
            // up to 60 ticks; a negative result keeps the previous estimate.
            if (top.state() == KomaEntity.State.FLYING && top.clientLandTick < 0) {
                double t = KomaEntity.predictLanding(mc.level, top.position(), top.getDeltaMovement(), 60);
                if (t >= 0) {
                    // Example: game time 1000 and t 14 give landAt 1015; if ClientClock.now() is
                    // 1000.5 on the first prediction, flightTicks becomes 14.5.
                    double next = mc.level.getGameTime() + t + 1;
                    if (Double.isNaN(landAt)) flightTicks = Math.max(6, next - ClientClock.now());
                    landAt = next;
                }
            }
            // Tracking ends 12 ticks after the predicted landing, which also ends the HUD and the
            // snap window.
            if (!Double.isNaN(landAt) && ClientClock.now() > landAt + 12) flying = -1;
        }

        // A hum is dropped when it has stopped, its top is removed or in another level, or the
        // sound manager no longer plays it; if the top still spins, it is barred from a new hum
        // for 40 ticks.
        HUMS.values().removeIf(h -> {
            boolean dead = h.isStopped() || h.top.isRemoved() || h.top.level() != mc.level
                    || !mc.getSoundManager().isActive(h);
            if (dead && !h.isStopped()) mc.getSoundManager().stop(h);
            if (dead && !h.top.isRemoved() && h.top.isSpinning()) RETRY.put(h.top.getId(), ticks + 40);
            return dead;
        });
        RETRY.values().removeIf(at -> at <= ticks);
        for (KomaEntity e : mc.level.getEntitiesOfClass(KomaEntity.class,
                mc.player.getBoundingBox().inflate(20))) {
            // At most six hums play at once; other spinning tops within 20 blocks wait until a
            // slot frees.
            if (HUMS.size() >= 6) break;
            if (!e.isSpinning() || HUMS.containsKey(e.getId()) || RETRY.containsKey(e.getId())) continue;
            Hum h = new Hum(e);
            HUMS.put(e.getId(), h);
            mc.getSoundManager().play(h);
        }
    }

    // The window in which an attack press counts as a snap: from shortly before the
    // throw's predicted flight time until 8 ticks after the predicted landing.
    private static boolean pending() {
        // Example: landAt 1015 and flightTicks 14.5 open the window strictly between 998.5 and
        // 1023.
        if (flying < 0 || snapped || Double.isNaN(landAt)) return false;
        double now = ClientClock.now();
        return now > landAt - flightTicks - 2 && now < landAt + 8;
    }

    public static void onMouseButton(InputEvent.MouseButton.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        if (event.getAction() != InputConstants.PRESS || mc.screen != null || mc.player == null) return;
        if (!mc.options.keyAttack.matchesMouse(event.getButton())) return;
        // Cancelling the click keeps it from also running the vanilla attack.
        if (pending()) {
            snap(mc, ClientClock.now());
            event.setCanceled(true);
        }
    }

    public static void onKey(InputEvent.Key event) {
        Minecraft mc = Minecraft.getInstance();
        if (event.getAction() != InputConstants.PRESS || mc.screen != null || mc.player == null) return;
        if (!mc.options.keyAttack.matches(event.getKey(), event.getScanCode())) return;
        // Setting snapped here makes onInteractionKey cancel attacks during the next 3 ticks.
        if (pending()) snap(mc, ClientClock.now());
    }

    // Cancels the vanilla attack for a press that snaps, and for presses shortly after a snap.
    public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
        if (!event.isAttack()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        if (pending()) {
            snap(mc, ClientClock.now());
            event.setCanceled(true);
        } else if (snapped && ClientClock.now() - snappedAt < 3) {
            event.setCanceled(true);
        }
    }

    public static void snap(Minecraft mc, double tick) {
        snapped = true;
        snappedAt = tick;
        // Offset from the predicted landing in fiftieths of a tick, positive when late; tick
        // 1015.2 against landAt 1015 gives 10.
        int off = (int) Math.round((tick - landAt) * 50);
        PacketDistributor.sendToServer(new KomaSnapPayload(flying, off));
    }

    // ---- hum hub ----
    private static final Map<Integer, Hum> HUMS = new HashMap<>();
    /**
     * Maps a top's id to the tick count at which it may get a new hum.
     */
    private static final Map<Integer, Integer> RETRY = new HashMap<>();
    @Nullable private static ClientLevel humLevel;
    /**
     * Client-tick counter for RETRY deadlines; clear() does not reset it.
     */
    private static int ticks;

    /** The flying top's predicted landing tick, or NaN. */
    public static double landingTime() {
        // Returns NaN whenever no top is tracked, even if a stale estimate remains.
        return flying >= 0 ? landAt : Double.NaN;
    }

    /**
     * Stops every hum before dropping the maps so no looping sound outlives its entry, and forgets
     * the level so the next tick records it again.
     */
    public static void clear() {
        flying = -1;
        landAt = Double.NaN;
        snapped = false;
        Minecraft mc = Minecraft.getInstance();
        for (Hum h : HUMS.values()) mc.getSoundManager().stop(h);
        HUMS.clear();
        RETRY.clear();
        humLevel = null;
    }

    /**
     * Looping positional sound that follows its top, shaped every tick by the top's spin.
     */
    private static final class Hum extends AbstractTickableSoundInstance {
        private final KomaEntity top;

        Hum(KomaEntity top) {
            super(ModSounds.KOMA_HUM.get(), SoundSource.PLAYERS, SoundInstance.createUnseededRandom());
            this.top = top;
            looping = true;
            delay = 0;
            volume = 0.01f; // first tick fill
            x = top.getX(); y = top.getY() + 0.15; z = top.getZ();
        }

        @Override public void tick() {
            if (top.isRemoved() || !top.isSpinning()) { stop(); return; }
            x = top.getX(); y = top.getY() + 0.15; z = top.getZ();
            float o = top.omega();
            // Example: omega 45 on a top that is not sleeping gives volume 0.5 × 0.4 = 0.2; volume
            // reaches its cap at omega 90.
            volume = Mth.clamp(o / 90f, 0f, 1f) * (top.isSleeping() ? 0.55f : 0.4f);
            pitch = Mth.clamp(0.55f + o / KomaEntity.OMEGA_MAX * 0.9f, 0.5f, 2f);
        }

        /**
         * Allows playback to start while the volume is still near zero.
         */
        @Override public boolean canStartSilent() { return true; }
    }

    // ---- timing HUD at the crosshair ----
    // A ring contracts toward a fixed target ring; the snap lands when they touch.
    // After a snap, a glow ring expands and fades out.
    public static final class SnapHud implements LayeredDraw.Layer {
        public static final ResourceLocation ID = MelroDex.id("koma_snap");

        private static final ResourceLocation RING = MelroDex.id(
                "textures/gui/mochitsuki/ring.png");
        private static final ResourceLocation TARGET = MelroDex.id(
                "textures/gui/mochitsuki/target.png");
        private static final ResourceLocation GLOW = MelroDex.id(
                "textures/gui/mochitsuki/glow.png");
        private static final float TARGET_RADIUS = 9f;

        @Override public void render(GuiGraphics g, DeltaTracker delta) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null || mc.options.hideGui) return;
            // The rings are drawn only while a throw is tracked and has a prediction.
            if (Double.isNaN(landAt) || flying < 0) return;

            double now = ClientClock.now();
            // dt > 0: before the predicted landing; dt < 0: after it.
            double dt = landAt - now;

            int cx = g.guiWidth() / 2;
            int cy = g.guiHeight() / 2;
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();

            if (snapped) {
                double a = now - snappedAt;
                // Example: 4 ticks after a snap the glow has radius 9 × 1.88 = 16.92 and alpha
                // 0.4; it disappears after 8 ticks.
                if (a < 8) ring(g, GLOW, cx, cy, TARGET_RADIUS * (1.4f + (float) a * 0.12f),
                        0xFFFFFF, (float) (1 - a / 8) * 0.8f);
            } else if (dt > -6) {
                // w is 1 at the predicted landing and reaches 0 at 2.5 ticks either side.
                float w = (float) Math.max(0, 1 - Math.abs(dt) * 0.4);
                // The fixed target ring, swelling slightly near the landing.
                ring(g, TARGET, cx, cy, TARGET_RADIUS + w * 1.5f, 0xFFD54A, 0.55f + 0.45f * w);
                // The moving ring shrinks toward the target as the landing nears, dips
                // slightly inside it, then fades out afterwards.
                float p = (float) Mth.clamp(dt / flightTicks, -0.2, 1.0);
                // When dt equals flightTicks, p is 1 and the radius is 35; at landing the radius
                // is 9, and from p below about -0.096 it stays at 6.5.
                float r = TARGET_RADIUS + Math.max(-2.5f, p * 26);
                // Before landing, alpha rises from 0.2 at p 1 to full at p 0.2; after landing it
                // fades from 0.6 to 0 over 6 ticks.
                float ai = dt >= 0 ? Mth.clamp(1.2f - p, 0.2f, 1f)
                        : (float) Math.max(0, 1 + dt / 6) * 0.6f;
                ring(g, RING, cx, cy, r, 0xE8DCC0, ai);
            }

            // Resetting the shader color keeps later HUD layers from inheriting a tint.
            RenderSystem.setShaderColor(1, 1, 1, 1);
            RenderSystem.disableBlend();
        }

        private static void ring(GuiGraphics g, ResourceLocation tex, float cx, float cy,
                float radius, int rgb, float alpha) {
            if (radius <= 0.5f || alpha <= 0.01f) return;
            PoseStack pose = g.pose();
            pose.pushPose();
            pose.translate(cx, cy, 0f);
            // The 64x64 texture is drawn centred from -32 to 32, so scaling by radius/32 makes its
            // half-width equal the radius in GUI pixels.
            float s = radius / 32f;
            pose.scale(s, s, 1f);
            RenderSystem.setShaderColor(((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f,
                    (rgb & 0xFF) / 255f, Mth.clamp(alpha, 0, 1));
            g.blit(tex, -32, -32, 64, 64, 0f, 0f, 64, 64, 64, 64);
            RenderSystem.setShaderColor(1, 1, 1, 1);
            pose.popPose();
        }
    }
}
