package com.melrodex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.melrodex.daruma.DarumaOtoshiBlockEntity;
import com.melrodex.registry.ModBlocks;
import com.melrodex.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Daruma otoshi with the kozuchi, whose slow swing sets each strike's power. */
class DarumaOtoshiTest {
    @Test
    void aRechargedStrikeKnocksADiscOutAndOneRightAfterIsWeak() {
        GameTestHelper area = TestHost.area();
        BlockPos rel = new BlockPos(1, 0, 1);
        area.setBlock(rel.below(), Blocks.STONE);
        area.setBlock(rel, ModBlocks.DARUMA_OTOSHI.get());
        DarumaOtoshiBlockEntity toy = area.getBlockEntity(rel);
        BlockPos pos = area.absolutePos(rel);
        // Eye level with the bottom disc (2 px up), 1.5 blocks north of its centre, looking at it.
        ServerPlayer player = area.makeMockServerPlayerInLevel();
        // The bottom disc sits 2 pixels up, which is 2/16 of a block.
        double eye = pos.getY() + 2 / 16.0;
        // moveTo takes the feet position, so the eye height is subtracted to put the eyes at eye.
        player.moveTo(pos.getX() + 0.5, eye - player.getEyeHeight(), pos.getZ() - 1.0, 0, 0);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.KOZUCHI.get()));
        TestHost.playAs(player, new Vec3(pos.getX() + 0.5, eye, pos.getZ() + 0.5));

        // Twenty ticks first, so the kozuchi is fully recharged before the first strike.
        TestHost.tick(20);
        TestHost.click(0);
        TestHost.tick(1);
        // The describe() text is the failure message and shows the stack as it stands.
        assertEquals(4, toy.count(), toy.describe());
        // Six ticks on, the kozuchi (two swings a second) is not yet recharged.
        TestHost.tick(5);
        TestHost.click(0);
        TestHost.tick(1);
        assertEquals(4, toy.count(), toy.describe());
    }
}
