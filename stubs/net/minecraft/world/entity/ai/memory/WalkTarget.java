// Stand-in for Minecraft's WalkTarget.
package net.minecraft.world.entity.ai.memory;

public class WalkTarget {
}
