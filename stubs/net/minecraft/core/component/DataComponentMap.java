// Stand-in for Minecraft's DataComponentMap.
package net.minecraft.core.component;

public interface DataComponentMap {
}
