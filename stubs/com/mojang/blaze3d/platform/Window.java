// Stand-in for Minecraft's Window: a fixed window size, GUI scale 2, and no native handle.
package com.mojang.blaze3d.platform;

public class Window {
    private static final int GUI_SCALE = 2;
    private final int width;
    private final int height;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** No GLFW window exists; the handle is 0. */
    public long getWindow() {
        return 0L;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getGuiScaledWidth() {
        return (width + GUI_SCALE - 1) / GUI_SCALE;
    }

    public int getGuiScaledHeight() {
        return (height + GUI_SCALE - 1) / GUI_SCALE;
    }
}
