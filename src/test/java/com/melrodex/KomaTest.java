package com.melrodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrodex.koma.KomaEntity;
import com.melrodex.koma.KomaItem;
import com.melrodex.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** A palm spin runs down and is lost from the hand; a fallen top is picked up by walking over it. */
class KomaTest {
    @Test
    void aPalmSpinSpinsDownAndAFallenTopIsPickedUpInPassing() {
        GameTestHelper area = TestHost.area();
        // A 7 by 3 stone floor, x 0 to 6 and z 0 to 2, under both tops and the player, so the slow
        // top at (5.5, 1.5) lands on solid ground.
        for (int x = 0; x <= 6; x++) for (int z = 0; z <= 2; z++) area.setBlock(new BlockPos(x, -1, z), Blocks.STONE);
        ServerPlayer player = area.makeMockServerPlayerInLevel();
        ItemStack koma = new ItemStack(ModItems.KOMA.get());
        KomaEntity spinning = KomaEntity.spinning(area.getLevel(), area.absoluteVec(new Vec3(1.5, 0, 0.5)), koma, 40, 0);
        KomaEntity slow = KomaEntity.spinning(area.getLevel(), area.absoluteVec(new Vec3(5.5, 0, 1.5)), koma, 20, 0.1f);

        // Sneaking with an empty hand lifts the spinning top onto the palm; at 2.2 a second it is down to 30 in 4.5 s.
        player.setShiftKeyDown(true);
        TestHost.interact(player, spinning);
        player.setShiftKeyDown(false);
        assertNotNull(KomaItem.spin(player.getMainHandItem()));
        // 140 ticks is 7 s, past the 4.5 s the hand-held spin needs to run from 40 down to 30, so
        // it must have ended.
        TestHost.tick(140);
        assertNull(KomaItem.spin(player.getMainHandItem()));

        // The slow one has fallen and rested; walking onto it pockets it.
        assertEquals(KomaEntity.State.FALLEN, slow.state());
        player.moveTo(slow.position());
        TestHost.tick(1);
        assertTrue(slow.isRemoved());
        // Two, because the top lifted onto the palm stays in the inventory once its spin is gone,
        // plus the one picked up.
        assertEquals(2, player.getInventory().countItem(ModItems.KOMA.get()));
    }
}
