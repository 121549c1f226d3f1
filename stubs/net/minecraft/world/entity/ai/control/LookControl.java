// Stand-in for Minecraft's LookControl: turns the head toward a point.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class LookControl {
    private final Mob mob;
    @Nullable
    private Vec3 wanted;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(Entity entity) {
        setLookAt(entity.getX(), entity.getEyeY(), entity.getZ());
    }

    public void setLookAt(Vec3 at) {
        setLookAt(at.x, at.y, at.z);
    }

    public void setLookAt(double x, double y, double z) {
        wanted = new Vec3(x, y, z);
    }

    /** Turns the head (yaw) and pitch to the wanted point at once. */
    public void tick() {
        if (wanted == null) return;
        double dx = wanted.x - mob.getX(), dy = wanted.y - mob.getEyeY(), dz = wanted.z - mob.getZ();
        double flat = Math.sqrt(dx * dx + dz * dz);
        if (flat > 1.0E-5 || Math.abs(dy) > 1.0E-5) {
            // The head is set at once here, while Minecraft turns it a few degrees per tick and
            // keeps it within a limit of the body's yaw.
            mob.setYHeadRot((float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F);
            mob.setXRot((float) -(Math.atan2(dy, flat) * 180.0 / Math.PI));
        }
        wanted = null;
    }
}
