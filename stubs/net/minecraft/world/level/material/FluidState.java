// Stand-in for Minecraft's FluidState: the stand-in levels hold no fluids, so every state is empty.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState();

    private FluidState() {
    }

    public boolean isEmpty() {
        return true;
    }

    public boolean is(TagKey<Fluid> tag) {
        return false;
    }
}
