/*
 * Defines ten auspicious meanings an osechi dish can carry. Each has an arrangement tier, a set of
 * hues, a chat color and a lazily supplied effect. Combo reads tier against slot position and
 * unions hues to test GOSHIKI.
 */
package com.melrodex.osechi;

import com.melrodex.registry.ModEffects;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;

/**
 * The ten auspicious meanings (engi) an osechi dish can carry. Each dish carries one engi,
 * with its arrangement tier, hues, display color and the effect it grants.
 */
public enum Engi {
    HEALTH(0, Set.of(Hue.BLACK), ChatFormatting.DARK_PURPLE, () -> ModEffects.MAME),
    PROSPERITY(0, Set.of(Hue.YELLOW), ChatFormatting.GOLD, () -> ModEffects.PROSPERITY),
    HARVEST(0, Set.of(), ChatFormatting.GREEN, () -> ModEffects.HARVEST),
    WISDOM(0, Set.of(Hue.YELLOW), ChatFormatting.AQUA, () -> ModEffects.WISDOM),
    FORTUNE(0, Set.of(Hue.YELLOW), ChatFormatting.YELLOW, () -> MobEffects.LUCK),
    WARDING(0, Set.of(Hue.RED, Hue.WHITE), ChatFormatting.RED, () -> ModEffects.WARDING),
    JOY(2, Set.of(Hue.GREEN), ChatFormatting.DARK_GREEN, () -> MobEffects.ABSORPTION),
    LONGEVITY(1, Set.of(Hue.RED), ChatFormatting.LIGHT_PURPLE, () -> MobEffects.HEALTH_BOOST),
    /**
     * MEDETAI's supplier yields null, so effect() returns null for it.
     */
    MEDETAI(1, Set.of(Hue.RED), ChatFormatting.DARK_RED, () -> null),
    HARMONY(2, Set.of(Hue.GREEN), ChatFormatting.BLUE, () -> ModEffects.HARMONY);

    /** Arrangement tier (0/1/2), checked by the KOTOHOGI combo. */
    public final int tier;
    public final Set<Hue> hues;
    public final ChatFormatting color;
    /**
     * The supplier defers looking up the effect holder until effect() is called, not when the enum
     * is initialized.
     */
    private final Supplier<Holder<MobEffect>> effect;

    public enum Hue { RED, WHITE, YELLOW, GREEN, BLACK }

    Engi(int tier, Set<Hue> hues, ChatFormatting color, Supplier<Holder<MobEffect>> effect) {
        this.tier = tier;
        // EnumSet.copyOf throws on an empty collection that is not already an EnumSet, so
        // HARVEST's empty hue set takes the noneOf branch.
        this.hues = hues.isEmpty() ? EnumSet.noneOf(Hue.class) : EnumSet.copyOf(hues);
        this.color = color;
        this.effect = effect;
    }

    public Holder<MobEffect> effect() {
        return effect.get();
    }

    public String key() {
        return "engi.melrodex." + name().toLowerCase(Locale.ROOT);
    }
}
