/*
 * Drives the shichirin grill at one position with a mock player: lighting it with flint and steel,
 * placing kiri mochi and a blessed kagami kakera, and taking grilled items back with an empty hand
 * after ticking the server to the puff peak or the char time. The tests check the grilled results,
 * that the blessing component carries over from kakera to grilled kagami, the refusal of paper and
 * of a full grill, that an unlit grill gives the mochi back raw, and what drops when the grill is
 * removed.
 */
package com.melrodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrodex.block.ShichirinBlock;
import com.melrodex.block.entity.ShichirinBlockEntity;
import com.melrodex.osechi.Engi;
import com.melrodex.registry.ModBlocks;
import com.melrodex.registry.ModDataComponents;
import com.melrodex.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** Grilling mochi and kagami kakera on the shichirin. */
class ShichirinTest {
    private static final BlockPos GRILL = new BlockPos(1, 0, 0);

    /**
     * Replaces the main-hand stack and returns the same player, so a call can pass straight into
     * useBlock.
     */
    private static ServerPlayer hold(ServerPlayer player, ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return player;
    }

    @Test
    void lightingThenGrillingToThePuffGivesYakiMochiAndBlessedYakiKagami() {
        GameTestHelper area = TestHost.area();
        area.setBlock(GRILL, ModBlocks.SHICHIRIN.get());
        ServerPlayer player = area.makeMockServerPlayerInLevel();
        area.useBlock(GRILL, hold(player, new ItemStack(Items.FLINT_AND_STEEL)));
        assertTrue(area.getBlockState(GRILL).getValue(ShichirinBlock.LIT));
        // Lighting costs the flint and steel one point of durability.
        assertEquals(1, player.getMainHandItem().getDamageValue());

        area.useBlock(GRILL, hold(player, new ItemStack(ModItems.KIRI_MOCHI.get())));
        ItemStack kakera = new ItemStack(ModItems.KAGAMI_KAKERA.get());
        // The kakera carries a blessing list that the grilled YAKI_KAGAMI_MOCHI is checked to
        // keep.
        kakera.set(ModDataComponents.BLESSING.get(), List.of(Engi.HEALTH));
        area.useBlock(GRILL, hold(player, kakera));
        TestHost.tick(ShichirinBlockEntity.PUFF_PEAK);
        // Two empty-handed uses collect both grilled items from the grill.
        area.useBlock(GRILL, hold(player, ItemStack.EMPTY));
        area.useBlock(GRILL, player);

        assertTrue(player.getInventory().countItem(ModItems.YAKI_MOCHI.get()) >= 1);
        ItemStack yaki = player.getInventory().items.stream().filter(s -> s.is(ModItems.YAKI_KAGAMI_MOCHI.get())).findFirst().orElseThrow();
        assertEquals(List.of(Engi.HEALTH), yaki.get(ModDataComponents.BLESSING.get()));
        assertTrue(TestHost.earned(player, "puku"));
    }

    @Test
    void unlitGrillsRefusedItemsFullNetsCharredMochiAndBreaking() {
        GameTestHelper area = TestHost.area();
        area.setBlock(GRILL, ModBlocks.SHICHIRIN.get());
        ServerPlayer player = area.makeMockServerPlayerInLevel();
        area.useBlock(GRILL, hold(player, new ItemStack(Items.PAPER)));
        // Paper is not placed, so the held stack stays at one.
        assertEquals(1, player.getMainHandItem().getCount());

        // Unlit, the mochi does not cook and comes back raw.
        area.useBlock(GRILL, hold(player, new ItemStack(ModItems.KIRI_MOCHI.get(), 5)));
        TestHost.tick(ShichirinBlockEntity.PUFF_PEAK);
        // Emptying the hand discards the four mochi still held; the empty-hand use then returns
        // the one placed mochi, still raw.
        area.useBlock(GRILL, hold(player, ItemStack.EMPTY));
        assertEquals(1, player.getInventory().countItem(ModItems.KIRI_MOCHI.get()));

        hold(player, new ItemStack(ModItems.KIRI_MOCHI.get(), 5));
        // Each use places one mochi, so SLOTS uses fill the grill from a stack of five and leave
        // one in hand.
        for (int i = 0; i < ShichirinBlockEntity.SLOTS; i++) area.useBlock(GRILL, player);
        ShichirinBlockEntity grill = area.getBlockEntity(GRILL);
        // With every slot taken, a direct place into slot 0 fails.
        assertFalse(grill.place(player, player.getMainHandItem(), 0));
        assertEquals(1, player.getMainHandItem().getCount());
        // The grill is lit by setting its LIT state directly, not with flint and steel.
        area.setBlock(GRILL, area.getBlockState(GRILL).setValue(ShichirinBlock.LIT, true));
        TestHost.tick(ShichirinBlockEntity.CHAR);
        // One empty-hand use takes out a single charred mochi and leaves the rest on the grill.
        area.useBlock(GRILL, hold(player, ItemStack.EMPTY));
        assertEquals(1, player.getInventory().countItem(ModItems.KOGE_MOCHI.get()));

        area.setBlock(GRILL, Blocks.AIR);
        // Removing the grill drops the mochi still on it, three in all, as item entities within
        // one block of its position.
        var drops = area.getLevel().getEntitiesOfClass(ItemEntity.class, new AABB(area.absolutePos(GRILL)).inflate(1));
        assertEquals(3, drops.stream().mapToInt(e -> e.getItem().getCount()).sum());
    }
}
