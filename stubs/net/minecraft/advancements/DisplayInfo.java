// Stand-in for Minecraft's DisplayInfo: an advancement's icon, title and description.
package net.minecraft.advancements;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class DisplayInfo {
    private final ItemStack icon;
    private final Component title;
    private final Component description;

    public DisplayInfo(ItemStack icon, Component title, Component description) {
        this.icon = icon;
        this.title = title;
        this.description = description;
    }

    /** Reads the "display" object: icon {"id": item}, and title/description as text or {"translate": key}. */
    static DisplayInfo fromJson(JsonObject json) {
        ItemStack icon = ItemStack.EMPTY;
        if (json.has("icon")) {
            JsonObject i = json.getAsJsonObject("icon");
            String id = (i.has("id") ? i.get("id") : i.get("item")).getAsString();
            // Only the icon's id is read; its count and components are ignored.
            icon = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)));
        }
        return new DisplayInfo(icon, text(json.get("title")), text(json.get("description")));
    }

    private static Component text(JsonElement json) {
        if (json == null) return Component.empty();
        if (json.isJsonPrimitive()) return Component.literal(json.getAsString());
        JsonObject o = json.getAsJsonObject();
        // Only "translate" or "text" is read; vanilla parses the whole text component, including
        // arguments, styling and "extra".
        return o.has("translate") ? Component.translatable(o.get("translate").getAsString())
                : Component.literal(o.has("text") ? o.get("text").getAsString() : "");
    }

    public ItemStack getIcon() {
        return icon;
    }

    public Component getTitle() {
        return title;
    }

    public Component getDescription() {
        return description;
    }
}
