// Stand-in for Minecraft's SingleRecipeInput.
package net.minecraft.world.item.crafting;

public class SingleRecipeInput {
}
