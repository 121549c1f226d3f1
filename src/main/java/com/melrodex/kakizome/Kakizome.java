package com.melrodex.kakizome;

import com.melrodex.Config;
import com.melrodex.advancement.ModAdvancements;
import com.melrodex.newyear.NewYearData;
import com.melrodex.newyear.NewYearManager;
import com.melrodex.registry.ModDataComponents;
import com.melrodex.registry.ModEntities;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModSounds;

import java.time.LocalDate;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Kakizome, the first writing of the year, and the checks in front of the canvas.
 *
 * <p>Writing needs a brush in either hand, plus <b>paper</b> and <b>ink</b>
 * in the inventory; survival players spend one of each per sheet. The day
 * after New Year counts as kakizome day.</p>
 */
public final class Kakizome {

    /** Persistent-data key holding the game time of the last submission (see {@link #receive}). */
    private static final String LAST_SHEET = "melrodex:kakizome_last";

    private Kakizome() {
    }

    public static boolean isKakizomeDay(ServerLevel level) {
        NewYearData data = NewYearData.get(level);
        // The check is false until at least one New Year has happened and been recorded.
        if (data.yearCount <= 0 || data.lastNewYearDay == Long.MIN_VALUE) return false;
        // In real-calendar mode only January 2 of the recorded year counts, using the server's
        // local date.
        if (Config.NEW_YEAR_MODE.get() == Config.NewYearMode.REAL_CALENDAR) {
            var today = LocalDate.now();
            return today.getYear() == data.lastRealYear
                    && today.getMonthValue() == 1
                    && today.getDayOfMonth() == 2;
        }
        // floorDiv turns day time into a day number, where 24000 ticks make one day; this day must
        // directly follow the New Year day.
        return Math.floorDiv(level.getServer().overworld().getDayTime(), 24000L)
                == data.lastNewYearDay + 1;
    }

    private static boolean holdsBrush(ServerPlayer player) {
        return player.getMainHandItem().getItem() instanceof FudeItem
                || player.getOffhandItem().getItem() instanceof FudeItem;
    }

    private static boolean isInk(ItemStack stack) {
        return stack.is(Items.INK_SAC)
                || stack.is(Items.BLACK_DYE);
    }

    private static int find(Inventory inventory, Predicate<ItemStack> what) {
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            if (what.test(inventory.getItem(i))) return i;
        }
        return -1;
    }

    /**
     * This check reads the inventory without consuming anything; receive checks again when the
     * sheet is actually made.
     */
    public static boolean canWrite(Player player) {
        if (!(player.getMainHandItem().getItem() instanceof FudeItem)
                && !(player.getOffhandItem().getItem() instanceof FudeItem)) {
            return false;
        }
        // Creative players need no paper or ink.
        if (player.getAbilities().instabuild) return true;
        return find(player.getInventory(), s -> s.is(Items.PAPER)) >= 0
                && find(player.getInventory(), Kakizome::isInk) >= 0;
    }

    /** Validates, consumes, and hands over whatever was submitted. */
    public static void receive(ServerPlayer player, byte[] data) {
        if (!holdsBrush(player)) {
            player.displayClientMessage(Component.translatable(
                    "message.melrodex.kakizome.no_brush").withStyle(ChatFormatting.YELLOW), true);
            return;
        }
        // Rate limit: at most one submission per 20 ticks of game time.
        long now = player.serverLevel().getGameTime();
        CompoundTag persisted = player.getPersistentData();
        // The third condition lets a stored stamp later than now pass through, for example one
        // left from a game-time reset.
        if (persisted.contains(LAST_SHEET)
                && now - persisted.getLong(LAST_SHEET) < 20
                && now >= persisted.getLong(LAST_SHEET)) {
            // A stamp ahead of the current game time does not block.
            player.displayClientMessage(Component.translatable(
                    "message.melrodex.kakizome.too_fast").withStyle(ChatFormatting.YELLOW), true);
            return;
        }
        // Stamped before the payload is inflated, so rejected submissions count too.
        persisted.putLong(LAST_SHEET, now);

        byte[] pixels = Calligraphy.inflate(data);
        if (pixels == null) return; // malformed: inscribe nothing
        boolean marked = false;
        // An all-zero canvas is treated as blank and produces no sheet.
        for (byte b : pixels) if (b != 0) { marked = true; break; }
        if (!marked) return; // nothing was actually drawn

        // The pixels are compressed again on the server, so the stored ink comes from this deflate
        // and not from the client's bytes.
        byte[] payload = Calligraphy.deflate(pixels);
        if (payload.length > Calligraphy.MAX_BYTES) {
            player.displayClientMessage(Component.translatable(
                    "message.melrodex.kakizome.too_much").withStyle(ChatFormatting.YELLOW), true);
            return;
        }

        Inventory inventory = player.getInventory();
        // Materials are only checked and taken after the drawing passes validation, so a rejected
        // drawing costs nothing.
        if (!player.getAbilities().instabuild) {
            int paper = find(inventory, s -> s.is(Items.PAPER));
            int ink = find(inventory, Kakizome::isInk);
            if (paper < 0 || ink < 0) {
                player.displayClientMessage(Component.translatable(
                        "message.melrodex.kakizome.needs").withStyle(ChatFormatting.YELLOW), true);
                return;
            }
            // The first paper and the first ink found lose one item each; an ink sac or black dye
            // both count as ink.
            inventory.getItem(paper).shrink(1);
            inventory.getItem(ink).shrink(1);
        }

        ServerLevel level = player.serverLevel();
        NewYearData newYear = NewYearData.get(level);
        // A negative year count is stored as 0, and the eto index is taken from a year of at least
        // 1.
        int year = Math.max(0, newYear.yearCount);
        boolean kakizomeDay = isKakizomeDay(level);

        ItemStack sheet = new ItemStack(ModItems.KAKIZOME.get());
        sheet.set(ModDataComponents.CALLIGRAPHY.get(), new Calligraphy(
                payload, player.getGameProfile().getName(), year,
                NewYearManager.etoIndex(Math.max(1, year)), kakizomeDay));
        // When the inventory is full the sheet is dropped in the world instead of being lost.
        if (!inventory.add(sheet)) player.drop(sheet, false);

        level.playSound(null, player.blockPosition(),
                ModSounds.OMIKUJI_PAPER.get(), SoundSource.PLAYERS, 0.8F, 1.1F);
        ModAdvancements.grant(player, "kakizome");
        player.displayClientMessage(Component.translatable(kakizomeDay
                        ? "message.melrodex.kakizome.first"
                        : "message.melrodex.kakizome.done")
                .withStyle(kakizomeDay ? ChatFormatting.GOLD : ChatFormatting.WHITE), true);
    }

    /**
     * Sends one written sheet to the pyre: spawns a {@link KakizomeFlightEntity}
     * at {@code at} with a random yaw, carrying a single copy of the sheet.
     * Does nothing if the sheet has no calligraphy.
     */
    public static void burn(ServerLevel level, ItemStack sheet, Vec3 at, Vec3 pyreBase,
                            float heat, @Nullable UUID burner) {
        // Sheets without calligraphy never spawn a flight.
        if (sheet.get(ModDataComponents.CALLIGRAPHY.get()) == null) return;
        KakizomeFlightEntity flight = ModEntities.KAKIZOME_FLIGHT.get().create(level);
        if (flight == null) return;
        // Only one copy goes up, so the caller decides what happens to the rest of the stack.
        flight.setup(sheet.copyWithCount(1), pyreBase.y, heat);
        flight.setBurner(burner);
        flight.moveTo(at.x, at.y, at.z, level.random.nextFloat() * 360f, 0f);
        level.addFreshEntity(flight);
    }
}
