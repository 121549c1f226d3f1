// Stand-in for Minecraft's WaterAvoidingRandomStrollGoal (wanders about): registered but never used, since mob AI is not simulated here.
package net.minecraft.world.entity.ai.goal;

public class WaterAvoidingRandomStrollGoal extends Goal {
    public WaterAvoidingRandomStrollGoal(net.minecraft.world.entity.PathfinderMob mob, double speed) {}

    /**
     * canUse is always false here; Minecraft's starts wandering at random.
     */
    @Override
    public boolean canUse() { return false; }
}
