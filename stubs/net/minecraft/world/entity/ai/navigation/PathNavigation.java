// Stand-in for Minecraft's PathNavigation: a straight-line walk to one target, no path finding.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class PathNavigation {
    private final Mob mob;
    @Nullable
    private Vec3 target;
    private double speedModifier;
    private int blockedTicks;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        target = new Vec3(x, y, z);
        speedModifier = speed;
        blockedTicks = 0;
        // Always true here; Minecraft's returns false when no path is found.
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        return moveTo(entity.getX(), entity.getY(), entity.getZ(), speed);
    }

    public void stop() { target = null; }

    public boolean isDone() { return target == null; }

    /** This tick's horizontal step toward the target: speed × movement speed × 0.5 blocks, at most the distance left. */
    public Vec3 step(double movementSpeed) {
        if (target == null) return Vec3.ZERO;
        double dx = target.x - mob.getX(), dz = target.z - mob.getZ();
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (dist < 0.25) {
            target = null;
            return Vec3.ZERO;
        }
        double step = Math.min(dist, speedModifier * movementSpeed * 0.5);
        return new Vec3(dx / dist * step, 0, dz / dist * step);
    }

    /** Against a wall the mob jumps; blocked for two seconds, the walk ends there. */
    public void afterMove() {
        if (target == null) return;
        if (!mob.horizontalCollision) {
            blockedTicks = 0;
        } else if (++blockedTicks > 40) {
            target = null;
        } else if (mob.onGround()) {
            mob.getJumpControl().jump();
        }
    }
}
