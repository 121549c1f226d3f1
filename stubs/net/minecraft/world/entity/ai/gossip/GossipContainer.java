// Stand-in for Minecraft's GossipContainer: per-player gossip values, capped per type; reputation is their weighted sum.
package net.minecraft.world.entity.ai.gossip;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * Values never decay here, unlike Minecraft's container, which lowers them over time.
 */
public class GossipContainer {
    private final Map<UUID, Map<GossipType, Integer>> gossips = new HashMap<>();

    public void add(UUID target, GossipType type, int amount) {
        Map<GossipType, Integer> m = gossips.computeIfAbsent(target, k -> new EnumMap<>(GossipType.class));
        int v = Math.max(0, Math.min(type.max, m.getOrDefault(type, 0) + amount));
        if (v == 0) m.remove(type);
        else m.put(type, v);
        if (m.isEmpty()) gossips.remove(target);
    }

    public int getReputation(UUID target, Predicate<GossipType> types) {
        int sum = 0;
        for (var e : gossips.getOrDefault(target, Map.of()).entrySet()) {
            if (types.test(e.getKey())) sum += e.getValue() * e.getKey().weight;
        }
        return sum;
    }

    public ListTag save() {
        ListTag list = new ListTag();
        gossips.forEach((who, m) -> m.forEach((type, value) -> {
            CompoundTag t = new CompoundTag();
            t.putUUID("Target", who);
            t.putString("Type", type.id);
            t.putInt("Value", value);
            list.add(t);
        }));
        return list;
    }

    public void load(ListTag list) {
        gossips.clear();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            GossipType type = GossipType.byId(t.getString("Type"));
            if (type != null && t.hasUUID("Target")) add(t.getUUID("Target"), type, t.getInt("Value"));
        }
    }
}
