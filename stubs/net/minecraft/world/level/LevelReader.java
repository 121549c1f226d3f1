// Stand-in for Minecraft's LevelReader: a BlockGetter that knows which positions are loaded.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelReader extends BlockGetter {
    boolean isClientSide();

    /**
     * Always true in this stub, unlike Minecraft, which checks whether the chunk is loaded.
     */
    default boolean isLoaded(BlockPos pos) {
        return true;
    }

    default int getMinBuildHeight() {
        return -64;
    }

    default int getMaxBuildHeight() {
        return 320;
    }
}
