/*
 * Holds the mod's food values as static constants built once when the class loads, most of them
 * through the food helper, which sets only nutrition and a saturation modifier. Two entries are
 * built by hand to add an effect that applies on every eating, with probability 1.0. MOCHI_POLE is
 * an array indexed by toast stage, so the order of its entries matters to whatever indexes it.
 */
package com.melrodex.registry;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;

/**
 * Food values of the mod's dishes: nutrition (half shanks) and saturation modifier.
 */
public final class ModFoods {
    /**
     * Saturation gained is nutrition × modifier × 2; e.g. AZUKI gives 1 × 0.2 × 2 = 0.4
     * saturation, while HANGOROSHI below gives 5 × 0.6 × 2 = 6.
     */
    public static final FoodProperties AZUKI = food(1, 0.2F);
    public static final FoodProperties HANGOROSHI = food(5, 0.6F);
    public static final FoodProperties ANKO = food(3, 0.4F);
    public static final FoodProperties IRIMAME = food(1, 0.3F);

    // ---- 餅 ----
    public static final FoodProperties TSUKITATE_MOCHI = food(4, 0.6F);
    public static final FoodProperties KIRI_MOCHI = food(3, 0.5F);
    public static final FoodProperties YAKI_MOCHI = food(6, 0.7F);
    public static final FoodProperties KOGE_MOCHI = food(3, 0.3F);
    public static final FoodProperties ISOBEYAKI = food(7, 0.8F);
    public static final FoodProperties KINAKO_MOCHI = food(6, 0.7F);
    public static final FoodProperties DAIFUKU = food(6, 0.7F);
    public static final FoodProperties BERRY_DAIFUKU = food(7, 0.7F);

    // ---- 和菓子 ----
    public static final FoodProperties OHAGI = new FoodProperties.Builder().nutrition(6).saturationModifier(0.7F)
            .effect(() -> new MobEffectInstance(MobEffects.REGENERATION, 100, 0), 1.0F).build();
    /**
     * Effect durations are in ticks: 600 here is 30 seconds of Absorption I, against OHAGI's 100
     * ticks, 5 seconds of Regeneration I. The supplier builds a new MobEffectInstance each time it
     * is called.
     */
    public static final FoodProperties KINAKO_OHAGI = new FoodProperties.Builder().nutrition(6).saturationModifier(0.7F)
            .effect(() -> new MobEffectInstance(MobEffects.ABSORPTION, 600, 0), 1.0F).build();

    // ---- 汁もの ----
    public static final FoodProperties OSHIRUKO = food(8, 0.8F);
    /**
     * At 10 nutrition and 0.9 this gives 10 × 0.9 × 2 = 18 saturation, the most of any single dish
     * here apart from the ones tied at that value.
     */
    public static final FoodProperties OZONI = food(10, 0.9F);

    // ---- おそば ----
    public static final FoodProperties KAKE_SOBA = food(8, 0.7F);
    public static final FoodProperties TOSHIKOSHI_SOBA = food(10, 0.8F);

    // ---- 御節料理 (the Engi effect comes from OsechiDishItem) ----
    public static final FoodProperties KUROMAME_NI = food(3, 0.5F);
    public static final FoodProperties KAZUNOKO = food(3, 0.6F);
    public static final FoodProperties TAZUKURI = food(3, 0.5F);
    public static final FoodProperties DATEMAKI = food(4, 0.6F);
    public static final FoodProperties KURIKINTON = food(4, 0.6F);
    public static final FoodProperties KOHAKU_KAMABOKO = food(4, 0.6F);
    public static final FoodProperties KOBUMAKI = food(3, 0.6F);
    public static final FoodProperties EBI_UMANI = food(4, 0.7F);
    public static final FoodProperties TAI_SHIOYAKI = food(6, 0.8F);
    public static final FoodProperties NISHIME = food(5, 0.7F);

    // ---- 海鮮 ----
    public static final FoodProperties FISH_ROE = food(2, 0.4F);
    public static final FoodProperties EBI = food(2, 0.3F);
    public static final FoodProperties MADAI = food(3, 0.4F);

    public static final FoodProperties MIKAN = food(3, 0.4F);
    public static final FoodProperties YAKI_KAGAMI_MOCHI = food(8, 0.9F);

    /** The mochi pole's food by toast stage: raw, light, golden (the best), burnt, charred. */
    public static final FoodProperties[] MOCHI_POLE = {
            food(3, 0.4F),
            food(5, 0.6F),
            food(7, 0.9F),
            food(4, 0.3F),
            food(2, 0.1F)
    };

    /**
     * Each call builds a separate FoodProperties, so no two constants share one object, even when
     * their values are equal.
     */
    private static FoodProperties food(int nutrition, float saturation) {
        return new FoodProperties.Builder().nutrition(nutrition).saturationModifier(saturation).build();
    }

    /**
     * The private constructor stops instances being made; the class is only a holder of static
     * fields.
     */
    private ModFoods() {}
}
