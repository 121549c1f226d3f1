/*
 * Declares each item of the mod as a static DeferredItem holder, each built by a supplier that
 * only runs when the item registry fires. Most holders go through tab() or blockItem(), which
 * register on ITEMS and append to TAB_ORDER, so the creative tab order follows field declaration
 * order. FUKUWARAI_FACE, KAKIZOME and OMIKUJI are registered straight on ITEMS and stay out of
 * that list. The food(), bowl() and osechi() helpers give each item a fresh Item.Properties
 * preset. Block-backed items read their ModBlocks holders inside the suppliers, so the blocks must
 * be registered before the items resolve.
 */
package com.melrodex.registry;

import com.melrodex.item.OmikujiItem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import vectorwing.farmersdelight.common.item.ConsumableItem;

/**
 * Holds only static registration state: loading the class runs every field initializer top to
 * bottom, and that is when all the register calls below are queued on ITEMS.
 */
public final class ModItems {

    /**
     * Every item is registered under the "melrodex" namespace. This register must be
     * attached to the mod event bus, or none of the holders below ever resolve.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("melrodex");

    /** 創造タブに並べる順。 */
    public static final List<DeferredItem<? extends Item>> TAB_ORDER = new ArrayList<>();

    /**
     * Static fields initialise in textual order, so ITEMS and TAB_ORDER must stay declared above
     * this first tab() call. If either were moved below it, tab() would hit a null register or
     * list. KINE is limited to one per stack and gets its attribute modifiers from
     * KineItem.createAttributes().
     */
    public static final DeferredItem<Item> KINE = tab("kine",
            () -> new com.melrodex.item.KineItem(new Item.Properties().stacksTo(1)
                    .attributes(com.melrodex.item.KineItem.createAttributes())));

    /**
     * blockItem() makes a plain BlockItem for an existing block holder, so USU, SEIRO and
     * SHICHIRIN take the next three tab slots after KINE, in this order.
     */
    public static final DeferredItem<net.minecraft.world.item.BlockItem> USU = blockItem("usu", ModBlocks.USU);
    public static final DeferredItem<net.minecraft.world.item.BlockItem> SEIRO = blockItem("seiro", ModBlocks.SEIRO);
    public static final DeferredItem<net.minecraft.world.item.BlockItem> SHICHIRIN =
            blockItem("shichirin", ModBlocks.SHICHIRIN);

    /**
     * DeferredSpawnEggItem takes the entity holder itself rather than its value, so
     * ModEntities.MOCHI_USAGI need not be resolved yet when this egg is built. The two ints are
     * the egg's base and spot colours.
     */
    public static final DeferredItem<Item> MOCHI_USAGI_SPAWN_EGG = tab("mochi_usagi_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.MOCHI_USAGI, 0xFBF8F2, 0xC8323C, new Item.Properties()));

    /**
     * ItemNameBlockItem places AZUKI_CROP but keeps its own item name. AZUKI_CROP.get() sits
     * inside the lambda because a block holder is only bound once the block registry has fired,
     * and calling it during class init would fail. Of the three crop seeds, only these beans are
     * edible, through ModFoods.AZUKI.
     */
    public static final DeferredItem<Item> AZUKI_BEANS = tab("azuki_beans",
            () -> new net.minecraft.world.item.ItemNameBlockItem(ModBlocks.AZUKI_CROP.get(),
                    new Item.Properties().food(ModFoods.AZUKI)));

    /**
     * Like AZUKI_BEANS this plants its crop block, but it carries no food properties.
     */
    public static final DeferredItem<Item> KUROMAME_BEANS = tab("kuromame_beans",
            () -> new net.minecraft.world.item.ItemNameBlockItem(ModBlocks.KUROMAME_CROP.get(),
                    new Item.Properties()));

    /**
     * The wild plant is its own block, distinct from AZUKI_CROP, so it gets a plain BlockItem
     * rather than sharing the beans item.
     */
    public static final DeferredItem<net.minecraft.world.item.BlockItem> WILD_AZUKI =
            blockItem("wild_azuki", ModBlocks.WILD_AZUKI);

    public static final DeferredItem<net.minecraft.world.item.BlockItem> WILD_KUROMAME =
            blockItem("wild_kuromame", ModBlocks.WILD_KUROMAME);

    /**
     * BUCKWHEAT follows the KUROMAME_BEANS pattern: it plants BUCKWHEAT_CROP and has no food.
     */
    public static final DeferredItem<Item> BUCKWHEAT = tab("buckwheat",
            () -> new net.minecraft.world.item.ItemNameBlockItem(ModBlocks.BUCKWHEAT_CROP.get(),
                    new Item.Properties()));

    public static final DeferredItem<net.minecraft.world.item.BlockItem> WILD_BUCKWHEAT =
            blockItem("wild_buckwheat", ModBlocks.WILD_BUCKWHEAT);

    /** 蒸しきったもち米。 */
    public static final DeferredItem<Item> STEAMED_MOCHIGOME = tab("steamed_mochigome",
            () -> new Item(new Item.Properties()));
    /**
     * ConsumableItem comes from Farmer's Delight; in this one-argument form its food-effect
     * tooltip flag stays off, unlike OHAGI and KINAKO_OHAGI below.
     */
    public static final DeferredItem<Item> HANGOROSHI = tab("hangoroshi",
            () -> new ConsumableItem(food(ModFoods.HANGOROSHI)));
    public static final DeferredItem<Item> ANKO =
            tab("anko", () -> new ConsumableItem(food(ModFoods.ANKO)));
    public static final DeferredItem<Item> IRIMAME =
            tab("irimame", () -> new ConsumableItem(food(ModFoods.IRIMAME)));
    public static final DeferredItem<Item> KINAKO =
            tab("kinako", () -> new Item(new Item.Properties()));

    // ---- 餅 ----
    public static final DeferredItem<Item> TSUKITATE_MOCHI = tab("tsukitate_mochi",
            () -> new com.melrodex.item.MochiFoodItem(food(ModFoods.TSUKITATE_MOCHI), 48));
    /**
     * MochiFoodItem also has a one-argument form, used from YAKI_MOCHI onward. Only
     * TSUKITATE_MOCHI and KIRI_MOCHI pass the extra int 48, and the two bowl dishes OSHIRUKO and
     * OZONI pass 40.
     */
    public static final DeferredItem<Item> KIRI_MOCHI = tab("kiri_mochi",
            () -> new com.melrodex.item.MochiFoodItem(food(ModFoods.KIRI_MOCHI), 48));
    public static final DeferredItem<Item> YAKI_MOCHI =
            tab("yaki_mochi", () -> new com.melrodex.item.MochiFoodItem(food(ModFoods.YAKI_MOCHI)));
    public static final DeferredItem<Item> KOGE_MOCHI =
            tab("koge_mochi", () -> new com.melrodex.item.MochiFoodItem(food(ModFoods.KOGE_MOCHI)));
    public static final DeferredItem<Item> ISOBEYAKI =
            tab("isobeyaki", () -> new com.melrodex.item.MochiFoodItem(food(ModFoods.ISOBEYAKI)));
    public static final DeferredItem<Item> KINAKO_MOCHI = tab("kinako_mochi",
            () -> new com.melrodex.item.MochiFoodItem(food(ModFoods.KINAKO_MOCHI)));
    public static final DeferredItem<Item> DAIFUKU =
            tab("daifuku", () -> new com.melrodex.item.MochiFoodItem(food(ModFoods.DAIFUKU)));
    public static final DeferredItem<Item> BERRY_DAIFUKU =
            tab("berry_daifuku", () -> new com.melrodex.item.MochiFoodItem(food(ModFoods.BERRY_DAIFUKU)));

    // ---- 和菓子 ----
    // OHAGI/KINAKO_OHAGI は hasFoodEffectTooltip=true。
    public static final DeferredItem<Item> OHAGI =
            tab("ohagi", () -> new ConsumableItem(food(ModFoods.OHAGI), true));
    public static final DeferredItem<Item> KINAKO_OHAGI =
            tab("kinako_ohagi", () -> new ConsumableItem(food(ModFoods.KINAKO_OHAGI), true));

    // ---- 汁もの (椀入り) ----
    public static final DeferredItem<Item> OSHIRUKO =
            tab("oshiruko", () -> new com.melrodex.item.MochiFoodItem(bowl(ModFoods.OSHIRUKO), 40));
    public static final DeferredItem<Item> OZONI =
            tab("ozoni", () -> new com.melrodex.item.MochiFoodItem(bowl(ModFoods.OZONI), 40));

    // ---- おそば ----
    public static final DeferredItem<Item> SOBA_FLOUR =
            tab("soba_flour", () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> SOBA_DOUGH =
            tab("soba_dough", () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> RAW_SOBA =
            tab("raw_soba", () -> new Item(new Item.Properties()));
    /**
     * SobaItem's boolean is false here and true for TOSHIKOSHI_SOBA. Apart from name and
     * FoodProperties, that flag is the only difference between the two soba items.
     */
    public static final DeferredItem<Item> KAKE_SOBA =
            tab("kake_soba", () -> new com.melrodex.item.SobaItem(bowl(ModFoods.KAKE_SOBA), false));
    public static final DeferredItem<Item> TOSHIKOSHI_SOBA =
            tab("toshikoshi_soba", () -> new com.melrodex.item.SobaItem(bowl(ModFoods.TOSHIKOSHI_SOBA), true));

    // ---- 重箱 ----
    public static final DeferredItem<Item> JUBAKO = tab("jubako",
            () -> new com.melrodex.item.JubakoItem(ModBlocks.JUBAKO.get(),
                    new Item.Properties().stacksTo(1).component(net.minecraft.core.component.DataComponents.CONTAINER,
                            net.minecraft.world.item.component.ItemContainerContents.EMPTY))); // 中身は空で始まる
    // 祝い箸
    public static final DeferredItem<Item> IWAI_BASHI =
            tab("iwai_bashi", () -> new com.melrodex.item.IwaiBashiItem(new Item.Properties().stacksTo(16)));

    // ---- 御節料理 ----
    // 各料理に縁起(Engi)を割り当てる。
    public static final DeferredItem<Item> KUROMAME_NI = osechi("kuromame_ni", ModFoods.KUROMAME_NI, com.melrodex.osechi.Engi.HEALTH);
    /**
     * Each osechi() call yields a 16-stack OsechiDishItem tied to one Engi value. The ten dishes
     * from KUROMAME_NI to NISHIME each use a different Engi.
     */
    public static final DeferredItem<Item> KAZUNOKO = osechi("kazunoko", ModFoods.KAZUNOKO, com.melrodex.osechi.Engi.PROSPERITY);
    public static final DeferredItem<Item> TAZUKURI = osechi("tazukuri", ModFoods.TAZUKURI, com.melrodex.osechi.Engi.HARVEST);
    public static final DeferredItem<Item> DATEMAKI = osechi("datemaki", ModFoods.DATEMAKI, com.melrodex.osechi.Engi.WISDOM);
    public static final DeferredItem<Item> KURIKINTON = osechi("kurikinton", ModFoods.KURIKINTON, com.melrodex.osechi.Engi.FORTUNE);
    public static final DeferredItem<Item> KOHAKU_KAMABOKO = osechi("kohaku_kamaboko", ModFoods.KOHAKU_KAMABOKO, com.melrodex.osechi.Engi.WARDING);
    public static final DeferredItem<Item> KOBUMAKI = osechi("kobumaki", ModFoods.KOBUMAKI, com.melrodex.osechi.Engi.JOY);
    public static final DeferredItem<Item> EBI_UMANI = osechi("ebi_umani", ModFoods.EBI_UMANI, com.melrodex.osechi.Engi.LONGEVITY);
    public static final DeferredItem<Item> TAI_SHIOYAKI = osechi("tai_shioyaki", ModFoods.TAI_SHIOYAKI, com.melrodex.osechi.Engi.MEDETAI);
    public static final DeferredItem<Item> NISHIME = osechi("nishime", ModFoods.NISHIME, com.melrodex.osechi.Engi.HARMONY);
    /**
     * FISH_ROE sits beside the osechi dishes, but it is an ordinary ConsumableItem. It has no Engi
     * and keeps the default stack size instead of 16.
     */
    public static final DeferredItem<Item> FISH_ROE =
            tab("fish_roe", () -> new ConsumableItem(food(ModFoods.FISH_ROE)));

    // ---- 海鮮 ----
    public static final DeferredItem<Item> EBI =
            tab("ebi", () -> new ConsumableItem(food(ModFoods.EBI)));
    public static final DeferredItem<Item> MADAI =
            tab("madai", () -> new ConsumableItem(food(ModFoods.MADAI)));

    /** 門松・しめ飾り。 */
    public static final DeferredItem<net.minecraft.world.item.BlockItem> KADOMATSU =
            blockItem("kadomatsu", ModBlocks.KADOMATSU);
    public static final DeferredItem<net.minecraft.world.item.BlockItem> SHIMEKAZARI =
            blockItem("shimekazari", ModBlocks.SHIMEKAZARI);
    /** 三方 — 鏡餅ブロックとして置く。 */
    public static final DeferredItem<Item> SANBO =
            tab("sanbo", () -> new net.minecraft.world.item.ItemNameBlockItem(ModBlocks.KAGAMI_MOCHI.get(),
                    new Item.Properties()));
    /** みかん — 食べられ、植えるとみかんの茂みになる。 */
    public static final DeferredItem<Item> MIKAN =
            tab("mikan", () -> new net.minecraft.world.item.ItemNameBlockItem(ModBlocks.MIKAN_BUSH.get(),
                    food(ModFoods.MIKAN)));

    /** 鏡餅のかけら。 */
    public static final DeferredItem<Item> KAGAMI_KAKERA = tab("kagami_kakera",
            () -> new com.melrodex.item.KagamiKakeraItem(new Item.Properties()));

    /** 焼き鏡餅。 */
    public static final DeferredItem<Item> YAKI_KAGAMI_MOCHI = tab("yaki_kagami_mochi",
            () -> new com.melrodex.item.BlessedMochiItem(food(ModFoods.YAKI_KAGAMI_MOCHI).stacksTo(16)));

    // ---- 羽根つき ----
    public static final DeferredItem<Item> HAGOITA = tab("hagoita",
            () -> new com.melrodex.item.HagoitaItem(new Item.Properties().stacksTo(1)));
    /**
     * HANE is a plain Item with no behaviour of its own; only its 16-per-stack limit is set here.
     */
    public static final DeferredItem<Item> HANE = tab("hane",
            () -> new Item(new Item.Properties().stacksTo(16)));
    // ---- 凧 ----
    public static final DeferredItem<Item> KITE_KOTOBUKI = tab("kite_kotobuki",
            () -> new com.melrodex.kite.KiteItem(new Item.Properties().stacksTo(1),
                    com.melrodex.kite.KiteEntity.KOTOBUKI));
    /**
     * KiteItem receives a KiteEntity constant. KITE_KOTOBUKI and KITE_YAKKO therefore share one
     * item class and differ only in that constant and their registry name.
     */
    public static final DeferredItem<Item> KITE_YAKKO = tab("kite_yakko",
            () -> new com.melrodex.kite.KiteItem(new Item.Properties().stacksTo(1),
                    com.melrodex.kite.KiteEntity.YAKKO));

    // ---- 獅子舞 ----
    public static final DeferredItem<Item> SHISHIGASHIRA = tab("shishigashira",
            () -> new com.melrodex.shishimai.ShishigashiraItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> OHINERI = tab("ohineri",
            () -> new com.melrodex.shishimai.OhineriItem(new Item.Properties().stacksTo(16)));

    // ---- コマ ----
    public static final DeferredItem<Item> KOMA = tab("koma",
            () -> new com.melrodex.koma.KomaItem(new Item.Properties().stacksTo(1)));

    // ---- 小槌 ----
    public static final DeferredItem<Item> KOZUCHI = tab("kozuchi",
            () -> new com.melrodex.daruma.KozuchiItem(new Item.Properties().stacksTo(1)
                    .attributes(com.melrodex.daruma.KozuchiItem.createAttributes())));

    // ---- だるま ----
    public static final DeferredItem<net.minecraft.world.item.BlockItem> DARUMA_OTOSHI =
            blockItem("daruma_otoshi", ModBlocks.DARUMA_OTOSHI);
    /**
     * WishDarumaItem gets WISH_DARUMA.get() inside the supplier, like the other block-backed
     * items, so the block holder is read only after blocks have registered.
     */
    public static final DeferredItem<Item> WISH_DARUMA = tab("wish_daruma",
            () -> new com.melrodex.daruma.WishDarumaItem(
                    ModBlocks.WISH_DARUMA.get(), new Item.Properties().stacksTo(16)));

    // ---- ちゃぶ台・福笑い ----
    public static final DeferredItem<net.minecraft.world.item.BlockItem> CHABUDAI =
            blockItem("chabudai", ModBlocks.CHABUDAI);
    /**
     * The boolean separates this 16-stack tab item from FUKUWARAI_FACE. That item passes true,
     * stacks to 1, and is registered directly on ITEMS, so it never enters TAB_ORDER.
     */
    public static final DeferredItem<Item> FUKUWARAI = tab("fukuwarai",
            () -> new com.melrodex.fukuwarai.FukuwaraiItem(
                    new Item.Properties().stacksTo(16), false));
    /** 顔になった福笑い。タブには並べない。 */
    public static final DeferredItem<Item> FUKUWARAI_FACE = ModItems.ITEMS.register("fukuwarai_face",
            () -> new com.melrodex.fukuwarai.FukuwaraiItem(new Item.Properties().stacksTo(1), true));

    // ---- どんど焼き ----
    public static final DeferredItem<net.minecraft.world.item.BlockItem> DONDO_YAKI =
            blockItem("dondo_yaki", ModBlocks.DONDO);
    /**
     * The item's default food is the first entry of the ModFoods.MOCHI_POLE array, and the pole is
     * limited to one per stack.
     */
    public static final DeferredItem<Item> MOCHI_POLE = tab("mochi_pole",
            () -> new com.melrodex.item.MochiPoleItem(
                    new Item.Properties().stacksTo(1).food(ModFoods.MOCHI_POLE[0])));
    public static final DeferredItem<Item> DONDO_ASH =
            tab("dondo_ash", () -> new com.melrodex.item.DondoAshItem(new Item.Properties()));

    // ---- 書き初め ----
    public static final DeferredItem<Item> FUDE = tab("fude",
            () -> new com.melrodex.kakizome.FudeItem(new Item.Properties().stacksTo(1)));
    // タブには並べない。
    public static final DeferredItem<Item> KAKIZOME = ITEMS.register("kakizome",
            () -> new com.melrodex.kakizome.KakizomeItem(new Item.Properties().stacksTo(1)));

    // ---- おみくじ ----
    public static final DeferredItem<net.minecraft.world.item.BlockItem> OMIKUJI_BOX =
            blockItem("omikuji_box", ModBlocks.OMIKUJI_BOX);
    public static final DeferredItem<net.minecraft.world.item.BlockItem> MUSUBI_RACK =
            blockItem("musubi_rack", ModBlocks.MUSUBI_RACK);
    public static final DeferredItem<net.minecraft.world.item.BlockItem> TEMPLE_BELL =
            blockItem("temple_bell", ModBlocks.TEMPLE_BELL);
    /**
     * KOTATSU is the last blockItem(). TAKARABUNE follows it in TAB_ORDER, while OMIKUJI,
     * registered directly, does not.
     */
    public static final DeferredItem<net.minecraft.world.item.BlockItem> KOTATSU =
            blockItem("kotatsu", ModBlocks.KOTATSU);
    /** 宝船。 */
    public static final DeferredItem<Item> TAKARABUNE =
            tab("takarabune", () -> new Item(new Item.Properties().stacksTo(1)));
    /** おみくじ。タブには並べない。 */
    public static final DeferredItem<Item> OMIKUJI =
            ITEMS.register("omikuji", () -> new OmikujiItem(new Item.Properties().stacksTo(1)));

    /** 御節料理の共通定型 — 食品付き＋16個スタック。 */
    private static DeferredItem<Item> osechi(String name, net.minecraft.world.food.FoodProperties food,
                                             com.melrodex.osechi.Engi engi) {
        // A new Item.Properties is built for each dish, so one dish's food and 16-stack limit
        // never leak into another.
        return tab(name, () -> new com.melrodex.item.OsechiDishItem(
                new Item.Properties().food(food).stacksTo(16), engi));
    }

    /**
     * Returns a new Properties on each call. Callers such as YAKI_KAGAMI_MOCHI can chain
     * .stacksTo(16) onto the result without affecting other items.
     */
    private static Item.Properties food(net.minecraft.world.food.FoodProperties food) {
        return new Item.Properties().food(food);
    }

    /**
     * Bowl dishes leave an empty vanilla bowl behind when used in crafting and stack to 16.
     * OSHIRUKO, OZONI, KAKE_SOBA and TOSHIKOSHI_SOBA use this preset.
     */
    private static Item.Properties bowl(net.minecraft.world.food.FoodProperties food) {
        return new Item.Properties().food(food)
                .craftRemainder(net.minecraft.world.item.Items.BOWL).stacksTo(16);
    }

    /**
     * Generic, so the returned holder keeps the concrete item type. Every tab item not made by
     * blockItem() passes through here.
     */
    private static <T extends Item> DeferredItem<T> tab(String name, Supplier<T> supplier) {
        // register only stores the supplier; the item object is created later, when the item
        // registry event fires.
        DeferredItem<T> item = ITEMS.register(name, supplier);
        // Appending here ties each item's tab position to the order in which fields initialise. A
        // second call with the same name never reaches this line, because DeferredRegister rejects
        // the duplicate name first.
        TAB_ORDER.add(item);
        return item;
    }

    /**
     * Block items always use default Item.Properties; items that need food, a stack limit or their
     * own name go through tab() with an ItemNameBlockItem or a custom class instead.
     */
    private static DeferredItem<net.minecraft.world.item.BlockItem> blockItem(String name,
                                                                              DeferredBlock<?> block) {
        // registerSimpleBlockItem builds the BlockItem lazily from the block holder, so the block
        // only has to be declared in ModBlocks, not yet registered.
        DeferredItem<net.minecraft.world.item.BlockItem> item =
                ITEMS.registerSimpleBlockItem(name, block);
        TAB_ORDER.add(item);
        return item;
    }

    /**
     * The class carries only static holders and is never instantiated.
     */
    private ModItems() {}
}
