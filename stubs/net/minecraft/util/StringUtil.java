// Stand-in for Minecraft's StringUtil.
package net.minecraft.util;

public class StringUtil {
}
