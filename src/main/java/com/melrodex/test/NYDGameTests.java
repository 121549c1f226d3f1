/*
 * Runs the mod's New Year features as NeoForge game tests on an empty template. Each test method
 * builds blocks, mock players and mobs through its GameTestHelper, calls the feature's entry
 * points directly, and then asserts on block states, block entities, inventories, effects and
 * advancements. Private helpers build the shared fixtures: the dondo pyre, the daruma otoshi toy,
 * a front blow, face parts, a scrambled face, and a player turned toward a mob's head. Steps that
 * must wait go through runAfterDelay, and the closing succeed sits after the last check. Tests
 * that move the overworld clock or edit NewYearData fields save those values first and put them
 * back in a finally block, because the state belongs to the whole server and not to one test.
 */
package com.melrodex.test;

import com.melrodex.MelroDex;
import com.melrodex.advancement.ModAdvancements;
import com.melrodex.block.DondoBlock;
import com.melrodex.block.KagamiMochiBlock;
import com.melrodex.block.KotatsuBlock;
import com.melrodex.block.entity.DondoBlockEntity;
import com.melrodex.daruma.DarumaOtoshi;
import com.melrodex.daruma.DarumaOtoshiBlockEntity;
import com.melrodex.daruma.DarumaWish;
import com.melrodex.daruma.WishDarumaBlock;
import com.melrodex.daruma.WishDarumaBlockEntity;
import com.melrodex.daruma.WishDarumaItem;
import com.melrodex.daruma.Wishes;
import com.melrodex.dondo.Toast;
import com.melrodex.dream.Dream;
import com.melrodex.fukuwarai.ChabudaiBlockEntity;
import com.melrodex.fukuwarai.ChabudaiSeatEntity;
import com.melrodex.fukuwarai.Fukuwarai;
import com.melrodex.fukuwarai.FukuwaraiFace;
import com.melrodex.kakizome.Calligraphy;
import com.melrodex.kakizome.Kakizome;
import com.melrodex.koma.KomaDecorateRecipe;
import com.melrodex.koma.KomaEntity;
import com.melrodex.koma.KomaItem;
import com.melrodex.koma.KomaPaint;
import com.melrodex.newyear.NewYearData;
import com.melrodex.newyear.NewYearManager;
import com.melrodex.newyear.Toshikoshi;
import com.melrodex.osechi.Combo;
import com.melrodex.osechi.Engi;
import com.melrodex.registry.ModBlocks;
import com.melrodex.registry.ModDataComponents;
import com.melrodex.registry.ModEffects;
import com.melrodex.registry.ModItems;
import com.melrodex.shishimai.Shishimai;
import com.melrodex.util.PlayerData;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Game tests of the mod's blocks, items and New Year rules, run in the
 * server's level.
 */
@GameTestHolder("melrodex")
@PrefixGameTestTemplate(false)
public final class NYDGameTests {

    /**
     * The class is never instantiated; the game tests are the static methods registered through
     * the holder annotation.
     */
    private NYDGameTests() {}

    /**
     * Two kotatsu stand side by side along x, with west at x 1 and east at x 2. The test checks
     * that they join on their shared faces and come apart when one side is removed.
     */
    @GameTest(template = "empty")
    public static void kotatsuJoins(GameTestHelper helper) {
        BlockPos west = new BlockPos(1, 1, 2);
        BlockPos east = new BlockPos(2, 1, 2);
        // Stone goes under each kotatsu first, so both blocks stand on solid ground before they
        // are placed.
        helper.setBlock(west.below(), net.minecraft.world.level.block.Blocks.STONE);
        helper.setBlock(east.below(), net.minecraft.world.level.block.Blocks.STONE);
        helper.setBlock(west, ModBlocks.KOTATSU.get().defaultBlockState());
        helper.setBlock(east, ModBlocks.KOTATSU.get().defaultBlockState());

        // placing each kotatsu pairs it with the neighbour that already exists
        helper.setBlock(west, helper.getBlockState(west));
        // The two joined faces are west's EAST and east's WEST, and both must read true.
        helper.assertBlockProperty(west, KotatsuBlock.EAST, true);
        helper.assertBlockProperty(east, KotatsuBlock.WEST, true);
        // West's own WEST face has no kotatsu beyond it, so it must stay false even while the pair
        // is joined.
        helper.assertBlockProperty(west, KotatsuBlock.WEST, false);

        // break one side, the other loses its partner
        helper.setBlock(east, net.minecraft.world.level.block.Blocks.AIR);
        // Only west can be read here, because east is now air and has no kotatsu properties.
        helper.assertBlockProperty(west, KotatsuBlock.EAST, false);
        helper.succeed();
    }

    /**
     * Builds the kagami mochi one stage per right click: two clicks with tsukitate mochi, then one
     * with a mikan.
     */
    @GameTest(template = "empty")
    public static void kagamiMochiBuilds(GameTestHelper helper) {
        BlockPos base = new BlockPos(2, 1, 2);
        helper.setBlock(base.below(), net.minecraft.world.level.block.Blocks.STONE);
        helper.setBlock(base, ModBlocks.KAGAMI_MOCHI.get().defaultBlockState());

        Player player = helper.makeMockPlayer(net.minecraft.world.level.GameType.SURVIVAL);
        // The stack of three holds enough mochi for both clicks, even if each click uses one.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.TSUKITATE_MOCHI.get(), 3));

        helper.useBlock(base, player);
        helper.assertBlockProperty(base, KagamiMochiBlock.STAGE, 1);
        helper.useBlock(base, player);
        helper.assertBlockProperty(base, KagamiMochiBlock.STAGE, 2);

        // The mikan replaces the mochi in the hand, and the next click is expected to take the
        // stack from stage 2 to stage 3.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.MIKAN.get()));
        helper.useBlock(base, player);
        helper.assertBlockProperty(base, KagamiMochiBlock.STAGE, 3);
        helper.succeed();
    }

    /**
     * Checks the dream odds by rolling 20000 plain dreams and 20000 takarabune dreams, then
     * comparing the lucky and falling shares with fixed targets.
     */
    @GameTest(template = "empty")
    public static void dreamOdds(GameTestHelper helper) {
        // A fixed seed makes every run draw the same sequence, so the counts do not change from
        // run to run. The plain roll and the ship roll take turns drawing from this one source.
        var random = net.minecraft.util.RandomSource.create(1234L);
        int n = 20000;
        int luckyPlain = 0;
        int fallPlain = 0;
        int luckyShip = 0;
        int fallShip = 0;
        for (int i = 0; i < n; i++) {
            Dream plain = Dream.roll(random, false);
            Dream ship = Dream.roll(random, true);
            if (plain.lucky) {
                luckyPlain++;
            }
            if (plain == Dream.FALL) {
                fallPlain++;
            }
            if (ship.lucky) {
                luckyShip++;
            }
            if (ship == Dream.FALL) {
                fallShip++;
            }
        }
        // A single FALL from any takarabune roll fails the test; a low share is not enough.
        helper.assertTrue(fallShip == 0, "the baku should eat every bad dream");
        // The tolerance is absolute. With n = 20000, the range 0.39 ± 0.02 passes only counts
        // strictly between 7400 and 8200 lucky plain dreams.
        helper.assertTrue(Math.abs((double) luckyPlain / n - 0.39) < 0.02, "plain lucky odds ~39%: " + luckyPlain);
        helper.assertTrue(Math.abs((double) luckyShip / n - 0.81) < 0.02, "takarabune lucky odds ~81%: " + luckyShip);
        // Likewise, 0.17 ± 0.02 passes only between 3000 and 3800 falling plain dreams.
        helper.assertTrue(Math.abs((double) fallPlain / n - 0.17) < 0.02, "bad dream odds ~17%: " + fallPlain);
        helper.succeed();
    }

    /** A small floor with a 3x3 frame around {@code base}. */
    private static DondoBlockEntity pyre(GameTestHelper helper, BlockPos base) {
        // The floor is always the 3x3 square at x and z from 1 to 3. It lies under the frame only
        // when base is (2,1,2), which is the position every caller passes.
        for (int x = 1; x <= 3; x++) {
            for (int z = 1; z <= 3; z++) {
                helper.setBlock(new BlockPos(x, 0, z), net.minecraft.world.level.block.Blocks.STONE);
            }
        }
        helper.setBlock(base, ModBlocks.DONDO.get().defaultBlockState());
        // placeParts works on the level directly and so needs the absolute position. setBlock and
        // getBlockEntity take positions relative to the test.
        DondoBlock.placeParts(helper.getLevel(), helper.absolutePos(base));
        // The cast assumes that placing the dondo block made a DondoBlockEntity at base.
        return (DondoBlockEntity) helper.getBlockEntity(base);
    }

    /**
     * Follows one dondo fire from frame to ash: an unlit bare frame, straw and a kadomatsu,
     * lighting, the burn phases by game time, and the heat around the fire.
     */
    @GameTest(template = "empty")
    public static void dondoBuildsAndBurns(GameTestHelper helper) {
        BlockPos base = new BlockPos(2, 1, 2);
        DondoBlockEntity dondo = pyre(helper, base);
        // Two opposite corners of the 3x3 frame are checked, showing that placeParts filled the
        // ring around the base.
        helper.assertBlockPresent(ModBlocks.DONDO_PART.get(), new BlockPos(1, 1, 1));
        helper.assertBlockPresent(ModBlocks.DONDO_PART.get(), new BlockPos(3, 1, 3));

        Player player = helper.makeMockPlayer(net.minecraft.world.level.GameType.SURVIVAL);

        // an almost-empty frame does not hold a fire
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(net.minecraft.world.item.Items.FLINT_AND_STEEL));
        // Flint and steel on the frame before any straw goes in; the check below expects it to
        // stay unlit.
        helper.useBlock(base, player);
        helper.assertTrue(!dondo.isLit(), "an almost bare frame should not light");

        // straw fills the frame, then the kadomatsu makes it sacred
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(net.minecraft.world.item.Items.HAY_BLOCK, 2));
        helper.useBlock(base, player);
        // The second bale goes in through the part at (1,1,2), not through the base. The fill of
        // 18 is read from the base's block entity, so straw added through a part counts toward the
        // same fire.
        helper.useBlock(new BlockPos(1, 1, 2), player);
        helper.assertTrue(dondo.fill() == 18, "two hay bales = 18, got " + dondo.fill());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.KADOMATSU.get()));
        helper.useBlock(base, player);
        // Both conditions are needed: the sacred flag and a yorishiro count of exactly 1 after a
        // single kadomatsu.
        helper.assertTrue(dondo.isSacred() && dondo.yorishiro() == 1, "a kadomatsu makes the fire sacred");

        // lit
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(net.minecraft.world.item.Items.FLINT_AND_STEEL));
        helper.useBlock(base, player);
        helper.assertTrue(dondo.isLit(), "lit with flint and steel");
        // The lit flag on the block entity and the FIRE property on the block state are checked
        // separately, so the two must agree.
        helper.assertBlockProperty(base, DondoBlock.FIRE, DondoBlock.Fire.BURNING);

        // the phases follow from the game time the fire was lit at
        long start = helper.getLevel().getGameTime();
        helper.assertTrue(dondo.phase(start) == DondoBlockEntity.Phase.IGNITE, "igniting at first");
        // blazeEnd() is added to the lighting time, which makes it an offset. The probes below
        // pass absolute game times to phase(), so the test checks later phases without waiting for
        // them.
        long blaze = start + dondo.blazeEnd();
        // The BLAZE check at start + 200 assumes blazeEnd() is more than 200 ticks after lighting.
        helper.assertTrue(dondo.phase(start + 200) == DondoBlockEntity.Phase.BLAZE, "then the blaze");
        helper.assertTrue(dondo.phase(blaze + 1) == DondoBlockEntity.Phase.COLLAPSE, "the poles fall");
        // For example, COLLAPSE must hold at 1 tick past blaze and EMBERS by 100 ticks past it, so
        // the collapse lasts under 100 ticks.
        helper.assertTrue(dondo.phase(blaze + 100) == DondoBlockEntity.Phase.EMBERS, "embers");
        helper.assertTrue(dondo.phase(blaze + 4000) == DondoBlockEntity.Phase.ASH, "ash at last");
        // warm near the foot of the fire, cold further off
        net.minecraft.world.phys.Vec3 center = net.minecraft.world.phys.Vec3.atBottomCenterOf(helper.absolutePos(base));
        // The probe point is 1.2 blocks out from the bottom centre of the base and 0.2 up, which
        // is beside the straw at ground level.
        helper.assertTrue(dondo.heatAt(center.add(0, 0.2, 1.2)) > 0, "heat at the foot of the burning straw");
        // The offset is 3 up and 4 across, which puts the point sqrt(9 + 16) = 5 blocks from the
        // bottom centre in a straight line.
        helper.assertTrue(dondo.heatAt(center.add(0, 3, 4)) == 0, "no heat four blocks away");
        helper.succeed();
    }

    /**
     * During matsu-no-uchi the shimekazari stays up and may not go on the
     * fire; the send-off opens only with Koshogatsu.
     */
    @GameTest(template = "empty")
    public static void matsuNoUchiKeepsDecorations(GameTestHelper helper) {
        // The New Year state lives on the overworld's NewYearData, not on the test level, so it is
        // read from the server's overworld.
        var server = helper.getLevel().getServer();
        var overworld = server.overworld();
        NewYearData data = NewYearData.get(overworld);
        // The day time and all three edited fields are read before anything changes; the finally
        // block writes these values back.
        long saved = overworld.getDayTime();
        int savedYear = data.yearCount;
        long savedDay = data.lastNewYearDay;
        boolean savedSeenOff = data.seenOff;
        // a New Year's Day morning
        long jan1 = Math.floorDiv(saved, 24000L * NewYearManager.cycleDays()) * NewYearManager.cycleDays() + NewYearManager.NEW_MOON_PHASE + 1L;
        // This position is only the key of the blessing added below. The same key removes the
        // blessing in the finally block.
        var shrine = new BlockPos(0, -64, 0);
        try {
            // Math.max keeps the year count at least 1 even when the saved count is 0.
            data.yearCount = Math.max(1, savedYear);
            data.lastNewYearDay = jan1;
            data.seenOff = false;
            // a blessing visit that began this morning
            data.putBlessing(new NewYearData.HomeBlessing(shrine, java.util.EnumSet.noneOf(Engi.class),
                    java.util.EnumSet.noneOf(Combo.class), 1, false, jan1, jan1 + 8, true));
            // jan1 is a day index, so times 24000 ticks per day plus 6000 is a point early in that
            // day. Suppose cycleDays() were 8 and saved were 500000: floorDiv(500000, 192000) is
            // 2, the cycle starts on day 16, and jan1 is 16 + NEW_MOON_PHASE + 1.
            overworld.setDayTime(jan1 * 24000L + 6000);
            helper.assertTrue(NewYearManager.godStillVisiting(overworld), "New Year's Day is matsu-no-uchi");
            helper.assertTrue(!NewYearManager.sendOffOpen(overworld), "no send-off before Koshogatsu");

            // The pyre is built inside the try block, so the saved state is still put back if
            // building it or any later assertion throws.
            var dondo = pyre(helper, new BlockPos(2, 1, 2));
            Player player = helper.makeMockPlayer(net.minecraft.world.level.GameType.SURVIVAL);
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SHIMEKAZARI.get()));
            helper.useBlock(new BlockPos(2, 1, 2), player);
            // The refused shimekazari should still be in the player's hand, and the second use
            // below relies on that.
            helper.assertTrue(dondo.yorishiro() == 0, "the shimekazari stays up during matsu-no-uchi");

            // from Koshogatsu dusk it may go on the fire
            overworld.setDayTime(NewYearManager.koshogatsuTime(data) + 100);
            // The check adds 100 ticks to koshogatsuTime(data), which setDayTime takes as an
            // absolute day time, to land inside the send-off window.
            helper.assertTrue(NewYearManager.sendOffOpen(overworld), "Koshogatsu dusk opens the send-off");
            // Same player, same item and same block as the refused use. Only the clock has
            // changed.
            helper.useBlock(new BlockPos(2, 1, 2), player);
            helper.assertTrue(dondo.yorishiro() == 1, "now it may go on the fire");
        } finally {
            // The blessing is removed first, so the test's shrine entry does not remain after the
            // fields are put back.
            data.blessings().remove(shrine);
            data.yearCount = savedYear;
            data.lastNewYearDay = savedDay;
            data.seenOff = savedSeenOff;
            // The clock goes back last, after the data fields are restored.
            overworld.setDayTime(saved);
        }
        // succeed comes after the finally block, so it runs only if every assertion inside the try
        // passed.
        helper.succeed();
    }

    /**
     * Heats one toast through its stages with direct calls, so no fire or block is involved.
     */
    @GameTest(template = "empty")
    public static void mochiPoleToasts(GameTestHelper helper) {
        // raw to golden in one moment over an ordinary fire
        Toast toast = Toast.RAW;
        // A fresh RAW toast must start at stage 0.
        helper.assertTrue(toast.stage() == 0, "raw");
        // heated returns a toast rather than changing the old one, so each step is assigned back
        // to toast.
        toast = toast.heated(1300, false);
        helper.assertTrue(toast.stage() == 2 && !toast.sacred(), "golden, ordinary fire");
        // Only 10 units of sacred heat are applied, so even a moment over a sacred fire must set
        // the sacred flag.
        toast = toast.heated(10, true);
        helper.assertTrue(toast.sacred(), "a moment over a sacred fire blesses it");
        // burns but never turns to ash
        toast = toast.heated(5000, false);
        // In total 1300 + 10 + 5000 = 6310 heat has been applied, yet the level must read exactly
        // 2600 at stage 4. The level is held at a ceiling rather than summed.
        helper.assertTrue(toast.level() == 2600 && toast.stage() == 4, "charred black at most");
        helper.succeed();
    }

    /**
     * A written canvas makes a kakizome sheet from a paper and an ink;
     * garbage, padded data and a second sheet without ink make nothing.
     */
    @GameTest(template = "empty", timeoutTicks = 200)
    public static void kakizomeSheetIsMade(GameTestHelper helper) {
        // The player must be a server player placed in the level, because Kakizome.receive takes a
        // ServerPlayer and gives the sheet into its inventory.
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.setGameMode(net.minecraft.world.level.GameType.SURVIVAL);
        // The inventory is cleared first, so the paper, ink and sheet counts below start from
        // known values.
        player.getInventory().clearContent();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.FUDE.get()));
        // Two paper and one ink sac are enough for one sheet. The final step then fails for lack
        // of ink while one paper is still left.
        player.getInventory().add(new ItemStack(net.minecraft.world.item.Items.PAPER, 2));
        player.getInventory().add(new ItemStack(net.minecraft.world.item.Items.INK_SAC, 1));

        // The canvas holds one byte per pixel in rows, and a pixel's index is y * WIDTH + x.
        byte[] ink = new byte[Calligraphy.WIDTH * Calligraphy.HEIGHT];
        // This receive runs at tick 0 with the canvas as it is before the stroke. The checks at
        // ticks 25 and 50 still expect no sheet.
        Kakizome.receive(player, Calligraphy.deflate(ink));
        // a single stroke
        for (int x = 40; x < 120; x++) {
            // The stroke covers x 40 to 119 and y 100 to 109, which is 80 × 10 = 800 pixels.
            for (int y = 100; y < 110; y++) {
                ink[y * Calligraphy.WIDTH + x] = (byte) 0xF0;
            }
        }
        // The canvas is deflated once, and every later step sends this same array.
        byte[] data = Calligraphy.deflate(ink);
        // The size limit shows that a mostly empty canvas with one short stroke deflates to well
        // under 2000 bytes.
        helper.assertTrue(data.length < 2000, "a simple sheet deflates small: " + data.length);

        // data that is no canvas makes nothing
        helper.runAfterDelay(25, () -> {
            // Four arbitrary bytes are not a deflated canvas, and the check expects no sheet to be
            // made from them.
            Kakizome.receive(player, new byte[]{1, 2, 3, 4});
            helper.assertTrue(player.getInventory().countItem(ModItems.KAKIZOME.get()) == 0,
                    "nothing written, nothing made");
        });
        // padding after the ink is refused
        helper.runAfterDelay(50, () -> {
            // Arrays.copyOf keeps the valid deflated bytes and adds 5000 zero bytes after them.
            // The check expects this whole array to be refused.
            byte[] padded = java.util.Arrays.copyOf(data, data.length + 5000);
            Kakizome.receive(player, padded);
            helper.assertTrue(player.getInventory().countItem(ModItems.KAKIZOME.get()) == 0,
                    "padding after the ink is refused");
        });
        // Both receives run in the same tick, so the one-sheet check also covers a repeated send
        // with materials still in hand.
        helper.runAfterDelay(75, () -> {
            Kakizome.receive(player, data);
            // sent twice, still only one sheet
            Kakizome.receive(player, data);
            helper.assertTrue(player.getInventory().countItem(ModItems.KAKIZOME.get()) == 1, "the sheet is made (once)");
            // After one sheet, 2 - 1 = 1 paper and 1 - 1 = 0 ink sacs must remain.
            helper.assertTrue(player.getInventory().countItem(net.minecraft.world.item.Items.PAPER) == 1
                    && player.getInventory().countItem(net.minecraft.world.item.Items.INK_SAC) == 0, "a paper and an ink are used");
            // The search starts from EMPTY, and each matching slot replaces the previous one, so
            // the last sheet found is the one checked.
            ItemStack sheet = ItemStack.EMPTY;
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                if (player.getInventory().getItem(i).is(ModItems.KAKIZOME.get())) {
                    sheet = player.getInventory().getItem(i);
                }
            }
            // The null check in the assertion below covers a sheet missing the component, or no
            // sheet found at all.
            Calligraphy c = sheet.get(ModDataComponents.CALLIGRAPHY.get());
            // Arrays.equals compares the whole canvas byte for byte, so any lost or changed pixel
            // fails the round trip.
            helper.assertTrue(c != null && java.util.Arrays.equals(c.ink(), ink), "the ink survives the round trip");
        });
        // and once more, with no ink left
        helper.runAfterDelay(100, () -> {
            // Paper is still 1, but ink is 0, so this send must leave the sheet count at 1.
            Kakizome.receive(player, data);
            helper.assertTrue(player.getInventory().countItem(ModItems.KAKIZOME.get()) == 1, "no ink, no second sheet");
            helper.succeed();
        });
    }

    /** Stands the player at {@code feet}, looking at the head of {@code target}. */
    private static void faceHead(ServerPlayer player, net.minecraft.world.phys.Vec3 feet, LivingEntity target) {
        // The eye is computed from the feet passed in, not from the player's current position,
        // because the player is only moved at the end.
        net.minecraft.world.phys.Vec3 eye = feet.add(0, player.getEyeHeight(), 0);
        net.minecraft.world.phys.Vec3 d = target.getEyePosition().subtract(eye);
        // This yaw follows the game's convention. A target straight along +z gives atan2(0, 1) =
        // 0°, and a target along +x gives atan2(-1, 0) = -90°.
        float yaw = (float) Math.toDegrees(Math.atan2(-d.x, d.z));
        // The minus sign makes a target above the eye give a negative pitch, which means looking
        // up. A target level with the eye gives 0.
        float pitch = (float) Math.toDegrees(-Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)));
        player.moveTo(feet.x, feet.y, feet.z, yaw, pitch);
        // moveTo sets the body yaw, and the head yaw is a separate field, so it is set to the same
        // value.
        player.setYHeadRot(yaw);
    }

    /**
     * Bites with the shishigashira worn on the head: a villager gains experience and reputation
     * and then levels up, one zombie villager starts curing, and a second zombie villager on the
     * same day is refused.
     */
    @GameTest(template = "empty", timeoutTicks = 140)
    public static void lionBites(GameTestHelper helper) {
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.setGameMode(net.minecraft.world.level.GameType.SURVIVAL);
        player.getInventory().clearContent();
        // The shishigashira goes in the HEAD equipment slot, not in the hand, and every clack
        // below relies on it being worn.
        player.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD, new ItemStack(ModItems.SHISHIGASHIRA.get()));

        net.minecraft.world.entity.npc.Villager villager = helper.spawn(
                net.minecraft.world.entity.EntityType.VILLAGER, new BlockPos(1, 1, 3));
        // The villager is set to librarian at the lowest level, with only 1 experience point, so a
        // level's worth of gain can be measured.
        villager.setVillagerData(villager.getVillagerData().setProfession(
                net.minecraft.world.entity.npc.VillagerProfession.LIBRARIAN)
                .setLevel(net.minecraft.world.entity.npc.VillagerData.MIN_VILLAGER_LEVEL));
        villager.setVillagerXp(1);

        // absoluteVec turns the test-relative point into a world point, placing the player just
        // north of the villager's block.
        net.minecraft.world.phys.Vec3 spot = helper.absoluteVec(new net.minecraft.world.phys.Vec3(1.5, 1.0, 2.3));
        faceHead(player, spot, villager);
        // The last argument of clack is passed as MISS in every test here.
        Shishimai.clack(player, villager.getId(), Shishimai.MISS);

        // The experience must reach the full amount needed for the lowest level. The level itself
        // is only read 50 ticks later.
        helper.assertTrue(villager.getVillagerXp() >= net.minecraft.world.entity.npc.VillagerData.getMaxXpPerLevel(
                        net.minecraft.world.entity.npc.VillagerData.MIN_VILLAGER_LEVEL),
                "a bitten villager learns a level's worth: xp " + villager.getVillagerXp());
        // The predicate accepts every gossip type, so this is the player's total reputation with
        // the villager.
        helper.assertTrue(villager.getGossips().getReputation(player.getUUID(),
                type -> true) > 0, "and thinks well of the lion");

        // a little later the villager has levelled up
        helper.runAfterDelay(50, () -> {
            // Unlike the zombie villagers below, this villager was not given setNoAi, and the
            // check expects it to have levelled up on its own by now.
            helper.assertTrue(villager.getVillagerData().getLevel()
                    == net.minecraft.world.entity.npc.VillagerData.MIN_VILLAGER_LEVEL + 1,
                    "the villager levels up: " + villager.getVillagerData().getLevel());

            // a bitten zombie villager starts curing
            net.minecraft.world.entity.monster.ZombieVillager zombie = helper.spawn(
                    net.minecraft.world.entity.EntityType.ZOMBIE_VILLAGER, new BlockPos(4, 1, 3));
            // With setNoAi the zombie villager stays where it was spawned, so the player's aim
            // stays on its head.
            zombie.setNoAi(true);
            faceHead(player, helper.absoluteVec(new net.minecraft.world.phys.Vec3(4.5, 1.0, 2.3)), zombie);
            Shishimai.clack(player, zombie.getId(), Shishimai.MISS);
            helper.assertTrue(zombie.isConverting(), "the lion eats the evil spirit: the zombie villager starts curing");

            // the lion is full: one evil spirit a day
            helper.runAfterDelay(10, () -> {
                net.minecraft.world.entity.monster.ZombieVillager second = helper.spawn(
                        net.minecraft.world.entity.EntityType.ZOMBIE_VILLAGER, new BlockPos(2, 1, 1));
                second.setNoAi(true);
                faceHead(player, helper.absoluteVec(new net.minecraft.world.phys.Vec3(2.5, 1.0, 0.3)), second);
                // Reach and aim are checked first. If the bite is refused after that, the reason
                // is the daily limit and not the range.
                helper.assertTrue(Shishimai.biteable(player, second, Shishimai.PICK_RANGE), "the second zombie villager is within the bite");
                Shishimai.clack(player, second.getId(), Shishimai.MISS);
                helper.assertTrue(!second.isConverting(), "one evil spirit a day: the lion is full");
                helper.succeed();
            });
        });
    }

    /**
     * The lion does not bite through a wall. A child is bitten too, and one
     * year's bite grows it only once.
     */
    @GameTest(template = "empty", timeoutTicks = 120)
    public static void lionBitesFairly(GameTestHelper helper) {
        // Covers the limits on biting: no bite through a block, a child villager that can be
        // bitten, and growth given only once per year.
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.setGameMode(net.minecraft.world.level.GameType.SURVIVAL);
        player.getInventory().clearContent();
        player.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD, new ItemStack(ModItems.SHISHIGASHIRA.get()));

        net.minecraft.world.entity.npc.Villager villager = helper.spawn(
                net.minecraft.world.entity.EntityType.VILLAGER, new BlockPos(1, 1, 3));
        // setNoAi keeps the villager still behind the wall, so the line from the player's eye to
        // its head stays blocked.
        villager.setNoAi(true);
        villager.setVillagerData(villager.getVillagerData().setProfession(
                net.minecraft.world.entity.npc.VillagerProfession.LIBRARIAN)
                .setLevel(net.minecraft.world.entity.npc.VillagerData.MIN_VILLAGER_LEVEL));
        villager.setVillagerXp(1);
        // a wall between the lion and the villager's head
        helper.setBlock(new BlockPos(1, 2, 2), net.minecraft.world.level.block.Blocks.STONE);
        // The player stands at z 1.3 and the villager's block is at z 3. The stone at (1,2,2) sits
        // between them at head height.
        faceHead(player, helper.absoluteVec(new net.minecraft.world.phys.Vec3(1.5, 1.0, 1.3)), villager);
        Shishimai.clack(player, villager.getId(), Shishimai.MISS);
        // The experience must still be exactly the 1 point set above, so any gain at all counts as
        // a bite through the wall.
        helper.assertTrue(villager.getVillagerXp() == 1, "no bite through a wall: xp " + villager.getVillagerXp());

        // a child is bitten too, and the bite adds to its age
        net.minecraft.world.entity.npc.Villager child = helper.spawn(
                net.minecraft.world.entity.EntityType.VILLAGER, new BlockPos(3, 1, 3));
        child.setNoAi(true);
        // BABY_START_AGE is the starting point for the age window checked at tick 75.
        child.setAge(net.minecraft.world.entity.AgeableMob.BABY_START_AGE);
        // Both bites on the child are made from this same standing point, so aim is not the reason
        // the second one differs.
        net.minecraft.world.phys.Vec3 front = helper.absoluteVec(new net.minecraft.world.phys.Vec3(3.5, 1.0, 2.6));
        helper.runAfterDelay(4, () -> {
            faceHead(player, front, child);
            Shishimai.clack(player, child.getId(), Shishimai.MISS);
            // The bite is detected through this key in the child's persistent data, not through
            // its age.
            helper.assertTrue(child.getPersistentData().contains("melrodex:lion_year"),
                    "the child is bitten");
        });
        // the same year bites only once
        helper.runAfterDelay(9, () -> {
            // The second bite at tick 9 has the same aim and comes from the same year. Only the
            // age window at tick 75 shows whether it counted.
            faceHead(player, front, child);
            Shishimai.clack(player, child.getId(), Shishimai.MISS);
        });
        helper.runAfterDelay(75, () -> {
            int age = child.getAge();
            // The message gives 60 s, which is 60 × 20 = 1200 ticks. The window of 1000 to 2000
            // above the start age fits one such bite plus the few ticks of ordinary growth, but
            // not two bites (2400).
            helper.assertTrue(age > net.minecraft.world.entity.AgeableMob.BABY_START_AGE + 1000
                    && age < net.minecraft.world.entity.AgeableMob.BABY_START_AGE + 2000,
                    "one year's bite grows a child once (60 s): age " + age);
            helper.succeed();
        });
    }

    /**
     * Throws five spinning tops on different ground and checks them 100 ticks later: ice against
     * stone, a slow tilted top, and two tops close together.
     */
    @GameTest(template = "empty", timeoutTicks = 160)
    public static void komaSpinsAndClashes(GameTestHelper helper) {
        var level = helper.getLevel();
        net.minecraft.world.item.ItemStack stack = new net.minecraft.world.item.ItemStack(ModItems.KOMA.get());

        // ice keeps a top spinning longer than stone
        helper.setBlock(new BlockPos(0, 0, 0), net.minecraft.world.level.block.Blocks.STONE);
        helper.setBlock(new BlockPos(4, 0, 0), net.minecraft.world.level.block.Blocks.PACKED_ICE);
        // The fourth argument is the starting spin and the fifth is the tilt. Both of these tops
        // start at 60 and stand upright.
        var onStone = KomaEntity.spinning(level, helper.absoluteVec(new net.minecraft.world.phys.Vec3(0.5, 1, 0.5)), stack, 60, 0);
        var onIce = KomaEntity.spinning(level, helper.absoluteVec(new net.minecraft.world.phys.Vec3(4.5, 1, 0.5)), stack, 60, 0);

        // a slow, tilted top falls over
        helper.setBlock(new BlockPos(0, 0, 4), net.minecraft.world.level.block.Blocks.STONE);
        // A spin of 20 with a tilt of 0.1 is expected to end FALLEN within the 100 ticks.
        var slow = KomaEntity.spinning(level, helper.absoluteVec(new net.minecraft.world.phys.Vec3(0.5, 1, 4.5)), stack, 20, 0.1f);

        // two tops thrown right next to each other clash
        helper.setBlock(new BlockPos(2, 0, 2), net.minecraft.world.level.block.Blocks.STONE);
        helper.setBlock(new BlockPos(3, 0, 2), net.minecraft.world.level.block.Blocks.STONE);
        // The two tops start 3.15 - 2.85 = 0.3 blocks apart. The check below expects them more
        // than 0.45 apart after they clash.
        var a = KomaEntity.spinning(level, helper.absoluteVec(new net.minecraft.world.phys.Vec3(2.85, 1, 2.5)), stack, 100, 0);
        var b = KomaEntity.spinning(level, helper.absoluteVec(new net.minecraft.world.phys.Vec3(3.15, 1, 2.5)), stack, 100, 0);

        // 100 ticks is the 5 s the assertion messages refer to.
        helper.runAfterDelay(100, () -> {
            // The ice top must keep at least 5 rad/s more spin than the stone top, not just a tiny
            // bit more.
            helper.assertTrue(onIce.omega() > onStone.omega() + 5, "ice keeps a top spinning: ice " + onIce.omega()
                    + " vs stone " + onStone.omega());
            helper.assertTrue(onStone.isSpinning(), "a top thrown at 60 rad/s still spins after 5 s");
            helper.assertTrue(slow.state() == KomaEntity.State.FALLEN, "a slow top falls over: " + slow.state());
            // Both tops started at 100, so each must lose more than 10 rad/s from the clash and
            // ordinary slowing together.
            helper.assertTrue(a.omega() < 90 && b.omega() < 90, "a clash costs spin: " + a.omega() + ", " + b.omega());
            helper.assertTrue(a.distanceTo(b) > 0.45, "and knocks the tops apart: " + a.distanceTo(b));
            helper.succeed();
        });
    }

    @GameTest(template = "empty", timeoutTicks = 120)
    public static void komaSleepsOnTheGround(GameTestHelper helper) {
        helper.setBlock(new BlockPos(1, 0, 1), net.minecraft.world.level.block.Blocks.STONE);
        // The top starts upright at 120, the fastest throw in these tests.
        var top = KomaEntity.spinning(helper.getLevel(), helper.absoluteVec(
                new net.minecraft.world.phys.Vec3(1.5, 1, 1.5)),
                new net.minecraft.world.item.ItemStack(ModItems.KOMA.get()), 120, 0);
        // a fast upright top on hard ground goes to sleep
        helper.runAfterDelay(60, () -> {
            helper.assertTrue(top.isSleeping(), "an upright top at 120 rad/s sleeps");
            // sleepTicks of at least 50 at tick 60 means the top fell asleep within about the
            // first 10 ticks and stayed asleep.
            helper.assertTrue(top.sleepTicks() >= 50, "and keeps sleeping: " + top.sleepTicks());
            helper.succeed();
        });
    }

    /** A clean blow from the front at the given disc. */
    private static DarumaOtoshi.Aim front(int level) {
        // The aim's height is discY of the chosen disc plus 1, so this one helper can strike any
        // named disc. The other arguments are fixed for every call.
        return new DarumaOtoshi.Aim(level, false, true, 8, DarumaOtoshi.discY(level) + 1.0f, 13, 0, 0, -1);
    }

    private static DarumaOtoshiBlockEntity otoshi(GameTestHelper helper) {
        // The toy stands on stone at (1,1,1), and its block entity is read back through the
        // absolute position.
        helper.setBlock(new BlockPos(1, 0, 1), net.minecraft.world.level.block.Blocks.STONE);
        helper.setBlock(new BlockPos(1, 1, 1), ModBlocks.DARUMA_OTOSHI.get());
        return (DarumaOtoshiBlockEntity) helper.getLevel().getBlockEntity(helper.absolutePos(new BlockPos(1, 1, 1)));
    }

    /**
     * Five full-strength blows at disc 0 should take the discs out one by one while the head stays
     * on.
     */
    @GameTest(template = "empty")
    public static void darumaOtoshiClears(GameTestHelper helper) {
        DarumaOtoshiBlockEntity toy = otoshi(helper);
        // five hard blows from the front take every disc out; the head stays on
        for (int i = 0; i < 5; i++) {
            // The power is 1.0 on every pass. On each pass i the count must drop to 4 - i, so it
            // reads 4, 3, 2, 1, 0.
            toy.resolve(null, front(0), 1.0f);
            helper.assertTrue(toy.count() == 4 - i, "a clean blow takes one disc out: " + toy.describe());
            helper.assertTrue(toy.headOn(), "and the head stays on: " + toy.describe());
        }
        // flights() keeps one entry for each disc knocked out, so it must hold 5 once the toy is
        // cleared.
        helper.assertTrue(toy.cleared() && toy.flights().size() == 5,
                "all five out, the head on the stand: " + toy.describe());
        // The sum of |headX| and |headZ| must stay below 1.5 after all five blows.
        helper.assertTrue(Math.abs(toy.headX()) + Math.abs(toy.headZ()) < 1.5f,
                "clean blows hardly shift it: " + toy.describe());
        helper.succeed();
    }

    /**
     * Two weak blows at disc 2 make the stack lean and then topple it. A fallen stack then refuses
     * a blow, and restack makes it whole again.
     */
    @GameTest(template = "empty")
    public static void darumaOtoshiTopples(GameTestHelper helper) {
        DarumaOtoshiBlockEntity toy = otoshi(helper);
        // a weak blow does not take the disc out, but leans the stack
        toy.resolve(null, front(2), 0.6f);
        helper.assertTrue(toy.count() == 5 && toy.headOn(),
                "a weak blow does not knock the disc out: " + toy.describe());
        helper.assertTrue(toy.unease() > 0.45f,
                "but leaves the stack leaning: " + toy.unease());
        // the second one tips it over; the discs under the struck one stay
        toy.resolve(null, front(2), 0.6f);
        // The second identical blow must topple the stack.
        helper.assertTrue(toy.toppled(), "a second one tips it over: " + toy.describe());
        // Discs 0 and 1 lie below the struck disc 2, so the count must be exactly 2.
        helper.assertTrue(toy.count() == 2, "the two discs under the struck one stay: " + toy.describe());
        // a fallen stack takes no more blows
        toy.resolve(null, front(0), 1.0f);
        // A full-power blow at disc 0 would take a disc out of a standing stack, so an unchanged
        // count shows the fallen stack refused it.
        helper.assertTrue(toy.count() == 2, "a fallen stack takes no more blows: " + toy.describe());
        // right-click stacks it up again
        helper.assertTrue(toy.restack(), "right-click stacks it up again");
        // After restack the flights must be empty as well as the count back to 5.
        helper.assertTrue(toy.count() == 5 && toy.headOn() && toy.flights().isEmpty(), "whole again: " + toy.describe());
        helper.succeed();
    }

    /**
     * A wished daruma with one eye painted drops with its eye and wish, and
     * set down again keeps both.
     */
    @GameTest(template = "empty")
    public static void wishDarumaTravels(GameTestHelper helper) {
        // One stone block under the daruma and one further along at x 3, where it is set down
        // again later.
        helper.setBlock(new BlockPos(1, 0, 1), net.minecraft.world.level.block.Blocks.STONE);
        helper.setBlock(new BlockPos(3, 0, 1), net.minecraft.world.level.block.Blocks.STONE);
        helper.setBlock(new BlockPos(1, 1, 1), ModBlocks.WISH_DARUMA.get());
        net.minecraft.core.BlockPos pos = helper.absolutePos(new BlockPos(1, 1, 1));
        net.minecraft.server.level.ServerLevel level = helper.getLevel();

        var player = helper.makeMockServerPlayerInLevel();
        // The player stands near the daruma with the fude in hand before picking the wish.
        player.moveTo(helper.absoluteVec(new net.minecraft.world.phys.Vec3(2, 1, 3)));
        player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(ModItems.FUDE.get()));
        // Picking ANY paints the first eye and stores a wish owned by this player; the checks
        // below read both back from the drop.
        Wishes.pick(player, pos, Wishes.ANY);

        // it drops as itself: the painted eye and the wish come with it
        java.util.List<ItemStack> drops = net.minecraft.world.level.block.Block.getDrops(
                level.getBlockState(pos), level, pos, level.getBlockEntity(pos));
        helper.assertTrue(drops.size() == 1, "one daruma drops: " + drops);
        ItemStack dropped = drops.get(0);
        helper.assertTrue(WishDarumaItem.eyes(dropped) == 1, "it keeps its painted eye");
        DarumaWish wish = dropped.get(ModDataComponents.DARUMA_WISH.get());
        helper.assertTrue(wish != null && wish.owner().equals(player.getUUID()), "and its wish");

        // placed again from the item
        level.removeBlock(pos, false);
        // A copy goes into the hand, so placing it leaves dropped, and the wish read from it,
        // unchanged.
        player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, dropped.copy());
        net.minecraft.core.BlockPos floor = helper.absolutePos(new BlockPos(3, 0, 1));
        // The hit is on the UP face of the floor block, at its top centre, so the placed block
        // goes directly above it.
        net.minecraft.world.phys.BlockHitResult hit = new net.minecraft.world.phys.BlockHitResult(
                net.minecraft.world.phys.Vec3.atCenterOf(floor).add(0, 0.5, 0),
                net.minecraft.core.Direction.UP, floor, false);
        player.getMainHandItem().useOn(new net.minecraft.world.item.context.UseOnContext(
                player, net.minecraft.world.InteractionHand.MAIN_HAND, hit));
        // The new block is expected one above the stone that was clicked.
        net.minecraft.core.BlockPos placed = floor.above();
        helper.assertTrue(level.getBlockState(placed).is(ModBlocks.WISH_DARUMA.get()), "set down again");
        helper.assertTrue(level.getBlockState(placed).getValue(WishDarumaBlock.EYES) == 1, "with one eye");
        WishDarumaBlockEntity daruma = (WishDarumaBlockEntity) level.getBlockEntity(placed);
        // The placed wish must equal the wish read from the dropped item, not just have the same
        // owner.
        helper.assertTrue(daruma.wish() != null && daruma.wish().equals(wish), "and the same wish");
        helper.succeed();
    }

    /**
     * Builds the decorate recipe directly and tests matches and assemble on hand-made grids.
     */
    @GameTest(template = "empty")
    public static void komaPaintRecipe(GameTestHelper helper) {
        KomaDecorateRecipe recipe = new KomaDecorateRecipe(CraftingBookCategory.MISC);
        ItemStack koma = new ItemStack(ModItems.KOMA.get());
        // a top, a dye and an iron ingot in one row
        CraftingInput input = CraftingInput.of(3, 1,
                List.of(koma, new ItemStack(Items.WHITE_DYE), new ItemStack(Items.IRON_INGOT)));
        helper.assertTrue(recipe.matches(input, helper.getLevel()), "koma + dye + iron ingot is a recipe");
        ItemStack out = recipe.assemble(input, helper.getLevel().registryAccess());
        KomaPaint paint = KomaItem.paint(out);
        // Only the outer band, c1, takes the dye colour. c2 must stay at the default top's value.
        helper.assertTrue(paint.c1() == KomaPaint.lacquer(DyeColor.WHITE), "the outer band is gofun white");
        helper.assertTrue(paint.c2() == KomaPaint.DEFAULT.c2(), "the other bands stay");
        helper.assertTrue(paint.iron(), "and it wears an iron ring");
        // two tops alone make nothing
        CraftingInput two = CraftingInput.of(2, 1, List.of(koma, koma.copy()));
        helper.assertFalse(recipe.matches(two, helper.getLevel()), "two tops are not a recipe");
        helper.succeed();
    }

    /**
     * A wish for anything new is not fulfilled by the daruma's own
     * advancements, only by something really new.
     */
    @GameTest(template = "empty")
    public static void wishDarumaOwnSteps(GameTestHelper helper) {
        // The setup matches wishDarumaTravels: stone, a daruma above it, and a nearby player
        // holding a fude.
        helper.setBlock(new BlockPos(1, 0, 1), net.minecraft.world.level.block.Blocks.STONE);
        helper.setBlock(new BlockPos(1, 1, 1), ModBlocks.WISH_DARUMA.get());
        net.minecraft.core.BlockPos pos = helper.absolutePos(new BlockPos(1, 1, 1));
        var player = helper.makeMockServerPlayerInLevel();
        player.moveTo(helper.absoluteVec(new net.minecraft.world.phys.Vec3(1.5, 1, 3)));
        player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(ModItems.FUDE.get()));
        Wishes.pick(player, pos, Wishes.ANY); // a wish for anything new
        WishDarumaBlockEntity daruma = (WishDarumaBlockEntity) helper.getLevel().getBlockEntity(pos);
        DarumaWish wish = daruma.wish();
        helper.assertTrue(wish != null, "a wish for anything new");

        // the daruma's own advancements do not count
        ModAdvancements.grant(player, "daruma_kuyo");
        ModAdvancements.grant(player, "kaigen");
        // Both of the daruma's own advancements have been granted, yet the wish for anything new
        // must not count as fulfilled.
        helper.assertTrue(!Wishes.cameTrue(player, wish), "the daruma's own steps do not count");
        // and the same wish may be chosen again on another daruma
        helper.assertTrue(Wishes.choices(player).stream().anyMatch(c -> c.id().equals(Wishes.ANY)),
                "anything new can be wished for again on another daruma");

        // something that really is new does
        ModAdvancements.grant(player, "fukuwarai");
        helper.assertTrue(Wishes.cameTrue(player, wish), "something really new does");
        helper.succeed();
    }

    /**
     * Sets a wish daruma on an unlit pyre, takes it back, and then burns it. The kuyo advancement
     * should be granted only once the fire takes the daruma.
     */
    @GameTest(template = "empty")
    public static void wishDarumaKuyoWhenBurnt(GameTestHelper helper) {
        net.minecraft.core.BlockPos base = new BlockPos(2, 1, 2);
        DondoBlockEntity dondo = pyre(helper, base);
        var player = helper.makeMockServerPlayerInLevel();
        player.setGameMode(net.minecraft.world.level.GameType.SURVIVAL);
        player.getInventory().clearContent();
        // The advancement is looked up in the server's table by its mod id. The null check below
        // fails the test if it is missing.
        net.minecraft.advancements.AdvancementHolder kuyo = player.server.getAdvancements()
                .get(MelroDex.id("daruma_kuyo"));
        helper.assertTrue(kuyo != null, "the advancement exists");

        // merely setting the daruma on the unlit pyre is not an offering yet
        dondo.useItem(new ItemStack(ModItems.WISH_DARUMA.get()), player, net.minecraft.world.InteractionHand.MAIN_HAND);
        helper.assertTrue(!player.getAdvancements().getOrStartProgress(kuyo).isDone(),
                "stacked on the unlit pyre: not offered yet");

        // taken back off, it is just a daruma again
        player.setShiftKeyDown(true);
        dondo.useEmpty(player);
        player.setShiftKeyDown(false);
        ItemStack back = ItemStack.EMPTY;
        // As with the kakizome sheet, the last matching slot is kept, and EMPTY remains if none
        // matches.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(ModItems.WISH_DARUMA.get())) {
                back = player.getInventory().getItem(i);
            }
        }
        // A daruma taken back must have no CUSTOM_DATA, so nothing from its time on the pyre stays
        // on the item.
        helper.assertTrue(!back.isEmpty() && !back.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA),
                "taken back off: just a daruma again (" + back + ")");

        // back on the pyre, filled with straw and lit: the fire takes it
        dondo.useItem(back, player, net.minecraft.world.InteractionHand.MAIN_HAND);
        net.minecraft.world.item.ItemStack hay = new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.HAY_BLOCK, 2);
        // One stack of two bales is passed twice, so both calls use the same ItemStack object.
        dondo.useItem(hay, player, net.minecraft.world.InteractionHand.MAIN_HAND);
        dondo.useItem(hay, player, net.minecraft.world.InteractionHand.MAIN_HAND);
        dondo.useItem(new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.FLINT_AND_STEEL),
                player, net.minecraft.world.InteractionHand.MAIN_HAND);
        helper.assertTrue(dondo.isLit(), "lit");
        // This check comes right after lighting, with no ticks waited, so the advancement must be
        // granted when the fire is lit.
        helper.assertTrue(player.getAdvancements().getOrStartProgress(kuyo).isDone(),
                "offered once the fire takes it");
        helper.succeed();
    }

    /**
     * Eats soba on New Year's Eve night and then runs the dawn step directly. Last year's weakness
     * must be gone, with luck and Health Boost II given in its place.
     */
    @GameTest(template = "empty", timeoutTicks = 60)
    public static void toshikoshiCrossesTheYear(GameTestHelper helper) {
        net.minecraft.server.level.ServerLevel level = helper.getLevel();
        var server = level.getServer();
        var overworld = server.overworld();
        long saved = overworld.getDayTime();
        // jump to New Year's Eve night in the current cycle
        long eve = (Math.floorDiv(saved, 24000L * NewYearManager.cycleDays()) * NewYearManager.cycleDays() + NewYearManager.NEW_MOON_PHASE) * 24000L + 15000;
        overworld.setDayTime(eve);
        try {
            // The try block starts before this check, so the saved clock is restored even when the
            // eve check fails.
            helper.assertTrue(NewYearManager.isEveNight(overworld), "should be New Year's Eve night");

            var player = helper.makeMockServerPlayerInLevel();
            // Weakness lasts 20 × 60 = 1200 ticks, far longer than the test, so only the dawn step
            // can remove it.
            player.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    net.minecraft.world.effect.MobEffects.WEAKNESS, 20 * 60, 0));

            Toshikoshi.onEaten(player, new net.minecraft.world.item.ItemStack(ModItems.TOSHIKOSHI_SOBA.get()));
            helper.assertTrue(player.hasEffect(ModEffects.TOSHIKOSHI), "soba on the eve should start the crossing");

            // Dawn is triggered with a direct call on the overworld rather than by waiting for
            // time to pass.
            Toshikoshi.atDawn(overworld);
            helper.assertTrue(!player.hasEffect(net.minecraft.world.effect.MobEffects.WEAKNESS),
                    "last year's ills are cut away");
            helper.assertTrue(player.hasEffect(net.minecraft.world.effect.MobEffects.LUCK), "luck for the first three days");
            net.minecraft.world.effect.MobEffectInstance tempura = player.getEffect(net.minecraft.world.effect.MobEffects.HEALTH_BOOST);
            // Amplifiers count from 0, so an amplifier of 1 is Health Boost II.
            helper.assertTrue(tempura != null && tempura.getAmplifier() == 1, "prawn tempura: Health Boost II");
            helper.assertTrue(NewYearData.get(overworld) != null, "New Year data available");
        } finally {
            overworld.setDayTime(saved);
        }
        helper.succeed();
    }

    /**
     * Scores hand-built face part lists: a perfect face, a slightly wrong one, the mouth on the
     * forehead, a scramble, half a face, and peeked faces. It also checks that an odd face is
     * clamped to sane values and survives the stream codec.
     */
    @GameTest(template = "empty")
    public static void fukuwaraiScores(GameTestHelper helper) {
        // a perfect face is a beauty
        java.util.List<FukuwaraiFace.Part> right = new java.util.ArrayList<>();
        for (int i = 0; i < Fukuwarai.ORDER.length; i++) {
            // Each ORDER entry is paired with its TARGETS point at rotation 0, giving the perfect
            // face the other lists are copied from.
            right.add(part(Fukuwarai.ORDER[i], Fukuwarai.TARGETS[i][0], Fukuwarai.TARGETS[i][1], 0));
        }
        Fukuwarai.Score perfect = Fukuwarai.score(right);
        helper.assertTrue(perfect.verdict() == Fukuwarai.Verdict.BIJIN && perfect.beauty() > 0.95f,
                "a perfect face is a beauty: " + perfect);

        // a crooked brow and swapped eyes pass for beauty
        java.util.ArrayList<FukuwaraiFace.Part> turned = new java.util.ArrayList<>(right);
        // Entries 1, 2 and 3 are replaced here, so the brow and the two eyes are taken to sit at
        // those indices of ORDER.
        turned.set(1, part(Fukuwarai.Kind.BROW, 41, 21, 180)); // brow upside down
        turned.set(2, part(Fukuwarai.Kind.EYE, 41, 30, 0));
        turned.set(3, part(Fukuwarai.Kind.EYE, 23, 30, 0));
        Fukuwarai.Score t = Fukuwarai.score(turned);
        helper.assertTrue(t.verdict() == Fukuwarai.Verdict.BIJIN, "a brow turned half round and swapped eyes: " + t);

        // the mouth on the forehead is laughed at
        java.util.ArrayList<FukuwaraiFace.Part> mouthUp = new java.util.ArrayList<>(right);
        // Entry 5 becomes the mouth at v 16, and the check expects the MOUTH_UP remark.
        mouthUp.set(5, part(Fukuwarai.Kind.MOUTH, 32, 16, 0));
        Fukuwarai.Score m = Fukuwarai.score(mouthUp);
        helper.assertTrue(m.remark() == Fukuwarai.Remark.MOUTH_UP && m.verdict().laugh >= 1, "the mouth on the forehead: " + m);

        // a scrambled face earns the roars
        Fukuwarai.Score scramble = Fukuwarai.score(scrambled());
        helper.assertTrue(scramble.verdict().laugh >= 3, "a scramble is roaring: " + scramble);

        // missing parts: unfinished, and never a beauty
        Fukuwarai.Score half = Fukuwarai.score(right.subList(0, 3));
        helper.assertTrue(!half.complete() && half.remark() == Fukuwarai.Remark.UNFINISHED
                && half.verdict() != Fukuwarai.Verdict.BIJIN, "half a face: " + half);

        // a face made while peeking is never praised
        Fukuwarai.Score peeked = Fukuwarai.score(right, true);
        helper.assertTrue(peeked.verdict() == Fukuwarai.Verdict.JOUDEKI && peeked.remark() == Fukuwarai.Remark.PEEKED,
                "a peeked face is never a beauty: " + peeked);
        // ...while a funny face loses nothing
        Fukuwarai.Score peekedScramble = Fukuwarai.score(scrambled(), true);
        // A peeked scramble must match the unpeeked scramble in both verdict and remark.
        helper.assertTrue(peekedScramble.verdict() == scramble.verdict() && peekedScramble.remark() == scramble.remark(),
                "peeking changes nothing about a funny face: " + peekedScramble);

        // an odd face is made sane, and survives the network codec
        FukuwaraiFace odd = new FukuwaraiFace(
                java.util.List.of(part(Fukuwarai.Kind.NOSE, Float.NaN, 1e9f, Float.POSITIVE_INFINITY)),
                Fukuwarai.Verdict.HEN, Fukuwarai.Remark.NONE, -5, "x".repeat(100), false);
        FukuwaraiFace.Part oddPart = odd.parts().get(0);
        // The expected clamped values are an author cut to 64 characters, laughs of 0, a finite u,
        // v at most 128, and rotation 0.
        helper.assertTrue(odd.author().length() == 64 && odd.laughs() == 0
                && Float.isFinite(oddPart.u()) && oddPart.v() <= 128.0f && oddPart.rot() == 0,
                "an odd face is made sane: " + odd);
        ByteBuf buf = Unpooled.buffer();
        FukuwaraiFace.STREAM_CODEC.encode(buf, odd);
        // The face is encoded into a fresh buffer and decoded from the same buffer, and the result
        // must equal the clamped face.
        helper.assertTrue(FukuwaraiFace.STREAM_CODEC.decode(buf).equals(odd), "and goes over the network intact");
        helper.succeed();
    }

    /**
     * Checks that a chabudai only seats a player on a safe side: none when powder snow surrounds
     * it, and north once that side is cleared.
     */
    @GameTest(template = "empty")
    public static void fukuwaraiSeatsSafely(GameTestHelper helper) {
        // a chabudai in a 5x5 hall
        for (int x = 0; x < 5; x++) {
            for (int z = 0; z < 5; z++) {
                helper.setBlock(new BlockPos(x, 0, z), net.minecraft.world.level.block.Blocks.STONE);
            }
        }
        BlockPos rel = new BlockPos(2, 1, 2);
        helper.setBlock(rel, ModBlocks.CHABUDAI.get());
        // every side is powder snow
        for (Direction side : Direction.Plane.HORIZONTAL) {
            // All four horizontal neighbours of the table become powder snow, so no side starts
            // out safe.
            helper.setBlock(rel.relative(side), net.minecraft.world.level.block.Blocks.POWDER_SNOW);
        }
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        // The player stands two blocks south of the table, outside its sides.
        player.moveTo(helper.absoluteVec(new net.minecraft.world.phys.Vec3(2.5, 1, 4.5)));
        ChabudaiBlockEntity table = (ChabudaiBlockEntity) helper.getLevel().getBlockEntity(helper.absolutePos(rel));

        // powder snow is no seat: nothing happens
        table.interact(player);
        helper.assertTrue(!(player.getVehicle() instanceof ChabudaiSeatEntity), "no seat in powder snow");

        // open the north side: exactly one safe seat remains
        helper.setBlock(rel.relative(Direction.NORTH), net.minecraft.world.level.block.Blocks.AIR);
        table.interact(player);
        // The pattern binding reads the seat's side only when the vehicle really is a
        // ChabudaiSeatEntity.
        helper.assertTrue(player.getVehicle() instanceof ChabudaiSeatEntity seat && seat.side() == Direction.NORTH,
                "seated at the one safe side");
        // The player gets off the seat before the test ends.
        player.stopRiding();
        helper.succeed();
    }

    private static FukuwaraiFace.Part part(Fukuwarai.Kind kind, float u, float v, float rot) {
        // Builds one face part, with u and v as its place on the face and rot as its rotation.
        return new FukuwaraiFace.Part(kind, u, v, rot);
    }

    private static java.util.List<FukuwaraiFace.Part> scrambled() {
        // The order is brow, brow, eye, eye, nose, mouth, so index 4 is the nose at (32, 13),
        // which fukuwaraiGame checks after the reveal. fukuwaraiScores uses the same list as its
        // scramble.
        return java.util.List.of(
                part(Fukuwarai.Kind.BROW, 10, 50, 90),
                part(Fukuwarai.Kind.BROW, 54, 50, 45),
                part(Fukuwarai.Kind.EYE, 32, 52, 180),
                part(Fukuwarai.Kind.EYE, 35, 54, 160),
                part(Fukuwarai.Kind.NOSE, 32, 13, 120),
                part(Fukuwarai.Kind.MOUTH, 13, 31, -90));
    }

    /**
     * A whole fukuwarai round through the block entity: the set laid on the
     * table, the player seated by right click, six parts placed, the reveal,
     * the villager's laugh, and the face taken off the table.
     */
    @GameTest(template = "empty", timeoutTicks = 400)
    public static void fukuwaraiGame(GameTestHelper helper) {
        // A 5x5 stone floor with the chabudai at its centre, as in fukuwaraiSeatsSafely but with
        // no powder snow.
        for (int x = 0; x < 5; x++) {
            for (int z = 0; z < 5; z++) {
                helper.setBlock(new BlockPos(x, 0, z), net.minecraft.world.level.block.Blocks.STONE);
            }
        }
        BlockPos rel = new BlockPos(2, 1, 2);
        helper.setBlock(rel, ModBlocks.CHABUDAI.get());
        net.minecraft.core.BlockPos pos = helper.absolutePos(rel);
        net.minecraft.server.level.ServerLevel level = helper.getLevel();

        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.setGameMode(net.minecraft.world.level.GameType.SURVIVAL);
        player.getInventory().clearContent();
        player.removeAllEffects();
        // The stored fukuwarai day is removed so the round starts with no day recorded on this
        // player.
        PlayerData.of(player).remove("melrodex_fukuwarai_day");
        player.moveTo(helper.absoluteVec(new net.minecraft.world.phys.Vec3(2.5, 1, 4.3)));

        ChabudaiBlockEntity table = (ChabudaiBlockEntity) level.getBlockEntity(pos);
        // the set goes on the empty table, straight out of the hand
        ItemStack set = new ItemStack(ModItems.FUKUWARAI.get());
        // The check after laySet expects the hand stack itself to be emptied, so set must be the
        // stack passed in.
        table.laySet(player, set);
        helper.assertTrue(table.stage() == ChabudaiBlockEntity.Stage.SET && set.isEmpty(),
                "the set is laid out, and used");

        // a villager watches, to laugh at the face
        helper.spawnWithNoFreeWill(
                net.minecraft.world.entity.EntityType.VILLAGER, new net.minecraft.world.phys.Vec3(0.5, 1, 2.5));

        // seated by right click: the game begins
        table.interact(player);
        helper.assertTrue(table.stage() == ChabudaiBlockEntity.Stage.PLAYING
                && player.getVehicle() instanceof ChabudaiSeatEntity, "seated: the game begins");
        // nothing can be placed while the face is being memorized
        table.place(player, 0, 30, 30, 0);
        helper.assertTrue(table.parts().isEmpty(), "nothing goes down while the face is being memorized");

        // the six parts are placed one after another, each after looking at
        // its spot: a stale placement is ignored, the current one goes down
        java.util.List<FukuwaraiFace.Part> silly = scrambled();
        // Parts go down at ticks 104, 117, 130, 143, 156 and 169, one every 13 ticks.
        int first = 104;
        int gap = 13;
        for (int i = 0; i < silly.size(); i++) {
            // p is a fresh local on each pass, so each delayed step places its own part. The loop
            // counter cannot be used inside the lambda.
            FukuwaraiFace.Part p = silly.get(i);
            helper.runAfterDelay(first + i * gap, () -> {
                // The player's yaw and pitch are aimed at the world point of the part, in the same
                // way as faceHead.
                net.minecraft.world.phys.Vec3 at = Fukuwarai.toWorld(pos, table.facing(), p.u(), p.v(), 0);
                net.minecraft.world.phys.Vec3 d = at.subtract(player.getEyePosition());
                player.setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
                player.setXRot((float) Math.toDegrees(-Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z))));
                // Rotation is sent as a count of TURN_STEP notches from the hand's current turn.
                // For the nose at 120, with handTurn(0) at 0 and a step of 15, that is 8 notches.
                int notches = Math.round((p.rot() - table.handTurn(0)) / Fukuwarai.TURN_STEP);
                // The index comes from the current part count when the step runs, not from the
                // loop, so each placement aims at the next free slot.
                int index = table.parts().size();
                if (index > 0) {
                    // Placing again at the slot already filled must leave the count unchanged.
                    table.place(player, index - 1, p.u(), p.v(), notches);
                    helper.assertTrue(table.parts().size() == index, "a stale placement is ignored");
                }
                table.place(player, index, p.u(), p.v(), notches);
                helper.assertTrue(table.parts().size() == index + 1, "part " + index + " goes down");
            });
        }

        // checked once the last part is down and the face is revealed
        int revealed = first + (silly.size() - 1) * gap + Fukuwarai.REVEAL_DELAY + 6;
        helper.runAfterDelay(revealed, () -> {
            helper.assertTrue(table.stage() == ChabudaiBlockEntity.Stage.DONE && table.face() != null,
                    "revealed: " + table.stage() + " " + table.parts().size());
            FukuwaraiFace face = table.face();
            helper.assertTrue(face.parts().size() == 6 && face.verdict().laugh >= 3 && face.laughs() >= 1,
                    "a roaring face, laughed at (the villager; mock players of tests nearby count too): " + face);
            // the nose went where it was put (notches are 15 degrees)
            helper.assertTrue(Math.hypot(face.parts().get(4).u() - 32, face.parts().get(4).v() - 13) < 1.5,
                    "the nose went where it was put: " + face.parts().get(4));
        });

        // a little later: the laughter's luck, and the face taken off the table
        helper.runAfterDelay(revealed + 60, () -> {
            // This check runs 60 ticks after the reveal check, giving the Luck effect time to be
            // applied.
            helper.assertTrue(player.hasEffect(net.minecraft.world.effect.MobEffects.LUCK), "the room's laughter brings Luck");
            // The same interact call that seated the player now takes the finished face off the
            // table.
            table.interact(player); // grab the paper off the table
            helper.assertTrue(table.stage() == ChabudaiBlockEntity.Stage.NONE, "the face is taken off the table");
            ItemStack face = ItemStack.EMPTY;
            // As in the other searches, the last matching slot is kept, and EMPTY remains if none
            // matches.
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                if (player.getInventory().getItem(i).is(ModItems.FUKUWARAI_FACE.get())) {
                    face = player.getInventory().getItem(i);
                }
            }
            FukuwaraiFace c = face.get(ModDataComponents.FUKUWARAI.get());
            // The item must carry all six parts and at least one laugh, as the table's face did.
            helper.assertTrue(c != null && c.parts().size() == 6 && c.laughs() >= 1,
                    "and keeps its parts and laughs: " + c);
            helper.succeed();
        });
    }

    /**
     * Paints a wish daruma's first eye by picking a wish. The second eye must wait until the wish
     * comes true, and then the daruma gives Luck and light.
     */
    @GameTest(template = "empty")
    public static void wishDarumaKaigen(GameTestHelper helper) {
        helper.setBlock(new BlockPos(1, 0, 1), net.minecraft.world.level.block.Blocks.STONE);
        helper.setBlock(new BlockPos(1, 1, 1), ModBlocks.WISH_DARUMA.get());
        net.minecraft.core.BlockPos pos = helper.absolutePos(new BlockPos(1, 1, 1));

        var player = helper.makeMockServerPlayerInLevel();
        player.moveTo(helper.absoluteVec(new net.minecraft.world.phys.Vec3(1.5, 1, 3)));
        player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(ModItems.FUDE.get()));
        net.minecraft.server.level.ServerLevel level = helper.getLevel();

        // there is something to wish for
        java.util.List<Wishes.Choice> choices = Wishes.choices(player);
        // An empty choice list would leave nothing to wish for, so the rest of the test needs at
        // least one choice.
        helper.assertTrue(!choices.isEmpty(), "there is something to wish for");

        // choosing it paints the left eye and holds the wish
        Wishes.pick(player, pos, Wishes.ANY);
        // The block entity is read after pick, because pick is what puts the wish on it.
        WishDarumaBlockEntity daruma = (WishDarumaBlockEntity) level.getBlockEntity(pos);
        helper.assertTrue(level.getBlockState(pos).getValue(WishDarumaBlock.EYES) == 1, "the left eye is in");
        helper.assertTrue(daruma.wish() != null && daruma.wish().owner().equals(player.getUUID()), "holding the player's wish");

        // not before it comes true
        Wishes.brush(player, daruma);
        helper.assertTrue(level.getBlockState(pos).getValue(WishDarumaBlock.EYES) == 1, "not before it comes true");

        // it does, and the second stroke is the eye of kaigen
        ModAdvancements.grant(player, "koma");
        Wishes.brush(player, daruma);
        helper.assertTrue(level.getBlockState(pos).getValue(WishDarumaBlock.EYES) == 2, "both eyes once it came true");
        helper.assertTrue(player.hasEffect(net.minecraft.world.effect.MobEffects.LUCK), "and the luck that comes with it");

        // and the daruma glows
        helper.assertTrue(level.getBlockState(pos).getLightEmission(level, pos) > 0, "the daruma glows");
        helper.succeed();
    }
}
