// Stand-in for Minecraft's CropBlock.
package net.minecraft.world.level.block;

public abstract class CropBlock extends net.minecraft.world.level.block.Block {
}
