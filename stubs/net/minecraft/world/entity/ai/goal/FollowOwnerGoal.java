// Stand-in for Minecraft's FollowOwnerGoal: a tame animal whose owner is far enough off, and that is not told to sit, walks after the owner until close.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

public class FollowOwnerGoal extends Goal {
    private final TamableAnimal mob;
    private final double speed;
    private final float startDistance, stopDistance;
    private LivingEntity owner;
    private int timeToRecalcPath;

    public FollowOwnerGoal(TamableAnimal mob, double speed, float startDistance, float stopDistance) {
        this.mob = mob;
        this.speed = speed;
        this.startDistance = startDistance;
        this.stopDistance = stopDistance;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    private boolean unableToMove() {
        return mob.isOrderedToSit() || mob.isPassenger() || mob.isLeashed();
    }

    @Override
    public boolean canUse() {
        LivingEntity o = mob.getOwner();
        if (o == null || o.isSpectator() || unableToMove() || mob.distanceToSqr(o) < startDistance * startDistance) return false;
        owner = o;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return !mob.getNavigation().isDone() && !unableToMove() && owner.isAlive()
                && mob.distanceToSqr(owner) > stopDistance * stopDistance;
    }

    @Override
    public void start() { timeToRecalcPath = 0; }

    @Override
    public void stop() {
        owner = null;
        mob.getNavigation().stop();
    }

    /** Looks at the owner and walks toward where it is now, every 10 ticks. */
    @Override
    public void tick() {
        mob.getLookControl().setLookAt(owner);
        // Unlike Minecraft, which teleports the mob beside an owner 12 or more blocks away, this
        // stub only walks.
        if (--timeToRecalcPath <= 0) {
            timeToRecalcPath = 10;
            mob.getNavigation().moveTo(owner, speed);
        }
    }
}
