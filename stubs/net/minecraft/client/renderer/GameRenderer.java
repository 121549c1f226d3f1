// Stand-in for Minecraft's GameRenderer: holds the main camera, names the shaders and picks what the
// player looks at; renders nothing.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class GameRenderer {
    private static final ShaderInstance POSITION_TEX = new ShaderInstance("position_tex");
    /** The survival reach for blocks and for entities. */
    private static final double BLOCK_RANGE = 4.5, ENTITY_RANGE = 3.0;
    private final Camera mainCamera = new Camera();

    public static ShaderInstance getPositionTexShader() {
        return POSITION_TEX;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    /**
     * Sets {@code hitResult} to what the camera entity looks at: the nearer of the first block
     * outline along the look and the first pickable entity whose box the look crosses, each within
     * its reach, else a miss at the end of the look.
     */
    public void pick(float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        Entity viewer = mc.getCameraEntity();
        if (viewer == null || mc.level == null) return;
        // Fixed reaches, so the range is 4.5; Minecraft reads both reaches from the player's
        // attributes.
        double range = Math.max(BLOCK_RANGE, ENTITY_RANGE);
        Vec3 eye = viewer.getEyePosition(partialTick), look = viewer.getViewVector(partialTick);
        HitResult block = mc.level.clip(new ClipContext(eye, eye.add(look.scale(range)), ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE, viewer));
        double blockSq = block.getLocation().distanceToSqr(eye);
        if (block.getType() != HitResult.Type.MISS) range = Math.sqrt(blockSq);
        Vec3 end = eye.add(look.scale(range));
        AABB swept = viewer.getBoundingBox().expandTowards(look.scale(range)).inflate(1.0);
        EntityHitResult entity = null;
        double nearest = range * range;
        for (Entity e : mc.level.getEntities(viewer, swept, e -> !e.isSpectator() && e.isPickable())) {
            AABB box = e.getBoundingBox().inflate(e.getPickRadius());
            Vec3 at = box.contains(eye) ? eye : box.clip(eye, end).orElse(null);
            if (at != null && eye.distanceToSqr(at) < nearest) {
                entity = new EntityHitResult(e, at);
                nearest = eye.distanceToSqr(at);
            }
        }
        // Unlike Minecraft, crosshairPickEntity is not set here.
        mc.hitResult = entity != null && nearest < blockSq ? withinReach(entity, eye, ENTITY_RANGE) : withinReach(block, eye, BLOCK_RANGE);
    }

    private static HitResult withinReach(HitResult hit, Vec3 eye, double reach) {
        Vec3 at = hit.getLocation();
        if (at.closerThan(eye, reach)) return hit;
        Direction facing = Direction.getNearest(at.x - eye.x, at.y - eye.y, at.z - eye.z);
        return BlockHitResult.miss(at, facing, BlockPos.containing(at.x, at.y, at.z));
    }
}
