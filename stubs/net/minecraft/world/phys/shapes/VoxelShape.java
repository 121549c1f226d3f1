// Stand-in for Minecraft's VoxelShape: a plain list of boxes in block-local coordinates.
package net.minecraft.world.phys.shapes;

import java.util.List;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    public List<AABB> toAabbs() {
        return boxes;
    }

    public double min(Direction.Axis axis) {
        double m = Double.POSITIVE_INFINITY;
        for (AABB b : boxes) m = Math.min(m, axis == Direction.Axis.X ? b.minX : axis == Direction.Axis.Y ? b.minY : b.minZ);
        return m;
    }

    public double max(Direction.Axis axis) {
        double m = Double.NEGATIVE_INFINITY;
        for (AABB b : boxes) m = Math.max(m, axis == Direction.Axis.X ? b.maxX : axis == Direction.Axis.Y ? b.maxY : b.maxZ);
        return m;
    }

    /** The nearest hit of the segment from..to on this shape placed at pos, or null. */
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        // A zero-length segment whose point lies in a box still counts as a hit here, while
        // Minecraft's VoxelShape.clip returns null for a near-zero-length segment.
        Vec3 best = null;
        AABB bestBox = null;
        for (AABB b : boxes) {
            AABB w = b.move(pos);
            Optional<Vec3> hit = w.clip(from, to);
            if (hit.isPresent() && (best == null || from.distanceToSqr(hit.get()) < from.distanceToSqr(best))) {
                best = hit.get();
                bestBox = w;
            }
        }
        if (best == null) return null;
        return new BlockHitResult(best, face(bestBox, best, from), pos, bestBox.contains(from));
    }

    private static Direction face(AABB b, Vec3 p, Vec3 from) {
        double e = 1.0E-7;
        if (Math.abs(p.x - b.minX) < e && from.x <= b.minX) return Direction.WEST;
        if (Math.abs(p.x - b.maxX) < e && from.x >= b.maxX) return Direction.EAST;
        if (Math.abs(p.y - b.minY) < e && from.y <= b.minY) return Direction.DOWN;
        if (Math.abs(p.y - b.maxY) < e && from.y >= b.maxY) return Direction.UP;
        if (Math.abs(p.z - b.minZ) < e && from.z <= b.minZ) return Direction.NORTH;
        if (Math.abs(p.z - b.maxZ) < e && from.z >= b.maxZ) return Direction.SOUTH;
        return Direction.UP;
    }
}
