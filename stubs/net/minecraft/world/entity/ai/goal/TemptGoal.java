// Stand-in for Minecraft's TemptGoal: the nearest player within 10 blocks who holds a tempting item draws the mob to them; after, it calms down for 100 ticks.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import java.util.function.Predicate;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class TemptGoal extends Goal {
    private final PathfinderMob mob;
    private final double speed;
    private final Predicate<ItemStack> items;
    private Player player;
    private int calmDown;

    /**
     * canScare is ignored here; in Minecraft, when it is set, a player moving sharply nearby ends
     * the goal.
     */
    public TemptGoal(PathfinderMob mob, double speed, Predicate<ItemStack> items, boolean canScare) {
        this.mob = mob;
        this.speed = speed;
        this.items = items;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (calmDown > 0) {
            calmDown--;
            return false;
        }
        player = null;
        for (Player p : mob.level().players()) {
            if (!p.isSpectator() && mob.distanceToSqr(p) < 100.0 && (items.test(p.getMainHandItem()) || items.test(p.getOffhandItem()))
                    && (player == null || mob.distanceToSqr(p) < mob.distanceToSqr(player))) player = p;
        }
        return player != null;
    }

    @Override
    public void stop() {
        player = null;
        mob.getNavigation().stop();
        calmDown = 100;
    }

    /** Looks at the player; walks up to them, stopping 2.5 blocks short. */
    @Override
    public void tick() {
        mob.getLookControl().setLookAt(player);
        if (mob.distanceToSqr(player) < 6.25) mob.getNavigation().stop();
        else mob.getNavigation().moveTo(player, speed);
    }
}
