// Stand-in for Minecraft's NbtOps.
package net.minecraft.nbt;

public class NbtOps {
}
