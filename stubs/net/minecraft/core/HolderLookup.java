// Stand-in for Minecraft's HolderLookup: the registry context passed to saving and loading.
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;

public interface HolderLookup {
    /** Registry access handed to save/load code; the host's registries are all global, so it adds nothing to the ops. */
    interface Provider {
        default <V> DynamicOps<V> createSerializationContext(DynamicOps<V> ops) {
            return ops;
        }
    }
}
