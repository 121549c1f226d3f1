/*
 * Holds the client-side state for three New Year phases and turns it into sounds, particles, sky
 * quads and fog tint. Each phase is stored as a client-clock start time; negative infinity means
 * inactive. onPayload sets these start times. dawnIntensity and koshoIntensity turn the time since
 * a phase began, together with the time of day, into a 0..1 strength. That strength is shared by
 * the tick handler (eve bells, dawn particles), the AFTER_SKY renderer and the fog hook, and
 * NewYearTitle reads the same package-private fields. clear resets every phase to inactive.
 */
package com.melrodex.client.newyear;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;
import com.melrodex.MelroDex;
import com.melrodex.client.ClientClock;
import com.melrodex.network.NewYearPayload;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.joml.Matrix4f;

/**
 * Client-side state + effects for the New Year's moments.
 *
 * <p>Each beat has a client-clock start time ({@code -inf} = inactive):
 * <ul>
 *   <li>{@link #dawnStart}  — hatsuhinode (1st-day sunrise)</li>
 *   <li>{@link #eveStart}   — joya no kane (New Year's Eve bells)</li>
 *   <li>{@link #koshoStart} — koshogatsu (toshigami arrival)</li>
 * </ul>
 */
public final class NewYearClient {

    private static final ResourceLocation HALO = MelroDex.id("textures/environment/hatsuhinode_halo.png");
    private static final ResourceLocation RAYS = MelroDex.id("textures/environment/hatsuhinode_rays.png");

    /** Total length of the dawn effect on the client clock. */
    public static final int DAWN_TICKS = 2400;

    /**
     * With a start of negative infinity, now minus start is positive infinity, so every age range
     * check fails and the phase reads as inactive without a separate flag.
     */
    static double dawnStart = Double.NEGATIVE_INFINITY;
    static double eveStart = Double.NEGATIVE_INFINITY;
    static double koshoStart = Double.NEGATIVE_INFINITY;
    /**
     * Overwritten by every payload whatever its phase; NewYearTitle uses them for the year line
     * and the zodiac keys.
     */
    static int year;
    static int eto;

    /**
     * Bell scheduler state: eveActive gates ringing in onClientTick and nextBell is the clock time
     * of the next ring.
     */
    private static boolean eveActive;
    private static double nextBell;
    private static int bells;

    private NewYearClient() {
    }

    public static void onPayload(NewYearPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        double now = ClientClock.now();
        year = payload.year();
        eto = payload.eto();
        // Any phase other than KOSHOGATSU or EVE is handled as dawn.
        if (payload.phase() == NewYearPayload.KOSHOGATSU) {
            koshoStart = now;
            // The sound is relative at 0,0,0 with no attenuation, so it is heard at the listener
            // wherever the player stands.
            mc.getSoundManager().play(new SimpleSoundInstance(ModSounds.TOSHIGAMI_CHIME.get().getLocation(),
                    SoundSource.AMBIENT, 0.6F, 0.75F, RandomSource.create(), false, 0,
                    SoundInstance.Attenuation.NONE, 0.0, 0.0, 0.0, true));
        } else if (payload.phase() == NewYearPayload.EVE) {
            eveStart = now;
            eveActive = true;
            bells = 0;
            // The first bell is due 60 clock units after the payload; later bells are spaced 300
            // to 419 units apart.
            nextBell = now + 60;
        } else {
            dawnStart = now;
            // Dawn ends the eve bell schedule, even if it is still night.
            eveActive = false;
            mc.getSoundManager().play(new SimpleSoundInstance(ModSounds.NEW_YEAR_DAWN.get().getLocation(),
                    SoundSource.AMBIENT, 1.0F, 1.0F, RandomSource.create(), false, 0,
                    SoundInstance.Attenuation.NONE, 0.0, 0.0, 0.0, true));
        }
    }

    /**
     * year and eto are left as they are; the next payload overwrites them before any phase becomes
     * active again.
     */
    public static void clear() {
        dawnStart = Double.NEGATIVE_INFINITY;
        eveStart = Double.NEGATIVE_INFINITY;
        koshoStart = Double.NEGATIVE_INFINITY;
        eveActive = false;
    }

    /** Moon halo strength: fades in over 200 ticks and only shows at night. */
    public static float koshoIntensity() {
        Minecraft mc = Minecraft.getInstance();
        double age = ClientClock.now() - koshoStart;
        // The halo ends 12500 clock units after it starts, whatever the time of day.
        if (age < 0 || age > 12500.0 || mc.level == null) {
            return 0f;
        }
        // floorMod keeps the value in 0..23999 for multi-day or negative day times. Example: at
        // tod 12900 the dusk ramp gives 400/800 = 0.5, the dawn ramp clamps to 1, so night = 0.5.
        long tod = Math.floorMod(mc.level.getDayTime(), 24000L);
        // Full strength at night, with soft edges at dusk and dawn.
        float night = tod >= 12500L && tod < 23000L
                ? Mth.clamp((tod - 12500L) / 800.0f, 0f, 1f)
                        * Mth.clamp((23000L - tod) / 800.0f, 0f, 1f)
                : 0f;
        // Example: age 100 gives 0.5, and smooth(0.5) = 0.5, so the halo is at half the night
        // strength.
        return smooth((float) Mth.clamp(age / 200.0, 0, 1)) * smooth(night);
    }

    /** 0 = inactive, 1 = fully lit. */
    public static float dawnIntensity() {
        Minecraft mc = Minecraft.getInstance();
        double age = ClientClock.now() - dawnStart;
        if (age < 0 || age > DAWN_TICKS || mc.level == null) return 0f;
        // Quick fade-in, long hold, slow fade-out, gone by mid-morning.
        float in = (float) Mth.clamp(age / 120.0, 0, 1);
        // out stays at 1 until age 1800, then falls linearly to 0 at age 2400.
        float out = (float) Mth.clamp((DAWN_TICKS - age) / 600.0, 0, 1);
        // Shifting by 23000 makes sunrise 0. morning is 1 up to tod 3000 and 0 from tod 5000; at
        // tod 4000 it is 0.5. A dawn started at midday therefore shows nothing.
        long tod = Math.floorMod(mc.level.getDayTime() - 23000L, 24000L); // 0 at sunrise
        float morning = Mth.clamp((5000 - tod) / 2000.0f, 0, 1);
        return smooth(in) * smooth(out) * smooth(morning);
    }

    /**
     * Smoothstep, 3t² − 2t³, with zero slope at both ends; 0.25 maps to 0.15625. Every caller
     * clamps its input to 0..1 first.
     */
    private static float smooth(float t) {
        return t * t * (3f - 2f * t);
    }

    // ---------- scheduler: bells + petals ----------

    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null || mc.isPaused()) return;
        double now = ClientClock.now();

        if (eveActive) {
            long tod = Math.floorMod(mc.level.getDayTime(), 24000L);
            // The night window here (12000–23199) is wider than the halo's. Because of the
            // 200-unit grace, a payload received in daylight still rings its first bell at +60
            // before the schedule ends.
            boolean night = tod >= 12000L && tod < 23200L;
            if (!night && now - eveStart > 200.0) {
                eveActive = false;
            } else if (now >= nextBell && mc.level.dimension() == Level.OVERWORLD) {
                // One ring from a fixed offset relative to the player.
                double x = mc.player.getX() - 26;
                // The offset from the player is fixed at (−26, +8, −30), so the bell follows the
                // player but always sounds from the same direction.
                double z = mc.player.getZ() - 30;
                mc.level.playLocalSound(x, mc.player.getY() + 8, z,
                        ModSounds.JOYA_NO_KANE.get(), SoundSource.AMBIENT,
                        3.2f, 0.97f + mc.level.random.nextFloat() * 0.06f, false);
                bells++;
                // Next ring is 300 to 419 units from now.
                nextBell = now + 300 + mc.level.random.nextInt(120);
            }
        }

        // Ume petals and the occasional gold sparkle drifting through the dawn glow.
        float dawn = dawnIntensity();
        // The spawn chance per tick is dawn × 0.6: 60% at full dawn, 30% at 0.5, and none at or
        // below 0.2.
        if (dawn > 0.2f && mc.level.dimension() == Level.OVERWORLD
                && mc.level.random.nextFloat() < dawn * 0.6f) {
            var r = mc.level.random;
            // Particles spawn in an 18 × 5 × 18 box whose bottom is 4 blocks above the player.
            double x = mc.player.getX() + (r.nextDouble() - 0.5) * 18.0;
            double y = mc.player.getY() + 4.0 + r.nextDouble() * 5.0;
            double z = mc.player.getZ() + (r.nextDouble() - 0.5) * 18.0;
            // About one particle in three is a gold sparkle.
            ParticleOptions type = r.nextInt(3) == 0
                    ? ModParticles.GOLD_SPARKLE.get() : ModParticles.UME_PETAL.get();
            // Particles drift toward −X and slightly down, with a small random Z sway.
            mc.level.addParticle(type, x, y, z,
                    -0.03 - r.nextDouble() * 0.03, -0.02, (r.nextDouble() - 0.5) * 0.02);
        }
    }

    // ---------- renderer: sunrise halo and rays, koshogatsu moon ----------

    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.level.dimension() != Level.OVERWORLD) return;
        // A rain level of 1 makes clear 0, which hides both the dawn and moon effects.
        float clear = 1.0f - mc.level.getRainLevel(event.getPartialTick().getGameTimeDeltaPartialTick(false));
        float intensity = dawnIntensity() * clear;
        float moon = koshoIntensity() * clear;
        // Returns before any render state is changed when neither effect would show.
        if (intensity <= 0.001f && moon <= 0.001f) return;
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        double age = ClientClock.now() - dawnStart;

        // A fresh stack starts from the event's model-view matrix. After the time-of-day X
        // rotation, quads at y = +100 follow the sun's path and quads at y = −100 sit on the
        // opposite side.
        PoseStack pose = new PoseStack();
        pose.mulPose(event.getModelViewMatrix());
        // Rotate with the time of day so the quads follow the sun's path.
        pose.mulPose(Axis.YP.rotationDegrees(-90.0f));
        pose.mulPose(Axis.XP.rotationDegrees(mc.level.getTimeOfDay(partial) * 360.0f));

        RenderSystem.enableBlend();
        // Additive blending for the glow.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        // Glow quads write no depth, so stacked layers never hide each other, and culling is off
        // so either face draws. All of this is restored at the end of the method.
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        Matrix4f m = pose.last().pose();

        // Koshogatsu moon halo.
        if (moon > 0.001f) {
            RenderSystem.setShaderTexture(0, HALO);
            // The outer halo pulses by ±3% with ClientClock.loop; the inner one stays fixed.
            float breath = 1.0f + 0.03f * Mth.sin(ClientClock.loop() * 0.03f);
            skyQuad(m, 95.0f * breath, -100, 0.55f, 0.68f, 1.0f, 0.32f * moon);
            skyQuad(m, 42.0f, -100, 0.85f, 0.90f, 1.0f, 0.45f * moon);
        }

        if (intensity > 0.001f) {
            RenderSystem.setShaderTexture(0, HALO);
            // The two outer rings pulse by ±4% on the dawn age; layers are drawn from widest to
            // smallest.
            float breath = 1.0f + 0.04f * Mth.sin((float) age * 0.05f);
            skyQuad(m, 150.0f * breath, 100, 1.0f, 0.55f, 0.22f, 0.55f * intensity); // outer umber
            skyQuad(m, 70.0f * breath, 100, 1.0f, 0.80f, 0.42f, 0.75f * intensity);  // mid gold
            skyQuad(m, 34.0f, 100, 1.0f, 0.96f, 0.80f, 0.85f * intensity);           // corona glow

            // Rotating about Y spins each ray quad in its own plane around the sun's centre. The
            // first layer turns at 0.06° per unit; the second starts 22.5° offset and turns the
            // other way at 0.035°. The push/pop pairs keep these spins out of m.
            RenderSystem.setShaderTexture(0, RAYS);
            pose.pushPose();
            pose.mulPose(Axis.YP.rotationDegrees((float) age * 0.06f));
            skyQuad(pose.last().pose(), 230.0f, 100, 1.0f, 0.82f, 0.46f, 0.90f * intensity);
            pose.popPose();
            pose.pushPose();
            pose.mulPose(Axis.YP.rotationDegrees(22.5f - (float) age * 0.035f));
            skyQuad(pose.last().pose(), 170.0f, 100, 1.0f, 0.90f, 0.62f, 0.50f * intensity);
            pose.popPose();
        }

        // skyQuad leaves its last tint in the shader colour, so it is reset here along with the
        // other state.
        RenderSystem.setShaderColor(1, 1, 1, 1);
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    /**
     * Draws a textured square of side 2·half, flat in the XZ plane at height y, with the whole
     * texture. The Z sign flips with the sign of y, so quads below the horizon get their UV rows
     * swapped along Z.
     */
    private static void skyQuad(Matrix4f m, float half, float y, float r, float g, float b, float a) {
        RenderSystem.setShaderColor(r, g, b, a);
        BufferBuilder buffer = Tesselator.getInstance()
                .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
        float z = y > 0.0f ? 1.0f : -1.0f;
        buffer.addVertex(m, -half, y, -half * z).setUv(0.0f, 0.0f);
        buffer.addVertex(m, half, y, -half * z).setUv(1.0f, 0.0f);
        buffer.addVertex(m, half, y, half * z).setUv(1.0f, 1.0f);
        buffer.addVertex(m, -half, y, half * z).setUv(0.0f, 1.0f);
        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    // ---------- fog: warm the world during dawn ----------

    public static void onFogColor(ViewportEvent.ComputeFogColor event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.level.dimension() != Level.OVERWORLD) return;
        // At full dawn the fog moves 32% of the way toward (1.0, 0.76, 0.48). Example: red 0.5
        // becomes 0.5 + 0.32 × 0.5 = 0.66.
        float k = dawnIntensity() * 0.32f; // subtle — keep the fog readable
        if (k <= 0) return;
        event.setRed(Mth.lerp(k, event.getRed(), 1.0f));
        event.setGreen(Mth.lerp(k, event.getGreen(), 0.76f));
        event.setBlue(Mth.lerp(k, event.getBlue(), 0.48f));
    }
}
