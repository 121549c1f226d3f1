/*
 * Checks, on the shared test server's overworld, that a player left idle in a kotatsu seat dozes
 * off. It also checks that a second player sitting down on that occupied side is put on a
 * different side. Finally it checks that ticking through the night wakes the sleeper on the next
 * morning with the hatsuyume advancement. The fields snapshot the day time and the New Year data
 * when the test instance is made, and restore() writes them back after each test, because the test
 * rewrites both on a level other tests also use.
 */
package com.melrodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrodex.kotatsu.Kotatsu;
import com.melrodex.kotatsu.KotatsuSeatEntity;
import com.melrodex.newyear.NewYearData;
import com.melrodex.registry.ModBlocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Dozing off at the kotatsu keeps the sleeper's side; the night slept through ends with the first dream. */
class KotatsuTest {
    /**
     * Captured at construction, before the test changes anything; JUnit makes a fresh instance per
     * test method by default, so each snapshot belongs to one run.
     */
    final ServerLevel level = TestHost.SERVER.overworld();
    final NewYearData data = NewYearData.get(level);
    final long dayTime = level.getDayTime();
    final int yearCount = data.yearCount;
    final long lastNewYearDay = data.lastNewYearDay;

    @AfterEach
    void restore() {
        level.setDayTime(dayTime);
        data.yearCount = yearCount;
        data.lastNewYearDay = lastNewYearDay;
    }

    @Test
    void aSleeperKeepsTheirSideAndWakesAtMorningWithTheFirstDream() {
        GameTestHelper area = TestHost.area();
        BlockPos pos = new BlockPos(2, 1, 2);
        area.setBlock(pos.below(), Blocks.STONE);
        area.setBlock(pos, ModBlocks.KOTATSU.get());
        // The other tests' players have left; a night of the New Year's first days.
        List.copyOf(TestHost.SERVER.getPlayerList().getPlayers()).forEach(Entity::discard);
        // Index of tomorrow: dayTime / 24000 is today's whole day, so a dayTime of 50000 gives 2,
        // and day becomes 3.
        long day = dayTime / 24000 + 1;
        // Raising yearCount to at least 1 and marking day as the last New Year morning is what
        // puts this night among the New Year's first days.
        data.yearCount = Math.max(1, yearCount);
        data.lastNewYearDay = day;
        // Fourteen thousand ticks into that day, e.g. day 3 gives 86000; the final check expects
        // the day index to reach day + 1, so sleeping must carry time past the next 24000
        // boundary.
        level.setDayTime(day * 24000 + 14000);

        ServerPlayer sleeper = area.makeMockServerPlayerInLevel();
        area.useBlock(pos, sleeper);
        KotatsuSeatEntity seat = (KotatsuSeatEntity) sleeper.getVehicle();
        // DOZE_START plus DOZE_TICKS, with two spare ticks so the doze has surely finished before
        // isSleeping is read.
        TestHost.tick(Kotatsu.DOZE_START + Kotatsu.DOZE_TICKS + 2); // idle until dozing off
        assertTrue(sleeper.isSleeping());

        // Sitting down on the sleeper's side gives another side; sneaking gets up.
        ServerPlayer other = area.makeMockServerPlayerInLevel();
        // The second player stands exactly at the sleeper's seat position, so position alone would
        // pick the sleeper's side; the assertion requires a different one anyway.
        Vec3 at = Kotatsu.seatPosition(area.absolutePos(pos), seat.side());
        other.moveTo(at.x, at.y, at.z);
        area.useBlock(pos, other);
        assertNotEquals(seat.side(), ((KotatsuSeatEntity) other.getVehicle()).side());
        other.setShiftKeyDown(true);
        TestHost.tick(1);
        assertFalse(other.isPassenger());
        // Discarded so the sleeper is again the only player on the server for the night.
        other.discard();

        // The checks after these ticks read the day index, isDay and the advancement.
        TestHost.tick(100);
        assertFalse(sleeper.isSleeping());
        assertEquals(day + 1, level.getDayTime() / 24000);
        assertTrue(level.isDay());
        assertTrue(TestHost.earned(sleeper, "hatsuyume"));
    }
}
