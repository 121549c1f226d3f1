package com.melrodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrodex.koma.BladeWalk;
import com.melrodex.koma.KomaEntity;
import com.melrodex.koma.KomaSpin;
import com.melrodex.network.KomaTrickPayload;
import com.melrodex.registry.ModDataComponents;
import com.melrodex.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** Job 18: walk a spinning koma along a sword, reported by the client in KomaTrickPayloads. */
class BladeWalkTest {
    static final Item SWORD = Items.IRON_SWORD;

    /** A player with a sword in the main hand and a koma spinning in the off hand, who speaks for the client. */
    static ServerPlayer walker() {
        var area = TestHost.area();
        area.setBlock(new BlockPos(0, -1, 0), Blocks.STONE);
        ServerPlayer player = area.makeMockServerPlayerInLevel();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(SWORD));
        ItemStack koma = new ItemStack(ModItems.KOMA.get());
        koma.set(ModDataComponents.KOMA_SPIN.get(), new KomaSpin(60f, player.level().getGameTime()));
        player.setItemInHand(InteractionHand.OFF_HAND, koma);
        PacketDistributor.setClientPlayer(player);
        return player;
    }

    static void report(byte kind, float along) {
        PacketDistributor.sendToServer(new KomaTrickPayload(kind, along));
    }

    @Test
    void walkReachesTheTipAndIsRewarded() {
        ServerPlayer player = walker();
        assertTrue(TestHost.use(player, InteractionHand.MAIN_HAND).consumesAction());
        assertTrue(BladeWalk.walking(player));
        TestHost.tick(12);
        report(BladeWalk.TIP, 1f);
        TestHost.tick(15);
        report(BladeWalk.DONE, 1f);
        assertFalse(BladeWalk.walking(player));
        assertTrue(TestHost.earned(player, "hawatari"));
    }

    @Test
    void noWalkWithoutSwordOrSpin() {
        ServerPlayer player = walker();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.KOMA.get()));
        TestHost.use(player, InteractionHand.MAIN_HAND);
        assertFalse(BladeWalk.walking(player));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(SWORD));
        player.getOffhandItem().set(ModDataComponents.KOMA_SPIN.get(), new KomaSpin(31f, player.level().getGameTime() - 20));
        TestHost.use(player, InteractionHand.MAIN_HAND);
        assertFalse(BladeWalk.walking(player), "a koma spinning at 30 or less no longer stands");
    }

    @Test
    void earlyReportsEndTheWalkUnrewarded() {
        ServerPlayer player = walker();
        TestHost.use(player, InteractionHand.MAIN_HAND);
        report(BladeWalk.TIP, 1f); // too early: ignored
        TestHost.tick(30);
        report(BladeWalk.DONE, 1f);
        assertFalse(BladeWalk.walking(player));
        assertFalse(TestHost.earned(player, "hawatari"));
        // a second try reaching the tip in time, but finished too soon
        TestHost.use(player, InteractionHand.MAIN_HAND);
        TestHost.tick(10);
        report(BladeWalk.TIP, 1f);
        report(BladeWalk.DONE, 1f);
        assertFalse(TestHost.earned(player, "hawatari"));
        report(BladeWalk.FELL, 0f); // no walk on record: ignored
        assertFalse(player.getOffhandItem().isEmpty());
    }

    @Test
    void fallingDropsTheKoma() {
        ServerPlayer player = walker();
        TestHost.use(player, InteractionHand.MAIN_HAND);
        report(BladeWalk.FELL, Float.NaN);
        assertTrue(player.getOffhandItem().isEmpty());
        var dropped = player.level().getEntitiesOfClass(KomaEntity.class, player.getBoundingBox().inflate(3));
        assertEquals(1, dropped.size());
        assertTrue(Double.isFinite(dropped.get(0).getX()));
        assertFalse(BladeWalk.walking(player));
    }

    @Test
    void walkIsDroppedWhenTheSwordLeavesTheHand() {
        ServerPlayer player = walker();
        TestHost.use(player, InteractionHand.MAIN_HAND);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        TestHost.tick(1);
        assertFalse(BladeWalk.walking(player));
    }
}
