// Stand-in for Minecraft's Style: an optional RGB colour and the chat formattings applied.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, List.of());

    private final Integer color;
    private final List<ChatFormatting> formats;

    Style(Integer color, List<ChatFormatting> formats) {
        this.color = color;
        this.formats = List.copyOf(formats);
    }

    /** The RGB colour, or null when none was set. */
    public Integer getColor() {
        return color;
    }

    public List<ChatFormatting> getFormats() {
        return formats;
    }

    public boolean isEmpty() {
        return color == null && formats.isEmpty();
    }

    public Style withColor(int rgb) {
        return new Style(rgb & 0xFFFFFF, formats);
    }

    /**
     * Colour formattings and RESET are only listed here; Minecraft's applyFormat sets the colour
     * from them or resets the style.
     */
    public Style applyFormat(ChatFormatting format) {
        if (formats.contains(format)) return this;
        List<ChatFormatting> list = new ArrayList<>(formats);
        list.add(format);
        return new Style(color, list);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && Objects.equals(s.color, color) && s.formats.equals(formats);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, formats);
    }
}
