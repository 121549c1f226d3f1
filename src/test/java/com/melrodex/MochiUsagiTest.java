/*
 * Drives a rabbit-befriending feature in a real test area. Feeding mochi to an adult rabbit
 * replaces it with a mochi usagi owned by the player. The owner's empty-handed use toggles
 * sitting; the usagi follows its owner and is drawn by mochi. It perches at an usu once rice is
 * loaded and a kine is held, and sulks off after three bonks. Each test calls field() first, and
 * befriend() then perch() build on that state in that order. The bonk test clicks through the
 * client after each of the rabbit's turn beats.
 */
package com.melrodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrodex.block.entity.UsuBlockEntity;
import com.melrodex.client.ClientClock;
import com.melrodex.entity.MochiUsagiEntity;
import com.melrodex.registry.ModBlocks;
import com.melrodex.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Befriend a rabbit with mochi; the mochi usagi sits, follows and partners at the usu. */
class MochiUsagiTest {
    /**
     * Relative to the area; absolutePos converts it before it is compared with the usagi's own usu
     * position.
     */
    static final BlockPos USU = new BlockPos(2, 0, 1);
    /**
     * Set by field(); every test must call that before befriend or perch.
     */
    GameTestHelper field;
    ServerPlayer player;

    void field() {
        field = TestHost.area();
        // A stone floor under y 0 from x -1 to 8 and z -1 to 3, covering the rabbit spawn at (6,
        // 0, 1), the usu at (2, 0, 1) and the owner's walk from (-1, 0, 3) to (8, 0, 3).
        for (int x = -1; x <= 8; x++) for (int z = -1; z <= 3; z++) field.setBlock(new BlockPos(x, -1, z), Blocks.STONE);
        player = field.makeMockServerPlayerInLevel();
    }

    MochiUsagiEntity befriend() {
        // Two mochi, so one is left to count afterward; in creative the count stays at 2.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.TSUKITATE_MOCHI.get(), 2));
        Rabbit rabbit = field.spawn(EntityType.RABBIT, new BlockPos(6, 0, 1));
        assertTrue(TestHost.interact(player, rabbit).consumesAction());
        assertTrue(rabbit.isRemoved());
        // Finds the new usagi within one block of where the rabbit stood; get(0) throws if none
        // appeared there.
        return player.level().getEntitiesOfClass(MochiUsagiEntity.class, rabbit.getBoundingBox().inflate(1)).get(0);
    }

    /** Rice in the usu, the kine in hand: the usagi hops over and perches. */
    UsuBlockEntity perch(MochiUsagiEntity usagi) {
        field.setBlock(USU, ModBlocks.USU.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.STEAMED_MOCHIGOME.get()));
        // Using the usu with steamed rice in hand loads it, then the kine goes into the hand for
        // the 100 ticks in which the usagi comes over to perch.
        field.useBlock(USU, player);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.KINE.get()));
        TestHost.tick(100);
        return field.getBlockEntity(USU);
    }

    @Test
    void befriendedRabbitSitsAndPartnersAtTheUsu() {
        field();
        MochiUsagiEntity usagi = befriend();
        // One of the two mochi was eaten.
        assertEquals(1, player.getMainHandItem().getCount());
        assertTrue(usagi.isOwnedBy(player));
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Two empty-handed uses by the owner toggle sitting on, then off.
        TestHost.interact(player, usagi);
        assertTrue(usagi.isOrderedToSit());
        TestHost.interact(player, usagi);
        assertFalse(usagi.isOrderedToSit());
        UsuBlockEntity usu = perch(usagi);
        assertEquals(UsuBlockEntity.Partner.RABBIT, usu.getPartner());
        // The usu records the usagi by entity id, and the usagi records the usu's absolute
        // position.
        assertEquals(usagi.getId(), usu.getPartnerEntityId());
        assertEquals(field.absolutePos(USU), usagi.getUsuPos());
    }

    void goTo(ServerPlayer who, int x, int z) {
        // Bottom centre of the block at y 0, (x + 0.5, 0, z + 0.5) in area terms, with zero yaw
        // and pitch.
        Vec3 at = Vec3.atBottomCenterOf(field.absolutePos(new BlockPos(x, 0, z)));
        who.moveTo(at.x, at.y, at.z, 0.0F, 0.0F);
    }

    @Test
    void usagiFollowsItsWalkingOwnerAndComesForMochi() {
        field();
        MochiUsagiEntity usagi = befriend();
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        TestHost.interact(player, usagi);
        goTo(player, -1, 3);
        // While seated it stays near its spawn at (6, 1), more than 6 blocks from the owner at
        // (-1, 3), about 7.3 apart.
        TestHost.tick(40);
        assertTrue(usagi.distanceTo(player) > 6, "told to sit, it stays");
        TestHost.interact(player, usagi);
        TestHost.tick(60);
        assertTrue(usagi.distanceTo(player) < 3, "it comes to its owner");
        // The owner steps one block every four ticks from x 0 to 8, then waits 40 ticks before the
        // distance check.
        for (int x = 0; x <= 8; x++) {
            goTo(player, x, 3);
            TestHost.tick(4);
        }
        TestHost.tick(40);
        assertTrue(usagi.distanceTo(player) < 6, "and follows its owner");
        ServerPlayer other = field.makeMockServerPlayerInLevel();
        // A non-owner holding kiri mochi is enough to draw it within 3 blocks.
        other.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.KIRI_MOCHI.get()));
        TestHost.tick(60);
        assertTrue(usagi.distanceTo(other) < 3, "mochi tempts it");
    }

    @Test
    void threeBonksAndItSulksOffTheUsu() {
        field();
        MochiUsagiEntity usagi = befriend();
        UsuBlockEntity usu = perch(usagi);
        // The client plays as the owner looking at the usu's centre; the first use click starts
        // the pounding.
        TestHost.playAs(player, Vec3.atCenterOf(field.absolutePos(USU)));
        TestHost.click(1);
        // Each pound a tick after the rabbit's turn beat lands on its paws.
        for (int cycle = 0; cycle < 3; cycle++) {
            assertFalse(usagi.isSulking());
            // The press waits until the clock reaches bonk - 0.5, half a tick past the turn beat;
            // if beatTime(cycle, 0.5) were 10, the click comes at 10.5.
            double bonk = usu.timeline().beatTime(cycle, 0.5) + 1;
            while (ClientClock.now() < bonk - 0.5) TestHost.tick(1);
            TestHost.click(1);
        }
        // After the third bonk the usagi sulks, the usu drops its partner and the usagi forgets
        // its usu.
        assertTrue(usagi.isSulking());
        assertEquals(UsuBlockEntity.Partner.NONE, usu.getPartner());
        assertNull(usagi.getUsuPos());
    }

    @Test
    void otherRabbitsItemsAndPlayersAreLeftAlone() {
        field();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.PAPER));
        Rabbit rabbit = field.spawn(EntityType.RABBIT, new BlockPos(6, 0, 1));
        // Paper does not befriend, so the interaction is not consumed.
        assertFalse(TestHost.interact(player, rabbit).consumesAction());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.TSUKITATE_MOCHI.get()));
        // Mochi in hand but the rabbit is a baby; befriend() then spawns a fresh adult at the same
        // spot.
        rabbit.setBaby(true);
        TestHost.interact(player, rabbit);
        assertFalse(rabbit.isRemoved(), "a baby rabbit is not befriended");
        // With instabuild set, befriending leaves the stack of two untouched.
        player.getAbilities().instabuild = true;
        MochiUsagiEntity usagi = befriend();
        assertEquals(2, player.getMainHandItem().getCount(), "creative keeps the mochi");
        ServerPlayer other = field.makeMockServerPlayerInLevel();
        // A non-owner's use leaves it standing.
        TestHost.interact(other, usagi);
        assertFalse(usagi.isOrderedToSit(), "only the owner seats it");
    }
}
