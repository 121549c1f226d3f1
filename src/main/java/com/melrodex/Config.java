/*
 * Defines the mod's settings on one shared NeoForge builder, then builds them into SPEC, which
 * holds every value defined above it.
 */
package com.melrodex;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class Config {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * Accepts 20 to 6000 ticks; the default 200 is 10 seconds at the usual 20 ticks per second.
     */
    public static final ModConfigSpec.IntValue SEIRO_STEAM_TICKS = BUILDER
            .comment("How long the seiro takes to steam a batch of rice, in ticks.")
            .defineInRange("seiro.steamTicks", 200, 20, 6000);

    public enum NewYearMode { LUNAR, REAL_CALENDAR, OFF }

    public static final ModConfigSpec.EnumValue<NewYearMode> NEW_YEAR_MODE = BUILDER
            .comment(
                    "When New Year's Day comes. LUNAR: the dawn after every new moon (every 8 in-game days).",
                    "REAL_CALENDAR: the first sunrise you see on 1-3 January of the real calendar. OFF: never.")
            .defineEnum("newYear.mode", NewYearMode.LUNAR);

    /**
     * With the 8-day cycle, the maximum of 12 gives a New Year every 96 in-game days.
     */
    public static final ModConfigSpec.IntValue NEW_YEAR_MOONS = BUILDER
            .comment("LUNAR mode: a New Year comes after this many moon cycles (1 = every 8 days, 2 = every 16 days...).")
            .defineInRange("newYear.moonsPerYear", 1, 1, 12);

    /**
     * This line must stay after every define call, because static fields initialize in order and
     * values defined after build() would be left out of SPEC.
     */
    static final ModConfigSpec SPEC = BUILDER.build();

    private Config() {
    }
}
