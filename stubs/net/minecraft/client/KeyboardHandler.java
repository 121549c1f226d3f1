// Stand-in for Minecraft's KeyboardHandler: the host's key presses, to the key mappings and then
// NeoForge's InputEvent.Key.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.lwjgl.glfw.GLFW;

public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** With no screen open the key's mappings are held (a press queues a click) or let go; then InputEvent.Key. */
    public void keyPress(long window, int key, int scanCode, int action, int modifiers) {
        // The window handle is ignored here; the game acts only on events from its own window.
        if (minecraft.screen == null) {
            InputConstants.Key bound = key == InputConstants.UNKNOWN.getValue()
                    ? new InputConstants.Key(InputConstants.Type.SCANCODE, scanCode)
                    : new InputConstants.Key(InputConstants.Type.KEYSYM, key);
            KeyMapping.set(bound, action != GLFW.GLFW_RELEASE);
            if (action == GLFW.GLFW_PRESS) KeyMapping.click(bound);
        } else if (action == GLFW.GLFW_PRESS) {
            minecraft.screen.keyPressed(key, scanCode, modifiers);
        }
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key, scanCode, action));
    }
}
