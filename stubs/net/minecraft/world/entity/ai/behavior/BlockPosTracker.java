// Stand-in for Minecraft's BlockPosTracker: tracks the centre of a block.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public class BlockPosTracker implements PositionTracker {
    private final BlockPos pos;

    public BlockPosTracker(BlockPos pos) {
        this.pos = pos.immutable();
    }

    @Override
    public Vec3 currentPosition() { return Vec3.atCenterOf(pos); }
}
