/*
 * Plays a timed, full-screen cutscene driven by network messages. onPayload records which dream to
 * show and when it began, and render, called every frame as a GUI layer, derives the elapsed time
 * from ClientClock and draws everything from that one number. All state is static, so the stage,
 * caption and cue helpers read the current dream and ship flag directly instead of taking them as
 * arguments. Each frame first fires any sound cues now due, then draws the backdrop, the scaled
 * virtual stage, the screen-space captions and the white transition. Playback ends itself when its
 * length or abort fade runs out, while clear stops it and its music at once.
 */
package com.melrodex.client.dream;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;
import com.melrodex.MelroDex;
import com.melrodex.client.ClientClock;
import com.melrodex.dream.Dream;
import com.melrodex.network.DreamPayload;
import com.melrodex.registry.ModSounds;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/**
 * The full-screen dream cutscene.
 *
 * It is drawn at a fixed virtual resolution of 384x216 and scaled to cover the
 * real GUI size, centred. All motion is computed live from {@link ClientClock}.
 *
 * Lengths: TRIPLE 310, FALL 150, every other dream 180. The last 40 fade to
 * white, then the white fades out over the final 20. An abort fades the whole
 * overlay out and cuts the music.
 */
public final class DreamOverlay implements LayeredDraw.Layer {

	public static final ResourceLocation ID = MelroDex.id("dream");

	/**
	 * Size of the virtual plate. Every stage coordinate and texture size below assumes it, and
	 * render scales it to cover the screen.
	 */
	private static final int W = 384, H = 216;

	/**
	 * Builds a mod-namespaced path under textures/gui/dream for the given image name.
	 */
	private static ResourceLocation tex(String name) {
		return MelroDex.id("textures/gui/dream/" + name + ".png");
	}
	private static final ResourceLocation SKY = tex("sky");
	private static final ResourceLocation NIGHT = tex("night");
	private static final ResourceLocation CLOUDS = tex("clouds");
	private static final ResourceLocation FUJI = tex("fuji");
	private static final ResourceLocation SUN = tex("sun");
	private static final ResourceLocation HAWK = tex("hawk");
	private static final ResourceLocation NASU = tex("nasu");
	private static final ResourceLocation MOCHI = tex("mochi");
	private static final ResourceLocation USU = tex("usu");
	private static final ResourceLocation NEKO = tex("neko");
	private static final ResourceLocation SHIP = tex("ship");
	private static final ResourceLocation FRAME = tex("frame");

	// ---- client-side state (fed by the dream payload) ----
	private static Dream dream;
	/**
	 * Whether the treasure-ship scene and its caption are added; they show only when the dream is
	 * also lucky.
	 */
	private static boolean ship;
	/**
	 * Clock time of the last start payload; the elapsed time t is measured from it.
	 */
	private static double start = Double.NEGATIVE_INFINITY;
	/**
	 * Clock time of the abort, or positive infinity while none has happened; render and onPayload
	 * tell the two states apart by this sentinel.
	 */
	private static double abortAt = Double.POSITIVE_INFINITY;
	/**
	 * Bit set of cues already fired in this playback: bit 0 is the theme, and bits 1 and up are
	 * the per-dream ids passed to at.
	 */
	private static int cues;
	/**
	 * Kept so that an abort or clear can stop the theme.
	 */
	private static SoundInstance music;

	/**
	 * A start payload replaces any dream in progress and resets the time origin, the abort and the
	 * cue bits, so a new dream replays every cue from the top.
	 */
	public static void onPayload(DreamPayload payload) {
		if (payload.abort()) {
			// abort: start the fade-out once and cut the music
			if (dream != null && abortAt == Double.POSITIVE_INFINITY) {
				// Ignored when nothing is playing or an abort is already recorded, so repeated
				// abort payloads cannot restart the 12-unit fade.
				abortAt = ClientClock.now();
				if (music != null) Minecraft.getInstance().getSoundManager().stop(music);
			}
			return;
		}
		dream = Dream.byId(payload.dream());
		ship = payload.takarabune();
		start = ClientClock.now();
		// Clearing the abort and cue bits here lets a new dream start cleanly even right after an
		// abort.
		abortAt = Double.POSITIVE_INFINITY;
		cues = 0;
	}

	public static boolean playing() {
		return dream != null;
	}

	/**
	 * Stops playback immediately, without the abort fade, and drops the theme instance.
	 */
	public static void clear() {
		dream = null;
		if (music != null) Minecraft.getInstance().getSoundManager().stop(music);
		music = null;
	}

	/**
	 * Length in clock units. The white transition takes the last 40, so the stage itself is
	 * visible until length minus 20.
	 */
	static int length(Dream d) {
		return switch (d) {
			case TRIPLE -> 310;
			case FALL -> 150;
			default -> 180;
		};
	}

	@Override
	public void render(GuiGraphics g, DeltaTracker delta) {
		if (dream == null) return;
		Minecraft mc = Minecraft.getInstance();
		// With no level loaded, the dream is dropped without drawing.
		if (mc.level == null) { dream = null; return; }

		double now = ClientClock.now();
		// Every animation and caption below is timed from this value alone.
		float t = (float) (now - start);
		int len = length(dream);

		// after an abort the whole overlay fades out over 12 units of time
		float abortFade = abortAt == Double.POSITIVE_INFINITY ? 1f
				: 1f - Mth.clamp((float) (now - abortAt) / 12f, 0f, 1f);
		// Ends playback when the length is reached, the abort fade hits zero, or t is more than 5
		// units negative, which only happens if the clock reads earlier than start. Example: an
		// abort at now-start=50 gives abortFade 0.5 at t=56 and ends playback at t=62.
		if (t >= len || abortFade <= 0f || t < -5f) {
			dream = null;
			return;
		}

		// Cues are checked every frame before drawing; each fires once, on the first frame at or
		// after its time.
		cue(mc, t);

		int sw = g.guiWidth(), sh = g.guiHeight();
		// Taking the larger ratio covers the whole screen and crops the overflow instead of
		// letterboxing. Example: a 400x300 GUI gives scale 300/216≈1.389, a plate about 533 wide,
		// and ox≈-66.7, so about 67 units are cut off each side.
		float scale = Math.max(sw / (float) W, sh / (float) H);
		float ox = (sw - W * scale) / 2f, oy = (sh - H * scale) / 2f;

		// Fade-in over the first 20 units.
		float in = Mth.clamp(t / 20f, 0f, 1f);
		// For a 180-long dream the white rises from t=140 to full at t=160, then whiteOut carries
		// it from full at 160 back to zero at 180.
		float whiteIn = Mth.clamp((t - (len - 40)) / 20f, 0f, 1f);
		float whiteOut = Mth.clamp((len - t) / 20f, 0f, 1f);
		// After len-20 the stage is no longer drawn; only the fading white fill remains.
		boolean showDream = t < len - 20;
		// Stage and caption opacity combine the fade-in with any abort fade.
		float alpha = in * abortFade;
		int white = dream == Dream.FALL ? 0xFFFFFF : 0xFFF6E2;

		// Blending stays on for every fill in this frame so their alpha bytes take effect.
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		if (showDream) {
			// black backdrop behind the play, fading with an abort
			g.fill(0, 0, sw, sh, Mth.clamp((int) (abortFade * 255), 0, 255) << 24);
			// Translating to the cropped origin and then scaling maps plate coordinates to the
			// screen, so drawStage works entirely in 384x216 units.
			g.pose().pushPose();
			g.pose().translate(ox, oy, 0);
			g.pose().scale(scale, scale, 1);
			drawStage(g, t, len, alpha);
			// The frame plate is drawn after the stage so it sits on top.
			blit(g, FRAME, 0, 0, W, H, 0, 0, W, H, W, H, alpha);
			g.pose().popPose();
			// Captions are drawn outside the plate transform, in screen units, so their size
			// follows the real GUI; ox, oy and scale are passed in only to place the title against
			// the plate.
			drawCaptions(g, mc.font, t, len, alpha, ox, oy, scale);
			// The white fill comes last so it covers stage and captions alike, and it also fades
			// with an abort.
			if (whiteIn > 0) g.fill(0, 0, sw, sh, Mth.clamp((int) (255 * whiteIn * abortFade), 0, 255) << 24 | white);
		} else {
			g.fill(0, 0, sw, sh, Mth.clamp((int) (255 * whiteOut * abortFade), 0, 255) << 24 | white);
		}
		RenderSystem.disableBlend();
	}

	// ------------------------------------------------------------------ scenes

	private static void drawStage(GuiGraphics g, float t, int len, float alpha) {
		// FALL replaces the whole stage, including sky, clouds and ship.
		if (dream == Dream.FALL) {
			drawFall(g, t, alpha);
			return;
		}
		// MOCHI and NEKO use the night plate; all other dreams use the day sky.
		drawSky(g, t, alpha, dream == Dream.NEKO || dream == Dream.MOCHI);
		switch (dream) {
			case TRIPLE -> {
				// TRIPLE staggers its three scenes by shifting t: the mountain starts after 8, the
				// hawk at t=88, the eggplant at t=158.
				drawFuji(g, t, 8, alpha, true);
				drawHawk(g, t - 88, alpha);
				drawNasu(g, t - 158, alpha, 262, 158);
			}
			case FUJI -> drawFuji(g, t, 8, alpha, true);
			case TAKA -> {
				// Passing t=1000 with no delay pins the rise at its finished value, so the
				// mountain stands still.
				drawFuji(g, 1000, 0, alpha * 0.45f, false); // the mountain, seen faintly
				drawHawk(g, t - 18, alpha);
			}
			case NASU -> {
				drawFuji(g, 1000, 0, alpha * 0.45f, false);
				drawNasu(g, t - 22, alpha, 192, 150);
			}
			case MOCHI -> drawMochi(g, t, alpha);
			case NEKO -> drawNeko(g, t, alpha);
			default -> { }
		}
		// clouds over the scene; the upper, gold layer only for lucky dreams
		drawClouds(g, t, alpha, dream.lucky);
		// The ship enters at len-150, so its 150-long crossing ends exactly at len; for a 180-long
		// dream it enters at t=30.
		if (ship && dream.lucky) drawShip(g, t - (len - 150), alpha);
		// Confetti starts at t=212, when the three captions gather into one row.
		if (dream == Dream.TRIPLE) drawConfetti(g, t - 212, alpha);
	}

	private static void drawSky(GuiGraphics g, float t, float alpha, boolean night) {
		blit(g, night ? NIGHT : SKY, 0, 0, W, H, 0, 0, W, H, W, H, alpha);
		// a few twinkles of our own over the plate
		RandomSource rnd = RandomSource.create(77);
		// The fixed seed makes the same 26 stars appear every frame. Each star draws its x, y and
		// twinkle rate in that order, so inserting any new nextFloat call shifts every star after
		// it.
		for (int i = 0; i < 26; i++) {
			// Stars keep to the upper 70% of the night plate and the upper 42% of the day plate.
			float x = rnd.nextFloat() * W, y = rnd.nextFloat() * H * (night ? 0.7f : 0.42f);
			float tw = 0.5f + 0.5f * Mth.sin(t * (0.06f + rnd.nextFloat() * 0.08f) + i * 1.7f);
			int a = (int) (alpha * tw * 200);
			// Dim stars below alpha 9 are skipped entirely.
			if (a > 8) g.fill((int) x, (int) y, (int) x + 1, (int) y + 1, a << 24 | 0xFFF8E8);
		}
	}

	private static void drawClouds(GuiGraphics g, float t, float alpha, boolean gold) {
		// two layers drifting at different speeds; the upper one only when gold
		float u1 = Mth.positiveModulo(t * 0.35f, W);
		float u2 = Mth.positiveModulo(t * -0.6f, W);
		// The sheet is 384x96 with two 48-high bands: v=0 is the gold band and v=48 the plain one.
		if (gold) blit(g, CLOUDS, 0, 120, W, 48, u1, 0, W, 48, W, 96, alpha * 0.85f);
		blit(g, CLOUDS, 0, 172, W, 48, u2, 48, W, 48, W, 96, alpha);
	}

	private static void drawFuji(GuiGraphics g, float t, float delay, float alpha, boolean sun) {
		// the mountain rises, the sun climbs after it
		float rise = easeOutCubic(Mth.clamp((t - delay) / 55f, 0f, 1f));
		if (sun) {
			// The sun starts 18 units after the mountain and climbs for 90, its centre going from
			// y=78 to y=32 while its glow goes from half to full; it is drawn first so the
			// mountain covers it.
			float s = easeOutCubic(Mth.clamp((t - delay - 18) / 90f, 0f, 1f));
			float sy = 78 - 46 * s, glow = 0.5f + 0.5f * s;
			blit(g, SUN, 162, sy - 30, 60, 60, 0, 0, 96, 96, 96, 96, alpha * glow);
		}
		// The mountain begins 52 units low and slides up to 0; its opacity is full once rise
		// passes 0.625, since 0.625×1.6=1.
		float y = 52 * (1 - rise);
		blit(g, FUJI, 0, y, W, H, 0, 0, W, H, W, H, alpha * Mth.clamp(rise * 1.6f, 0f, 1f));
	}

	private static void drawHawk(GuiGraphics g, float t, float alpha) {
		// The flight lasts 120 units; outside it nothing is drawn.
		if (t < 0f || t > 120f) return;
		float u = t / 120f;
		// x runs from -90 to 474, from off the left edge to past the right, while y follows a
		// gentle sine and drifts 18 units upward overall.
		float x = -90 + 564 * u, y = 66 + 16 * Mth.sin(u * Mth.PI * 1.4f) - 18 * u;
		// wing cycle: flaps at the start, then a glide
		float beat = t % 16f;
		// The sheet holds three 128-wide wing frames. Before t=64 each 16-unit cycle shows frames
		// 0, 1 and 2 for 5, 5 and 6 units; after that frame 1 is held.
		int frame = t < 64 ? (beat < 5 ? 0 : beat < 10 ? 1 : 2) : 1;
		// a fading trail behind
		for (int i = 1; i < 14; i++) {
			// Each trail dot is the hawk's position 2.2 units earlier per step, offset by 10,10;
			// the loop stops at dots from before the flight began.
			float tt = t - i * 2.2f;
			if (tt < 0) break;
			float uu = tt / 120f;
			float tx = -90 + 564 * uu + 10, ty = 66 + 16 * Mth.sin(uu * Mth.PI * 1.4f) - 18 * uu + 10;
			// Older dots fade linearly, and those below alpha 7 are skipped.
			int a = (int) (alpha * (1 - i / 14f) * 190);
			if (a > 6) g.fill((int) tx, (int) ty, (int) tx + 2, (int) ty + 1, a << 24 | 0xFFD86A);
		}
		g.pose().pushPose();
		// Translating before rotating banks the sprite around its own centre, as it is drawn from
		// -64,-32.
		g.pose().translate(x, y, 0);
		g.pose().mulPose(Axis.ZP.rotationDegrees(-6 + 6 * Mth.sin(t * 0.07f))); // bank like a bird
		blit(g, HAWK, -64, -32, 128, 64, frame * 128, 0, 128, 64, 384, 64, alpha);
		g.pose().popPose();
	}

	private static void drawNasu(GuiGraphics g, float t, float alpha, float cx, float rest) {
		// Negative t means the eggplant has not yet dropped.
		if (t < 0f) return;
		// free fall, two bounces with squash/stretch, then a dying wobble
		float fall = 14f;
		float y, sx = 1, sy = 1;
		if (t < fall) {
			float u = t / fall;
			// Quadratic in u, so it accelerates like a fall from y=-60 to rest in 14 units,
			// stretching tall and thin as it goes; sx=1/sy keeps its area.
			y = -60 + (rest + 60) * u * u;
			sy = 1 + 0.25f * u; sx = 1 / sy; // stretch on the way down
		} else {
			float b = t - fall;
			// parabolic arcs: 16 for the first bounce, 10 for the second;
			// squash near each landing
			float[] dur = { 16, 10 }, height = { 34, 12 };
			// acc sums the earlier bounce durations so that b can be located within one bounce.
			float acc = 0; int i = 0;
			y = rest; boolean done = true;
			for (; i < dur.length; i++) {
				if (b < acc + dur[i]) {
					float u = (b - acc) / dur[i];
					// A parabola that leaves and returns to rest, peaking at the given height at
					// u=0.5: 34 units above rest on the first bounce.
					y = rest - height[i] * 4 * u * (1 - u);
					done = false;
					// land grows from 0 to 1 within 12% of either end of a bounce. Example: at
					// u=0, land is 1 and sy is 0.72, squashed wide; at u=0.25, land is 0 and sy is
					// 1.06, stretching on the way up.
					float land = Math.min(u, 1 - u) < 0.12f ? (0.12f - Math.min(u, 1 - u)) / 0.12f : 0;
					sy = 1 - 0.28f * land + 0.12f * (1 - land) * (u < 0.5f ? 1 - u * 2 : 0);
					sx = 1 / sy;
					break;
				}
				acc += dur[i];
			}
			// After both bounces (b at 26 or more) a damped sine wobble takes over, with width and
			// height moving in opposite directions.
			if (done) {
				float settle = b - acc;
				float wob = (float) Math.exp(-settle / 8f) * Mth.sin(settle * 0.9f);
				sy = 1 + 0.08f * wob; sx = 1 - 0.08f * wob;
			}
		}
		g.pose().pushPose();
		g.pose().translate(cx, y, 0);
		// Scaling after the translate squashes about the point cx,y; the sprite spans -66 to 6
		// vertically, so that point sits near its base.
		g.pose().scale(sx, sy, 1);
		g.pose().mulPose(Axis.ZP.rotationDegrees(-12)); // slight tilt
		blit(g, NASU, -36, -66, 72, 72, 0, 0, 96, 96, 96, 96, alpha);
		g.pose().popPose();
	}

	private static void drawMochi(GuiGraphics g, float t, float alpha) {
		// the mochi squashes at the start of every 18-long beat
		float beat = (t % 18) / 18f;
		// Squash falls linearly from 1 to 0 over the first 20% of each beat (3.6 units); at its
		// peak sy is 0.68 and sx is 1.4.
		float squash = beat < 0.2f ? 1 - beat / 0.2f : 0;
		float sy = 1 - 0.32f * squash, sx = 1 + 0.4f * squash;
		blit(g, USU, 128, 108, 128, 96, 0, 0, 128, 96, 128, 96, alpha);
		g.pose().pushPose();
		// The mochi is drawn from -64 to 0 around this point, so it squashes down onto the mortar
		// rather than about its middle.
		g.pose().translate(192, 120, 0);
		g.pose().scale(sx, sy, 1);
		blit(g, MOCHI, -50, -64, 100, 64, 0, 0, 128, 82, 128, 82, alpha);
		g.pose().popPose();
	}

	private static void drawNeko(GuiGraphics g, float t, float alpha) {
		// Height is scaled by up to 2.5% around y=178, the sprite's bottom edge, so the cat
		// breathes without lifting off.
		float breathe = 1 + 0.025f * Mth.sin(t * 0.12f);
		g.pose().pushPose();
		g.pose().translate(192, 178, 0);
		g.pose().scale(1, breathe, 1);
		blit(g, NEKO, -100, -140, 200, 140, 0, 0, 200, 140, 200, 140, alpha);
		g.pose().popPose();
	}

	private static void drawShip(GuiGraphics g, float t, float alpha) {
		if (t < 0f || t > 150f) return;
		float u = t / 150f;
		// Sails right to left from x=444 to x=-160 over 150 units, bobbing 3 units up and down.
		float x = 444 - 604 * u, y = 150 + 3 * Mth.sin(t * 0.15f);
		g.pose().pushPose();
		g.pose().translate(x, y, 0);
		g.pose().mulPose(Axis.ZP.rotationDegrees(2.5f * Mth.sin(t * 0.11f))); // afloat
		blit(g, SHIP, -64, -64, 128, 86, 0, 0, 192, 128, 192, 128, alpha);
		g.pose().popPose();
	}

	private static void drawConfetti(GuiGraphics g, float t, float alpha) {
		if (t < 0) return;
		// Each piece takes four draws from the seeded source: x, speed, phase and a start delay
		// inside the y expression. All four are drawn before the skip test, so skipping one piece
		// never shifts the next.
		RandomSource rnd = RandomSource.create(5);
		for (int i = 0; i < 70; i++) {
			float x0 = rnd.nextFloat() * W;
			float speed = 0.6f + rnd.nextFloat() * 0.9f, phase = rnd.nextFloat() * 6.28f;
			// Pieces start 10 above the top and fall 0.6 to 1.5 units per unit of time after a
			// delay of up to 20.
			float y = -10 + (t - rnd.nextFloat() * 20) * speed;
			if (y < -10 || y > H) continue;
			float x = x0 + 8 * Mth.sin(t * 0.08f + phase);
			// Every third piece is pink, the rest gold.
			int col = (i % 3 == 0) ? 0xF7A8B4 : 0xF2C94C;
			int a = (int) (alpha * 230);
			g.fill((int) x, (int) y, (int) x + 2, (int) y + 2, a << 24 | col);
		}
	}

	private static void drawFall(GuiGraphics g, float t, float alpha) {
		// falling through the clouds into the dark: the clouds race upward,
		// streaks rise with them, and the picture darkens.
		blit(g, NIGHT, 0, 0, W, H, 0, 0, W, H, W, H, alpha);
		// clouds racing past, faster and faster, wrapping around
		float speed = 2f + t * 0.12f;
		// speed grows with t, so t*speed climbs quadratically and the clouds accelerate. The
		// modulo by 312, the 216 plate height plus 96, carries each band from the bottom edge to
		// 96 above the top before it wraps.
		blit(g, CLOUDS, 0, H - (t * speed % 312), W, 48, t * 0.3f, 0, W, 48, W, 96, alpha * 0.8f);
		// The second band runs 140 units behind in the same 312 cycle, so the two 48-high bands
		// are always at least 140 apart.
		blit(g, CLOUDS, 0, H - ((t * speed + 140) % 312), W, 48, t * -0.5f, 48, W, 48, W, 96, alpha * 0.8f);
		// streaks of air rising up the screen
		RandomSource rnd = RandomSource.create(11);
		// Seed 11 gives the same 40 streaks every frame; each takes x, a start height in [0, 2H)
		// and a speed factor between 1 and 2, read left to right.
		for (int i = 0; i < 40; i++) {
			float x = rnd.nextFloat() * W;
			// Java's % keeps the sign of the dividend, so a negative result is lifted back into
			// [0, H) on the next line.
			float y = (rnd.nextFloat() * H * 2 - t * speed * (1 + rnd.nextFloat())) % H;
			if (y < 0) y += H;
			int a = (int) (alpha * 120);
			g.fill((int) x, (int) y, (int) x + 1, (int) y + 10, a << 24 | 0xC8D0F0);
		}
		// the caption of this dream is painted in drawCaptions
		float dark = Mth.clamp((t - 40) / 60f, 0f, 1f);
		// The darkening starts at t=40 and reaches alpha 200 at t=100.
		g.fill(0, 0, W, H, (int) (dark * 200 * alpha) << 24);
	}

	// ------------------------------------------------------------------ captions

	private static void drawCaptions(GuiGraphics g, Font font, float t, int len, float alpha, float ox, float oy, float scale) {
		int sw = g.guiWidth(), sh = g.guiHeight();
		// the title card
		Component title = Component.translatable("dream.melrodex.title");
		// The title is scaled to fill 66 plate units of width, capped at 1.6; Math.max guards
		// against a zero-width string.
		float titleScale = Math.min(1.6f, 66 * scale / Math.max(1, font.width(title)));
		// Plate point 54,19.5 is mapped to the screen with the same ox, oy and scale as the stage,
		// so the title stays over the same spot of the frame.
		text(g, font, title, ox + 54 * scale, oy + 19.5f * scale, titleScale, 0xFFF4DC, 0x5A0E14, alpha, true);

		// Most captions sit at 80% of screen height.
		float capY = sh * 0.8f;
		switch (dream) {
			case TRIPLE -> {
				// Each caption pops in with its scene and is hidden when the next is due: fuji
				// from 44 to 100, taka from 110 to 172, nasu from 178.
				if (t < 212f) {
					// one caption at a time, each popping in with its scene
					caption(g, font, "fuji", t, 44, sw / 2f, capY, alpha, t < 100);
					caption(g, font, "taka", t, 110, sw / 2f, capY, alpha, t > 110 && t < 172);
					caption(g, font, "nasu", t, 178, sw / 2f, capY, alpha, t > 178);
				} else {
					// then all three side by side in one row, scaled to fit
					String[] ids = { "fuji", "taka", "nasu" };
					float gap = 14, total = 0;
					float[] w = new float[3];
					for (int i = 0; i < 3; i++) { w[i] = font.width(Component.translatable("dream.melrodex.caption." + ids[i])); total += w[i]; }
					// The row width is the three text widths plus two 14-unit gaps, scaled to fill
					// 86% of the screen, at most 2.4.
					float rowScale = Math.min(2.4f, sw * 0.86f / (total + gap * 2));
					// x starts at the row's left edge; each caption is centred at x plus half its
					// scaled width, and x then advances by that width and one gap.
					float x = sw / 2f - (total + gap * 2) * rowScale / 2;
					for (int i = 0; i < 3; i++) {
						text(g, font, Component.translatable("dream.melrodex.caption." + ids[i]),
								x + w[i] * rowScale / 2, capY, rowScale, 0xFFF0C8, 0x5A0E14, alpha, true);
						x += (w[i] + gap) * rowScale;
					}
				}
				if (t > 222) {
					// The finale pops in over 10 units, from 1.3 times its fitted size down to it,
					// and reaches full opacity halfway.
					float p = Mth.clamp((t - 222) / 10f, 0f, 1f);
					Component fin = Component.translatable("dream.melrodex.finale");
					float s = Math.min(3.2f, sw * 0.7f / Math.max(1, font.width(fin))) * (1.3f - 0.3f * easeOutBack(p));
					text(g, font, Component.translatable("dream.melrodex.finale"), sw / 2f, sh * 0.42f, s,
							0xFFE47A, 0x5A1A08, alpha * Mth.clamp(p * 2, 0f, 1f), true);
				}
			}
			case FALL -> {
				if (t > 104) {
					// The FALL caption lands with the big-fall sound at t=104; over 6 units its
					// shake of up to 6 pixels dies away and its scale settles from 5.6 to 4.
					float p = Mth.clamp((t - 104) / 6f, 0f, 1f);
					float shake = (float) Math.sin(t * 3.1) * 6 * (1 - p);
					text(g, font, Component.translatable("dream.melrodex.caption.fall"), sw / 2f + shake, sh / 2f,
							4f * (1.4f - 0.4f * p), 0xFF5A4A, 0x200404, 1f, true);
				}
			}
			case FUJI -> named(g, font, "fuji", t, 50, sw / 2f, capY, alpha);
			case TAKA -> named(g, font, "taka", t, 50, sw / 2f, capY, alpha);
			case NASU -> named(g, font, "nasu", t, 52, sw / 2f, capY, alpha);
			case MOCHI -> {
				if (t > 30) text(g, font, Component.translatable("dream.melrodex.caption.mochi"), sw / 2f, capY, 2f, 0xFFFFFF, 0x3A2A1A,
						alpha * Mth.clamp((t - 30) / 12f, 0f, 1f), true);
				// The sound word shows for the first half of each 18-unit beat, switching sides on
				// alternate beats, rising 2 units per unit of time and fading out.
				float beat = t % 18;
				if (beat < 9 && t > 10) text(g, font, Component.translatable("mochitsuki.melrodex.sfx.pettan"),
						sw / 2f + ((int) (t / 18) % 2 == 0 ? -1 : 1) * sw * 0.22f, sh * 0.42f - beat * 2,
						2.2f, 0xFFF4DC, 0x5A0E14, alpha * (1 - beat / 9f), true);
			}
			case NEKO -> {
				if (t > 30) text(g, font, Component.translatable("dream.melrodex.caption.neko"), sw / 2f, capY, 2f, 0xFFFFFF, 0x1A1430,
						alpha * Mth.clamp((t - 30) / 12f, 0f, 1f), true);
				// three z's drifting up, each born 20 ticks after the last
				for (int i = 0; i < 3; i++) {
					// Three z's share a 60-unit cycle offset by 20, each moving right and up and
					// growing; opacity fades in over 8 units and out across the cycle.
					float zt = (t + i * 20) % 60;
					text(g, font, Component.literal("z"), sw * 0.62f + zt * 0.6f, sh * 0.42f - zt * 0.9f,
							1.6f + zt * 0.02f, 0xE8ECFF, 0x1A1430, alpha * Mth.clamp(1 - zt / 60f, 0f, 1f) * Mth.clamp(zt / 8f, 0f, 1f), true);
				}
			}
		}
		// The ship caption shows from len-120 to len-30, fading in and out over 12 units at each
		// end.
		if (ship && dream.lucky && t > len - 120 && t < len - 30) {
			float a = Mth.clamp((t - (len - 120)) / 12f, 0f, 1f) * Mth.clamp((len - 30 - t) / 12f, 0f, 1f);
			text(g, font, Component.translatable("dream.melrodex.caption.ship"), sw / 2f, sh * 0.92f, 1f,
					0xFFE9B8, 0x3A1404, alpha * a, true);
		}
	}

	private static void named(GuiGraphics g, Font font, String id, float t, float at, float x, float y, float alpha) {
		caption(g, font, id, t, at, x, y, alpha, true);
		if (t > at + 22) text(g, font, Component.translatable("dream.melrodex.meaning." + id), x, y + 26, 1f,
				0xFFF4DC, 0x2A1A40, alpha * Mth.clamp((t - at - 22) / 14f, 0f, 1f), true);
	}

	/**
	 * Pops in over 10 units: easeOutBack carries the scale from 3.0 down to 2.4 with a brief dip
	 * below it, and opacity is full after 5 units.
	 */
	private static void caption(GuiGraphics g, Font font, String id, float t, float at, float x, float y, float alpha, boolean visible) {
		if (t < at || !visible) return;
		float p = Mth.clamp((t - at) / 10f, 0f, 1f);
		float s = 2.4f * (1.25f - 0.25f * easeOutBack(p));
		text(g, font, Component.translatable("dream.melrodex.caption." + id), x, y, s,
				0xFFF0C8, 0x5A0E14, alpha * Mth.clamp(p * 2, 0f, 1f), true);
	}

	private static void text(GuiGraphics g, Font font, Component text, float x, float y, float scale, int color, int outline, float alpha, boolean centred) {
		// Nearly invisible text is skipped.
		if (alpha < 0.03f) return;
		// The alpha byte is kept at 8 or more, so it never reaches zero.
		int a = Mth.clamp((int) (alpha * 255), 8, 255) << 24;
		FormattedCharSequence seq = text.getVisualOrderText();
		g.pose().pushPose();
		g.pose().translate(x, y, 0);
		g.pose().scale(scale, scale, 1);
		// Centring is done in scaled space, so the text stays centred on x at any scale.
		float dx = centred ? -font.width(seq) / 2f : 0;
		// 0xF000F0 is the packed full-brightness light value; the outline colour is drawn around
		// the glyphs.
		font.drawInBatch8xOutline(seq, dx, -font.lineHeight / 2f, a | color, a | outline,
				g.pose().last().pose(), g.bufferSource(), 0xF000F0);
		// Flushing draws the batched text now, so later fills in this frame layer over it in
		// order.
		g.flush();
		g.pose().popPose();
	}

	// -------------------------------------------------------------------- cues

	/** The dream theme plays once under everything, and each dream gets its own
	 *  SFX cues, each fired once at its time. */
	@SuppressWarnings("deprecation")
	private static void cue(Minecraft mc, float t) {
		// the theme: fires once, right after the overlay appears
		if (t >= 1 && (cues & 1) == 0) {
			// Bit 0 marks the theme as started.
			cues |= 1;
			SoundEvent theme = switch (dream) {
				case TRIPLE -> ModSounds.MUSIC_DREAM_TRIPLE.get();
				case FALL -> ModSounds.MUSIC_DREAM_FALL.get();
				default -> ModSounds.MUSIC_DREAM.get();
			};
			// Non-looping, with no delay, no attenuation and listener-relative placement, so the
			// theme plays at full level wherever the player stands.
			music = new SimpleSoundInstance(theme.getLocation(), SoundSource.AMBIENT, 1.0f, 1.0f,
					SoundInstance.createUnseededRandom(), false, 0, SoundInstance.Attenuation.NONE, 0.0, 0.0, 0.0, true);
			mc.getSoundManager().play(music);
		}
		switch (dream) {
			case TRIPLE -> {
				at(mc, t, 1, 112, SoundEvents.ENDER_DRAGON_FLAP, 1.6f, 0.3f);
				at(mc, t, 2, 128, SoundEvents.ENDER_DRAGON_FLAP, 1.5f, 0.25f);
				// The squishes at 172 and 188 fall 14 and 30 units into the eggplant's drop, its
				// first touchdown and the end of its first bounce, matching the NASU cues at 36
				// and 52.
				at(mc, t, 3, 172, SoundEvents.SLIME_SQUISH_SMALL, 0.8f, 0.6f);
				at(mc, t, 4, 188, SoundEvents.SLIME_SQUISH_SMALL, 1.0f, 0.45f);
			}
			case FALL -> {
				at(mc, t, 1, 2, SoundEvents.ELYTRA_FLYING, 0.8f, 0.35f);
				at(mc, t, 2, 104, SoundEvents.PLAYER_BIG_FALL, 1.0f, 1.0f);
			}
			case TAKA -> {
				at(mc, t, 1, 24, SoundEvents.ENDER_DRAGON_FLAP, 1.6f, 0.3f);
				at(mc, t, 2, 40, SoundEvents.ENDER_DRAGON_FLAP, 1.5f, 0.25f);
			}
			case NASU -> {
				at(mc, t, 1, 36, SoundEvents.SLIME_SQUISH_SMALL, 0.8f, 0.6f);
				at(mc, t, 2, 52, SoundEvents.SLIME_SQUISH_SMALL, 1.0f, 0.45f);
			}
			case MOCHI -> { // a pound on every beat of the drawing
				// Nine pounds with ids 1 to 9, at t=1, 19 and so on up to 145, each one unit after
				// a squash in drawMochi begins.
				for (int i = 0; i < 9; i++) at(mc, t, 1 + i, 1 + i * 18, ModSounds.USU_POUND.get(), 1.0f, 0.3f);
			}
			case NEKO -> { // two purrs
				at(mc, t, 1, 30, SoundEvents.CAT_PURR, 1.0f, 0.7f);
				at(mc, t, 2, 90, SoundEvents.CAT_PURR, 0.95f, 0.7f);
			}
		}
	}

	private static void at(Minecraft mc, float t, int id, float when, SoundEvent sound, float pitch, float volume) {
		// Testing for t at or past the time, not equal to it, means a cue still plays when a frame
		// skips over its moment; the bit then keeps it from repeating.
		if (t >= when && (cues & (1 << id)) == 0) {
			cues |= 1 << id;
			mc.getSoundManager().play(SimpleSoundInstance.forUI(sound, pitch, volume));
		}
	}

	// ----------------------------------------------------------------- plumbing

	/** Blits a (uw x vh) crop of a (texW x texH) sheet stretched onto a
	 *  (w x h) rect of the virtual plate, at the given alpha. */
	private static void blit(GuiGraphics g, ResourceLocation tex, float x, float y, float w, float h,
			float u, float v, float uw, float vh, int texW, int texH, float alpha) {
		// Draws nothing below alpha 0.01.
		if (alpha < 0.01f) return;
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		// setColor tints the blit with the alpha and is reset to opaque white afterwards so later
		// draws are unaffected.
		g.setColor(1, 1, 1, Mth.clamp(alpha, 0, 1));
		g.pose().pushPose();
		g.pose().translate(x, y, 0);
		// The crop is drawn at one texel per unit and then scaled by w/uw and h/vh; for the sun, a
		// 96-texel crop on a 60-unit rect scales by 0.625.
		g.pose().scale(w / uw, h / vh, 1);
		g.blit(tex, 0, 0, (int) uw, (int) vh, u, v, (int) uw, (int) vh, texW, texH);
		g.pose().popPose();
		g.setColor(1, 1, 1, 1);
	}

	/**
	 * Maps 0..1 onto 0..1 with a fast start; 0.5 gives 0.875.
	 */
	private static float easeOutCubic(float t) {
		float u = 1 - t;
		return 1 - u * u * u;
	}

	/**
	 * Returns 0 at 0 and 1 at 1 but rises above 1 in between, which gives the pop-in its bounce;
	 * at t=0 it is 1-2.4+1.4=0.
	 */
	private static float easeOutBack(float t) {
		t = Mth.clamp(t, 0f, 1f);
		float c1 = 1.4f, c3 = c1 + 1;
		return 1 + c3 * (float) Math.pow(t - 1, 3) + c1 * (float) Math.pow(t - 1, 2);
	}
}
