/*
 * Defines tag keys used to test whether items or blocks belong to data-driven groups. The keys are
 * split into nested Items and Blocks holders, so each key's registry type is fixed by where it
 * lives. Creating a key only names a tag, and membership comes from tag data files loaded with the
 * game data.
 */
package com.melrodex.registry;

import com.melrodex.MelroDex;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Item and block tag keys.
 */
public final class ModTags {

    public static final class Items {
        public static final TagKey<Item> STEAMABLE_RICE = mod("steamable_rice");
        public static final TagKey<Item> STRETCHY_MOCHI = mod("stretchy_mochi");
        public static final TagKey<Item> JUBAKO_FOOD = mod("jubako_food");
        public static final TagKey<Item> OSECHI = mod("osechi");
        public static final TagKey<Item> SLURPY_NOODLES = mod("slurpy_noodles");
        public static final TagKey<Item> CURES_COLD = mod("cures_cold");
        public static final TagKey<Item> DONDO_FUEL = mod("dondo_fuel");
        public static final TagKey<Item> DONDO_FUEL_BUNDLE = mod("dondo_fuel_bundle");
        public static final TagKey<Item> DONDO_OFFERINGS = mod("dondo_offerings");
        public static final TagKey<Item> YORISHIRO = mod("yorishiro");

        /**
         * This gives keys in the mod namespace through MelroDex.id, so each key maps to a
         * data file in that namespace.
         */
        private static TagKey<Item> mod(String path) {
            return TagKey.create(Registries.ITEM, MelroDex.id(path));
        }

        /** Tag in the shared "c" namespace. */
        static TagKey<Item> common(String path) {
            // The namespace is the fixed literal c instead of the mod's own. So common("x") names
            // the shared tag c:x that other content can also fill, while mod("x") names a separate
            // tag under the mod namespace.
            return TagKey.create(Registries.ITEM,
                    ResourceLocation.fromNamespaceAndPath("c", path));
        }
    }

    public static final class Blocks {
        public static final TagKey<Block> KOMA_SOFT = mod("koma_soft");
        public static final TagKey<Block> KOMA_GRAINY = mod("koma_grainy");

        private static TagKey<Block> mod(String path) {
            // This follows the same pattern as Items.mod but is keyed to the block registry, so a
            // block tag and an item tag with the same path remain two separate tags.
            return TagKey.create(Registries.BLOCK, MelroDex.id(path));
        }
    }

    private ModTags() {}
}
