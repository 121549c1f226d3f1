// Stand-in for Minecraft's MouseHandler: the host's mouse presses and scrolls (there is no cursor),
// through NeoForge's input events to the key mappings and the hotbar.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.lwjgl.glfw.GLFW;

public class MouseHandler {
    private final Minecraft minecraft;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * A button pressed or released: InputEvent.MouseButton.Pre, and unless a listener cancelled it
     * (or a screen is open) the bound key mappings are held or let go, a press queuing a click;
     * then InputEvent.MouseButton.Post.
     */
    public void onPress(long window, int button, int action, int modifiers) {
        if (NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, action)).isCanceled()) return;
        if (minecraft.screen == null && minecraft.getOverlay() == null) {
            InputConstants.Key key = new InputConstants.Key(InputConstants.Type.MOUSE, button);
            KeyMapping.set(key, action == GLFW.GLFW_PRESS);
            if (action == GLFW.GLFW_PRESS) KeyMapping.click(key);
        }
        NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Post(button, action));
    }

    /** The wheel turned: InputEvent.MouseScrollingEvent, and unless cancelled the hotbar selection moves and the server is told. */
    public void onScroll(long window, double xOffset, double yOffset) {
        // An open screen gets no scroll here; the game passes it to the screen's mouseScrolled.
        if (minecraft.screen != null || minecraft.player == null || yOffset == 0) return;
        if (NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(yOffset)).isCanceled()) return;
        var inventory = minecraft.player.getInventory();
        inventory.selected = Math.floorMod(inventory.selected - (int) Math.signum(yOffset), 9);
        minecraft.gameMode.ensureHasSentCarriedItem();
    }
}
