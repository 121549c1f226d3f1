// Stand-in for Minecraft's PathComputationType: which kind of mob asks whether a block is passable.
package net.minecraft.world.level.pathfinder;

public enum PathComputationType {
    LAND, WATER, AIR
}
