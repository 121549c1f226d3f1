// Stand-in for Minecraft's KeyMapping: a named binding to a key or mouse button, with held state and queued clicks.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final String category;
    private final InputConstants.Key key;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int code, String category) {
        this.name = name;
        this.category = category;
        this.key = new InputConstants.Key(type, code);
        ALL.add(this);
    }

    /** Host input: every binding to the key is held or let go. */
    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : ALL) if (mapping.key.equals(key)) mapping.setDown(down);
    }

    /** Host input: every binding to the key queues one click. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : ALL) if (mapping.key.equals(key)) mapping.clickCount++;
    }

    /** Lets every binding go, as opening a screen does. */
    public static void releaseAll() {
        // The game's releaseAll also clears each binding's queued clicks; this stub leaves them
        // queued.
        for (KeyMapping mapping : ALL) mapping.setDown(false);
    }

    public boolean isUnbound() {
        return key.equals(InputConstants.UNKNOWN);
    }

    /** True when this binding is the given keyboard key (by key code, or by scan code when the code is unknown). */
    public boolean matches(int keyCode, int scanCode) {
        if (keyCode == InputConstants.UNKNOWN.getValue()) {
            return key.getType() == InputConstants.Type.SCANCODE && key.getValue() == scanCode;
        }
        return key.getType() == InputConstants.Type.KEYSYM && key.getValue() == keyCode;
    }

    public boolean matchesMouse(int button) {
        return key.getType() == InputConstants.Type.MOUSE && key.getValue() == button;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    public boolean isDown() {
        return down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
}
