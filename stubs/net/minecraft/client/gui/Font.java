// Stand-in for Minecraft's Font: every character is 6 px wide and a line 9 px high; drawing does nothing.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;

/**
 * Widths here ignore glyph shapes and text style, unlike the game, which measures each glyph from
 * the font.
 */
public class Font {
    private static final int CHAR_WIDTH = 6;

    public final int lineHeight = 9;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text(text));
    }

    /** Wraps the text to lines no wider than maxWidth, breaking at spaces where it can and at newlines. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        // Lines are cut from the plain string, so the component's styles are lost, unlike the
        // game's split, which keeps them.
        for (String paragraph : text.getString().split("\n", -1)) {
            int[] cps = paragraph.codePoints().toArray();
            int start = 0;
            while (cps.length - start > perLine) {
                int end = start + perLine;
                int space = -1;
                for (int i = end; i > start; i--) {
                    if (cps[i] == ' ') {
                        space = i;
                        break;
                    }
                }
                if (space > start) {
                    lines.add(line(cps, start, space));
                    start = space + 1;
                } else {
                    lines.add(line(cps, start, end));
                    start = end;
                }
            }
            lines.add(line(cps, start, cps.length));
        }
        return lines;
    }

    private static FormattedCharSequence line(int[] codePoints, int from, int to) {
        return Component.literal(new String(codePoints, from, to - from)).getVisualOrderText();
    }

    private static String text(FormattedCharSequence sequence) {
        StringBuilder out = new StringBuilder();
        sequence.accept((index, style, codePoint) -> {
            out.appendCodePoint(codePoint);
            return true;
        });
        return out.toString();
    }

    public void drawInBatch8xOutline(FormattedCharSequence text, float x, float y, int color, int outlineColor,
            Matrix4f pose, MultiBufferSource buffers, int light) {
    }

    /** Draws nothing; returns the x after the text, as the game does. */
    public int drawInBatch(Component text, float x, float y, int color, boolean shadow, Matrix4f pose,
            MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        return (int) x + width(text);
    }

    public enum DisplayMode {
        POLYGON_OFFSET
    }
}
