/*
 * Drives the /melrodex command through the server's own dispatcher, as a mock player at a chosen
 * permission level, and checks both the integer each command returns and the fields it changes on
 * the overworld's shared NewYearData. Both tests read and write that same data object and the
 * level's day time, so each test restores the values it changed, inside finally blocks where the
 * changes come before assertions that might fail. This leaves the following tests with the state
 * they started from.
 */
package com.melrodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrodex.client.dream.DreamOverlay;
import com.melrodex.newyear.NewYearData;
import com.melrodex.newyear.NewYearManager;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** The /melrodex command. */
class CommandsTest {
    /**
     * Fetched once for the class; the tests write its public fields directly and must put them
     * back.
     */
    private static final NewYearData DATA = NewYearData.get(TestHost.SERVER.overworld());

    /**
     * The source sits at the player's level and position with the given permission, so one player
     * can act as an operator or as an ordinary player. performPrefixedCommand accepts the text
     * with or without a leading slash, as the two newyear calls below show.
     */
    private static int run(ServerPlayer player, int permission, String command) {
        var source = new CommandSourceStack(TestHost.SERVER, player.serverLevel(), player.position(), permission, player);
        return TestHost.SERVER.getCommands().performPrefixedCommand(source, command);
    }

    @Test
    void operatorTurnsTheYearJumpsToKoshogatsuAndShowsADream() {
        var level = TestHost.SERVER.overworld();
        long time = level.getDayTime();
        ServerPlayer op = TestHost.area().makeMockServerPlayerInLevel();
        PacketDistributor.setClientPlayer(op);
        int year = DATA.yearCount;
        long morning = DATA.lastNewYearDay;
        try {
            // The first result is ignored, but the second, slash-prefixed run must return year +
            // 2. Each run adds one year and returns the new count: for example 5 becomes 7.
            run(op, Commands.LEVEL_GAMEMASTERS, "melrodex newyear");
            assertEquals(year + 2, run(op, Commands.LEVEL_GAMEMASTERS, "/melrodex newyear"));
            // The recorded day is the day time divided by 24000 ticks, rounded down; a time of
            // 50000 gives day 2.
            assertEquals(Math.floorDiv(time, 24000L), DATA.lastNewYearDay);
            // At permission 0, status is still allowed and returns the current count.
            assertEquals(year + 2, run(op, 0, "melrodex status"));

            assertEquals(1, run(op, Commands.LEVEL_GAMEMASTERS, "melrodex koshogatsu"));
            // koshogatsu returns 1 and sets the clock to koshogatsuTime(DATA) plus 200 ticks.
            assertEquals(NewYearManager.koshogatsuTime(DATA) + 200, level.getDayTime());

            // One single-word argument and one two-word argument; the overlay is cleared first so
            // each playing() check reflects only its own command.
            for (String dream : new String[] {"neko", "fuji takarabune"}) {
                DreamOverlay.clear();
                assertEquals(1, run(op, Commands.LEVEL_GAMEMASTERS, "melrodex dream " + dream));
                assertTrue(DreamOverlay.playing());
            }
        } finally {
            DreamOverlay.clear();
            level.setDayTime(time);
            DATA.yearCount = year;
            DATA.lastNewYearDay = morning;
        }
    }

    @Test
    void refusesPlayersWithoutPermissionUnknownDreamsTheConsoleAndKoshogatsuBeforeAnyYear() {
        ServerPlayer player = TestHost.area().makeMockServerPlayerInLevel();
        PacketDistributor.setClientPlayer(player);
        DreamOverlay.clear();
        int year = DATA.yearCount;
        // Without permission, both commands return 0 and the year count stays as it was.
        assertEquals(0, run(player, 0, "melrodex newyear"));
        assertEquals(0, run(player, 0, "melrodex dream fuji"));
        assertEquals(year, DATA.yearCount);

        // The capitalised name is refused even at gamemaster level, and the console, which has no
        // player, is refused too.
        assertEquals(0, run(player, Commands.LEVEL_GAMEMASTERS, "melrodex dream Fuji"));
        var console = TestHost.SERVER.createCommandSourceStack();
        assertEquals(0, TestHost.SERVER.getCommands().performPrefixedCommand(console, "melrodex dream fuji"));
        assertFalse(DreamOverlay.playing());

        long day = DATA.lastNewYearDay;
        // Long.MIN_VALUE stands for no recorded new-year day. Forcing the count to at least 1
        // makes the refusal below depend on the day alone, and the clock must not move.
        DATA.lastNewYearDay = Long.MIN_VALUE;
        DATA.yearCount = Math.max(1, year);
        try {
            long time = player.serverLevel().getDayTime();
            assertEquals(0, run(player, Commands.LEVEL_GAMEMASTERS, "melrodex koshogatsu"));
            assertEquals(time, player.serverLevel().getDayTime());
        } finally {
            DATA.lastNewYearDay = day;
            DATA.yearCount = year;
        }
    }
}
