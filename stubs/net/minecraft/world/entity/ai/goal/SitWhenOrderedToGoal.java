// Stand-in for Minecraft's SitWhenOrderedToGoal: a tame animal told to sit sits and stops walking.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.TamableAnimal;

public class SitWhenOrderedToGoal extends Goal {
    private final TamableAnimal mob;

    public SitWhenOrderedToGoal(TamableAnimal mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.JUMP, Flag.MOVE));
    }

    /**
     * Minecraft's also requires the animal to be on the ground.
     */
    @Override
    public boolean canUse() { return mob.isTame() && mob.isOrderedToSit() && !mob.isInWater(); }

    @Override
    public void start() {
        mob.getNavigation().stop();
        mob.setInSittingPose(true);
    }

    @Override
    public void stop() { mob.setInSittingPose(false); }
}
