// Stand-in for Minecraft's RandomLookAroundGoal (looks around at random): registered but never used, since mob AI is not simulated here.
package net.minecraft.world.entity.ai.goal;

public class RandomLookAroundGoal extends Goal {
    public RandomLookAroundGoal(net.minecraft.world.entity.Mob mob) {}

    /**
     * canUse is always false here; Minecraft's starts at random.
     */
    @Override
    public boolean canUse() { return false; }
}
