// Stand-in for Minecraft's LookAtPlayerGoal (looks at a nearby player): registered but never used, since mob AI is not simulated here.
package net.minecraft.world.entity.ai.goal;

public class LookAtPlayerGoal extends Goal {
    public LookAtPlayerGoal(net.minecraft.world.entity.Mob mob, Class<? extends net.minecraft.world.entity.LivingEntity> lookAt, float distance) {}

    /**
     * canUse is always false here; Minecraft's starts when a player is near.
     */
    @Override
    public boolean canUse() { return false; }
}
