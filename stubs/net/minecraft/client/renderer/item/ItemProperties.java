// Stand-in for Minecraft's ItemProperties: item model property functions recorded per item and id.
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public class ItemProperties {
    private static final Map<Item, Map<ResourceLocation, ClampedItemPropertyFunction>> PROPERTIES = new HashMap<>();

    public static void register(Item item, ResourceLocation id, ClampedItemPropertyFunction function) {
        PROPERTIES.computeIfAbsent(item, k -> new HashMap<>()).put(id, function);
    }

    public static @Nullable ClampedItemPropertyFunction getProperty(ItemStack stack, ResourceLocation id) {
        Map<ResourceLocation, ClampedItemPropertyFunction> properties = PROPERTIES.get(stack.getItem());
        // Only per-item properties are searched; Minecraft first checks its generic all-item
        // properties, such as damage.
        return properties == null ? null : properties.get(id);
    }
}
