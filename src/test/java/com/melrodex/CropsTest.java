/*
 * Plants the mod's beans, buckwheat and mikan with a mock player, grows them by calling randomTick
 * directly, then breaks or picks them and counts the item entities that drop nearby. The helpers
 * form one flow. sow lays the soil and uses the item on its top face. plant asserts the planting
 * worked and returns the block above. grow ticks until the plant stops random-ticking. dropped
 * sums the matching drops and discards them, so later counts in the same area start from zero.
 */
package com.melrodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrodex.block.MikanBushBlock;
import com.melrodex.registry.ModBlocks;
import com.melrodex.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Azuki, kuromame, buckwheat and mikan grow from what they drop; wild crops drop seed. */
class CropsTest {

    /** Uses the item on top of a {@code soil} block at {@code ground}; true when it was planted. */
    private static boolean sow(GameTestHelper area, ServerPlayer player, BlockPos ground, Block soil, Item item) {
        // The soil is set first, so whether planting succeeds depends only on this block type.
        area.setBlock(ground, soil);
        BlockPos at = area.absolutePos(ground);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        // The hit point is half a block above the block's centre on its UP face, a click on the
        // middle of the top surface.
        player.getMainHandItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(at).add(0, 0.5, 0), Direction.UP, at, false)));
        // A successful planting uses up the single item, so an empty hand means it was placed; a
        // refused use leaves it in hand.
        return player.getMainHandItem().isEmpty();
    }

    /** Plants the item on farmland at {@code ground}; returns where the plant stands. */
    private static BlockPos plant(GameTestHelper area, ServerPlayer player, BlockPos ground, Item item) {
        assertTrue(sow(area, player, ground, Blocks.FARMLAND, item));
        return ground.above();
    }

    /** Random ticks, as the host gives them, until the plant stops growing. */
    private static BlockState grow(GameTestHelper area, BlockPos plant) {
        BlockPos at = area.absolutePos(plant);
        // The state is read again on each pass because each tick may replace it. The loop stops
        // once the plant no longer random-ticks, or after 500 ticks if it never stops.
        for (int i = 0; i < 500 && area.getBlockState(plant).isRandomlyTicking(); i++) {
            area.getBlockState(plant).randomTick(area.getLevel(), at, area.getLevel().random);
        }
        return area.getBlockState(plant);
    }

    private static int dropped(GameTestHelper area, BlockPos at, Item item) {
        // Searches the position's block box grown by one block on every side. peek discards each
        // match, so a later call never counts the same drop twice.
        return area.getLevel().getEntitiesOfClass(ItemEntity.class, new AABB(area.absolutePos(at)).inflate(1)).stream()
                .filter(e -> e.getItem().is(item)).peek(ItemEntity::discard).mapToInt(e -> e.getItem().getCount()).sum();
    }

    @Test
    void beansGrowRipeAndMikanIsPickedFromItsBush() {
        GameTestHelper area = TestHost.area();
        ServerPlayer player = area.makeMockServerPlayerInLevel();
        Item[] seeds = {ModItems.AZUKI_BEANS.get(), ModItems.KUROMAME_BEANS.get(), ModItems.BUCKWHEAT.get()};
        for (int i = 0; i < seeds.length; i++) {
            // Plants at x 1, 3 and 5, leaving a gap so each crop's drops can be told apart.
            BlockPos crop = plant(area, player, new BlockPos(2 * i + 1, 0, 0), seeds[i]);
            BlockState grown = grow(area, crop);
            assertTrue(grown.is(BlockTags.CROPS));
            assertTrue(((CropBlock) grown.getBlock()).isMaxAge(grown));
            area.getLevel().destroyBlock(area.absolutePos(crop), true, player);
            // A ripe crop returns at least two of the item it was planted from.
            assertTrue(dropped(area, crop, seeds[i]) >= 2);
        }

        BlockPos bush = plant(area, player, new BlockPos(1, 0, 3), ModItems.MIKAN.get());
        // grow runs until ticking stops, and the bush must then be at MAX_AGE.
        assertEquals(MikanBushBlock.MAX_AGE, grow(area, bush).getValue(MikanBushBlock.AGE));
        area.useBlock(bush, player);
        assertTrue(dropped(area, bush, ModItems.MIKAN.get()) >= 1);
        // Picking does not remove the bush; it drops at least one mikan and sets the bush back to
        // age 1.
        assertEquals(1, area.getBlockState(bush).getValue(MikanBushBlock.AGE));
    }

    @Test
    void unripePlantsGiveOnlySeedAndWildCropsGiveTheirBeans() {
        GameTestHelper area = TestHost.area();
        ServerPlayer player = area.makeMockServerPlayerInLevel();
        BlockPos bush = plant(area, player, new BlockPos(1, 0, 0), ModItems.MIKAN.get());
        area.useBlock(bush, player);
        // A newly planted bush gives no fruit when used.
        assertEquals(0, dropped(area, bush, ModItems.MIKAN.get()));

        // Stone refuses the seed, so the item stays in hand and sow returns false.
        assertFalse(sow(area, player, new BlockPos(7, 0, 0), Blocks.STONE, ModItems.AZUKI_BEANS.get()), "beans need farmland");
        BlockPos crop = plant(area, player, new BlockPos(3, 0, 0), ModItems.AZUKI_BEANS.get());
        area.getLevel().destroyBlock(area.absolutePos(crop), true, player);
        // An unripe bean crop gives back exactly the one bean it was planted from.
        assertEquals(1, dropped(area, crop, ModItems.AZUKI_BEANS.get()));

        BlockPos wild = new BlockPos(5, 0, 0);
        area.setBlock(wild, ModBlocks.WILD_AZUKI.get());
        area.getLevel().destroyBlock(area.absolutePos(wild), true, player);
        // The wild crop, set directly rather than planted, still drops at least one azuki bean.
        assertTrue(dropped(area, wild, ModItems.AZUKI_BEANS.get()) >= 1);
    }
}
