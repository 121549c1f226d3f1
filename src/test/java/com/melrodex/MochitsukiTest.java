package com.melrodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrodex.block.entity.UsuBlockEntity;
import com.melrodex.client.ClientClock;
import com.melrodex.client.fx.StretchEffects;
import com.melrodex.mochitsuki.Judgment;
import com.melrodex.mochitsuki.MochiGrade;
import com.melrodex.registry.ModBlocks;
import com.melrodex.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Mochitsuki at the usu, rice by hand, pounds and turns clicked on the beat by the players' clients. */
class MochitsukiTest {
    private static final BlockPos USU = new BlockPos(1, 0, 0);
    /**
     * Mouse buttons as TestHost.click takes them.
     */
    private static final int ATTACK = 0, USE = 1;

    private static UsuBlockEntity usuWithRice(GameTestHelper area, ServerPlayer player, int rice) {
        area.setBlock(USU, ModBlocks.USU.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.STEAMED_MOCHIGOME.get(), rice));
        // One use adds one rice, so five uses reach MAX_RICE.
        for (int i = 0; i < rice; i++) area.useBlock(USU, player);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.KINE.get()));
        return area.getBlockEntity(USU);
    }

    /** A second player across the usu from the first, who stands at the area's origin. */
    private static ServerPlayer partnerAcross(GameTestHelper area) {
        ServerPlayer partner = area.makeMockServerPlayerInLevel();
        // Two blocks east of the first player, so the usu at x = 1 stands between them and the
        // partner faces west.
        partner.moveTo(partner.getX() + 2, partner.getY(), partner.getZ());
        return partner;
    }

    /**
     * The player's client, looking at the usu, presses a mouse button (0 attack, 1 use) once its
     * clock is within half a tick of {@code beat}.
     */
    private static void pressAt(ServerPlayer who, GameTestHelper area, double beat, int button) {
        // Switches the client only when it controls someone else, then aims at the usu's centre.
        if (Minecraft.getInstance().player == null || Minecraft.getInstance().player.getId() != who.getId()) {
            TestHost.playAs(who, Vec3.atCenterOf(area.absolutePos(USU)));
        }
        while (ClientClock.now() < beat - 0.5) TestHost.tick(1);
        TestHost.click(button);
    }

    @Test
    void poundingOnTheBeatWithAPartnerTurningMakesGokujoMochi() {
        GameTestHelper area = TestHost.area();
        ServerPlayer pounder = area.makeMockServerPlayerInLevel();
        ServerPlayer partner = partnerAcross(area);
        UsuBlockEntity usu = usuWithRice(area, pounder, 5);
        assertEquals(UsuBlockEntity.MAX_RICE, usu.getRice());

        // The first pound at time 0 starts the session.
        pressAt(pounder, area, 0, USE);
        // Capped at 100 cycles, so mochi that never finishes fails the assertion below instead of
        // looping forever.
        for (int cycle = 0; usu.getState() == UsuBlockEntity.State.RICE && cycle < 100; cycle++) {
            // The partner turns on the half beat; the pounder then pounds on the next whole beat.
            pressAt(partner, area, usu.timeline().beatTime(cycle, 0.5), ATTACK);
            assertTrue(usu.hasHandsPartner());
            pressAt(pounder, area, usu.timeline().beatTime(cycle + 1, 0.0), USE);
        }
        assertEquals(UsuBlockEntity.State.DONE, usu.getState());
        assertEquals(MochiGrade.GOKUJO, usu.getGrade());

        // Mochi pulled by the right-handed partner, who faces the usu to the west, stretches to their north side.
        partner.setYBodyRot(partner.getYRot());
        // One tick lets the client see the partner's new rotation.
        TestHost.tick(1);
        Entity seen = Minecraft.getInstance().level.getEntity(partner.getId());
        // Facing west (-x), the right hand is on the north (-z) side.
        assertTrue(StretchEffects.handPosition(seen, 1f).z < seen.getZ());

        pounder.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        area.useBlock(USU, pounder);
        // Five rice pounded to gokujo yield 16 tsukitate mochi.
        assertEquals(16, pounder.getInventory().countItem(ModItems.TSUKITATE_MOCHI.get()));
        assertTrue(TestHost.earned(pounder, "gokujo"));
        assertEquals(UsuBlockEntity.State.EMPTY, usu.getState());
    }

    @Test
    void refusedPoundsOffBeatPoundsBonksAndStoppingEarly() {
        GameTestHelper area = TestHost.area();
        ServerPlayer pounder = area.makeMockServerPlayerInLevel();
        ServerPlayer partner = partnerAcross(area);
        UsuBlockEntity usu = usuWithRice(area, pounder, 2);

        // Out of reach, the client does not aim at the usu, so it sends no pound.
        ServerPlayer far = area.makeMockServerPlayerInLevel();
        far.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.KINE.get()));
        // Five blocks west of the origin, beyond reach of the usu.
        far.moveTo(far.getX() - 5, far.getY(), far.getZ());
        pressAt(far, area, 0, USE);
        assertFalse(usu.isActive());

        pressAt(pounder, area, 0, USE);
        float started = usu.getProgress();
        assertTrue(started > 0);
        // Five ticks early is a bad pound; a second pound in the same cycle counts for nothing.
        pressAt(pounder, area, usu.timeline().beatTime(1, 0.0) - 5, USE);
        TestHost.click(USE);
        // Progress rose only by BAD's share, and the combo was reset.
        assertEquals(started + Judgment.BAD.progress, usu.getProgress());
        assertEquals(0, usu.getCombo());

        // Once a partner turns, a pound just after the turn beat lands on the partner's hands.
        pressAt(partner, area, usu.timeline().beatTime(1, 0.5), ATTACK);
        // One tick after the turn beat of cycle 2, while the partner's hands are in the mortar.
        pressAt(pounder, area, usu.timeline().beatTime(2, 0.5) + 1, USE);
        assertTrue(partner.getHealth() < partner.getMaxHealth());

        // Stopping early with some progress keeps the rice in the mortar; with none, hands it back.
        pounder.setShiftKeyDown(true);
        pounder.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        area.useBlock(USU, pounder);
        // Progress had begun, so both rice stay in the mortar.
        assertEquals(2, usu.getRice());
        // A second area gives an unpounded usu with one rice.
        GameTestHelper fresh = TestHost.area();
        UsuBlockEntity other = usuWithRice(fresh, pounder, 1);
        pounder.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        fresh.useBlock(USU, pounder);
        assertEquals(UsuBlockEntity.State.EMPTY, other.getState());
        // With no progress, the rice is returned to the player.
        assertEquals(1, pounder.getInventory().countItem(ModItems.STEAMED_MOCHIGOME.get()));
    }
}
