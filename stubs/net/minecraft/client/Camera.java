// Stand-in for Minecraft's Camera: a position and a yaw/pitch turned into a rotation and look, up and left vectors.
package net.minecraft.client;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private static final float NEAR = 0.05F;

    private Vec3 position = new Vec3(0, 0, 0);
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(0, 0, 1);
    private final Vector3f up = new Vector3f(0, 1, 0);
    private final Vector3f left = new Vector3f(1, 0, 0);

    /** First-person set-up at the entity's eyes, looking where it looks. */
    public void setup(BlockGetter level, Entity entity, boolean detached, boolean mirrored, float partialTick) {
        // The level, detached and mirrored are ignored; vanilla pulls a detached camera back and
        // turns a mirrored one round.
        position = entity.getEyePosition(partialTick);
        setRotation(entity.getYRot(), entity.getXRot());
    }

    /** Yaw 0 looks south (+Z); a positive pitch looks down. */
    protected void setRotation(float yRot, float xRot) {
        rotation.rotationYXZ(-yRot * Mth.DEG_TO_RAD, xRot * Mth.DEG_TO_RAD, 0);
        forwards.set(0, 0, 1).rotate(rotation);
        up.set(0, 1, 0).rotate(rotation);
        left.set(1, 0, 0).rotate(rotation);
    }

    public Vec3 getPosition() {
        return position;
    }

    public Quaternionf rotation() {
        return rotation;
    }

    public Vector3f getLookVector() {
        return forwards;
    }

    public Vector3f getUpVector() {
        return up;
    }

    public Vector3f getLeftVector() {
        return left;
    }

    /** The near clip plane for the default field of view and the window's aspect ratio. */
    public NearPlane getNearPlane() {
        Minecraft mc = Minecraft.getInstance();
        double halfHeight = NEAR * Math.tan(mc.options.fov().get() * Mth.DEG_TO_RAD / 2.0);
        double halfWidth = halfHeight * mc.getWindow().getWidth() / Math.max(1, mc.getWindow().getHeight());
        Vec3 centre = vec(forwards).scale(NEAR);
        return new NearPlane(centre, vec(left).scale(-halfWidth), vec(up).scale(halfHeight));
    }

    private static Vec3 vec(Vector3f v) {
        return new Vec3(v.x(), v.y(), v.z());
    }

    /**
     * The near plane: its centre, and the offsets from the centre to the right and top edges.
     */
    public record NearPlane(Vec3 centre, Vec3 right, Vec3 top) {
        /** The point at (x, y) in plane units: -1..1 from left to right and bottom to top. */
        public Vec3 getPointOnPlane(float x, float y) {
            return centre.add(right.scale(x)).add(top.scale(y));
        }
    }
}
