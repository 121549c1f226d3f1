package com.melrodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrodex.block.entity.UsuBlockEntity;
import com.melrodex.mochitsuki.Judgment;
import com.melrodex.mochitsuki.MochiGrade;
import com.melrodex.network.UsuActionPayload;
import com.melrodex.registry.ModBlocks;
import com.melrodex.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** Job 4: mochitsuki at the usu, rice by hand, pounds and turns by payload. */
class MochitsukiTest {
    private static final BlockPos USU = new BlockPos(1, 0, 0);

    private static UsuBlockEntity usuWithRice(GameTestHelper area, ServerPlayer player, int rice) {
        area.setBlock(USU, ModBlocks.USU.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.STEAMED_MOCHIGOME.get(), rice));
        for (int i = 0; i < rice; i++) area.useBlock(USU, player);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.KINE.get()));
        return area.getBlockEntity(USU);
    }

    private static void send(ServerPlayer from, GameTestHelper area, byte action, int cycle, Judgment judgment) {
        PacketDistributor.setClientPlayer(from);
        PacketDistributor.sendToServer(new UsuActionPayload(area.absolutePos(USU), action, cycle, (byte) judgment.ordinal()));
    }

    @Test
    void poundingOnTheBeatWithAPartnerTurningMakesGokujoMochi() {
        GameTestHelper area = TestHost.area();
        ServerPlayer pounder = area.makeMockServerPlayerInLevel();
        ServerPlayer partner = area.makeMockServerPlayerInLevel();
        UsuBlockEntity usu = usuWithRice(area, pounder, 5);
        assertEquals(UsuBlockEntity.MAX_RICE, usu.getRice());

        for (int guard = 0; usu.getState() == UsuBlockEntity.State.RICE && guard < 100; guard++) {
            int cycle = usu.timeline().index();
            send(pounder, area, UsuActionPayload.POUND, cycle, Judgment.PERFECT);
            send(partner, area, UsuActionPayload.TURN, cycle, Judgment.PERFECT);
            assertTrue(usu.hasHandsPartner() || usu.getState() == UsuBlockEntity.State.DONE);
            while (usu.isActive() && usu.timeline().index() == cycle) TestHost.tick(1);
        }
        assertEquals(UsuBlockEntity.State.DONE, usu.getState());
        assertEquals(MochiGrade.GOKUJO, usu.getGrade());

        pounder.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        area.useBlock(USU, pounder);
        assertEquals(16, pounder.getInventory().countItem(ModItems.TSUKITATE_MOCHI.get()));
        assertTrue(TestHost.earned(pounder, "gokujo"));
        assertEquals(UsuBlockEntity.State.EMPTY, usu.getState());
    }

    @Test
    void refusedPoundsOffBeatPoundsBonksAndStoppingEarly() {
        GameTestHelper area = TestHost.area();
        ServerPlayer pounder = area.makeMockServerPlayerInLevel();
        ServerPlayer partner = area.makeMockServerPlayerInLevel();
        UsuBlockEntity usu = usuWithRice(area, pounder, 2);

        // Out of reach, or without the kine, a pound is ignored.
        ServerPlayer far = area.makeMockServerPlayerInLevel();
        far.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.KINE.get()));
        far.moveTo(far.getX() + 7, far.getY(), far.getZ());
        send(far, area, UsuActionPayload.POUND, 0, Judgment.PERFECT);
        pounder.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        send(pounder, area, UsuActionPayload.POUND, 0, Judgment.PERFECT);
        assertFalse(usu.isActive());

        pounder.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.KINE.get()));
        send(pounder, area, UsuActionPayload.POUND, 0, Judgment.PERFECT);
        float started = usu.getProgress();
        assertTrue(started > 0);
        send(pounder, area, UsuActionPayload.POUND, 5, Judgment.PERFECT);
        send(pounder, area, UsuActionPayload.POUND, 0, Judgment.PERFECT);
        assertEquals(started, usu.getProgress());
        assertEquals(0, usu.getCombo());

        // A bonk without a partner is only a bad pound; with one, it hits the partner.
        send(pounder, area, UsuActionPayload.POUND, 1, Judgment.BONK);
        assertEquals(started + Judgment.BAD.progress, usu.getProgress());
        while (usu.timeline().index() < 1) TestHost.tick(1);
        send(partner, area, UsuActionPayload.TURN, 2, Judgment.GOOD);
        send(pounder, area, UsuActionPayload.POUND, 2, Judgment.BONK);
        assertTrue(partner.getHealth() < partner.getMaxHealth());

        // Stopping early with some progress keeps the rice in the mortar; with none, hands it back.
        pounder.setShiftKeyDown(true);
        pounder.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        area.useBlock(USU, pounder);
        assertEquals(2, usu.getRice());
        GameTestHelper fresh = TestHost.area();
        UsuBlockEntity other = usuWithRice(fresh, pounder, 1);
        pounder.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        fresh.useBlock(USU, pounder);
        assertEquals(UsuBlockEntity.State.EMPTY, other.getState());
        assertEquals(1, pounder.getInventory().countItem(ModItems.STEAMED_MOCHIGOME.get()));
    }
}
