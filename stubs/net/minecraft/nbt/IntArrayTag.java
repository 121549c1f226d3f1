// Stand-in for Minecraft's IntArrayTag.
package net.minecraft.nbt;

public class IntArrayTag {
}
