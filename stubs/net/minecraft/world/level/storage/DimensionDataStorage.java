// Stand-in for Minecraft's DimensionDataStorage: named SavedData kept in memory for the server's life.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();

    /** The data under that name, made fresh by the factory the first time. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        // This never calls the deserializer; Minecraft reads saved data first.
        return (T) cache.computeIfAbsent(name, n -> factory.constructor().get());
    }
}
