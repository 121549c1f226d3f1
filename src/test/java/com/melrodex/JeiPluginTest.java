/*
 * Checks what the JEI plugin registered at client start, as recorded by Launcher.jei. It covers
 * the three categories in order, their recipes and catalysts, the slot layout of the pounding
 * recipe, and the item info pages. Recorded pairs one category's recipes with its catalysts; both
 * are looked up by that category's recipe type.
 */
package com.melrodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.melrodex.compat.jei.NYDJeiPlugin;
import com.melrodex.compat.jei.NYDJeiPlugin.Grilling;
import com.melrodex.compat.jei.NYDJeiPlugin.Pounding;
import com.melrodex.compat.jei.NYDJeiPlugin.Steaming;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModTags;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.StreamSupport;

import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import org.junit.jupiter.api.Test;

import standin.Jei;
import standin.Launcher;

class JeiPluginTest {
    /** What one category was given: its recipes and its catalysts. */
    private record Recorded(List<Object> recipes, List<ItemLike> catalysts) { }

    @Test
    void clientStartRunsThePluginAndRecordsCategoriesRecipesCatalystsAndInfo() {
        assertNotNull(TestHost.SERVER);
        Jei jei = Launcher.jei;
        // NYDJeiPlugin must be the first plugin registered.
        assertInstanceOf(NYDJeiPlugin.class, jei.plugins.getFirst());
        assertEquals(List.of("mochitsuki", "steaming", "grilling"),
                jei.categories.stream().map(c -> c.getRecipeType().getUid().getPath()).toList());

        // The indices follow the category order asserted above: 0 is pounding, 1 steaming, 2
        // grilling.
        Recorded pounding = recorded(jei, 0), steaming = recorded(jei, 1), grilling = recorded(jei, 2);
        Pounding p = (Pounding) pounding.recipes().getFirst();
        assertEquals(1, pounding.recipes().size());
        assertEquals(ModItems.STEAMED_MOCHIGOME.get(), p.rice().getItem());
        // There is a single pounding recipe, whose output stacks hold 2, 3 and 4 mochi.
        assertEquals(List.of(2, 3, 4), p.mochi().stream().map(ItemStack::getCount).toList());
        assertEquals(ModItems.HANGOROSHI.get(), p.early().getItem());

        Steaming s = (Steaming) steaming.recipes().getFirst();
        List<Item> tagged = StreamSupport.stream(
                BuiltInRegistries.ITEM.getTagOrEmpty(ModTags.Items.STEAMABLE_RICE).spliterator(), false)
                .map(Holder::value).toList();
        assertFalse(tagged.isEmpty());
        // The steaming inputs must equal the contents of the STEAMABLE_RICE tag in the tag's own
        // order, so changing the tag changes the recipe.
        assertEquals(tagged, s.rice().stream().map(ItemStack::getItem).toList());
        assertEquals(ModItems.STEAMED_MOCHIGOME.get(), s.steamed().getItem());

        List<Item> grilled = new ArrayList<>();
        for (Object r : grilling.recipes()) grilled.add(((Grilling) r).raw().getItem());
        // Two grilling recipes are expected, kiri mochi first and then kagami kakera.
        assertEquals(List.of(ModItems.KIRI_MOCHI.get(), ModItems.KAGAMI_KAKERA.get()), grilled);

        assertEquals(List.of(ModItems.USU.get(), ModItems.KINE.get()), pounding.catalysts());
        assertEquals(List.of(ModItems.SEIRO.get()), steaming.catalysts());
        assertEquals(List.of(ModItems.SHICHIRIN.get()), grilling.catalysts());

        // Each recipe is laid out and drawn once; the pounding one cycles its 2, 3 and 4 mochi in one output slot.
        assertEquals(4, jei.shown.size());
        // The first recipe shown is the pounding one: an input, a catalyst and two outputs, with
        // the first output holding every mochi stack.
        List<Jei.Slot> slots = jei.shown.getFirst().slots();
        assertEquals(List.of(RecipeIngredientRole.INPUT, RecipeIngredientRole.CATALYST, RecipeIngredientRole.OUTPUT,
                RecipeIngredientRole.OUTPUT), slots.stream().map(Jei.Slot::role).toList());
        assertEquals(p.mochi(), slots.get(2).stacks());

        // 41 info pages, each a single translatable line whose key ends with the item's registry
        // path.
        assertEquals(41, jei.info.size());
        for (Jei.Info page : jei.info) {
            String path = BuiltInRegistries.ITEM.getKey(page.stack().getItem()).getPath();
            assertEquals(List.of(Component.translatable("jei.melrodex.info." + path)), page.lines());
        }
    }

    /**
     * Both maps are keyed by the recipe type of the category at that index.
     */
    private static Recorded recorded(Jei jei, int category) {
        IRecipeCategory<?> c = jei.categories.get(category);
        return new Recorded(jei.recipes.get(c.getRecipeType()), jei.catalysts.get(c.getRecipeType()));
    }
}
