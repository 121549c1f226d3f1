// Stand-in for Minecraft's EntityTracker.
package net.minecraft.world.entity.ai.behavior;

public class EntityTracker {
}
