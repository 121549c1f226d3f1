// Stand-in for Minecraft's SimpleCraftingRecipeSerializer.
package net.minecraft.world.item.crafting;

public class SimpleCraftingRecipeSerializer<T> {
}
