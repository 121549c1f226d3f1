// Stand-in for Minecraft's Equipable.
package net.minecraft.world.item;

public interface Equipable {
}
