// Stand-in for Farmer's Delight's HeatableBlockEntity: a block entity heated by a heat source (lit, if it can be) below it.
package vectorwing.farmersdelight.common.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public interface HeatableBlockEntity {
    TagKey<Block> HEAT_SOURCES = TagKey.create(Registries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("farmersdelight", "heat_sources"));
    TagKey<Block> HEAT_CONDUCTORS = TagKey.create(Registries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("farmersdelight", "heat_conductors"));

    /** Heated when the block below is a heat source, or a heat conductor with a heat source below it. */
    default boolean isHeated(Level level, BlockPos pos) {
        BlockState below = level.getBlockState(pos.below());
        if (below.is(HEAT_SOURCES)) {
            return isLitOrUnlitable(below);
        }
        if (!requiresDirectHeat() && below.is(HEAT_CONDUCTORS)) {
            BlockState twoBelow = level.getBlockState(pos.below(2));
            return twoBelow.is(HEAT_SOURCES) && isLitOrUnlitable(twoBelow);
        }
        return false;
    }

    default boolean requiresDirectHeat() {
        return false;
    }

    private static boolean isLitOrUnlitable(BlockState state) {
        return !state.hasProperty(BlockStateProperties.LIT) || state.getValue(BlockStateProperties.LIT);
    }
}
