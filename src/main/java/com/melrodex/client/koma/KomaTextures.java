package com.melrodex.client.koma;

import com.mojang.blaze3d.platform.NativeImage;
import com.melrodex.MelroDex;
import com.melrodex.koma.KomaPaint;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/**
 * Builds and caches koma skins as dynamic textures. Each paint is drawn once as a
 * 32x32 skin, then blurred horizontally (wrapping) once per blur level; the levels are
 * stacked vertically in one texture.
 */
public final class KomaTextures {
    private KomaTextures() {}

    public static final int W = 32, H = 32;

    /** Horizontal box-blur widths (pixels) per level, light -> heavy. */
    public static final int[] BLUR = {1, 2, 3, 4, 6, 8, 11, 16, 22, 32};
    public static final int LEVELS = BLUR.length;

    /** Heaviest level whose blur width fits the texels swept at this spin rate (with 15% slack). */
    public static int level(float omega) {
        // Texels swept per frame. For example, omega 120 gives 120 / 60 / 2π × 32 ≈ 10.2, and
        // with 15% slack 11.7 selects width 11 (level 6).
        float px = omega / 60f / (Mth.TWO_PI) * W;
        int lvl = 0;
        // Returns level 0 when even the lightest width does not fit.
        for (int i = 0; i < LEVELS; i++) if (BLUR[i] <= px * 1.15f) lvl = i;
        return lvl;
    }

    // ---- dynamic textures, built lazily, cached ----
    /** Cache cap (least recently used paint is released past it) and new builds allowed per client tick. */
    private static final int KEEP = 256, BUDGET = 3;
    private static int madeThisTick;
    // Access-ordered, so eviction drops the least recently used paint.
    private static final Map<KomaPaint, ResourceLocation> CACHE = new LinkedHashMap<>(16, 0.75f, true);
    private static int serial;

    public static void newTick() { madeThisTick = 0; }

    public static ResourceLocation get(KomaPaint paint) {
        ResourceLocation hit = CACHE.get(paint);
        if (hit != null) return hit;
        // Over this tick's budget: show the default paint until a later tick builds this one.
        if (madeThisTick >= BUDGET && !paint.equals(KomaPaint.DEFAULT)) return get(KomaPaint.DEFAULT);
        madeThisTick++;
        int[] px = paint(paint);
        NativeImage img = new NativeImage(W, H * LEVELS, false);
        for (int l = 0; l < LEVELS; l++) {
            int r = BLUR[l];
            for (int y = 0; y < H; y++) {
                for (int x = 0; x < W; x++) {
                    int ar = 0, ag = 0, ab = 0;
                    for (int k = 0; k < r; k++) {
                        // The window of r texels starts r/2 to the left and wraps around the seam.
                        // Width 1 copies the skin unchanged.
                        int c = px[y * W + Math.floorMod(x + k - r / 2, W)];
                        ar += c >> 16 & 0xFF; ag += c >> 8 & 0xFF; ab += c & 0xFF;
                    }
                    // Channels are written swapped because NativeImage packs pixels as ABGR.
                    // Integer division truncates each averaged channel.
                    img.setPixelRGBA(x, l * H + y, 0xFF000000 | (ab / r) << 16 | (ag / r) << 8 | ar / r);
                }
            }
        }
        ResourceLocation id = MelroDex.id("dynamic/koma_" + (serial++));
        Minecraft.getInstance().getTextureManager().register(id, new DynamicTexture(img));
        // The new entry becomes most recent, so the eviction below never removes the texture just
        // built.
        CACHE.put(paint, id);
        if (CACHE.size() > KEEP) {
            var eldest = CACHE.entrySet().iterator();
            var e = eldest.next();
            // The evicted texture is released from the texture manager, so it no longer holds GPU
            // memory.
            Minecraft.getInstance().getTextureManager().release(e.getValue());
            eldest.remove();
        }
        return id;
    }

    public static void clear() {
        for (ResourceLocation id : CACHE.values()) Minecraft.getInstance().getTextureManager().release(id);
        CACHE.clear();
    }

    // ---- the unblurred skin, as 32x32 RGB ----
    // Rows are bands (steel, wood, mid band, patterned face, underside); columns run
    // around the top, the direction the blur smears.
    static int[] paint(KomaPaint paint) {
        // Seeded from the paint itself, so a paint always draws the same skin. Reordering the rng
        // calls below changes every skin.
        RandomSource rng = RandomSource.create(paint.hashCode() * 31L + 7L);
        int c1 = paint.c1(), c2 = paint.c2(), c3 = paint.c3();
        int[] px = new int[W * H];
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                float tn = x / (float) W;         // the blur runs this way
                int p;
                if (y <= 1) p = STEEL[y == 1 ? 2 : 1];                 // steel band
                else if (y <= 12) {
                    if (y >= 10) p = shade(c2, y == 12 ? 0.08f : (y == 10 ? -0.12f : 0f));
                    else if (y == 9) p = LINE;
                    else {
                        // About 5% of wood texels take the dark knot colour.
                        p = rng.nextFloat() < 0.05f ? WOOD[3] : WOOD[y % 3 == 0 ? 2 : 1 + y % 2];
                    }
                } else if (y <= 15) {        // mid band
                    if (paint.iron()) {
                        // The array index maps rows 13 to 15 onto indices 0 to 2.
                        p = rng.nextFloat() < 0.12f ? STEEL[4] : STEEL[new int[]{1, 3, 2}[y - 13]];
                    } else p = shade(c1, new float[]{-0.25f, 0f, 0.12f}[y - 13]);
                } else if (y <= 28) {        // patterned face
                    p = face(paint.pattern(), y - 16, tn, c1, c2, c3);
                    // occasional light speck
                    if (rng.nextFloat() < 0.03f) p = shade(p, 0.35f);
                } else {                     // underside
                    // Rows 29 to 31 map onto indices 0 to 2 of the shade array.
                    p = shade(paint.pattern() == KomaPaint.Pattern.BANDS ? c3 : URUSHI,
                            new float[]{-0.2f, 0f, 0.15f}[y - 29]);
                }
                px[y * W + x] = p;
            }
        }
        return px;
    }

    private static int face(KomaPaint.Pattern pattern, int ring, float t, int c1, int c2, int c3) {
        float rn = ring / 12f;
        switch (pattern) {
            case DOTS -> {   // two staggered rows of dots
                if (ring >= 10) return ring > 10 ? c3 : LINE;
                // Eight dots in the upper row and six, offset by half a dot, in the lower row.
                float b = t * 8 % 1, o = (t * 6 + .5f) % 1;
                if (Math.abs(b - .5f) < .22f && Math.abs(ring - 2) < 1.3f) return c1;
                if (Math.abs(o - .5f) < .22f && Math.abs(ring - 6.5f) < 1.3f) return c1;
                return c2;
            }
            // Covers BANDS and any pattern without its own case.
            default -> {  // three bands split by lines
                if (ring <= 3) return shade(c1, ring == 0 ? .1f : 0f);
                if (ring == 4 || ring == 8) return LINE;
                if (ring <= 7) return shade(c2, ring == 5 ? .1f : 0f);
                return shade(c3, ring == 9 ? .1f : 0f);
            }
            case SEGMENTS -> {   // eight alternating segments around the top
                if (ring >= 9) return ring > 9 ? c3 : LINE;
                // t × 8 splits the 32 columns into eight 4-texel segments.
                int seg = (int) (t * 8) % 2;
                int c = seg == 0 ? c1 : c2;
                return ring == 0 ? shade(c, .1f) : c;
            }
            case SPIRAL -> {     // two-armed spiral
                if (ring >= 11) return c3;
                // The phase drifts by 1.6 turns across the face rows, bending the two arms into a
                // spiral.
                float a = (2f * t + 1.6f * rn) % 1;
                return a < .5f ? c1 : c2;
            }
        }
    }

    private static final int[] WOOD = {0xF0DDB4, 0xE3C995, 0xD1B27A, 0xB8945E, 0x94704A};
    private static final int[] STEEL = {0x2A2C30, 0x44474E, 0x6A6E76, 0x9AA0A8, 0xD4D8DE};
    private static final int LINE = 0x1E1416;       // dark dividing lines
    private static final int URUSHI = 0x1A1214;     // underside base color

    /**
     * A positive amount blends toward white and a negative one scales toward black. For example,
     * shade(0x808080, 0.5) gives 0xBFBFBF.
     */
    static int shade(int p, float amt) {
        int r = p >> 16 & 0xFF, g = p >> 8 & 0xFF, b = p & 0xFF;
        if (amt > 0) { r += (int) ((255 - r) * amt); g += (int) ((255 - g) * amt); b += (int) ((255 - b) * amt); }
        else if (amt < 0) { r *= 1 + amt; g *= 1 + amt; b *= 1 + amt; }
        return r << 16 | g << 8 | b;
    }
}
