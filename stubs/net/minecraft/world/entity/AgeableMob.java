// Stand-in for Minecraft's AgeableMob.
package net.minecraft.world.entity;

public abstract class AgeableMob extends net.minecraft.world.entity.Mob {
}
