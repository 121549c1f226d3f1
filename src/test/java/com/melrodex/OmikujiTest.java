/*
 * Exercises the omikuji box and the musubi rack in a test area. Using the box sets it shaking.
 * After SHAKE ticks the player holds a slip whose fortune number matches the box's, has the luck
 * or unluck effect that fortune implies, and sees the reading screen on the client. Tying a slip
 * at the rack empties the hand and clears unluck, and a tied curse turns into luck; by DONE ticks
 * the box has stopped shaking. The second test checks the once-a-day rule, that a shaking box
 * gives a second player nothing, and that a slip without a fortune stays in hand.
 */
package com.melrodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrodex.block.OmikujiBoxBlock;
import com.melrodex.block.entity.OmikujiBoxBlockEntity;
import com.melrodex.client.screen.OmikujiScreen;
import com.melrodex.omikuji.Fortune;
import com.melrodex.registry.ModBlocks;
import com.melrodex.registry.ModDataComponents;
import com.melrodex.registry.ModItems;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** Drawing an omikuji at the box, reading it, tying it at the musubi rack. */
class OmikujiTest {
    /**
     * Box and rack sit in separate cells next to the area's origin.
     */
    private static final BlockPos BOX = new BlockPos(1, 0, 0);
    private static final BlockPos RACK = new BlockPos(0, 0, 1);

    /**
     * First omikuji stack in the main inventory, or EMPTY if the player has none.
     */
    private static ItemStack slipOf(ServerPlayer player) {
        return player.getInventory().items.stream().filter(s -> s.is(ModItems.OMIKUJI.get())).findFirst().orElse(ItemStack.EMPTY);
    }

    @Test
    void drawingReadingAndTyingASlip() {
        GameTestHelper area = TestHost.area();
        area.setBlock(BOX, ModBlocks.OMIKUJI_BOX.get());
        area.setBlock(RACK, ModBlocks.MUSUBI_RACK.get());
        ServerPlayer player = area.makeMockServerPlayerInLevel();
        // The screen assertion below needs this player set as the client player before the draw.
        PacketDistributor.setClientPlayer(player);
        // Clears any screen left by an earlier test, so the check sees only this draw's screen.
        Minecraft.getInstance().setScreen(null);
        area.useBlock(BOX, player);
        assertTrue(area.getBlockState(BOX).getValue(OmikujiBoxBlock.SHAKING));

        // The slip is handed out once SHAKE ticks have passed since the use.
        TestHost.tick(OmikujiBoxBlockEntity.SHAKE);
        ItemStack slip = slipOf(player);
        Fortune fortune = slip.get(ModDataComponents.FORTUNE.get());
        assertEquals(area.<OmikujiBoxBlockEntity>getBlockEntity(BOX).number(), fortune.number());
        assertTrue(player.hasEffect(fortune.isCurse() ? MobEffects.UNLUCK : MobEffects.LUCK));
        assertInstanceOf(OmikujiScreen.class, Minecraft.getInstance().screen);
        Minecraft.getInstance().setScreen(null);

        player.setItemInHand(InteractionHand.MAIN_HAND, slip);
        area.useBlock(RACK, player);
        assertTrue(player.getMainHandItem().isEmpty());
        assertFalse(player.hasEffect(MobEffects.UNLUCK));
        // SHAKE ticks have already passed, so this brings the total since the draw to exactly
        // DONE.
        TestHost.tick(OmikujiBoxBlockEntity.DONE - OmikujiBoxBlockEntity.SHAKE);
        assertFalse(area.getBlockState(BOX).getValue(OmikujiBoxBlock.SHAKING));
    }

    @Test
    void oneDrawADayNoneWhileShakingBlankSlipsStayAndACurseTiedTurnsToLuck() {
        GameTestHelper area = TestHost.area();
        area.setBlock(BOX, ModBlocks.OMIKUJI_BOX.get());
        area.setBlock(RACK, ModBlocks.MUSUBI_RACK.get());
        ServerPlayer first = area.makeMockServerPlayerInLevel();
        ServerPlayer second = area.makeMockServerPlayerInLevel();
        // This use comes while the box is shaking for the first player, so the second player gets
        // no slip.
        area.useBlock(BOX, first);
        area.useBlock(BOX, second);
        TestHost.tick(OmikujiBoxBlockEntity.DONE);
        // The first player's second draw on the same day is refused, leaving them one slip.
        area.useBlock(BOX, first);
        TestHost.tick(OmikujiBoxBlockEntity.DONE);
        assertEquals(1, first.getInventory().countItem(ModItems.OMIKUJI.get()));
        assertEquals(0, second.getInventory().countItem(ModItems.OMIKUJI.get()));

        // A plain slip built here, with no fortune set, stays in hand after the rack use.
        second.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.OMIKUJI.get()));
        area.useBlock(RACK, second);
        assertEquals(1, second.getMainHandItem().getCount());

        ItemStack daikyo = new ItemStack(ModItems.OMIKUJI.get());
        // A curse slip built by hand; tying it must clear the UNLUCK applied next and leave LUCK
        // at amplifier 1.
        daikyo.set(ModDataComponents.FORTUNE.get(), new Fortune(1, 6, List.of(), MelroDex.id("mikan")));
        // Unluck at amplifier 1 for 6000 ticks, matching the luck amplifier the final check
        // expects.
        second.addEffect(new net.minecraft.world.effect.MobEffectInstance(MobEffects.UNLUCK, 6000, 1));
        second.setItemInHand(InteractionHand.MAIN_HAND, daikyo);
        area.useBlock(RACK, second);
        assertFalse(second.hasEffect(MobEffects.UNLUCK));
        assertNotNull(second.getEffect(MobEffects.LUCK));
        assertEquals(1, second.getEffect(MobEffects.LUCK).getAmplifier());
        assertTrue(TestHost.earned(second, "yakuotoshi"));
    }
}
