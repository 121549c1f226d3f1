package com.melrodex.client.kakizome;

/**
 * The hanshi (半紙): the colours of the kakizome sheet. A warm white paper with faint fibres,
 * sumi ink laid over it, a pale red guide under the ink while copying a model, and the author's
 * red seal (落款). Colours are ARGB; NativeImage takes ABGR, so callers convert with {@link #abgr}.
 */
final class Hanshi {
    private static final int PAPER_R = 246, PAPER_G = 241, PAPER_B = 228;
    private static final int INK_R = 18, INK_G = 16, INK_B = 20;
    private static final int GUIDE_R = 226, GUIDE_G = 150, GUIDE_B = 140;
    private static final int SEAL = 0xFFC0302A;
    /** The seal is a 15 px square, 6 px in from the lower left corner. */
    private static final int SEAL_SIZE = 15, SEAL_X = 6, SEAL_Y = BrushEngine.H - 6 - SEAL_SIZE;

    /** Where {@link #seal} puts each pixel: pos is {x, y}. */
    interface Plot {
        void set(int[] pos, int argb);
    }

    private Hanshi() {}

    /** ARGB to the ABGR order NativeImage stores. */
    static int abgr(int argb) {
        // Alpha and green stay put and red and blue swap: 0xFF112233 becomes 0xFF332211. The mask
        // makes the sign-extending shift harmless.
        return argb & 0xFF00FF00 | (argb & 0xFF) << 16 | (argb >> 16) & 0xFF;
    }

    /**
     * The sheet's colour at a pixel: paper, darkened by fibres, then the guide and the ink (both 0
     * to 1) laid over it; ink covers the guide.
     */
    static int color(int x, int y, float ink, float guide) {
        // A fixed hash of the position gives each pixel a faint fibre shade, the same every time.
        int h = x * 73856093 ^ y * 19349663;
        // Three hash bits give 0 to 7, so the paper darkens by at most 7/255, under 3%.
        float fibre = 1f - ((h >>> 8) & 7) / 255f;
        float r = PAPER_R * fibre, g = PAPER_G * fibre, b = PAPER_B * fibre;
        // Halved, so even a full guide only moves the paper halfway to the guide colour.
        float gd = Math.max(0f, Math.min(1f, guide)) * 0.5f;
        r += (GUIDE_R - r) * gd;
        g += (GUIDE_G - g) * gd;
        b += (GUIDE_B - b) * gd;
        // Ink is laid after the guide, so full ink gives the ink colour whatever lies under it.
        float k = Math.max(0f, Math.min(1f, ink));
        r += (INK_R - r) * k;
        g += (INK_G - g) * k;
        b += (INK_B - b) * k;
        // Always fully opaque.
        return 0xFF000000 | Math.round(r) << 16 | Math.round(g) << 8 | Math.round(b);
    }

    /**
     * Stamps the author's seal: a red square with a border and a 5 x 5 pattern of dots taken from
     * the author's name, so each writer's seal looks its own. No author, no seal.
     */
    static void seal(Plot plot, String author) {
        if (author == null || author.isEmpty()) return;
        // String.hashCode depends only on the characters, so the same name gives the same seal
        // every time. Bits 0 to 24 are used.
        int bits = author.hashCode();
        for (int dy = 0; dy < SEAL_SIZE; dy++) {
            for (int dx = 0; dx < SEAL_SIZE; dx++) {
                // A 1 px ring at 0 and SEAL_SIZE - 1 on both axes.
                boolean border = dx < 1 || dy < 1 || dx >= SEAL_SIZE - 1 || dy >= SEAL_SIZE - 1;
                // Inside the border, 5 x 5 dots 2 px apart; dot i is red when bit i of the hash is set.
                int cx = (dx - 2) / 2, cy = (dy - 2) / 2;
                boolean cell = dx >= 2 && dy >= 2 && cx < 5 && cy < 5 && ((dx - 2) & 1) == 0
                        && (bits >>> (cy * 5 + cx) & 1) == 1;
                if (border || cell) {
                    plot.set(new int[]{SEAL_X + dx, SEAL_Y + dy}, SEAL);
                }
            }
        }
    }
}
