/*
 * Places a temple bell and strikes it with a mock player at times set on the shared overworld
 * clock, reading the bell count and purified flag from the level's NewYearData. One test sets the
 * night before New Year's morning and drives the count to 108; the other uses the night a day
 * earlier and checks the effect clearing and the cooldown. Each test puts the day time back in a
 * finally block.
 */
package com.melrodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrodex.block.entity.TempleBellBlockEntity;
import com.melrodex.newyear.NewYearData;
import com.melrodex.newyear.NewYearManager;
import com.melrodex.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

import org.junit.jupiter.api.Test;

/** Joya no kane, 108 strikes of the temple bell on the eve. */
class TempleBellTest {
    private static final BlockPos BELL = new BlockPos(1, 0, 0);
    /**
     * Reading TestHost.SERVER boots the game when this class loads; LEVEL and DATA are then shared
     * by both tests.
     */
    private static final ServerLevel LEVEL = TestHost.SERVER.overworld();
    private static final NewYearData DATA = NewYearData.get(LEVEL);

    /** Strikes the bell and waits until it rings and the cooldown is over. */
    private static void strike(GameTestHelper area, ServerPlayer player) {
        area.useBlock(BELL, player);
        TestHost.tick(TempleBellBlockEntity.COOLDOWN);
    }

    /** Night of an eve: the day before a New Year's morning, after dusk. */
    private static long eveNight() {
        // Worked example: at day time 30000 with three days until New Year, the day index is 1 + 3
        // - 1 = 3, giving 3 * 24000 + 13000 = 85000.
        long day = Math.floorDiv(LEVEL.getDayTime(), 24000L) + NewYearManager.daysUntilNewYear(LEVEL) - 1;
        return day * 24000L + 13000L;
    }

    @Test
    void theHundredAndEighthStrikeOnTheEvePurifiesTheYear() {
        long time = LEVEL.getDayTime();
        GameTestHelper area = TestHost.area();
        area.setBlock(BELL, ModBlocks.TEMPLE_BELL.get());
        ServerPlayer player = area.makeMockServerPlayerInLevel();
        LEVEL.setDayTime(eveNight());
        try {
            assertTrue(NewYearManager.isEveNight(LEVEL));
            DATA.bellCount = 50; // left from an earlier eve
            strike(area, player);
            // The stale count of 50 is not carried on; this strike counts as the first.
            assertEquals(1, DATA.bellCount);
            DATA.bellCount = 107;
            // From 107 the next strike reaches 108, which purifies the year and grants the joya
            // advancement.
            strike(area, player);
            assertEquals(108, DATA.bellCount);
            assertTrue(DATA.purified);
            assertTrue(TestHost.earned(player, "joya"));
            // A further strike leaves the count at 108.
            strike(area, player);
            assertEquals(108, DATA.bellCount);
        } finally {
            DATA.purified = false;
            LEVEL.setDayTime(time);
        }
    }

    @Test
    void outsideTheEveItOnlyClearsOneHarmfulEffectAndACooldownRefusesQuickStrikes() {
        long time = LEVEL.getDayTime();
        GameTestHelper area = TestHost.area();
        area.setBlock(BELL, ModBlocks.TEMPLE_BELL.get());
        ServerPlayer player = area.makeMockServerPlayerInLevel();
        player.addEffect(new MobEffectInstance(MobEffects.POISON, 6000));
        player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 6000));
        // One day earlier than eveNight, outside the eve, so the bell count must not change.
        LEVEL.setDayTime(eveNight() - 24000L);
        try {
            int count = DATA.bellCount;
            for (int i = 0; i < 2; i++) {
                area.useBlock(BELL, player);
                TestHost.tick(TempleBellBlockEntity.HIT + 1);
            }
            assertEquals(count, DATA.bellCount);
            // The != holds only when one effect was cleared and the other kept, so the two uses
            // together removed exactly one harmful effect.
            assertTrue(player.hasEffect(MobEffects.POISON) != player.hasEffect(MobEffects.WEAKNESS));
        } finally {
            LEVEL.setDayTime(time);
        }
    }
}
