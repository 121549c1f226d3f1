/*
 * Drives the koma blade-walk through TestHost. walker builds a player standing on stone with a
 * sword in the main hand and a spinning koma in the off hand. use sends one client use click and
 * ticks once, and tiltUntil sets the pitch and ticks until a condition holds. Each test builds its
 * own player and checks BladeWalk.walking on the server, BladeWalkClient on the client, the
 * hawatari reward, and where the koma ends up.
 */
package com.melrodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrodex.client.koma.BladeWalkClient;
import com.melrodex.koma.BladeWalk;
import com.melrodex.koma.KomaEntity;
import com.melrodex.koma.KomaSpin;
import com.melrodex.registry.ModDataComponents;
import com.melrodex.registry.ModItems;

import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Walk a spinning koma along a sword, tilting it by looking up and down; the client reports the walk. */
class BladeWalkTest {
    static final Item SWORD = Items.IRON_SWORD;

    /** A player with a sword in the main hand and a koma spinning in the off hand, playing on this client and looking ahead. */
    static ServerPlayer walker() {
        var area = TestHost.area();
        // The stone block under the spawn point gives the mock player ground to stand on.
        area.setBlock(new BlockPos(0, -1, 0), Blocks.STONE);
        ServerPlayer player = area.makeMockServerPlayerInLevel();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(SWORD));
        ItemStack koma = new ItemStack(ModItems.KOMA.get());
        // The spin is stamped with the current game time and a speed of 60, well above the 30 that
        // noWalkWithoutSwordOrSpin treats as too slow.
        koma.set(ModDataComponents.KOMA_SPIN.get(), new KomaSpin(60f, player.level().getGameTime()));
        player.setItemInHand(InteractionHand.OFF_HAND, koma);
        // The view is aimed 1 block along +z from the eyes, so the player starts looking level.
        TestHost.playAs(player, player.getEyePosition().add(0, 0, 1));
        return player;
    }

    /** A use click, taken on the next client tick. */
    static void use() {
        TestHost.click(1);
        TestHost.tick(1);
    }

    /** The player tilts the blade by looking up or down, until the condition holds (or 10 seconds pass). */
    static void tiltUntil(ServerPlayer player, float pitch, BooleanSupplier done) {
        player.setXRot(pitch);
        // At 20 ticks a second, 200 ticks is the 10-second cap; the condition is checked before
        // each tick, so one that already holds costs no ticks.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) TestHost.tick(1);
    }

    @Test
    void walkReachesTheTipAndIsRewarded() {
        ServerPlayer player = walker();
        use();
        assertTrue(BladeWalk.walking(player));
        // Positive pitch looks down: at 10 the walk runs until the client reports the tip, then
        // looking up at -26 carries it to its end, which pays the reward.
        tiltUntil(player, 10, BladeWalkClient::reachedTip);
        tiltUntil(player, -26, () -> !BladeWalk.walking(player));
        assertTrue(TestHost.earned(player, "hawatari"));
    }

    @Test
    void noWalkWithoutSwordOrSpin() {
        ServerPlayer player = walker();
        // First case: a koma instead of a sword in the main hand, used through the server-side
        // TestHost.use, not a client click.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.KOMA.get()));
        TestHost.use(player, InteractionHand.MAIN_HAND);
        assertFalse(BladeWalk.walking(player));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(SWORD));
        // A speed of 31 stamped 20 ticks in the past; the assertion message treats this as 30 or
        // less, so the walk must not start even with the sword back.
        player.getOffhandItem().set(ModDataComponents.KOMA_SPIN.get(), new KomaSpin(31f, player.level().getGameTime() - 20));
        TestHost.use(player, InteractionHand.MAIN_HAND);
        assertFalse(BladeWalk.walking(player), "a koma spinning at 30 or less no longer stands");
    }

    @Test
    void lettingGoEndsTheWalkUnrewarded() {
        ServerPlayer player = walker();
        use();
        TestHost.tick(5);
        // The second click, 5 ticks after the first, is the one that lets go: no reward, no new
        // walk, and the koma stays in the off hand.
        use();
        assertFalse(BladeWalk.walking(player));
        assertFalse(BladeWalkClient.active(), "the use key let go of the walk, and did not start another");
        assertFalse(TestHost.earned(player, "hawatari"));
        assertFalse(player.getOffhandItem().isEmpty());
    }

    @Test
    void slidingOffTheBladeDropsTheKoma() {
        ServerPlayer player = walker();
        use();
        // Looking up at once, without reaching the tip first, slides the koma off: the off hand
        // empties and exactly one KomaEntity appears within 3 blocks, at a finite position.
        tiltUntil(player, -26, () -> !BladeWalk.walking(player));
        assertTrue(player.getOffhandItem().isEmpty());
        var dropped = player.level().getEntitiesOfClass(KomaEntity.class, player.getBoundingBox().inflate(3));
        assertEquals(1, dropped.size());
        assertTrue(Double.isFinite(dropped.get(0).getX()));
    }

    @Test
    void walkIsDroppedWhenTheSwordLeavesTheHand() {
        ServerPlayer player = walker();
        use();
        // Emptying the main hand ends the walk within one tick.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        TestHost.tick(1);
        assertFalse(BladeWalk.walking(player));
    }
}
