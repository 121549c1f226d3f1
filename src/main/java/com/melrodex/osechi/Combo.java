package com.melrodex.osechi;

import com.melrodex.block.entity.JubakoBlockEntity;
import com.melrodex.item.OsechiDishItem;

import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.world.item.ItemStack;

/** Combo conditions across the osechi table. */
public enum Combo {
    /** 祝い魚 — dishes carrying Health, Prosperity and Harvest in one box. */
    IWAI_ZAKANA,
    /** 五色 — all five hues among the dishes. */
    GOSHIKI,
    /** 寿ぎ — every filled slot holds a dish in its own tier's band, with at least twelve dishes. */
    KOTOHOGI,
    /** 三段 — all three tiers filled, no gaps. */
    SANDAN;

    public String key() {
        return "combo.melrodex." + name().toLowerCase(Locale.ROOT);
    }

    /** All combos the arrangement currently satisfies. */
    public static Set<Combo> evaluate(List<ItemStack> slots) {
        Set<Combo> out = EnumSet.noneOf(Combo.class);
        Set<Engi> present = EnumSet.noneOf(Engi.class);
        Set<Engi.Hue> hues = EnumSet.noneOf(Engi.Hue.class);
        int filled = 0, dishes = 0;
        boolean allInBand = true;
        // The slot index fixes the tier band, so the list order must match the table layout.
        for (int i = 0; i < slots.size(); i++) {
            ItemStack st = slots.get(i);
            if (st.isEmpty()) continue;
            filled++;
            if (st.getItem() instanceof OsechiDishItem dish) {
                dishes++;
                present.add(dish.engi());
                hues.addAll(dish.engi().hues);
                // Tier band by slot: 0–8 tier 0, 9–17 tier 1, 18–26 tier 2.
                if (dish.engi().tier != i / JubakoBlockEntity.CELLS) allInBand = false;
            } else {
                // Empty slots do not break the band; only non-dish items and misplaced dishes do.
                allInBand = false; // any non-dish foils the proper arrangement
            }
        }
        // HARVEST carries no hue, so it counts here but never toward GOSHIKI.
        if (present.containsAll(EnumSet.of(Engi.HEALTH, Engi.PROSPERITY, Engi.HARVEST))) {
            out.add(IWAI_ZAKANA);
        }
        // GOSHIKI needs every Hue value present; adding a Hue raises this requirement.
        if (hues.size() == Engi.Hue.values().length) out.add(GOSHIKI);
        if (allInBand && dishes >= 12) out.add(KOTOHOGI);
        // Both checks are needed: this demands exactly 27 slots, all of them non-empty, whether
        // they hold dishes or not.
        if (filled == slots.size() && filled == JubakoBlockEntity.SIZE) out.add(SANDAN);
        return out;
    }
}
