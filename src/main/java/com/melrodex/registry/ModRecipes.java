/*
 * Registers one recipe serializer, koma_decorate, whose recipes are all built by
 * KomaDecorateRecipe's constructor.
 */
package com.melrodex.registry;

import com.melrodex.koma.KomaDecorateRecipe;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Recipe serializers for the "melrodex" namespace. SERIALIZERS must be attached to the mod
 * event bus.
 */
public final class ModRecipes {

    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "melrodex");

    /**
     * SimpleCraftingRecipeSerializer reads only a crafting-book category from the recipe data and
     * passes it to KomaDecorateRecipe::new, so that constructor must take a CraftingBookCategory.
     */
    public static final DeferredHolder<RecipeSerializer<?>, SimpleCraftingRecipeSerializer<KomaDecorateRecipe>>
            KOMA_DECORATE = SERIALIZERS.register("koma_decorate",
            () -> new SimpleCraftingRecipeSerializer<>(KomaDecorateRecipe::new));

    private ModRecipes() {}
}
