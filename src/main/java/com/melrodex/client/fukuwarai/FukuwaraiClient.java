package com.melrodex.client.fukuwarai;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;
import com.melrodex.MelroDex;
import com.melrodex.client.ClientClock;
import com.melrodex.client.fx.CameraShake;
import com.melrodex.fukuwarai.ChabudaiBlockEntity;
import com.melrodex.fukuwarai.ChabudaiSeatEntity;
import com.melrodex.fukuwarai.Fukuwarai;
import com.melrodex.fukuwarai.FukuwaraiFace;
import com.melrodex.network.FukuwaraiPayload;
import com.melrodex.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderHighlightEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Client side of the fukuwarai game: input while seated at the chabudai, the blindfold and HUD layers,
 * and the verdict stamp shown after the reveal.
 */
public final class FukuwaraiClient {

    public static final float GAP = 0.075F;

    private static final ResourceLocation CLOTH = MelroDex.id("textures/gui/fukuwarai/tenugui.png");
    private static final ResourceLocation EDGE = MelroDex.id("textures/gui/fukuwarai/tenugui_edge.png");

    private FukuwaraiClient() {}

    @Nullable
    public static ChabudaiBlockEntity seatedAt(Minecraft mc) {
        if (mc.player == null || mc.level == null
                || !(mc.player.getVehicle() instanceof ChabudaiSeatEntity seat)) {
            return null;
        }
        return mc.level.getBlockEntity(seat.table()) instanceof ChabudaiBlockEntity be ? be : null;
    }

    private static boolean mine(ChabudaiBlockEntity be, Minecraft mc) {
        return mc.player != null && be.isPlayer(mc.player.getUUID());
    }

    // ---- blindfold -----------------------------------------------------------------------------------

    private static final int VERMILION = 0xD8343C;
    /** Ticks before the same placement may be sent again. */
    private static final int RESEND = 20;

    /** Ticks the face is shown before the blindfold comes down. */
    private static final long MEMORIZE_TICKS = Fukuwarai.MEMORIZE;
    /** Ticks the blindfold takes to come down. */
    private static final long CLOSING = Fukuwarai.TIE;

    /**
     * How much of the screen the blindfold covers, from 0 to 1. It comes down over {@link #CLOSING} ticks
     * once the memorize time is over, and lifts again over 12 ticks after the reveal.
     */
    public static float blindfold(Minecraft mc, float partialTick) {
        ChabudaiBlockEntity be = seatedAt(mc);
        // Only the seated player the table names as its player gets the blindfold; spectators at
        // the same table see none.
        if (be == null || mc.player == null || !mc.player.getUUID().equals(be.player())) {
            return 0.0F;
        }
        return blindfoldCover(be, mc.level.getGameTime(), partialTick);
    }

    private static float ticksSince(long since, long now, float partialTick) {
        // The gap is clamped to about a million ticks before adding the partial tick, so a stale
        // or far-future timestamp cannot overflow or lose all float precision; anything past
        // either end is already outside every threshold used here.
        return Mth.clamp(now - since, -1_000_000L, 1_000_000L) + partialTick;
    }

    public static float blindfoldCover(ChabudaiBlockEntity be, long now, float partialTick) {
        if (be.stage() == ChabudaiBlockEntity.Stage.PLAYING) {
            // Time since the memorize window ended; negative while the face is still meant to be
            // seen.
            float ticks = ticksSince(be.start() + MEMORIZE_TICKS, now, partialTick);
            if (ticks < 0.0F) return 0.0F;
            if (ticks >= CLOSING) return 1.0F;
            // overshoot so the cloth settles rather than stopping dead
            float f = ticks / CLOSING;
            // Example at f = 0.5: eased = 1 - 0.125 = 0.875 and bounce = 0.06, giving 0.935; the
            // min keeps the sum from passing 1 before ticks reach CLOSING.
            float eased = 1.0F - (1.0F - f) * (1.0F - f) * (1.0F - f); // ease-out cubic
            float bounce = Mth.sin(f * (float) Math.PI) * 0.06F;
            return Math.min(1.0F, eased + bounce);
        }
        if (be.stage() == ChabudaiBlockEntity.Stage.DONE) {
            // lifts after the reveal
            float ticks = ticksSince(be.revealedAt(), now, partialTick);
            if (ticks < 0) return 1.0F;
            if (ticks >= Fukuwarai.UNTIE) return 0.0F;
            float f = ticks / Fukuwarai.UNTIE;
            // Quadratic lift over 12 ticks: at 6 ticks f = 0.5 and the cover is 0.75.
            return 1.0F - f * f;
        }
        return 0.0F;
    }

    /**
     * How far the tenugui is tied on for the given entity, from 0 to 1, or -1 when it should not be drawn
     * at all.
     */
    public static float tenugui(LivingEntity source, float partialTick) {
        if (!(source instanceof Player player) || !(player.getVehicle() instanceof ChabudaiSeatEntity seat)) {
            return -1.0F;
        }
        if (!(player.level().getBlockEntity(seat.table()) instanceof ChabudaiBlockEntity be)
                || !player.getUUID().equals(be.player())) {
            return -1.0F;
        }
        long now = player.level().getGameTime();
        if (be.stage() == ChabudaiBlockEntity.Stage.PLAYING) {
            float ticks = ticksSince(be.start() + MEMORIZE_TICKS, now, partialTick);
            // The tenugui becomes drawable 10 ticks before the blindfold starts, at amount 0, so
            // it appears tied on just ahead of closing.
            if (ticks < -10.0F) return -1.0F;
            return Mth.clamp(ticks / CLOSING, 0.0F, 1.0F);
        }
        if (be.stage() == ChabudaiBlockEntity.Stage.DONE) {
            float ticks = ticksSince(be.revealedAt(), now, partialTick);
            // After a reveal the tenugui stays drawn, fully off, for 140 ticks before it is
            // hidden.
            if (ticks > 140.0F) return -1.0F;
            return Mth.clamp(1.0F - ticks / Fukuwarai.UNTIE, 0.0F, 1.0F);
        }
        return -1.0F;
    }

    // ---- the part being held --------------------------------------------------------------------------

    // The hand's turn is kept on this client and reset when the table, game or part changes.
    @Nullable private static BlockPos turnsAt;
    private static long turnsGame;
    private static int turnsFor = -1;
    private static int localTurns;

    /** This client's turn of the part in hand. */
    public static float heldTurn(ChabudaiBlockEntity be) {
        keep(be);
        // The table turns the local notch count into an angle; it is always derived from
        // localTurns, never stored.
        return be.handTurn(localTurns);
    }

    private static void keep(ChabudaiBlockEntity be) {
        // Turns are only kept for the same table, the same game (keyed by its start tick) and the
        // same part index; any change means a new part is in hand, so the count starts again from
        // zero.
        if (be.getBlockPos().equals(turnsAt) && be.start() == turnsGame && be.parts().size() == turnsFor) return;
        turnsAt = be.getBlockPos();
        turnsGame = be.start();
        turnsFor = be.parts().size();
        localTurns = 0;
    }

    // ---- input ----------------------------------------------------------------------------------------

    public static void onHighlight(RenderHighlightEvent.Block event) {
        Minecraft mc = Minecraft.getInstance();
        ChabudaiBlockEntity be = seatedAt(mc);
        // Hides the block outline only for the table's own player while seated.
        if (be != null && mine(be, mc)) event.setCanceled(true);
    }

    /**
     * While playing at the table, the attack and use keys do nothing of their own and the hand does not
     * swing; the use key places the part in hand.
     */
    public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft mc = Minecraft.getInstance();
        ChabudaiBlockEntity be = seatedAt(mc);
        if (be == null || !mine(be, mc)) return;
        // Cancelled for attack as well as use, so no block is broken or used while playing.
        event.setCanceled(true);
        event.setSwingHand(false);
        if (event.isUseItem()) place(mc, be);
    }

    /** Sends the placement of the part in hand at the current aim. Returns whether anything was sent. */
    public static boolean place(Minecraft mc, ChabudaiBlockEntity be) {
        long now = mc.level.getGameTime();
        // Nothing is sent before the blindfold is down or when no part is in hand.
        if (now < be.blindfoldFrom() || be.inHand(now) == null) return false;
        // The same placement is not sent again until RESEND ticks have passed.
        int part = be.parts().size();
        // A repeat is blocked only when table, game, part index all match and fewer than RESEND
        // ticks have passed; the now >= sentTime check lets a clock that went backwards through.
        if (be.getBlockPos().equals(FukuwaraiClient.sentAt) && be.start() == FukuwaraiClient.sentGame
                && part == FukuwaraiClient.sentFor && now >= FukuwaraiClient.sentTime
                && now - FukuwaraiClient.sentTime < RESEND) return false;
        keep(be);
        double[] rot = aim(mc, be);
        PacketDistributor.sendToServer(new FukuwaraiPayload(be.getBlockPos(), FukuwaraiPayload.PLACE,
                part, (float) rot[0], (float) rot[1], localTurns));
        sentAt = be.getBlockPos();
        sentGame = be.start();
        sentFor = part;
        sentTime = now;
        return true;
    }

    // The last placement sent, so it is not repeated.
    @Nullable private static BlockPos sentAt;
    private static long sentGame;
    private static int sentFor = -1;
    private static long sentTime;

    // The scroll wheel turns the part in hand.
    public static void onScroll(InputEvent.MouseScrollingEvent event) {
        Minecraft mc = Minecraft.getInstance();
        ChabudaiBlockEntity be = seatedAt(mc);
        if (be == null || !mine(be, mc)) return;
        event.setCanceled(true);
        // Each scroll event turns at most one notch, whatever the wheel delta.
        int steps = (int) Math.signum(event.getScrollDeltaY());
        if (steps != 0) turn(mc, be, steps);
    }

    /** Turns the part in hand by whole notches and tells the server. */
    public static void turn(Minecraft mc, ChabudaiBlockEntity be, int steps) {
        long now = mc.level.getGameTime();
        Fukuwarai.Kind kind = be.inHand(now);
        if (kind == null || now < be.blindfoldFrom()) return;

        keep(be);
        // Notches are limited to -48..48 so the count stays bounded however long the wheel is
        // turned.
        localTurns = Mth.clamp(localTurns + steps, -48, 48);
        // a distinct click when the part sits upright
        boolean aligned = Fukuwarai.turnError(
                new FukuwaraiFace.Part(kind, 0.0F, 0.0F, be.handTurn(localTurns))) < 1.0F;
        if (aligned) {
            ui(mc, ModSounds.FUKUWARAI_NOTCH.get(), 0.85F, 0.7F);
        } else {
            float pitch = 0.92F + mc.level.random.nextFloat() * 0.16F;
            ui(mc, ModSounds.FUKUWARAI_TICK.get(), pitch, 0.5F);
        }
        PacketDistributor.sendToServer(new FukuwaraiPayload(be.getBlockPos(), FukuwaraiPayload.TURN,
                be.parts().size(), 0.0F, 0.0F, localTurns));
    }

    /** Where on {@code be}'s paper the current sight line lands. */
    public static double[] aim(Minecraft mc, ChabudaiBlockEntity be) {
        return Fukuwarai.aim(be.getBlockPos(), be.facing(),
                mc.player.getEyePosition(1.0F), mc.player.getViewVector(1.0F));
    }

    /** Plays a sound without a position. */
    private static void ui(Minecraft mc, SoundEvent sound, float pitch, float volume) {
        mc.getSoundManager().play(SimpleSoundInstance.forUI(sound, pitch, volume));
    }

    // ---- client-side feedback: rustle when the aim crosses the paper's edge, a note on a placed part ---

    private static boolean wasOnPaper;
    private static int touching = -1;
    private static int quiet;

    /** How many ticks in a row the paper has shown in the gap at the bottom of the screen. */
    private static int peekTicks;
    private static final int PEEK_RESEND = 10;

    /**
     * Starts at half of Long.MIN_VALUE so that now - peekSent cannot overflow and the first peek
     * is always sent.
     */
    private static long peekSent = Long.MIN_VALUE / 2;

    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || mc.isPaused()) return;
        if (quiet > 0) quiet--;

        ChabudaiBlockEntity be = seatedAt(mc);

        if (be != null && be.stage() == ChabudaiBlockEntity.Stage.DONE
                && mc.player.getUUID().equals(be.player()) && be.face() != null
                && be.revealedAt() != revealSeen) {
            revealSeen = be.revealedAt();
            // Only for a reveal that just happened, so an old one seen again later shows no stamp.
            if (mc.level.getGameTime() - be.revealedAt() < 40) {
                revealFace = be.face();
                revealClock = ClientClock.now();
                stampLanded = false;
            }
        }

        // shake the camera once when the stamp lands
        if (!stampLanded && ClientClock.now() - revealClock >= STAMP_IN + STAMP_LAND) {
            stampLanded = true;
            CameraShake.add(mc.player.getEyePosition(), 0.35F, 0);
        }

        // Leaving the seat or the blindfold not yet down resets the rustle, touch and peek state,
        // so nothing carries over.
        if (be == null || !mine(be, mc) || mc.level.getGameTime() < be.blindfoldFrom()) {
            wasOnPaper = false;
            touching = -1;
            peekTicks = 0;
            return;
        }

        double[] at = aim(mc, be);
        boolean onPaper = Fukuwarai.onPaper(at[0], at[1]);
        // The rustle is limited to one per 3 ticks by quiet, but wasOnPaper is still updated so no
        // crossing is replayed later.
        if (onPaper != wasOnPaper && quiet == 0) {
            ui(mc, ModSounds.FUKUWARAI_RUSTLE.get(),
                    0.95F + mc.level.random.nextFloat() * 0.3F, 0.32F);
            quiet = 3;
        }
        wasOnPaper = onPaper;

        int part = -1;
        for (int i = 0; i < be.parts().size(); i++) {
            // Later parts overwrite earlier ones, so where parts overlap the last placed one
            // sounds.
            if (Fukuwarai.within(be.parts().get(i), at[0], at[1], 0.80)) part = i;
        }
        // A note plays only when the aim moves onto a different part, not every tick on the same
        // one.
        if (part >= 0 && part != touching) {
            // each kind of part has its own pitch
            float pitch = switch (be.parts().get(part).kind()) {
                case BROW -> 1.30F;
                case EYE -> 1.15F;
                case NOSE -> 1.00F;
                case MOUTH -> 0.88F;
            };
            ui(mc, ModSounds.FUKUWARAI_TOUCH.get(), pitch, 0.55F);
        }
        touching = part;

        // Looking at the paper through the gap under the blindfold for a few ticks in a row is reported
        // as a peek, repeated every PEEK_RESEND ticks while it lasts.
        if (!be.peeked()) {
            peekTicks = faceInGap(mc, be) ? peekTicks + 1 : 0;
            long now = mc.level.getGameTime();
            // Four ticks in a row are needed, so a single frame glancing through the gap does not
            // count; now < peekSent covers the game clock being reset below the last send.
            if (peekTicks >= 4 && (now < peekSent || now - peekSent >= PEEK_RESEND)) {
                peekSent = now;
                PacketDistributor.sendToServer(new FukuwaraiPayload(be.getBlockPos(), FukuwaraiPayload.PEEK,
                        be.parts().size(), 0.0F, 0.0F, 0));
            }
        }
    }

    /**
     * Whether any of the {@link #TELLTALE} points on the paper projects into the strip at the bottom of
     * the screen, using the field of view the frame was rendered with.
     */
    private static boolean faceInGap(Minecraft mc, ChabudaiBlockEntity be) {
        Camera camera = mc.gameRenderer.getMainCamera();
        Vec3 eye = camera.getPosition();
        Vector3f forward = camera.getLookVector();
        Vector3f camUp = camera.getUpVector();
        Vector3f camLeft = camera.getLeftVector();

        // Falls back to the configured field of view, which is in whole degrees, until a frame
        // has reported the one it used; this is the full vertical angle, halved below before
        // taking the tangent.
        double fovDegrees = renderedFov > 0 ? renderedFov : mc.options.fov().get();
        double tanHalf = Math.tan(Math.toRadians(fovDegrees) / 2.0);
        double aspect = (double) mc.getWindow().getWidth() / Math.max(1, mc.getWindow().getHeight());

        for (float[] uv : TELLTALE) {
            Vec3 point = Fukuwarai.toWorld(
                    be.getBlockPos(), be.facing(), uv[0], uv[1], 0.0);
            Vec3 ray = point.subtract(eye);
            double depth = ray.x * forward.x() + ray.y * forward.y() + ray.z * forward.z();
            if (depth < 0.05) continue; // behind the camera

            double viewUp = ray.x * camUp.x() + ray.y * camUp.y() + ray.z * camUp.z();
            double viewLeft = ray.x * camLeft.x() + ray.y * camLeft.y() + ray.z * camLeft.z();

            double ndcY = viewUp / (depth * tanHalf);
            // The camera's left vector points to screen -x, hence the sign flip; dividing by
            // aspect maps the horizontal extent into the same -1..1 range as ndcY.
            double ndcX = -viewLeft / (depth * tanHalf * aspect); // left is +x
            // Written as a negated comparison so a NaN from a zero-width window also counts as off
            // screen.
            if (!(Math.abs(ndcX) < 0.95)) continue; // off the side of the screen

            // The strip from -1 to -0.88 is the bottom 6% of the screen height, matching the
            // uncovered band below the cloth whose edge stops at 0.925 of the height.
            if (ndcY > -1.0 && ndcY < -0.88F) {
                return true;
            }
        }
        return false;
    }

    /** Sample points on the paper, a disc around its middle. */
    private static final float[][] TELLTALE = telltale();

    private static float[][] telltale() {
        List<float[]> points = new ArrayList<>();
        float cx = Fukuwarai.FACE_U;
        float cy = Fukuwarai.FACE_V;
        float half = 21.0F;
        // Grid of 4-unit steps over a square of side 42 around (32, 34), keeping points within
        // radius 21; the corners are dropped so only a disc is sampled.
        for (float y = cy - half; y <= cy + half; y += 4.0F) {
            for (float x = cx - half; x <= cx + half; x += 4.0F) {
                if (Math.hypot(x - cx, y - cy) <= half) {
                    points.add(new float[] {x, y});
                }
            }
        }
        return points.toArray(new float[0][]);
    }

    /** The field of view of the last rendered frame, or -1 if none has been seen yet. */
    private static double renderedFov = -1.0D;

    public static void onComputeFov(ViewportEvent.ComputeFov event) {
        // Only values based on the configured FOV are stored, so zoom or other altered FOVs from
        // elsewhere are ignored.
        if (event.usedConfiguredFov()) renderedFov = event.getFOV();
    }

    /**
     * Resets all per-session state; revealSeen back to Long.MIN_VALUE means the next reveal is
     * treated as new.
     */
    public static void clear() {
        turnsAt = null;
        sentAt = null;
        revealFace = null;
        revealSeen = Long.MIN_VALUE;
        peekSent = Long.MIN_VALUE / 2;
        renderedFov = -1.0D;
    }

    // ---- the revelation: a vermilion stamp with the verdict ------------------------------------------

    /** Delay after the reveal before the stamp shows. */
    private static final double STAMP_IN = 6.0;
    /** How long the stamp takes to come down. */
    private static final double STAMP_LAND = 5.0;
    /** How long the stamp stays on screen. */
    private static final double STAMP_LIFE = 120.0;

    /** The face whose verdict is being shown, or null. */
    @Nullable private static FukuwaraiFace revealFace;
    /** {@code be.revealedAt()} of the last reveal handled, so it is shown once and not every tick. */
    private static long revealSeen = Long.MIN_VALUE;
    /** {@link ClientClock} time of the reveal. */
    private static double revealClock = -1.0E9;
    /** Whether the stamp's camera shake has been applied yet. */
    private static boolean stampLanded = true;

    /**
     * The verdict in a doubled vermilion frame, followed by the remark and the number of laughs.
     */
    private static void stamp(GuiGraphics graphics, Font font, int sw, int sh) {
        if (revealFace == null) return;
        double held = ClientClock.now() - revealClock - STAMP_IN;
        // Nothing is drawn before STAMP_IN or after STAMP_LIFE has passed since the reveal.
        if (held < 0 || held > STAMP_LIFE) return;

        float land = (float) Math.min(1.0, held / STAMP_LAND);
        // At held = 0 drop is 1.6, scaling the stamp to 2.6 times its size; it reaches 1 when land
        // reaches 1.
        float drop = (1.0F - land) * (1.0F - land) * 1.6F; // starts larger and shrinks onto the screen
        // Fades out over the last 15 units: at held 112.5 life is 0.5.
        float life = held > STAMP_LIFE - 15 ? (float) ((STAMP_LIFE - held) / 15.0) : 1.0F;
        float alpha = life * (land < 1.0F ? 0.35F + 0.65F * land : 1.0F);

        Component verdict = Component.translatable("fukuwarai.melrodex.verdict." + revealFace.verdict().id());
        float verdictScale = 3.0F;
        int verdictW = Math.round(font.width(verdict) * verdictScale);
        int verdictH = Math.round(font.lineHeight * verdictScale);
        int innerW = verdictW + 28;
        int innerH = verdictH + 20;

        // Alpha is clamped to at least 4, since a near-zero alpha byte would be drawn as fully
        // opaque by the text renderer.
        int argb = Mth.clamp(Math.round(alpha * 255.0F), 4, 255) << 24;

        RenderSystem.enableBlend();
        var pose = graphics.pose();
        pose.pushPose();
        pose.translate(sw / 2.0F, sh * 0.30F, 0.0F);
        pose.mulPose(Axis.ZP.rotationDegrees(-6.0F)); // a stamp is never straight
        pose.scale(1.0F + drop, 1.0F + drop, 1.0F);

        int x0 = -innerW / 2;
        int y0 = -innerH / 2;
        int x1 = innerW / 2;
        int y1 = innerH / 2;
        int rim = 4;
        int ink = argb | (VERMILION & 0xFFFFFF);
        graphics.fill(x0, y0, x1, y0 + rim, ink);
        graphics.fill(x0, y1 - rim, x1, y1, ink);
        graphics.fill(x0, y0, x0 + rim, y1, ink);
        graphics.fill(x1 - rim, y0, x1, y1, ink);
        // a second ring, inset: stamps are drawn doubled
        int inset = rim + 3;
        graphics.fill(x0 + inset, y0 + inset, x1 - inset, y0 + inset + 1, ink);
        graphics.fill(x0 + inset, y1 - inset - 1, x1 - inset, y1 - inset, ink);
        graphics.fill(x0 + inset, y0 + inset, x0 + inset + 1, y1 - inset, ink);
        graphics.fill(x1 - inset - 1, y0 + inset, x1 - inset, y1 - inset, ink);

        // three small nicks of paper colour in the rim
        int bite = argb & 0x7F000000 | 0xF4EEDE;
        graphics.fill(x0 + innerW / 5, y0, x0 + innerW / 5 + 3, y0 + 2, bite);
        graphics.fill(x1 - 2, y0 + innerH / 3, x1, y0 + innerH / 3 + 4, bite);
        graphics.fill(x0 + innerW * 2 / 3, y1 - 2, x0 + innerW * 2 / 3 + 5, y1, bite);

        pose.pushPose();
        pose.scale(verdictScale, verdictScale, 1.0F);
        graphics.drawString(font, verdict, -font.width(verdict) / 2, -font.lineHeight / 2 + 1, ink, false);
        pose.popPose();
        pose.popPose();

        // the remark, shown after the stamp is down
        if (held > 9 && revealFace.remark() != Fukuwarai.Remark.NONE) {
            // The remark fades in from held 9 (STAMP_LAND + 4) over 6 units.
            float remarkAlpha = alpha * (float) Math.min(1.0, (held - STAMP_LAND - 4) / 6.0);
            Component remark = Component.translatable("fukuwarai.melrodex.remark." + revealFace.remark().id());
            int rw = font.width(remark);
            float remarkScale = 1.4F;
            int ry = Math.round(sh * 0.30F + innerH / 2.0F + 18);
            graphics.fill(sw / 2 - Math.round(rw * remarkScale / 2) - 10, ry - 9,
                    sw / 2 + Math.round(rw * remarkScale / 2) + 10, ry + 9,
                    Math.round(remarkAlpha * 112) << 24 | 0x100808);
            text(graphics, font, remark, sw / 2, ry, 0xFFFFFF, remarkScale, remarkAlpha);
        }

        // how many laughed (or applauded)
        if (held > 30 && revealFace.laughs() > 0) {
            float laughAlpha = alpha * (float) Math.min(1.0, (held - 30) / 6.0);
            String key = revealFace.verdict() == Fukuwarai.Verdict.BIJIN
                    ? "hud.melrodex.fukuwarai.applauded"
                    : "hud.melrodex.fukuwarai.laughed";
            Component laughs = Component.translatable(key, revealFace.laughs());
            text(graphics, font, laughs, sw / 2, Math.round(sh * 0.30F + innerH / 2.0F + 38), 0xFFD54A,
                    1.2F, laughAlpha);
        }

        RenderSystem.disableBlend();
    }

    /** Draws a line of text centred on {@code x}, scaled and faded, with a shadow. */
    private static void text(GuiGraphics graphics, Font font, Component component, int x, int y,
                             int rgb, float scale, float alpha) {
        // Very faint text is skipped entirely.
        if (alpha <= 0.02F) return;
        var pose = graphics.pose();
        pose.pushPose();
        pose.translate(x, y, 0.0F);
        pose.scale(scale, scale, 1.0F);
        int argb = Mth.clamp(Math.round(alpha * 255.0F), 4, 255) << 24;
        graphics.drawString(font, component, -font.width(component) / 2, -font.lineHeight / 2,
                argb | (rgb & 0xFFFFFF), true);
        pose.popPose();
    }

    // ---- the HUD ---------------------------------------------------------------------------------------

    /**
     * The game's HUD: the memorize countdown, then which part comes next, and the verdict stamp.
     */
    public static final class Hud implements LayeredDraw.Layer {
        public static final ResourceLocation ID = MelroDex.id("fukuwarai_hud");

        @Override
        public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null || mc.level == null || mc.getCameraEntity() != mc.player) return;

            Font font = mc.font;
            int sw = graphics.guiWidth();
            int sh = graphics.guiHeight();
            int cx = sw / 2;
            float partial = deltaTracker.getGameTimeDeltaPartialTick(true);

            ChabudaiBlockEntity be = seatedAt(mc);
            if (be != null && mine(be, mc)) {
                // Time since the game started, in ticks with the partial tick added.
                double t = (mc.level.getGameTime() - be.start()) + partial;
                if (t < MEMORIZE_TICKS) {
                    // memorize: title, a countdown over the last three seconds, and a hint
                    float enter = (float) Math.min(1.0, t / 6.0);
                    text(graphics, font, Component.translatable("hud.melrodex.fukuwarai.memorize"),
                            cx, sh / 7, 0xFFF6E8, 2.6F - 0.4F * enter, enter);

                    double secsLeft = (MEMORIZE_TICKS - t) / 20.0;
                    if (secsLeft <= 3) {
                        // Whole seconds rounded up, so 2.4 seconds left shows 3; phase runs 0..1
                        // within each second to shrink and fade the digit.
                        int shown = (int) Math.ceil(secsLeft);
                        float phase = (float) (shown - secsLeft);
                        text(graphics, font, Component.literal(Integer.toString(shown)), cx, sh / 7 + 34,
                                0xFFD54A, 3.2F - phase * 0.8F, 1.0F - phase * 0.6F);
                    }
                    text(graphics, font, Component.translatable("hud.melrodex.fukuwarai.memorize_hint"),
                            cx, sh / 7 + 66, 0xE8E0D0, 1.0F, enter);
                } else if (t >= MEMORIZE_TICKS + 12) {
                    // blindfolded: the part to place next and how far along the face is
                    Fukuwarai.Kind part = be.inHand(mc.level.getGameTime());
                    int index = be.parts().size();
                    int railY = Math.round(sh * 0.56F);
                    if (part != null) {
                        Component kind = Component.translatable(
                                "fukuwarai.melrodex.part." + partKey(index));
                        text(graphics, font, Component.translatable(
                                "hud.melrodex.fukuwarai.next", kind), cx, railY, 0xFFFFFF, 1.8F, 1.0F);
                        text(graphics, font, Component.translatable("hud.melrodex.fukuwarai.count",
                                index + 1, Fukuwarai.ORDER.length), cx, railY + 18, 0xB8C4E0, 1.0F, 1.0F);
                        text(graphics, font, Component.translatable("hud.melrodex.fukuwarai.hint"),
                                cx, railY + 34, 0x8C98B8, 0.85F, 1.0F);
                    } else if (index >= Fukuwarai.ORDER.length) {
                        text(graphics, font, Component.translatable(
                                "hud.melrodex.fukuwarai.gently"), cx, railY, 0xFFF0C8, 1.8F, 1.0F);
                    }
                }
            }

            // drawn last so it sits on top
            stamp(graphics, font, sw, sh);
        }

        // translation key suffix for the part placed at the given position in the order
        private static String partKey(int index) {
            return switch (index) {
                case 0 -> "brow";
                case 1 -> "brow2";
                case 2 -> "eye";
                case 3 -> "eye2";
                case 4 -> "nose";
                // Any index past 4 is the mouth.
                default -> "mouth";
            };
        }
    }

    /**
     * The cloth over the seated player's view, drawn while {@link #blindfold} is greater than zero.
     */
    public static final class Blindfold implements LayeredDraw.Layer {
        public static final ResourceLocation ID = MelroDex.id("fukuwarai_blindfold");

        @Override
        public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.getCameraEntity() != mc.player) return;

            float amount = blindfold(mc, deltaTracker.getGameTimeDeltaPartialTick(true));
            if (amount <= 0.0F) return;

            int w = graphics.guiWidth();
            int h = graphics.guiHeight();

            // the cloth's edge moves slightly, as if with breathing
            float breath = (float) Math.sin(ClientClock.now() * 0.045) * h * 0.004F;
            // At amount 0 the edge is 15% above the top, off screen; at amount 1 it is at 92.5% of
            // the height, leaving a 7.5% strip.
            float coverTop = Mth.lerp(amount, -h * 0.15F, h * 0.925F) + breath * amount;

            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();

            // a dark wash over the rest of the screen below the cloth's edge
            int topA = Math.round(amount * 0.6F * 255.0F);
            int botA = Math.round(amount * 0.30F * 255.0F);
            // The wash starts at the cloth's edge, clamped to the top of the screen while the
            // cloth is still above it.
            graphics.fillGradient(0, Math.max(0, Math.round(coverTop)), w, h,
                    (topA << 24) | 0x04050A, (botA << 24) | 0x04050A);

            // the cloth, scaled to span the screen's width and reach from above the top down to its edge
            float ppr = Math.max(w / 256.0F, (coverTop + h * 0.03F) / 144.0F);
            var pose = graphics.pose();
            pose.pushPose();
            pose.translate((w - 256 * ppr) / 2.0F, coverTop - 144 * ppr, 0.0F);
            pose.scale(ppr, ppr, 1.0F);
            graphics.blit(CLOTH, 0, 0, 0.0F, 0.0F, 256, 144, 256, 144);
            pose.popPose();

            // the hem along the cloth's edge, scaled to the screen's width
            float edge = coverTop - 10.0F * (w / 256.0F);
            pose.pushPose();
            pose.translate(0.0F, edge, 0.0F);
            pose.scale(w / 256.0F, w / 256.0F, 1.0F);
            graphics.blit(EDGE, 0, 0, 0.0F, 0.0F, 256, 24, 256, 24);
            pose.popPose();

            RenderSystem.disableBlend();
        }
    }
}
