// Stand-in for Minecraft's SimpleMenuProvider.
package net.minecraft.world;

public class SimpleMenuProvider {
}
