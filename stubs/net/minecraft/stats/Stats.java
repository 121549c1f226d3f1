// Stand-in for Minecraft's Stats: the stat types and custom stat ids the mod names.
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class Stats {
    /**
     * Not registered, unlike vanilla's.
     */
    public static final StatType<Item> ITEM_USED = new StatType<>("minecraft:used");
    public static final StatType<ResourceLocation> CUSTOM = new StatType<>("minecraft:custom");
    public static final ResourceLocation TIME_SINCE_REST = ResourceLocation.withDefaultNamespace("time_since_rest");

    private Stats() {
    }
}
