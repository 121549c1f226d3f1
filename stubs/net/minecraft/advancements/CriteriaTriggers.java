// Stand-in for Minecraft's CriteriaTriggers: the vanilla triggers the mod fires.
package net.minecraft.advancements;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.ItemStack;

public final class CriteriaTriggers {
    public static final ConsumeItemTrigger CONSUME_ITEM = new ConsumeItemTrigger();

    private CriteriaTriggers() {
    }

    /** minecraft:consume_item: awards each criterion whose "item" predicate matches the eaten stack. */
    public static final class ConsumeItemTrigger {
        private static final ResourceLocation ID = ResourceLocation.withDefaultNamespace("consume_item");

        public void trigger(ServerPlayer player, ItemStack stack) {
            for (AdvancementHolder holder : player.server.getAdvancements().getAllAdvancements()) {
                for (Map.Entry<String, Advancement.Criterion> e : holder.value().criteria().entrySet()) {
                    if (e.getValue().trigger().equals(ID) && matches(e.getValue().conditions(), stack)) {
                        player.getAdvancements().award(holder, e.getKey());
                    }
                }
            }
        }

        /** No "item" condition matches anything; else "items" (an id, "#tag" or a list) and "count" are checked. */
        private static boolean matches(JsonObject conditions, ItemStack stack) {
            // Only the item's "items" and "count" are checked; vanilla also tests the "player"
            // condition and the item predicate's other fields, which this stub ignores.
            if (!conditions.has("item")) return true;
            JsonObject item = conditions.getAsJsonObject("item");
            if (item.has("items")) {
                JsonElement items = item.get("items");
                boolean any = false;
                for (JsonElement id : items.isJsonArray() ? items.getAsJsonArray() : java.util.List.of(items)) {
                    any |= isItem(id.getAsString(), stack);
                }
                if (!any) return false;
            }
            // A count given as a min/max range object always passes here, while vanilla checks it
            // as a bound.
            return !item.has("count") || !item.get("count").isJsonPrimitive()
                    || stack.getCount() == item.get("count").getAsInt();
        }

        private static boolean isItem(String id, ItemStack stack) {
            if (id.startsWith("#")) {
                return stack.is(TagKey.create(Registries.ITEM, ResourceLocation.parse(id.substring(1))));
            }
            return BuiltInRegistries.ITEM.getKey(stack.getItem()).equals(ResourceLocation.parse(id));
        }
    }
}
