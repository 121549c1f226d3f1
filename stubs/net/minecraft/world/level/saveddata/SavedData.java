// Stand-in for Minecraft's SavedData: level data with an NBT form, kept in memory (never written).
package net.minecraft.world.level.saveddata;

import java.util.function.BiFunction;
import java.util.function.Supplier;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    public abstract CompoundTag save(CompoundTag tag, HolderLookup.Provider registries);

    /** Marks the data changed; nothing is written to disk here, so there is nothing to do. */
    public void setDirty() {
    }

    /** How to make the data fresh or load it from NBT; the data-fixer type is unused here. */
    public record Factory<T extends SavedData>(Supplier<T> constructor,
            BiFunction<CompoundTag, HolderLookup.Provider, T> deserializer, Object type) {
    }
}
