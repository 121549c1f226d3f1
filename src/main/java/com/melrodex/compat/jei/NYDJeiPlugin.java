/*
 * Registers three JEI recipe categories, their recipes, their catalysts and item-info pages for
 * the mod's items. Each category is a shared generic Category object. It holds its recipe type, a
 * translation id used for its title and footnote, an icon, a standard arrow and its panel size. A
 * Layout lambda places the slots for one recipe record. Recipes are plain records built in
 * registerRecipes from registered items and one item tag, so the items must already be registered
 * when JEI calls into this plugin. Each recipe added under a type is shown by the category built
 * for that same type.
 */
package com.melrodex.compat.jei;

import com.melrodex.MelroDex;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModTags;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * The JeiPlugin annotation is how JEI finds this class and creates it, so it needs the public
 * no-argument constructor it has.
 */
@JeiPlugin
public class NYDJeiPlugin implements IModPlugin {

    /** Steamed rice pounded into mochi, with the early (half-pounded) result. */
    public record Pounding(ItemStack rice, List<ItemStack> mochi, ItemStack early) { }

    /** Rice steamed into steamed mochigome. */
    public record Steaming(List<ItemStack> rice, ItemStack steamed) { }

    /** A raw item grilled, with its grilled and burnt results. */
    public record Grilling(ItemStack raw, ItemStack grilled, ItemStack burnt) { }

    /**
     * The uid strings become part of each recipe type's id, and must stay stable and unique within
     * the melrodex namespace.
     */
    static final RecipeType<Pounding> POUNDING =
            RecipeType.create("melrodex", "mochitsuki", Pounding.class);
    /**
     * Steaming and grilling ids follow the same rule as pounding: they appear in the recipe type's
     * id.
     */
    static final RecipeType<Steaming> STEAMING =
            RecipeType.create("melrodex", "steaming", Steaming.class);
    static final RecipeType<Grilling> GRILLING =
            RecipeType.create("melrodex", "grilling", Grilling.class);

    @Override
    public ResourceLocation getPluginUid() {
        // JEI tells plugins apart by this id, so it must not clash with another plugin's id.
        return MelroDex.id("jei");
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        // One helper builds every category's item icon and its recipe arrow.
        IGuiHelper gui = registration.getJeiHelpers().getGuiHelper();
        // Each panel is 140 wide, and the arrow sits at arrowX, between the input and output
        // slots. For pounding, the inputs are at x 4 and 24, the arrow at 48, and the outputs at
        // 82 and 114. The slots are at y 6 and the arrow at y 7.
        registration.addRecipeCategories(
                new Category<>(POUNDING, "mochitsuki", gui, ModItems.USU, 140, 56, 48, (b, r) -> {
                    b.addSlot(RecipeIngredientRole.INPUT, 4, 6).addItemStack(r.rice())
                            .setStandardSlotBackground();
                    // The kine slot is fixed for every pounding recipe and does not come from the
                    // record, so Pounding has no field for it.
                    b.addSlot(RecipeIngredientRole.CATALYST, 24, 6)
                            .addItemStack(new ItemStack(ModItems.KINE.get()))
                            .setStandardSlotBackground();
                    // JEI cycles through the listed stacks, so this slot shows 2, 3 and 4 mochi in
                    // turn. The output background marks the main result; the early result gets a
                    // plain slot.
                    b.addSlot(RecipeIngredientRole.OUTPUT, 82, 6).addItemStacks(r.mochi())
                            .setOutputSlotBackground();
                    b.addSlot(RecipeIngredientRole.OUTPUT, 114, 6).addItemStack(r.early())
                            .setStandardSlotBackground();
                }),
                new Category<>(STEAMING, "steaming", gui, ModItems.SEIRO, 140, 48, 48, (b, r) -> {
                    // Every rice in the list cycles in one input slot, so a single recipe covers
                    // the whole tag.
                    b.addSlot(RecipeIngredientRole.INPUT, 18, 6).addItemStacks(r.rice())
                            .setStandardSlotBackground();
                    b.addSlot(RecipeIngredientRole.OUTPUT, 86, 6).addItemStack(r.steamed())
                            .setOutputSlotBackground();
                }),
                new Category<>(GRILLING, "grilling", gui, ModItems.SHICHIRIN, 140, 48, 30, (b, r) -> {
                    b.addSlot(RecipeIngredientRole.INPUT, 4, 6).addItemStack(r.raw())
                            .setStandardSlotBackground();
                    b.addSlot(RecipeIngredientRole.OUTPUT, 64, 6).addItemStack(r.grilled())
                            .setOutputSlotBackground();
                    b.addSlot(RecipeIngredientRole.OUTPUT, 98, 6).addItemStack(r.burnt())
                            .setStandardSlotBackground();
                })
        );
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // There is exactly one pounding recipe: steamed mochigome gives 2 to 4 tsukitate mochi, or
        // hangoroshi as the early result.
        registration.addRecipes(POUNDING, List.of(new Pounding(
                new ItemStack(ModItems.STEAMED_MOCHIGOME.get()),
                List.of(
                        new ItemStack(ModItems.TSUKITATE_MOCHI.get(), 2),
                        new ItemStack(ModItems.TSUKITATE_MOCHI.get(), 3),
                        new ItemStack(ModItems.TSUKITATE_MOCHI.get(), 4)
                ),
                new ItemStack(ModItems.HANGOROSHI.get())
        )));

        // The rice list is read from the tag's current contents each time recipes are registered.
        // getTagOrEmpty gives an empty set for an unbound tag instead of failing.
        List<ItemStack> rice = new ArrayList<>();
        for (Holder<Item> holder : BuiltInRegistries.ITEM.getTagOrEmpty(ModTags.Items.STEAMABLE_RICE)) {
            rice.add(new ItemStack(holder));
        }
        // Fall back to Farmer's Delight rice when the tag is empty.
        if (rice.isEmpty()) rice.add(new ItemStack(vectorwing.farmersdelight.common.registry.ModItems.RICE.get()));
        // The fallback above means this list always holds at least one stack, so the input slot is
        // never empty.
        registration.addRecipes(STEAMING, List.of(new Steaming(
                rice, new ItemStack(ModItems.STEAMED_MOCHIGOME.get()))));

        // Both grilling recipes share koge mochi as their burnt result.
        registration.addRecipes(GRILLING, List.of(
                new Grilling(new ItemStack(ModItems.KIRI_MOCHI.get()), new ItemStack(ModItems.YAKI_MOCHI.get()), new ItemStack(ModItems.KOGE_MOCHI.get())),
                new Grilling(new ItemStack(ModItems.KAGAMI_KAKERA.get()), new ItemStack(ModItems.YAKI_KAGAMI_MOCHI.get()), new ItemStack(ModItems.KOGE_MOCHI.get()))
        ));

        // The info key is built from each item's registry path, so every item here needs a
        // matching jei.melrodex.info.<path> translation.
        for (DeferredItem<? extends Item> item : INFO) {
            registration.addItemStackInfo(new ItemStack(item.get()),
                    Component.translatable("jei.melrodex.info." + item.getId().getPath()));
        }
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // Both the usu and the kine are catalysts for pounding, so looking up either item lists
        // the pounding recipe.
        registration.addRecipeCatalysts(POUNDING, ModItems.USU.get(), ModItems.KINE.get());
        registration.addRecipeCatalysts(STEAMING, ModItems.SEIRO.get());
        registration.addRecipeCatalysts(GRILLING, ModItems.SHICHIRIN.get());
    }

    /** Items that get an item-info page in JEI. */
    private static final List<DeferredItem<? extends Item>> INFO = List.of(
            ModItems.KOZUCHI, ModItems.DARUMA_OTOSHI, ModItems.WISH_DARUMA,
            ModItems.CHABUDAI, ModItems.FUKUWARAI, ModItems.FUKUWARAI_FACE,
            ModItems.KINE, ModItems.USU, ModItems.SEIRO, ModItems.SHICHIRIN,
            ModItems.STEAMED_MOCHIGOME, ModItems.HANGOROSHI, ModItems.JUBAKO,
            ModItems.IWAI_BASHI, ModItems.KADOMATSU, ModItems.SHIMEKAZARI,
            ModItems.SANBO,
            ModItems.MIKAN, ModItems.KAGAMI_KAKERA, ModItems.YAKI_KAGAMI_MOCHI,
            ModItems.HAGOITA, ModItems.HANE, ModItems.OMIKUJI_BOX,
            ModItems.MUSUBI_RACK, ModItems.TEMPLE_BELL, ModItems.KOTATSU,
            ModItems.TAKARABUNE,
            ModItems.BUCKWHEAT, ModItems.SOBA_DOUGH, ModItems.KAKE_SOBA,
            ModItems.TOSHIKOSHI_SOBA, ModItems.MOCHI_USAGI_SPAWN_EGG,
            ModItems.KITE_KOTOBUKI, ModItems.KITE_YAKKO,
            ModItems.DONDO_YAKI, ModItems.MOCHI_POLE, ModItems.DONDO_ASH,
            ModItems.FUDE, ModItems.SHISHIGASHIRA, ModItems.OHINERI, ModItems.KOMA
    );

    /** A recipe category built from a slot layout, drawing an arrow and a translated note at the bottom. */
    static final class Category<R> implements IRecipeCategory<R> {
        private final RecipeType<R> type;
        /**
         * The id is only a translation-key suffix, used for both the title and the footnote key.
         */
        private final String id;
        private final IDrawable icon;
        private final IDrawable arrow;
        /**
         * width and height set the panel size and the footnote position; arrowX only moves the
         * arrow.
         */
        private final int width, height, arrowX;
        private final Layout<R> layout;

        Category(RecipeType<R> type, String id, IGuiHelper gui, Supplier<? extends ItemLike> icon,
                 int width, int height, int arrowX, Layout<R> layout) {
            this.type = type;
            this.id = id;
            // The supplier is resolved here, so the icon item must already exist when categories
            // are registered.
            this.icon = gui.createDrawableItemLike(icon.get());
            this.arrow = gui.getRecipeArrow();
            this.width = width;
            this.height = height;
            this.arrowX = arrowX;
            this.layout = layout;
        }

        @Override
        public RecipeType<R> getRecipeType() {
            return type;
        }

        @Override
        public Component getTitle() {
            // Each category needs a jei.melrodex.category.<id> translation, and a matching .note
            // key for the footnote.
            return Component.translatable("jei.melrodex.category." + id);
        }

        @Override
        public IDrawable getIcon() {
            return icon;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder builder, R recipe, IFocusGroup focuses) {
            // Focuses are ignored, so the slots are the same whether the player looked up an input
            // or an output.
            layout.build(builder, recipe);
        }

        @Override
        public void draw(R recipe, IRecipeSlotsView slots, GuiGraphics g, double mouseX, double mouseY) {
            arrow.draw(g, arrowX, 7);
            Font font = Minecraft.getInstance().font;
            Component note = Component.translatable("jei.melrodex.category." + id + ".note");
            // Wrapping to width − 4 together with x = 2 leaves a 2-pixel margin on each side.
            List<FormattedCharSequence> lines = font.split(note, width - 4);
            // Bottom-align the wrapped note.
            int y = height - 2 - lines.size() * (font.lineHeight + 1);
            for (FormattedCharSequence line : lines) {
                // The colour has an FF alpha byte so the text is opaque. The false argument turns
                // off the drop shadow.
                g.drawString(font, line, 2, y, 0xFF5A4A3A, false);
                y += font.lineHeight + 1;
            }
        }
    }

    /**
     * Layout is a functional interface. Each category passes a lambda that adds the slots for one
     * recipe of its record type.
     */
    interface Layout<R> {
        void build(IRecipeLayoutBuilder builder, R recipe);
    }
}
