/*
 * Uses the shishigashira from the main hand while paper is worn on the head and checks that the
 * two swap: the lion head goes into the head slot and the paper ends up in the hand.
 */
package com.melrodex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrodex.registry.ModItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Putting on the lion head hands back what was worn on the head. */
class ShishimaiTest {
    @Test
    void theLionHeadGoesOnAndTheHatComesBackToTheHand() {
        ServerPlayer player = TestHost.area().makeMockServerPlayerInLevel();
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.PAPER));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SHISHIGASHIRA.get()));
        // The use goes through TestHost.use, which puts the stack the use returns into the hand.
        TestHost.use(player, InteractionHand.MAIN_HAND);
        assertTrue(player.getItemBySlot(EquipmentSlot.HEAD).is(ModItems.SHISHIGASHIRA.get()));
        assertTrue(player.getMainHandItem().is(Items.PAPER));
    }
}
