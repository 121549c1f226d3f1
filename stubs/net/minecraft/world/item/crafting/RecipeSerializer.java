// Stand-in for Minecraft's RecipeSerializer.
package net.minecraft.world.item.crafting;

public class RecipeSerializer<T> {
}
