// Stand-in for Minecraft's RecipeHolder.
package net.minecraft.world.item.crafting;

public class RecipeHolder<T> {
}
