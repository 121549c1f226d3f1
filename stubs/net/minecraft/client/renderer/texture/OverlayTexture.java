// Stand-in for Minecraft's OverlayTexture: packs the white-flash (u) and red-hurt (v) overlay coordinates.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    public static final int NO_OVERLAY = pack(0, 10);

    public static int pack(int u, int v) {
        return u | v << 16;
    }

    /** White flash progress 0..1 to a column 0..15. */
    public static int u(float whiteOverlayProgress) {
        return (int) (whiteOverlayProgress * 15.0F);
    }

    /** Row 3 tints hurt entities red; row 10 leaves them as they are. */
    public static int v(boolean hurt) {
        return hurt ? 3 : 10;
    }
}
