/*
 * Drives the jubako through a mock server player in a test area: serving dishes onto the placed
 * block, eating a struck serving with iwai-bashi, picking the box up while sneaking, and eating
 * from or filling the box in hand. Each step goes through useBlock or TestHost.use, so the block,
 * its block entity, the item and the menu are reached the way a player's clicks reach them, and
 * each test reads back the box contents, combos, food level and effects.
 */
package com.melrodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrodex.block.JubakoBlock;
import com.melrodex.block.entity.JubakoBlockEntity;
import com.melrodex.item.JubakoItem;
import com.melrodex.menu.JubakoMenu;
import com.melrodex.osechi.Combo;
import com.melrodex.registry.ModBlocks;
import com.melrodex.registry.ModEffects;
import com.melrodex.registry.ModItems;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Serving and eating osechi from the jubako, on the block and from the box in hand. */
class OsechiTest {
    /**
     * Every block interaction in both tests targets this one position inside the test area.
     */
    private static final BlockPos BOX = new BlockPos(2, 0, 0);

    /**
     * Puts a fresh single item in the main hand, or an empty hand for null, then uses the block;
     * whatever the hand held before is replaced.
     */
    private static void use(GameTestHelper area, ServerPlayer player, Item item) {
        player.setItemInHand(InteractionHand.MAIN_HAND, item == null ? ItemStack.EMPTY : new ItemStack(item));
        area.useBlock(BOX, player);
    }

    private static ServerPlayer hungryPlayer(GameTestHelper area) {
        ServerPlayer player = area.makeMockServerPlayerInLevel();
        // eat(-10, 0) lowers the food level by ten, so a fresh player at 20 drops to 10 and has
        // room to accept a serving.
        player.getFoodData().eat(-10, 0);
        return player;
    }

    @Test
    void servingsEatenWithIwaiBashiAndFromTheBoxInHandGiveTheirEngi() {
        GameTestHelper area = TestHost.area();
        area.setBlock(BOX, ModBlocks.JUBAKO.get());
        ServerPlayer player = hungryPlayer(area);
        // An empty-handed use on the closed box opens it; the dishes below are then served into
        // the open box.
        use(area, player, null);
        assertTrue(area.getBlockState(BOX).getValue(JubakoBlock.OPEN));
        // Each dish is served with one use; together these three form the single combo the box
        // reports below.
        for (Item dish : new Item[] {ModItems.KUROMAME_NI.get(), ModItems.KAZUNOKO.get(), ModItems.TAZUKURI.get()}) {
            use(area, player, dish);
        }
        JubakoBlockEntity jubako = area.getBlockEntity(BOX);
        // The first dish served sits in cell 13, the cell the iwai-bashi eat from.
        assertTrue(jubako.items().get(13).is(ModItems.KUROMAME_NI.get()));
        assertEquals(Set.of(Combo.IWAI_ZAKANA), jubako.combos());

        // Iwai-bashi eat the struck serving (the middle cell); Iwai-zakana doubles its engi.
        use(area, player, ModItems.IWAI_BASHI.get());
        assertEquals(2 * 3600, player.getEffect(ModEffects.MAME).getDuration());
        // From 10 after hungryPlayer, the eaten kuromame-ni brings the food level to 13.
        assertEquals(13, player.getFoodData().getFoodLevel());

        // Sneaking closes it, then picks it up with what is left; eating from the box takes the first serving.
        player.setShiftKeyDown(true);
        // The first sneaking use closes the open box; the second removes the block and gives the
        // box, with its two remaining servings, to the player.
        use(area, player, null);
        use(area, player, null);
        player.setShiftKeyDown(false);
        assertTrue(area.getBlockState(BOX).isAir());
        ItemStack box = player.getInventory().items.stream().filter(s -> s.is(ModItems.JUBAKO.get())).findFirst().orElseThrow();
        player.setItemInHand(InteractionHand.MAIN_HAND, box);
        // Using the box in the air starts eating, and the 32 server ticks run the use to
        // completion before the effect is read.
        TestHost.use(player, InteractionHand.MAIN_HAND);
        TestHost.tick(32);
        // Compared with a tolerance of one tick, since the effect may already have counted down
        // after being applied.
        assertEquals(3600f, player.getEffect(ModEffects.PROSPERITY).getDuration(), 1f);
        // Three served, one eaten on the block and one eaten from the hand leave a single
        // non-empty serving in the item's contents.
        assertEquals(1, JubakoItem.contents(player.getMainHandItem()).stream().filter(s -> !s.isEmpty()).count());
    }

    @Test
    void refusedServingsFullStomachsNoRoomAndTheMenuFilter() {
        GameTestHelper area = TestHost.area();
        area.setBlock(BOX, ModBlocks.JUBAKO.get());
        // A stone block on the -x side keeps the first empty-handed use from opening the box.
        area.setBlock(BOX.offset(-1, 0, 0), Blocks.STONE);
        ServerPlayer player = area.makeMockServerPlayerInLevel();
        use(area, player, null);
        assertFalse(area.getBlockState(BOX).getValue(JubakoBlock.OPEN));

        JubakoBlockEntity jubako = area.getBlockEntity(BOX);
        // Paper offered to the still-closed box is not taken.
        use(area, player, Items.PAPER);
        assertTrue(jubako.isEmpty());

        // A full stomach refuses the serving.
        area.setBlock(BOX.offset(-1, 0, 0), Blocks.AIR);
        use(area, player, null);
        // With the stone gone the box opens, and kuromame-ni is served to a player still at full
        // food.
        use(area, player, ModItems.KUROMAME_NI.get());
        use(area, player, ModItems.IWAI_BASHI.get());
        assertFalse(jubako.isEmpty());
        assertNull(player.getEffect(ModEffects.MAME));

        // The box in hand: empty, it cannot be eaten from; sneaking opens its menu, which takes only food.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.JUBAKO.get()));
        // The player is made hungry first, so the failed use below comes from the empty box and
        // not from a full stomach.
        player.getFoodData().eat(-10, 0);
        TestHost.use(player, InteractionHand.MAIN_HAND);
        assertFalse(player.isUsingItem());
        player.setShiftKeyDown(true);
        // While sneaking, the same use in the air opens the box's menu instead of eating.
        TestHost.use(player, InteractionHand.MAIN_HAND);
        JubakoMenu menu = assertInstanceOf(JubakoMenu.class, player.containerMenu);
        // The quick moves below address these two inventory slots as menu indices SLOT_COUNT and
        // SLOT_COUNT + 1, just past the box's own slots.
        player.getInventory().items.set(9, new ItemStack(Items.PAPER));
        player.getInventory().items.set(10, new ItemStack(ModItems.DATEMAKI.get()));
        // Quick-moving the paper returns an empty stack, so nothing moved into the box.
        assertTrue(menu.quickMoveStack(player, JubakoItem.SLOT_COUNT).isEmpty());
        // The datemaki is shifted into the box and lands in its first content slot.
        menu.quickMoveStack(player, JubakoItem.SLOT_COUNT + 1);
        assertTrue(JubakoItem.contents(player.getMainHandItem()).get(0).is(ModItems.DATEMAKI.get()));
    }
}
