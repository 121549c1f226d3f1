// Stand-in for Minecraft's TemptGoal (follows a player holding a tempting item): registered but never used, since mob AI is not simulated here.
package net.minecraft.world.entity.ai.goal;

public class TemptGoal extends Goal {
    public TemptGoal(net.minecraft.world.entity.PathfinderMob mob, double speed, java.util.function.Predicate<net.minecraft.world.item.ItemStack> items, boolean canScare) {}

    @Override
    public boolean canUse() { return false; }
}
