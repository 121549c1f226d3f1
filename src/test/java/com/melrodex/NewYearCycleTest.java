package com.melrodex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.melrodex.newyear.NewYearData;
import com.melrodex.newyear.NewYearManager;

import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.Test;

/** The New Year cycle in the mode and moons per year the config holds, set as the config screen sets them. */
class NewYearCycleTest {
    private static final ServerLevel LEVEL = TestHost.SERVER.overworld();
    private static final NewYearData DATA = NewYearData.get(LEVEL);

    /** The night of the given day ticked over into the next morning: how many years turned. */
    private static int night(long day) {
        int year = DATA.yearCount;
        // Ten ticks before the next day begins at 24000. The 20 ticks carry the night over into
        // the morning.
        LEVEL.setDayTime(day * 24000L + 22990L);
        TestHost.tick(20);
        return DATA.yearCount - year;
    }

    @Test
    void moonsPerYearSpaceTheYearsAndOffHasNoEveNorDawn() {
        long time = LEVEL.getDayTime(), morning = DATA.lastNewYearDay, eve = DATA.lastEveDay;
        int year = DATA.yearCount, moons = Config.NEW_YEAR_MOONS.get();
        Config.NewYearMode mode = Config.NEW_YEAR_MODE.get();
        // Rounds down to a multiple of 16 days and adds 16, e.g. time 400000 gives
        // floorDiv(400000, 384000) = 1, so day 32.
        long day = Math.floorDiv(time, 24000L * 16) * 16 + 16; // where cycles of 8 and of 16 days start
        try {
            Config.NEW_YEAR_MOONS.set(2);
            // With two moons a year, the night of day + 4 turns the year and marks that day as the
            // eve.
            assertEquals(1, night(day + 4));
            assertEquals(day + 4, DATA.lastEveDay);
            LEVEL.setDayTime((day + 5) * 24000L + 6000L);
            // On the morning of day + 5, the next New Year is 16 days away.
            assertEquals(16, NewYearManager.daysUntilNewYear(LEVEL));
            // Day + 12 is only one moon later, so no year turns.
            assertEquals(0, night(day + 12), "one moon is not a year");

            Config.NEW_YEAR_MODE.set(Config.NewYearMode.OFF);
            assertEquals(0, night(day + 20));
            assertEquals(day + 4, DATA.lastEveDay, "no eve");
            // With mode OFF, -1 stands for no coming New Year.
            assertEquals(-1, NewYearManager.daysUntilNewYear(LEVEL));
        } finally {
            Config.NEW_YEAR_MODE.set(mode);
            Config.NEW_YEAR_MOONS.set(moons);
            LEVEL.setDayTime(time);
            DATA.yearCount = year;
            DATA.lastNewYearDay = morning;
            DATA.lastEveDay = eve;
        }
    }
}
