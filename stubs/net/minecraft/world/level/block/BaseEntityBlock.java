// Stand-in for Minecraft's BaseEntityBlock.
package net.minecraft.world.level.block;

public abstract class BaseEntityBlock extends net.minecraft.world.level.block.Block {
}
