// Stand-in for Minecraft's DimensionType: the few facts about a dimension the mod reads.
package net.minecraft.world.level.dimension;

public record DimensionType(boolean natural, boolean hasFixedTime) {
    public static final DimensionType OVERWORLD = new DimensionType(true, false);
}
