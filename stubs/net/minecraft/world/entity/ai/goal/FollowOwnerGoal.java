// Stand-in for Minecraft's FollowOwnerGoal (follows the owner): registered but never used, since mob AI is not simulated here.
package net.minecraft.world.entity.ai.goal;

public class FollowOwnerGoal extends Goal {
    public FollowOwnerGoal(net.minecraft.world.entity.TamableAnimal mob, double speed, float startDistance, float stopDistance) {}

    @Override
    public boolean canUse() { return false; }
}
