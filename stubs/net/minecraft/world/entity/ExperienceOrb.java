// Stand-in for Minecraft's ExperienceOrb.
package net.minecraft.world.entity;

public class ExperienceOrb extends net.minecraft.world.entity.Entity {
}
