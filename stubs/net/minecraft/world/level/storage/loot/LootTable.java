// Stand-in for Minecraft's block loot tables: reads data/<ns>/loot_table/blocks/<block>.json from
// the classpath and rolls its pools with a plain subset of entries (item, empty), functions
// (set_count, copy_components, copy_state) and conditions (block_state_property, random_chance,
// survives_explosion).
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.HashSet;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class LootTable {
    private static final Map<Block, Optional<LootTable>> BY_BLOCK = new HashMap<>();
    private final JsonObject json;

    private LootTable(JsonObject json) {
        this.json = json;
    }

    /** The block's loot table from the classpath, if it has one. */
    public static Optional<LootTable> forBlock(Block block) {
        return BY_BLOCK.computeIfAbsent(block, b -> BuiltInRegistries.BLOCK.wrapAsHolder(b).unwrapKey().flatMap(key -> {
            ResourceLocation id = key.location();
            String path = "data/" + id.getNamespace() + "/loot_table/blocks/" + id.getPath() + ".json";
            try (InputStream in = LootTable.class.getClassLoader().getResourceAsStream(path)) {
                if (in == null) return Optional.empty();
                return Optional.of(new LootTable(JsonParser.parseReader(
                        new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()));
            } catch (java.io.IOException e) {
                throw new IllegalStateException("Cannot read " + path, e);
            }
        }));
    }

    /** Rolls every pool for a broken block. */
    public List<ItemStack> getRandomItems(BlockState state, BlockEntity blockEntity, RandomSource random) {
        List<ItemStack> out = new ArrayList<>();
        for (JsonElement p : array(json, "pools")) {
            JsonObject pool = p.getAsJsonObject();
            if (!conditions(pool, state, random)) continue;
            int rolls = number(pool.get("rolls"), random);
            for (int i = 0; i < rolls; i++) {
                JsonObject entry = pick(pool, state, random);
                // Only item entries drop anything here; Minecraft also rolls tag, loot_table,
                // alternatives, group and sequence entries.
                if (entry == null || !"minecraft:item".equals(entry.get("type").getAsString())) continue;
                Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.get("name").getAsString()));
                if (item == null) continue;
                ItemStack stack = new ItemStack(item);
                for (JsonElement f : array(entry, "functions")) apply(f.getAsJsonObject(), stack, state, blockEntity, random);
                for (JsonElement f : array(pool, "functions")) apply(f.getAsJsonObject(), stack, state, blockEntity, random);
                if (!stack.isEmpty()) out.add(stack);
            }
        }
        return out;
    }

    private static JsonObject pick(JsonObject pool, BlockState state, RandomSource random) {
        List<JsonObject> open = new ArrayList<>();
        int total = 0;
        for (JsonElement e : array(pool, "entries")) {
            JsonObject entry = e.getAsJsonObject();
            if (conditions(entry, state, random)) {
                open.add(entry);
                // The quality field and the player's luck are ignored, so each entry's weight is
                // the raw weight (default 1); Minecraft adds quality times luck to the weight.
                total += entry.has("weight") ? entry.get("weight").getAsInt() : 1;
            }
        }
        if (total <= 0) return null;
        int roll = random.nextInt(total);
        for (JsonObject entry : open) {
            roll -= entry.has("weight") ? entry.get("weight").getAsInt() : 1;
            if (roll < 0) return entry;
        }
        return null;
    }

    private static void apply(JsonObject function, ItemStack stack, BlockState state, BlockEntity be, RandomSource random) {
        if (!conditions(function, state, random)) return;
        switch (function.get("function").getAsString()) {
            // The add flag is not read, so the count is always replaced; in Minecraft, with add
            // set, the rolled value is added to the current count.
            case "minecraft:set_count" -> stack.setCount(number(function.get("count"), random));
            case "minecraft:copy_components" -> {
                if (be == null) return;
                DataComponentMap from = be.collectComponents();
                Set<String> include = names(function, "include");
                Set<String> exclude = names(function, "exclude");
                for (DataComponentType<?> type : from.keySet()) {
                    String id = String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type));
                    if ((include == null || include.contains(id)) && (exclude == null || !exclude.contains(id))) {
                        copy(stack, from, type);
                    }
                }
            }
            case "minecraft:copy_state" -> {
                Set<String> wanted = names(function, "properties");
                if (wanted == null) return;
                BlockItemStateProperties old = stack.get(DataComponents.BLOCK_STATE);
                Map<String, String> values = old == null ? new HashMap<>() : new HashMap<>(old.properties());
                for (String name : wanted) {
                    Property<?> property = state.getBlock().getStateDefinition().getProperty(name);
                    if (property != null) values.put(name, valueName(property, state));
                }
                stack.set(DataComponents.BLOCK_STATE, new BlockItemStateProperties(Map.copyOf(values)));
            }
            // Any other function, such as explosion_decay or apply_bonus, leaves the stack
            // unchanged here.
            default -> {
            }
        }
    }

    private static <T> void copy(ItemStack stack, DataComponentMap from, DataComponentType<T> type) {
        stack.set(type, from.get(type));
    }

    private static boolean conditions(JsonObject owner, BlockState state, RandomSource random) {
        for (JsonElement c : array(owner, "conditions")) {
            JsonObject cond = c.getAsJsonObject();
            boolean ok = switch (cond.get("condition").getAsString()) {
                case "minecraft:random_chance" -> random.nextFloat() < cond.get("chance").getAsFloat();
                case "minecraft:block_state_property" -> matches(cond, state);
                // Any other condition passes here, survives_explosion included; in Minecraft, when
                // the block is broken by an explosion, that condition keeps the drop only with
                // chance one over the explosion radius.
                default -> true;
            };
            if (!ok) return false;
        }
        return true;
    }

    private static boolean matches(JsonObject cond, BlockState state) {
        if (cond.has("block") && !state.getBlock().equals(
                BuiltInRegistries.BLOCK.get(ResourceLocation.parse(cond.get("block").getAsString())))) {
            return false;
        }
        if (!cond.has("properties")) return true;
        for (Map.Entry<String, JsonElement> e : cond.getAsJsonObject("properties").entrySet()) {
            Property<?> property = state.getBlock().getStateDefinition().getProperty(e.getKey());
            // Only an exact value name matches here; Minecraft also accepts a {min, max} range for
            // a property.
            if (property == null || !valueName(property, state).equals(e.getValue().getAsString())) return false;
        }
        return true;
    }

    private static <T extends Comparable<T>> String valueName(Property<T> property, BlockState state) {
        return property.getName(state.getValue(property));
    }

    /** A constant, or {"min", "max"} rolled uniformly (rounded down). */
    private static int number(JsonElement value, RandomSource random) {
        if (value == null) return 1;
        // Only constants and {min, max} ranges are read; Minecraft also has binomial and other
        // number providers.
        if (value.isJsonPrimitive()) return (int) value.getAsFloat();
        JsonObject range = value.getAsJsonObject();
        if (range.has("value")) return (int) range.get("value").getAsFloat();
        float min = range.get("min").getAsFloat();
        float max = range.get("max").getAsFloat();
        return (int) Math.floor(min + random.nextFloat() * (max - min + 1));
    }

    private static Set<String> names(JsonObject owner, String key) {
        if (!owner.has(key)) return null;
        Set<String> out = new HashSet<>();
        for (JsonElement e : owner.getAsJsonArray(key)) out.add(e.getAsString());
        return out;
    }

    private static JsonArray array(JsonObject owner, String key) {
        return owner.has(key) ? owner.getAsJsonArray(key) : new JsonArray();
    }
}
