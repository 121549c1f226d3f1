/*
 * Runs the toshigami cycle on the shared overworld: a kagami mochi built into a shrine near a
 * kadomatsu, the melrodex newyear command that sends gods to shrines, and a sacred dondo lit after
 * the koshogatsu command that sees them off. Each test gets a fresh area with a stone floor. save
 * and restore keep the day time and the NewYearData fields the commands change, and clear shrine
 * and blessing records on the floor's top cells so later tests start without them. Helpers build
 * the shrine, gate and pyre through the same block uses a player would make.
 */
package com.melrodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrodex.block.DondoBlock;
import com.melrodex.block.KadomatsuBlock;
import com.melrodex.block.KagamiMochiBlock;
import com.melrodex.block.entity.DondoBlockEntity;
import com.melrodex.entity.ToshigamiEntity;
import com.melrodex.newyear.NewYearData;
import com.melrodex.osechi.Combo;
import com.melrodex.osechi.Engi;
import com.melrodex.registry.ModBlocks;
import com.melrodex.registry.ModItems;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The toshigami visit a finished kagami mochi on New Year's morning and are sent off from the dondo. */
class ToshigamiTest {
    /**
     * The level and its data are shared across all tests, so their fields are saved before and
     * restored after each test.
     */
    final ServerLevel level = TestHost.SERVER.overworld();
    final NewYearData data = NewYearData.get(level);
    GameTestHelper area;
    Player player;
    long dayTime;
    int yearCount;
    long lastNewYearDay;
    boolean seenOff;

    @BeforeEach
    void save() {
        dayTime = level.getDayTime();
        yearCount = data.yearCount;
        lastNewYearDay = data.lastNewYearDay;
        seenOff = data.seenOff;
        area = TestHost.area();
        // A 13 by 7 stone floor at y 0 gives the blocks placed at y 1 something to stand on.
        for (int x = 0; x <= 12; x++) for (int z = 0; z <= 6; z++) area.setBlock(new BlockPos(x, 0, z), Blocks.STONE);
        player = area.makeMockPlayer(GameType.SURVIVAL);
    }

    @AfterEach
    void restore() {
        for (int x = 0; x <= 12; x++) for (int z = 0; z <= 6; z++) {
            // Every y 1 cell of the floor is cleared of shrine and blessing records, whether or
            // not a test used it.
            data.removeShrine(area.absolutePos(new BlockPos(x, 1, z)));
            data.blessings().remove(area.absolutePos(new BlockPos(x, 1, z)));
        }
        level.setDayTime(dayTime);
        data.yearCount = yearCount;
        data.lastNewYearDay = lastNewYearDay;
        data.seenOff = seenOff;
    }

    /**
     * Replaces the main hand with the stack before using the block, since each build step needs a
     * different item.
     */
    void use(BlockPos pos, ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        area.useBlock(pos, player);
    }

    /** A kagami mochi built to the mikan on top: a shrine. */
    BlockPos kagami(BlockPos pos) {
        area.setBlock(pos, ModBlocks.KAGAMI_MOCHI.get());
        // Two uses with three tsukitate mochi each and then a mikan complete the shrine; the
        // assertion checks the data lists its absolute position.
        use(pos, new ItemStack(ModItems.TSUKITATE_MOCHI.get(), 3));
        use(pos, new ItemStack(ModItems.TSUKITATE_MOCHI.get(), 3));
        use(pos, new ItemStack(ModItems.MIKAN.get()));
        assertTrue(data.shrines().contains(area.absolutePos(pos)));
        return pos;
    }

    void kadomatsu(BlockPos pos) {
        area.setBlock(pos, ModBlocks.KADOMATSU.get());
        // The kadomatsu is two blocks tall, so the upper half is set explicitly above the lower.
        area.setBlock(pos.above(), ModBlocks.KADOMATSU.get().defaultBlockState().setValue(KadomatsuBlock.HALF, DoubleBlockHalf.UPPER));
    }

    List<ToshigamiEntity> gods() {
        // Any toshigami within 120 blocks of the area's origin, in every direction.
        return level.getEntitiesOfClass(ToshigamiEntity.class,
                new net.minecraft.world.phys.AABB(area.absolutePos(BlockPos.ZERO)).inflate(120));
    }

    void command(String command) {
        // Runs as the server's own command source, so no player is needed.
        TestHost.SERVER.getCommands().performPrefixedCommand(TestHost.SERVER.createCommandSourceStack(), command);
    }

    /** A dondo of straw with a kadomatsu on it, lit. */
    void lightSacredPyre() {
        BlockPos pyre = new BlockPos(10, 1, 4);
        area.setBlock(pyre, ModBlocks.DONDO.get());
        // placeParts sets up the dondo's surrounding parts at the absolute position before straw
        // is added.
        DondoBlock.placeParts(level, area.absolutePos(pyre));
        use(pyre, new ItemStack(Items.HAY_BLOCK, 2));
        // Uses again with whatever the first use left in hand, so the rest of the two hay blocks
        // goes in too.
        use(pyre, player.getMainHandItem());
        use(pyre, new ItemStack(ModItems.KADOMATSU.get()));
        use(pyre, new ItemStack(Items.FLINT_AND_STEEL));
        DondoBlockEntity dondo = area.getBlockEntity(pyre);
        assertTrue(dondo.isLit() && dondo.isSacred());
    }

    @Test
    void theGodsBlessTheMochiAndAreSentOffFromTheDondo() {
        BlockPos shrine = kagami(new BlockPos(2, 1, 2));
        kadomatsu(new BlockPos(6, 1, 2));
        command("melrodex newyear");
        // The god sent here is found by its target, the shrine's absolute position.
        ToshigamiEntity god = gods().stream().filter(g -> g.target().equals(area.absolutePos(shrine))).findFirst().orElseThrow();
        assertFalse(god.isDeparting());
        // 70 ticks plus FLIGHT plus one are enough for the god to arrive, bless the mochi and be
        // removed.
        TestHost.tick(70 + ToshigamiEntity.FLIGHT + 1);
        assertTrue(god.isRemoved());
        assertTrue(area.getBlockState(shrine).getValue(KagamiMochiBlock.BLESSED));
        assertTrue(data.blessings().get(area.absolutePos(shrine)).arrived());

        // Koshogatsu opens the send-off; the pyre lit after it lets the blessed home be seen off
        // within 261 ticks.
        command("melrodex koshogatsu");
        lightSacredPyre();
        TestHost.tick(261);
        assertTrue(data.seenOff);
        List<ToshigamiEntity> leaving = gods().stream().filter(ToshigamiEntity::isDeparting).toList();
        assertFalse(leaving.isEmpty(), "a light departs from the pyre");
        // After 10 + DEPART_FLIGHT more ticks the first departing light has gone.
        TestHost.tick(10 + ToshigamiEntity.DEPART_FLIGHT);
        assertTrue(leaving.get(0).isRemoved());
    }

    @Test
    void noGodWithoutAGateNorForABlessedMochi() {
        BlockPos old = kagami(new BlockPos(8, 1, 2));
        // This mochi is already BLESSED, so it is a shrine with a gate nearby that still gets no
        // god.
        area.setBlock(old, area.getBlockState(old).setValue(KagamiMochiBlock.BLESSED, true));
        kadomatsu(new BlockPos(6, 1, 2));
        GameTestHelper home = area;
        area = TestHost.area(); // far from any kadomatsu
        area.setBlock(new BlockPos(2, 0, 2), Blocks.STONE);
        // This shrine has no kadomatsu anywhere near it.
        BlockPos bare = area.absolutePos(kagami(new BlockPos(2, 1, 2)));
        command("melrodex newyear");
        // The far shrine is dropped from the data here, because restore only clears the home area.
        data.removeShrine(bare);
        // Switching back makes gods() and restore work on the home area again.
        area = home;
        assertTrue(gods().stream().noneMatch(g -> g.target().equals(bare) || g.target().equals(area.absolutePos(old))));
        assertFalse(data.blessings().containsKey(bare));
        assertFalse(data.blessings().containsKey(area.absolutePos(old)));
    }

    @Test
    void noSendOffBeforeKoshogatsu() {
        lightSacredPyre();
        command("melrodex newyear");
        BlockPos home = area.absolutePos(new BlockPos(2, 1, 2));
        // A blessing record is put in directly, so there is a home to see off without any god
        // having visited.
        data.putBlessing(new NewYearData.HomeBlessing(home, EnumSet.noneOf(Engi.class), EnumSet.noneOf(Combo.class),
                1, false, data.lastNewYearDay, data.lastNewYearDay + 8, true));
        // With the pyre lit but koshogatsu not yet started, 261 ticks pass without a send-off.
        TestHost.tick(261);
        assertFalse(data.seenOff);
        assertTrue(gods().stream().noneMatch(ToshigamiEntity::isDeparting));
        command("melrodex koshogatsu");
        TestHost.tick(1);
        assertTrue(data.seenOff, "tried again once the send-off opens");
    }
}
