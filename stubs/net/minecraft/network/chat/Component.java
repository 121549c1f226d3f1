// Stand-in for Minecraft's Component: chat text (literal or translatable with arguments) with a style
// and appended siblings; getString resolves translations from the classpath's en_us.json files.
package net.minecraft.network.chat;

import java.util.List;
import net.minecraft.util.FormattedCharSequence;

public interface Component {
    /** The plain text: this component's own text followed by its siblings'. */
    String getString();

    Style getStyle();

    List<Component> getSiblings();

    /** A mutable copy that shares the siblings' instances. */
    MutableComponent copy();

    default FormattedCharSequence getVisualOrderText() {
        return FormattedCharSequence.forward(getString(), getStyle());
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }
}
