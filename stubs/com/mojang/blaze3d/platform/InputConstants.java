// Stand-in for Minecraft's InputConstants: key actions and plain key values (type and code).
package com.mojang.blaze3d.platform;

public class InputConstants {
    public static final int PRESS = 1;
    public static final Key UNKNOWN = new Key(Type.KEYSYM, -1);

    public enum Type {
        KEYSYM, SCANCODE, MOUSE
    }

    public record Key(Type getType, int getValue) {
    }
}
