// Stand-in for NeoForge's RegisterGuiLayersEvent: records HUD layers in draw order around the vanilla layers.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final List<ResourceLocation> order = new ArrayList<>(VanillaGuiLayers.ORDER);
    private final Map<ResourceLocation, LayeredDraw.Layer> layers = new LinkedHashMap<>();
    /** For each layer, the last layer registered directly above it, so such layers stack in registration order. */
    private final Map<ResourceLocation, ResourceLocation> lastAbove = new HashMap<>();

    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        ResourceLocation after = lastAbove.getOrDefault(other, other);
        int index = order.indexOf(after);
        if (index < 0) throw new IllegalArgumentException("No GUI layer " + other);
        add(index + 1, id, layer);
        lastAbove.put(other, id);
    }

    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        add(order.size(), id, layer);
    }

    private void add(int index, ResourceLocation id, LayeredDraw.Layer layer) {
        if (order.contains(id)) throw new IllegalArgumentException("GUI layer " + id + " registered twice");
        order.add(index, id);
        layers.put(id, layer);
    }

    /** Every layer id, vanilla ones included, bottom first. */
    public List<ResourceLocation> getOrder() {
        return order;
    }

    /** The registered (non-vanilla) layers by id. */
    public Map<ResourceLocation, LayeredDraw.Layer> getLayers() {
        return layers;
    }
}
