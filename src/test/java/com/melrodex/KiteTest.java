/*
 * Flies the yakko kite with a mock player standing on one stone block. Each main-hand use either
 * launches the kite or lets out more line, a sneaking use reels it in, and server ticks move the
 * kite under Wind. Each test looks its kite up by owner within 64 blocks of the player, and checks
 * the line length, the lift, the kite's position relative to the wind and the player, and when the
 * kite is removed.
 */
package com.melrodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrodex.kite.KiteEntity;
import com.melrodex.kite.Wind;
import com.melrodex.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Fly a kite in the wind. */
class KiteTest {
    static ServerPlayer flyer() {
        var area = TestHost.area();
        area.setBlock(new BlockPos(0, -1, 0), Blocks.STONE);
        ServerPlayer player = area.makeMockServerPlayerInLevel();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.KITE_YAKKO.get()));
        return player;
    }

    static List<KiteEntity> kites(ServerPlayer player) {
        // The owner is compared by identity, so kites flown by other players are left out.
        return player.level().getEntitiesOfClass(KiteEntity.class, player.getBoundingBox().inflate(64), k -> k.owner() == player);
    }

    @Test
    void kiteRisesOnTheWindAndTheLineLetsOut() {
        ServerPlayer player = flyer();
        TestHost.use(player, InteractionHand.MAIN_HAND);
        KiteEntity kite = kites(player).get(0);
        assertEquals(player, kite.owner());
        // The first use launches the kite with 6 blocks of line; two more uses give 18.
        assertEquals(6f, kite.length());
        TestHost.use(player, InteractionHand.MAIN_HAND);
        TestHost.use(player, InteractionHand.MAIN_HAND);
        assertEquals(1, kites(player).size(), "letting out line flies the same kite");
        assertEquals(18f, kite.length());
        TestHost.tick(200);
        assertTrue(kite.lift() > 0f);
        assertTrue(kite.getY() > player.getEyeY(), "the wind holds it up");
        // The wind depends on the level, the kite's height and the world seed. A positive dot
        // product means the kite sits downwind of the player.
        Vec3 wind = Wind.at(player.level(), kite.getY(), player.serverLevel().getSeed());
        assertTrue(kite.position().subtract(player.position()).dot(wind) > 0, "it flies downwind");
        Vec3 hand = player.position().add(0, player.getBbHeight() * 0.62, 0);
        // The hand point is taken at 0.62 of the player's height; the tolerance above 18 allows
        // for rounding.
        assertTrue(kite.position().distanceTo(hand) <= 18.001, "held on its line");
    }

    @Test
    void aThunderstormLiftsItHigher() {
        ServerPlayer player = flyer();
        TestHost.use(player, InteractionHand.MAIN_HAND);
        KiteEntity kite = kites(player).get(0);
        TestHost.tick(150);
        float clear = kite.lift();
        // Clear time 0 and 6000 ticks of rain with thunder; the call below restores clear weather,
        // so later tests do not fly in a storm.
        player.serverLevel().setWeatherParameters(0, 6000, true, true);
        TestHost.tick(150);
        float storm = kite.lift();
        player.serverLevel().setWeatherParameters(6000, 0, false, false);
        assertTrue(storm > clear + 0.1f, clear + " then " + storm);
    }

    @Test
    void lineIsCappedAndReelingInTakesItDown() {
        ServerPlayer player = flyer();
        for (int i = 0; i < 10; i++) TestHost.use(player, InteractionHand.MAIN_HAND);
        KiteEntity kite = kites(player).get(0);
        // Ten uses stop at MAX_LENGTH.
        assertEquals(KiteEntity.MAX_LENGTH, kite.length());
        player.setShiftKeyDown(true);
        for (int i = 0; i < 7; i++) TestHost.use(player, InteractionHand.MAIN_HAND);
        // Seven sneaking uses bring the line back to the 6-block launch length, and one more at
        // that length removes the kite.
        assertEquals(6f, kite.length());
        TestHost.use(player, InteractionHand.MAIN_HAND);
        assertTrue(kite.isRemoved());
    }

    @Test
    void kiteGoesWhenTheOwnerLetsGo() {
        ServerPlayer player = flyer();
        TestHost.use(player, InteractionHand.MAIN_HAND);
        KiteEntity kite = kites(player).get(0);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        TestHost.tick(1);
        // With the hand emptied, the kite is gone within one tick.
        assertTrue(kite.isRemoved());
    }
}
