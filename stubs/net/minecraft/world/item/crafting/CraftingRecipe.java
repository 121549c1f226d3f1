// Stand-in for Minecraft's CraftingRecipe: a recipe of the crafting grid, with its recipe-book category.
package net.minecraft.world.item.crafting;

public interface CraftingRecipe extends Recipe<CraftingInput> {
    @Override
    default RecipeType<?> getType() {
        return RecipeType.CRAFTING;
    }

    CraftingBookCategory category();
}
