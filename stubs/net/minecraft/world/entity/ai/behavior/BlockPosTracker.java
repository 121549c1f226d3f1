// Stand-in for Minecraft's BlockPosTracker.
package net.minecraft.world.entity.ai.behavior;

public class BlockPosTracker {
}
