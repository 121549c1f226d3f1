/*
 * Plays hanetsuki on a stone strip along z, with mock players each holding a hagoita. A serve is
 * an item use, while a return is an attack click made from the client through TestHost.playAs and
 * click. The tests read the rally count and last hitter from the HaneEntity, the ink marks per
 * player from Hanetsuki, and the villager partner state, moving the server on with TestHost.tick.
 */
package com.melrodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrodex.hanetsuki.HaneEntity;
import com.melrodex.hanetsuki.Hanetsuki;
import com.melrodex.registry.ModItems;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Hanetsuki — serve and return the hane, the loser's ink, a villager partner. */
class HanetsukiTest {
    /** A court along +z with a player at z, facing +z (yaw 0) or -z (yaw 180), a hagoita in hand. */
    static ServerPlayer player(GameTestHelper court, int z, float yaw) {
        ServerPlayer player = court.makeMockServerPlayerInLevel();
        // The centre of the block in x and z, standing at floor height.
        Vec3 at = court.absoluteVec(new Vec3(0.5, 0, z + 0.5));
        player.moveTo(at.x, at.y, at.z, yaw, 0);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.HAGOITA.get()));
        return player;
    }

    static GameTestHelper court() {
        GameTestHelper court = TestHost.area();
        // Stone from z -8 to 14 at y -1 gives both players, and wherever the hane comes down, a
        // floor.
        for (int z = -8; z <= 14; z++) court.setBlock(new BlockPos(0, -1, z), Blocks.STONE);
        return court;
    }

    static List<HaneEntity> hanes(ServerPlayer near) {
        // Finds the hanes within 12 blocks of the player's bounding box.
        return near.level().getEntitiesOfClass(HaneEntity.class, near.getBoundingBox().inflate(12));
    }

    /** The player's client, looking the way the player faces, swings with an attack click. */
    static void swing(ServerPlayer player) {
        // The client is rebound only when it is not already this player. It then aims one block
        // ahead of the eyes along the look vector, so repeated swings by the same player keep the
        // client as it is.
        if (Minecraft.getInstance().player == null || Minecraft.getInstance().player.getId() != player.getId()) {
            TestHost.playAs(player, player.getEyePosition().add(player.getLookAngle()));
        }
        TestHost.click(0);
        // One server tick follows each click before the caller reads the hane.
        TestHost.tick(1);
    }

    @Test
    void servedReturnedAndTheLoserIsInked() {
        GameTestHelper court = court();
        ServerPlayer a = player(court, 0, 0);
        ServerPlayer b = player(court, 9, 180);
        a.getInventory().add(new ItemStack(ModItems.HANE.get(), 2));
        assertTrue(TestHost.use(a, InteractionHand.MAIN_HAND).consumesAction());
        // A serve uses up one hane: 2 become 1.
        assertEquals(1, a.getInventory().countItem(ModItems.HANE.get()));
        HaneEntity hane = hanes(a).get(0);
        // 23 ticks let the hane fly toward b, who stands at z 9, before b swings.
        TestHost.tick(23);
        swing(b);
        assertEquals(1, hane.rally());
        assertEquals(b.getUUID(), hane.lastHitter());
        // b runs in under the return and a steps back: the one who hit it last cannot lose it
        b.moveTo(b.getX(), b.getY(), court.absoluteVec(new Vec3(0, 0, -0.5)).z);
        a.moveTo(a.getX(), a.getY(), court.absoluteVec(new Vec3(0, 0, 3.5)).z);
        // Ticks one at a time for at most 80 ticks, stopping as soon as the hane is removed.
        for (int i = 0; i < 80 && !hane.isRemoved(); i++) TestHost.tick(1);
        assertTrue(hane.isRemoved(), "the hane lands");
        assertEquals(1, Hanetsuki.ink(a), "the one who missed it gets a mark");
        assertEquals(0, Hanetsuki.ink(b));
    }

    @Test
    void noServeWithoutAHaneOrFromTheOffHand() {
        ServerPlayer a = player(court(), 0, 0);
        // With no hane in the inventory, the main-hand serve fails.
        assertEquals(InteractionResult.FAIL, TestHost.use(a, InteractionHand.MAIN_HAND));
        a.getInventory().add(new ItemStack(ModItems.HANE.get()));
        a.setItemInHand(InteractionHand.OFF_HAND, a.getMainHandItem());
        a.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Holding the hagoita in the off hand, with a hane available, gives PASS and serves
        // nothing.
        assertEquals(InteractionResult.PASS, TestHost.use(a, InteractionHand.OFF_HAND));
        assertTrue(hanes(a).isEmpty());
    }

    @Test
    void aSwingReturnsOnlyWithAHagoitaAndNotAtOnce() {
        ServerPlayer a = player(court(), 0, 0);
        a.getInventory().add(new ItemStack(ModItems.HANE.get()));
        TestHost.use(a, InteractionHand.MAIN_HAND);
        HaneEntity hane = hanes(a).get(0);
        swing(a);
        // A swing in the same tick as the serve does not count as a return.
        assertEquals(0, hane.rally(), "just hit");
        TestHost.tick(1);
        ItemStack hagoita = a.getMainHandItem();
        a.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        swing(a);
        // An empty hand does not return the hane either; once the hagoita is back, the next swing
        // raises the rally to 1.
        assertEquals(0, hane.rally(), "no hagoita");
        a.setItemInHand(InteractionHand.MAIN_HAND, hagoita);
        swing(a);
        assertEquals(1, hane.rally());
    }

    @Test
    void aGrownVillagerPartnersUntilThePlayerWalksOff() {
        GameTestHelper court = court();
        ServerPlayer a = player(court, 0, 0);
        Villager baby = court.spawn(EntityType.VILLAGER, new BlockPos(0, 0, 3));
        baby.setBaby(true);
        TestHost.interact(a, baby);
        // A baby villager is never taken as a partner.
        assertFalse(Hanetsuki.isPartner(baby));
        Villager villager = court.spawn(EntityType.VILLAGER, new BlockPos(0, 0, 6));
        // An adult is, and it is handed a hagoita.
        assertTrue(TestHost.interact(a, villager).consumesAction());
        assertTrue(Hanetsuki.isPartner(villager));
        assertTrue(villager.getMainHandItem().is(ModItems.HAGOITA.get()));
        // Moving the player 40 blocks away ends the partnership within one tick.
        a.moveTo(a.getX(), a.getY(), a.getZ() + 40);
        TestHost.tick(1);
        assertFalse(Hanetsuki.isPartner(villager));
        assertTrue(villager.getMainHandItem().isEmpty(), "the hagoita is taken back");
    }
}
