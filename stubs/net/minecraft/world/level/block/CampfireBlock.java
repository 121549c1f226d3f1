// Stand-in for Minecraft's CampfireBlock.
package net.minecraft.world.level.block;

public class CampfireBlock extends net.minecraft.world.level.block.BaseEntityBlock {
}
