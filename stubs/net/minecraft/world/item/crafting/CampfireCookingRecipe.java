// Stand-in for Minecraft's CampfireCookingRecipe: one ingredient item cooked into a result over a number of ticks.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class CampfireCookingRecipe implements Recipe<SingleRecipeInput> {
    private final Item ingredient;
    private final ItemStack result;
    private final int cookingTime;

    public CampfireCookingRecipe(Item ingredient, ItemStack result, int cookingTime) {
        this.ingredient = ingredient;
        this.result = result;
        this.cookingTime = cookingTime;
    }

    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        // This stub matches one exact item, while Minecraft's recipe tests an Ingredient, which
        // may accept several items or a tag.
        return input.item().is(ingredient);
    }

    @Override
    public ItemStack assemble(SingleRecipeInput input, HolderLookup.Provider registries) {
        return result.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result;
    }

    public int getCookingTime() {
        return cookingTime;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        // Minecraft returns the campfire cooking serializer here instead of throwing.
        throw new UnsupportedOperationException("Campfire recipes are built by the host, not read through a serializer");
    }

    @Override
    public RecipeType<?> getType() {
        return RecipeType.CAMPFIRE_COOKING;
    }
}
