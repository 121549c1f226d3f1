// Stand-in for Minecraft's Block.
package net.minecraft.world.level.block;

public abstract class Block extends net.minecraft.world.level.block.state.BlockBehaviour {
}
