// Stand-in for JEI, the host of the mod's @JeiPlugin: finds the plug-ins, calls them, records what they register
// and shows each recipe once (laid out by its category, then drawn).
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Jei implements IRecipeCategoryRegistration, IRecipeRegistration, IRecipeCatalystRegistration,
        IJeiHelpers, IGuiHelper {
    /** An item's info page. */
    public record Info(ItemStack stack, List<Component> lines) { }

    /** A drawable of a size; drawing does nothing. */
    private record Drawable(int width, int height) implements IDrawable {
        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        /**
         * Draws nothing in this stub, unlike JEI's drawables, which render their image or item.
         */
        public void draw(GuiGraphics graphics, int x, int y) { }
    }

    /** One slot as a category laid it out, with the stacks it cycles through. */
    public record Slot(RecipeIngredientRole role, int x, int y, List<ItemStack> stacks) implements IRecipeSlotBuilder {
        public IRecipeSlotBuilder addItemStack(ItemStack stack) {
            stacks.add(stack);
            return this;
        }

        public IRecipeSlotBuilder addItemStacks(List<ItemStack> added) {
            stacks.addAll(added);
            return this;
        }

        /**
         * Both background setters only return the slot here; JEI gives the slot a background drawn
         * behind it.
         */
        public IRecipeSlotBuilder setStandardSlotBackground() {
            return this;
        }

        public IRecipeSlotBuilder setOutputSlotBackground() {
            return this;
        }
    }

    /** A recipe as shown: the slots its category laid out. */
    public record Shown(Object recipe, List<Slot> slots) implements IRecipeLayoutBuilder, IRecipeSlotsView {
        public IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y) {
            Slot slot = new Slot(role, x, y, new ArrayList<>());
            slots.add(slot);
            return slot;
        }
    }

    public final List<IModPlugin> plugins = new ArrayList<>();
    public final List<IRecipeCategory<?>> categories = new ArrayList<>();
    public final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    public final Map<RecipeType<?>, List<ItemLike>> catalysts = new LinkedHashMap<>();
    public final List<Info> info = new ArrayList<>();
    public final List<Shown> shown = new ArrayList<>();

    /** Constructs every @JeiPlugin class of the mod and calls its registration methods, in JEI's order. */
    public static Jei run() {
        Jei jei = new Jei();
        try {
            for (Class<?> c : Launcher.annotated(JeiPlugin.class)) {
                jei.plugins.add((IModPlugin) c.getDeclaredConstructor().newInstance());
            }
        } catch (Exception e) {
            throw new IllegalStateException("loading the @JeiPlugin classes", e);
        }
        // Only these three registration phases run here; JEI also calls its plugins' other hooks,
        // such as item subtypes, GUI handlers and onRuntimeAvailable.
        for (IModPlugin plugin : jei.plugins) plugin.registerCategories(jei);
        for (IModPlugin plugin : jei.plugins) plugin.registerRecipes(jei);
        for (IModPlugin plugin : jei.plugins) plugin.registerRecipeCatalysts(jei);
        // Every recipe is laid out and drawn once, right after registration, with an empty focus
        // group at position 0,0; JEI does this only when a player opens a recipe view.
        for (IRecipeCategory<?> category : jei.categories) {
            for (Object recipe : jei.recipes.getOrDefault(category.getRecipeType(), List.of())) jei.show(category, recipe);
        }
        return jei;
    }

    /** Shows a recipe as when a player looks it up: its category lays out the slots, then draws it. */
    private <T> void show(IRecipeCategory<T> category, Object recipe) {
        T r = category.getRecipeType().getRecipeClass().cast(recipe);
        Shown layout = new Shown(recipe, new ArrayList<>());
        category.setRecipe(layout, r, new IFocusGroup() { });
        Minecraft mc = Minecraft.getInstance();
        category.draw(r, layout, new GuiGraphics(mc, mc.renderBuffers().bufferSource()), 0, 0);
        shown.add(layout);
    }

    @Override
    public void addRecipeCategories(IRecipeCategory<?>... added) {
        categories.addAll(List.of(added));
    }

    @Override
    public IJeiHelpers getJeiHelpers() {
        return this;
    }

    @Override
    public IGuiHelper getGuiHelper() {
        return this;
    }

    @Override
    public IDrawable createDrawableItemLike(ItemLike item) {
        return new Drawable(16, 16);
    }

    @Override
    public IDrawable getRecipeArrow() {
        return new Drawable(24, 17);
    }

    @Override
    public <T> void addRecipes(RecipeType<T> recipeType, List<T> added) {
        recipes.computeIfAbsent(recipeType, t -> new ArrayList<>()).addAll(added);
    }

    @Override
    public void addItemStackInfo(ItemStack stack, Component... lines) {
        info.add(new Info(stack, List.of(lines)));
    }

    @Override
    public void addRecipeCatalysts(RecipeType<?> recipeType, ItemLike... added) {
        catalysts.computeIfAbsent(recipeType, t -> new ArrayList<>()).addAll(List.of(added));
    }
}
