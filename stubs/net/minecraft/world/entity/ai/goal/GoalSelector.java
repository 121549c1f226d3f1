// Stand-in for Minecraft's GoalSelector: goals by priority; each tick running goals that can't go on stop, usable goals whose controls are free start, running goals tick.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GoalSelector {
    private final List<Entry> goals = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        goals.add(new Entry(priority, goal));
        goals.sort(Comparator.comparingInt(e -> e.priority));
    }

    public void tick() {
        for (Entry e : goals) {
            if (e.running && !e.goal.canContinueToUse()) {
                e.running = false;
                e.goal.stop();
            }
        }
        for (Entry e : goals) {
            if (e.running || !free(e) || !e.goal.canUse()) continue;
            for (Entry other : goals) {
                if (other.running && shares(other, e)) {
                    other.running = false;
                    other.goal.stop();
                }
            }
            e.running = true;
            e.goal.start();
        }
        // requiresUpdateEveryTick is ignored here, so every running goal ticks on each call.
        // Minecraft ticks the other goals only every other tick.
        for (Entry e : goals) if (e.running) e.goal.tick();
    }

    /** Free when every running goal sharing a control is lower priority and interruptable. */
    private boolean free(Entry e) {
        for (Entry other : goals) {
            if (other != e && other.running && shares(other, e)
                    && (other.priority <= e.priority || !other.goal.isInterruptable())) {
                return false;
            }
        }
        return true;
    }

    private static boolean shares(Entry a, Entry b) {
        for (Goal.Flag f : a.goal.getFlags()) if (b.goal.getFlags().contains(f)) return true;
        return false;
    }

    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
