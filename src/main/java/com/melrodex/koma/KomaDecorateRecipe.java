/*
 * Crafting recipe that decorates a single top, painting it with up to three dyes and/or plating it
 * with one iron ingot. result scans the grid once, rejecting any extra top, fourth dye, second
 * ingot or other item, then applies the dyes and iron to the top's KomaPaint on a one-count copy;
 * matches and assemble both call it.
 */
package com.melrodex.koma;

import com.melrodex.registry.ModDataComponents;
import com.melrodex.registry.ModRecipes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * コマの飾り付け：染料（3つまで）で色を塗り、鉄インゴットで鉄張りにする。
 */
public class KomaDecorateRecipe extends CustomRecipe {

    public KomaDecorateRecipe(CraftingBookCategory category) {
        super(category);
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        // The same scan decides both matching and output, so they cannot disagree.
        return result(input) != null;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        ItemStack out = result(input);
        // A null result is turned into an empty stack instead of being returned.
        return out == null ? ItemStack.EMPTY : out;
    }

    /** コマ1つと、染料（3つまで）・鉄インゴット（1つまで）の少なくとも一方だけを受け付ける */
    @Nullable
    private static ItemStack result(CraftingInput input) {
        ItemStack koma = ItemStack.EMPTY;
        List<DyeColor> dyes = new ArrayList<>();
        boolean iron = false;
        for (int i = 0; i < input.size(); i++) {
            ItemStack s = input.getItem(i);
            if (s.isEmpty()) continue;
            if (s.getItem() instanceof KomaItem) {
                // A second top rejects the grid.
                if (!koma.isEmpty()) return null;
                koma = s;
            } else if (s.getItem() instanceof DyeItem dye) {
                // A fourth dye rejects the grid.
                if (dyes.size() >= 3) return null;
                dyes.add(dye.getDyeColor());
            } else if (s.is(Items.IRON_INGOT)) {
                if (iron) return null;
                iron = true;
            } else {
                return null;
            }
        }
        // A top alone, or decorations without a top, do not match.
        if (koma.isEmpty() || (dyes.isEmpty() && !iron)) return null;
        KomaPaint paint = KomaItem.paint(koma);
        // A top already plated with iron cannot take another ingot, even alongside dyes.
        if (iron && paint.iron()) return null; // 鉄張りは一度だけ
        if (!dyes.isEmpty()) paint = paint.withDyes(dyes);
        if (iron) paint = paint.withIron();
        // One decorated top is produced regardless of the input stack's count.
        ItemStack out = koma.copyWithCount(1);
        out.set(ModDataComponents.KOMA.get(), paint);
        return out;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // At least two slots are needed: one for the top and one for a dye or ingot.
        return width * height >= 2;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.KOMA_DECORATE.get();
    }
}
