// Stand-in for Minecraft's AdvancementProgress: which of an advancement's criteria a player has met.
package net.minecraft.advancements;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdvancementProgress {
    private final Set<String> criteria;
    private final Set<String> done = new LinkedHashSet<>();

    public AdvancementProgress(Advancement advancement) {
        this.criteria = advancement.criteria().keySet();
    }

    /** Marks a criterion met; true when that changed anything. */
    public boolean grantProgress(String criterion) {
        return criteria.contains(criterion) && done.add(criterion);
    }

    /** Done when every criterion is met (an advancement with none is never done). */
    public boolean isDone() {
        return !criteria.isEmpty() && done.containsAll(criteria);
    }
}
