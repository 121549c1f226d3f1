// Stand-in for Minecraft's RegistryFriendlyByteBuf: a FriendlyByteBuf that carries the registry look-up
// the codecs of registry-bound values (items, components) need.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import net.minecraft.core.HolderLookup;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    private final HolderLookup.Provider registries;

    public RegistryFriendlyByteBuf(ByteBuf source, HolderLookup.Provider registries) {
        super(source);
        this.registries = registries;
    }

    public HolderLookup.Provider registryAccess() {
        return registries;
    }
}
