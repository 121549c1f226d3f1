// Stand-in for Minecraft's Button: a labelled box that runs its action when clicked inside; drawing does nothing.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Has no active or visible state and no click sound, unlike the game's buttons.
 */
public class Button {
    private final OnPress onPress;
    private Component message;
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    private boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    /** A left click inside the button presses it. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // In the game an inactive or hidden button ignores this click, and a pressed one plays a
        // sound.
        if (button != 0 || !isMouseOver(mouseX, mouseY)) return false;
        onPress.onPress(this);
        return true;
    }

    public interface OnPress {
        void onPress(Button button);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button build() {
            return new Button(x, y, width, height, message, onPress);
        }
    }
}
