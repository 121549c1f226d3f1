// Stand-in for Minecraft's Advancement: parent, display and named criteria, read from advancement JSON.
package net.minecraft.advancements;

import com.google.gson.JsonObject;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public record Advancement(Optional<ResourceLocation> parent, Optional<DisplayInfo> display, Map<String, Criterion> criteria) {
    /** One criterion: the trigger that fires it and that trigger's conditions (possibly empty). */
    public record Criterion(ResourceLocation trigger, JsonObject conditions) {
    }

    /** Reads a data/<ns>/advancement/<path>.json file. Every criterion is required (vanilla's default). */
    public static Advancement fromJson(JsonObject json) {
        Optional<ResourceLocation> parent = json.has("parent")
                ? Optional.of(ResourceLocation.parse(json.get("parent").getAsString())) : Optional.empty();
        Optional<DisplayInfo> display = json.has("display")
                ? Optional.of(DisplayInfo.fromJson(json.getAsJsonObject("display"))) : Optional.empty();
        Map<String, Criterion> criteria = new LinkedHashMap<>();
        // Any "requirements" list is ignored here; vanilla uses it for any-of groups of criteria.
        if (json.has("criteria")) {
            for (Map.Entry<String, com.google.gson.JsonElement> e : json.getAsJsonObject("criteria").entrySet()) {
                JsonObject c = e.getValue().getAsJsonObject();
                criteria.put(e.getKey(), new Criterion(ResourceLocation.parse(c.get("trigger").getAsString()),
                        c.has("conditions") ? c.getAsJsonObject("conditions") : new JsonObject()));
            }
        }
        return new Advancement(parent, display, Map.copyOf(criteria));
    }
}
