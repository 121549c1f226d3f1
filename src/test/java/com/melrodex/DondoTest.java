/*
 * Builds a lit dondo on a 3 by 3 stone floor: two uses with hay blocks, then flint and steel. A
 * mock player then holds a mochi pole above it from the south side, and twenty server ticks must
 * raise the toast level stored on the pole's stack above zero.
 */
package com.melrodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrodex.block.DondoBlock;
import com.melrodex.block.entity.DondoBlockEntity;
import com.melrodex.item.MochiPoleItem;
import com.melrodex.registry.ModBlocks;
import com.melrodex.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The mochi on the pole toasts over the lit dondo as the server ticks. */
class DondoTest {
    @Test
    void theMochiOnThePoleToastsOverTheLitDondo() {
        GameTestHelper area = TestHost.area();
        for (int x = 1; x <= 3; x++) for (int z = 1; z <= 3; z++) area.setBlock(new BlockPos(x, 0, z), Blocks.STONE);
        BlockPos pyre = new BlockPos(2, 1, 2);
        area.setBlock(pyre, ModBlocks.DONDO.get());
        DondoBlock.placeParts(area.getLevel(), area.absolutePos(pyre));
        ServerPlayer player = area.makeMockServerPlayerInLevel();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.HAY_BLOCK, 2));
        // Each use with the stack of two hay blocks feeds the pile once; the third use lights it,
        // as isLit confirms.
        area.useBlock(pyre, player);
        area.useBlock(pyre, player);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.FLINT_AND_STEEL));
        area.useBlock(pyre, player);
        DondoBlockEntity dondo = area.getBlockEntity(pyre);
        assertTrue(dondo.isLit());

        // Held with its tip in the fire, looking down at the pile from the south side.
        ItemStack pole = new ItemStack(ModItems.MOCHI_POLE.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, pole);
        // 2.4 times cos 30 degrees is about 2.08, so the player stands about 2.08 blocks south of
        // the pyre's centre at floor height.
        Vec3 at = area.absoluteVec(new Vec3(2.5, 1, 2.5 + 2.4 * Math.cos(Math.toRadians(30))));
        // Yaw 180 faces north, toward the pyre, and pitch 30 looks down at it.
        player.moveTo(at.x, at.y, at.z, 180, 30);
        // The toast level is read back from the same stack held in hand; a fresh pole starts at 0.
        assertEquals(0, MochiPoleItem.toast(pole).level());
        TestHost.tick(20);
        assertTrue(MochiPoleItem.toast(pole).level() > 0, "toast " + MochiPoleItem.toast(pole));
    }
}
