/*
 * Places a seiro above a campfire or stone in a fresh test area and checks, through a mock
 * player's uses and server ticks, which items it accepts, how raw rice becomes steamed mochigome
 * and how the steamed rice comes back out. The second test also stacks two seiro over a fire to
 * check that heat reaches the one on top of a heated seiro, while a seiro over stone stays cold.
 */
package com.melrodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrodex.block.entity.SeiroBlockEntity;
import com.melrodex.registry.ModBlocks;
import com.melrodex.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Steaming mochigome in the seiro over heat. */
class SeiroTest {
    /**
     * Tests set a campfire or stone at FIRE to switch the seiro's heat source on or off.
     */
    private static final BlockPos FIRE = new BlockPos(1, 0, 0);
    private static final BlockPos SEIRO = FIRE.above();

    /**
     * Builds a stack of the farmersdelight rice item, which the seiro takes in as raw rice.
     */
    private static ItemStack rice(int count) {
        return new ItemStack(vectorwing.farmersdelight.common.registry.ModItems.RICE.get(), count);
    }

    @Test
    void riceOverALitFireSteamsIntoMochigome() {
        GameTestHelper area = TestHost.area();
        area.setBlock(FIRE, Blocks.CAMPFIRE);
        area.setBlock(SEIRO, ModBlocks.SEIRO.get());
        ServerPlayer player = area.makeMockServerPlayerInLevel();
        player.setItemInHand(InteractionHand.MAIN_HAND, rice(5));
        // Five uses with five rice leave one in hand, so four grains went in.
        for (int i = 0; i < 5; i++) area.useBlock(SEIRO, player);
        assertEquals(1, player.getMainHandItem().getCount());

        // Ten ticks past steamTime give the steaming time to finish before the count is read.
        TestHost.tick(SeiroBlockEntity.steamTime() + 10);
        SeiroBlockEntity seiro = area.getBlockEntity(SEIRO);
        assertEquals(4, seiro.getSteamed());
        // Rice in hand is refused while steamed rice waits; the use takes the steamed rice out instead.
        area.useBlock(SEIRO, player);
        assertEquals(1, player.getMainHandItem().getCount());
        assertEquals(4, player.getInventory().countItem(ModItems.STEAMED_MOCHIGOME.get()));
        assertEquals(0, seiro.getSteamed());
    }

    @Test
    void onlyRiceGoesInAndOnlyHeatFromBelowOrAHeatedSeiroSteamsIt() {
        GameTestHelper area = TestHost.area();
        area.setBlock(FIRE, Blocks.STONE);
        area.setBlock(SEIRO, ModBlocks.SEIRO.get());
        ServerPlayer player = area.makeMockServerPlayerInLevel();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.PAPER));
        area.useBlock(SEIRO, player);
        SeiroBlockEntity cold = area.getBlockEntity(SEIRO);
        // Paper is refused, leaving the raw count at zero.
        assertEquals(0, cold.getRaw());

        player.setItemInHand(InteractionHand.MAIN_HAND, rice(1));
        area.useBlock(SEIRO, player);
        // A second stack two blocks along: campfire, seiro, then another seiro on top.
        BlockPos fire = new BlockPos(3, 0, 0);
        area.setBlock(fire, Blocks.CAMPFIRE);
        area.setBlock(fire.above(), ModBlocks.SEIRO.get());
        area.setBlock(fire.above(2), ModBlocks.SEIRO.get());
        TestHost.tick(SeiroBlockEntity.steamTime() + 10);
        // After the same wait the rice over stone is still raw and that seiro reports no heat,
        // while the top seiro of the second stack is heated through the one beneath it.
        assertEquals(1, cold.getRaw());
        assertFalse(cold.isHeatedCached());
        assertTrue(area.<SeiroBlockEntity>getBlockEntity(fire.above(2)).isHeatedCached());
    }
}
