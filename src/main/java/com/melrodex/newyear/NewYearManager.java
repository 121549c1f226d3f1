/*
 * Runs the mod's New Year cycle on the server from the overworld's day time (a repeating moon
 * cycle) or, in real-calendar mode, from the system date. `tick` is called every overworld tick.
 * It announces the eve, runs `celebrate` on New Year's morning and announces Koshogatsu, storing a
 * marker for each in `NewYearData` so each fires only once. `celebrate` surveys the registered
 * shrines, records a blessing for each qualifying one and spawns a god, whose `arrive` marks the
 * blessing arrived. `applyBlessings` refreshes effects near arrived blessings once a second, makes
 * overdue gods arrive and drops expired blessings. Bell strikes on the eve night build toward 108
 * and set a `purified` flag, which the next `celebrate` consumes.
 */
package com.melrodex.newyear;

import com.melrodex.Config;
import com.melrodex.advancement.ModAdvancements;
import com.melrodex.block.KadomatsuBlock;
import com.melrodex.block.KagamiMochiBlock;
import com.melrodex.block.ShimekazariBlock;
import com.melrodex.block.entity.JubakoBlockEntity;
import com.melrodex.entity.ToshigamiEntity;
import com.melrodex.item.OsechiDishItem;
import com.melrodex.network.Net;
import com.melrodex.network.NewYearPayload;
import com.melrodex.osechi.Combo;
import com.melrodex.osechi.Engi;
import com.melrodex.registry.ModBlocks;
import com.melrodex.registry.ModEffects;
import com.melrodex.registry.ModEntities;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModSounds;

import java.time.LocalDate;
import java.time.Month;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class NewYearManager {
    /** Days in one moon; a cycle is this many days per configured moon. */
    public static final int MOON_DAYS = 8;
    /** Moon phase of the new moon. */
    public static final int NEW_MOON_PHASE = 4;
    /** Horizontal reach, in blocks, of the home survey around a shrine. */
    public static final int HOME_RADIUS = 16;
    /** Jubako count as offered when within this many blocks of the shrine. */
    public static final int OFFERING_RADIUS = 3;
    /**
     * Days from New Year's morning to Koshogatsu dusk; with New Year on day 5, Koshogatsu begins
     * at dusk of day 8.
     */
    public static final int KOSHOGATSU_DAYS = 3;

    /**
     * Only static members; every method re-reads its state through `NewYearData.get`.
     */
    private NewYearManager() {}

    /* ===== The lunar tide ===== */

    /**
     * Called from the overworld's tick: announces the eve, celebrates New
     * Year's morning, announces Koshogatsu, and re-applies active blessings
     * once a second.
     */
    public static void tick(ServerLevel level) {
        // Day time is split into a day number and a tick within the day; 24000 ticks make a day,
        // and `floorDiv`/`floorMod` keep both right if the time is negative.
        NewYearData data = NewYearData.get(level);
        long time = level.getDayTime();
        long day = Math.floorDiv(time, 24000L);
        long tod = Math.floorMod(time, 24000L);

        Config.NewYearMode mode = Config.NEW_YEAR_MODE.get();

        if (mode != Config.NewYearMode.OFF) {
            // The eve window runs from dusk (12000) to just before the morning window (23000);
            // `lastEveDay` stops the announcement repeating on every tick of that night.
            if (tod >= 12000L && tod < 23000L
                    && data.lastEveDay != day && isEve(day, data, mode)) {
                data.lastEveDay = day;
                data.setDirty();
                announceEve(level, data);
            }

            // The morning window wraps midnight, from 23000 to 3000. Ticks at 23000 or later
            // belong to the next day's morning, e.g. day time 47500 gives day 1, tod 23500,
            // morning 2.
            if (tod >= 23000L || tod < 3000L) {
                long morning = tod >= 23000L ? day + 1 : day;
                if (data.lastNewYearDay != morning && isNewYearMorning(morning, data, mode)) {
                    data.lastNewYearDay = morning;
                    if (mode == Config.NewYearMode.REAL_CALENDAR) {
                        // Storing the real year makes `isNewYearMorning` reject January 2 and 3
                        // once January 1 has been celebrated.
                        data.lastRealYear = LocalDate.now().getYear();
                    }
                    data.setDirty();
                    celebrate(level, morning);
                }
            }
        }

        // This runs outside the mode check, needs a year to have been celebrated, and compares
        // `koshogatsuAnnounced` with the current New Year's day so it fires once per year.
        if (data.yearCount > 0 && data.lastNewYearDay != Long.MIN_VALUE
                && data.koshogatsuAnnounced != data.lastNewYearDay) {
            boolean now;
            if (mode == Config.NewYearMode.REAL_CALENDAR) {
                LocalDate today = LocalDate.now();
                // Real calendar: any night from January 14 of the celebrated year up to, but not
                // including, 18 days later.
                now = !today.isBefore(realKoshogatsu(data)) && today.isBefore(realKoshogatsu(data).plusDays(18))
                        && tod >= 12000L && tod < 23000L;
            } else {
                long dusk = koshogatsuTime(data);
                // Lunar: the 11000 ticks from Koshogatsu dusk to tick 23000 of that day, e.g.
                // 204000 up to 215000 for New Year on day 5.
                now = time >= dusk && time < dusk + 11000L;
            }
            if (now) {
                data.koshogatsuAnnounced = data.lastNewYearDay;
                data.setDirty();
                announceKoshogatsu(level, data);
            }
        }

        // Blessings are re-applied every 20 game ticks, i.e. once a second, which `give`'s
        // 260-tick durations are sized around.
        if (level.getGameTime() % 20 == 0L) {
            applyBlessings(level, data, day);
        }
    }

    /** Koshogatsu: dusk on the third day after New Year's morning. */
    public static long koshogatsuTime(NewYearData data) {
        // Day number times 24000 plus dusk; New Year on day 5 gives (5 + 3) * 24000 + 12000 =
        // 204000.
        return (data.lastNewYearDay + KOSHOGATSU_DAYS) * 24000L + 12000L;
    }

    private static boolean realCalendar() {
        return Config.NEW_YEAR_MODE.get() == Config.NewYearMode.REAL_CALENDAR;
    }

    private static LocalDate realKoshogatsu(NewYearData data) {
        // January 14 of the real year recorded at the last celebration.
        return LocalDate.of(data.lastRealYear, 1, 14);
    }

    /** While the god visits — New Year's morning through Koshogatsu. */
    public static boolean isMatsuNoUchi(ServerLevel level) {
        NewYearData data = NewYearData.get(level);
        // False until a first New Year has been celebrated.
        if (data.yearCount <= 0 || data.lastNewYearDay == Long.MIN_VALUE) {
            return false;
        }
        if (realCalendar()) {
            LocalDate today = LocalDate.now();
            // Real calendar: still the celebrated year and before January 14.
            return today.getYear() == data.lastRealYear && today.isBefore(realKoshogatsu(data));
        }
        // Uses the overworld clock whatever level is passed. The period opens 1000 ticks before
        // the New Year's day begins, at tick 23000 of the eve day, where the morning window opens;
        // New Year on day 5 covers 119000 up to 204000.
        long now = level.getServer().overworld().getDayTime();
        return now >= data.lastNewYearDay * 24000L - 1000L && now < koshogatsuTime(data);
    }

    /** Matsu no uchi, and a god actually came to stay. */
    public static boolean godStillVisiting(ServerLevel level) {
        // Needs at least one shrine whose god arrived on this New Year's morning.
        return isMatsuNoUchi(level) && !homesVisitedThisYear(level).isEmpty();
    }

    /** Days until Koshogatsu. */
    public static long daysUntilKoshogatsu(ServerLevel level) {
        NewYearData data = NewYearData.get(level);
        if (realCalendar()) {
            // Clamped at 0 once Koshogatsu has passed.
            return Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), realKoshogatsu(data)));
        }
        long today = Math.floorDiv(level.getServer().overworld().getDayTime(), 24000L);
        // New Year on day 5 and today day 6 gives 5 + 3 - 6 = 2; day 9 or later gives 0.
        return Math.max(0, data.lastNewYearDay + KOSHOGATSU_DAYS - today);
    }

    /** Whether the god can be sent off: from Koshogatsu on, except on the eve night. */
    public static boolean sendOffOpen(ServerLevel level) {
        NewYearData data = NewYearData.get(level);
        // Nothing to send off before a first celebration.
        if (data.yearCount <= 0 || data.lastNewYearDay == Long.MIN_VALUE) {
            return false;
        }
        ServerLevel overworld = level.getServer().overworld();
        if (realCalendar()) {
            // Eve night is checked on the overworld, so the send-off closes for that night even in
            // real-calendar mode.
            return !LocalDate.now().isBefore(realKoshogatsu(data)) && !isEveNight(overworld);
        }
        return overworld.getDayTime() >= koshogatsuTime(data) && !isEveNight(overworld);
    }

    /** Shrines whose god arrived on this year's New Year's morning. */
    public static List<BlockPos> homesVisitedThisYear(ServerLevel level) {
        NewYearData data = NewYearData.get(level);
        List<BlockPos> homes = new ArrayList<>();
        for (NewYearData.HomeBlessing blessing : data.blessings().values()) {
            // Only blessings dated to the latest New Year count, so older ones still in the map
            // are ignored.
            if (blessing.arrived() && blessing.blessedDay() == data.lastNewYearDay) {
                homes.add(blessing.center());
            }
        }
        // A new list on each call, so callers may change it freely.
        return homes;
    }

    private static void announceKoshogatsu(ServerLevel level, NewYearData data) {
        NewYearPayload payload = new NewYearPayload(
                NewYearPayload.KOSHOGATSU, data.yearCount, etoIndex(data.yearCount));
        // The send-off wording is used only if the god has not been seen off yet and at least one
        // god arrived this year.
        boolean sendOff = !data.seenOff && !homesVisitedThisYear(level).isEmpty();
        // The payload goes to every player on the server; the chat line goes only to players in
        // this level.
        for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
            Net.toPlayer(player, payload);
            if (player.level() == level) {
                player.sendSystemMessage(Component.translatable(sendOff
                        ? "message.melrodex.koshogatsu.send_off"
                        : "message.melrodex.koshogatsu")
                        .withStyle(ChatFormatting.AQUA));
            }
        }
    }

    public static int cycleDays() {
        // Cycle length in days; with 12 moons configured it is 8 * 12 = 96.
        return MOON_DAYS * Config.NEW_YEAR_MOONS.get();
    }

    private static boolean isNewYearMorning(long morning, NewYearData data, Config.NewYearMode mode) {
        if (mode == Config.NewYearMode.REAL_CALENDAR) {
            // Only each January's first days, and not twice in one year.
            LocalDate today = LocalDate.now();
            // Accepting January 1 to 3 lets a server that was down on the 1st still celebrate; the
            // year check keeps it to once.
            return today.getMonth() == Month.JANUARY && today.getDayOfMonth() <= 3
                    && data.lastRealYear != today.getYear();
        }
        // New Year's morning is the day after the new moon phase in each cycle: with a 96-day
        // cycle, morning 101 gives 101 mod 96 = 5.
        return Math.floorMod(morning, cycleDays()) == NEW_MOON_PHASE + 1;
    }

    private static boolean isEve(long day, NewYearData data, Config.NewYearMode mode) {
        if (mode == Config.NewYearMode.REAL_CALENDAR) {
            LocalDate today = LocalDate.now();
            return today.getMonth() == Month.DECEMBER && today.getDayOfMonth() == 31;
        }
        // The eve is the day before New Year's morning, cycle day 4; day 100 passes because 101
        // mod 96 = 5.
        return Math.floorMod(day + 1, cycleDays()) == NEW_MOON_PHASE + 1;
    }

    /** Days until the next New Year's morning (0 = this morning); -1 outside lunar mode. */
    public static long daysUntilNewYear(ServerLevel level) {
        if (Config.NEW_YEAR_MODE.get() != Config.NewYearMode.LUNAR) {
            return -1L;
        }
        long time = level.getDayTime();
        long day = Math.floorDiv(time, 24000L);
        long tod = Math.floorMod(time, 24000L);
        // Before tick 3000 today's morning window is still open, so today counts as a candidate.
        long next = tod < 3000L ? day : day + 1L;
        // Steps forward to the next day whose cycle position is 5. Day 10 at tick 5000 with a
        // 96-day cycle: next 11, floorMod(5 - 11, 96) = 90, morning 101, result 91.
        long morning = next + Math.floorMod(NEW_MOON_PHASE + 1L - next, cycleDays());
        return morning - day;
    }

    /** Zodiac index 0..11 for the given year; year 1 maps to 0. */
    public static int etoIndex(int yearCount) {
        // floorMod keeps the result in 0..11 for any year: year 13 gives 0 and year 0 gives 11.
        return Math.floorMod(yearCount - 1, 12);
    }

    /* ===== The eve ===== */

    private static void announceEve(ServerLevel level, NewYearData data) {
        // The eve announces the coming year, one past the stored count.
        NewYearPayload payload = new NewYearPayload(
                NewYearPayload.EVE, data.yearCount + 1, etoIndex(data.yearCount + 1));
        for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
            Net.toPlayer(player, payload);
            if (player.level() == level) {
                player.sendSystemMessage(Component.translatable("message.melrodex.new_year.eve")
                        .withStyle(ChatFormatting.GOLD));
                // The extra hint is shown only when no shrine has been registered at all.
                if (data.shrines().isEmpty()) {
                    player.sendSystemMessage(Component.translatable("message.melrodex.new_year.eve_hint")
                            .withStyle(ChatFormatting.GRAY));
                }
            }
        }
    }

    /** The eve night; Joya is only counted during it. */
    public static boolean isEveNight(ServerLevel level) {
        Config.NewYearMode mode = Config.NEW_YEAR_MODE.get();
        if (mode == Config.NewYearMode.OFF) {
            return false;
        }
        long time = level.getDayTime();
        long tod = Math.floorMod(time, 24000L);
        // Same window as the eve announcement in `tick`; the data is read from the level passed
        // in.
        return tod >= 12000L && tod < 23000L
                && isEve(Math.floorDiv(time, 24000L), NewYearData.get(level), mode);
    }

    /* ===== Joya: 108 strikes on the temple bell ===== */

    public static void onBellStruck(ServerLevel level, BlockPos bell, @Nullable ServerPlayer striker) {
        // Striking the bell clears one harmful effect from the striker.
        if (striker != null) {
            // Only the first harmful effect in the active-effect iteration order is removed; this
            // happens in any dimension and at any time, before the Joya checks.
            striker.getActiveEffects().stream()
                    .filter(effect -> effect.getEffect().value().getCategory() == MobEffectCategory.HARMFUL)
                    .findFirst().map(MobEffectInstance::getEffect).ifPresent(striker::removeEffect);
        }

        // Joya is only counted in the overworld.
        ServerLevel overworld = level.getServer().overworld();
        if (level != overworld) {
            return;
        }
                if (!isEveNight(overworld)) {
                    return;
                }
                NewYearData data = NewYearData.get(overworld);
                long day = Math.floorDiv(overworld.getDayTime(), 24000L);
                // A whole eve night falls inside one day number, so a new day means a new eve: the
                // count and the `purified` flag start over.
                if (data.bellDay != day) {
                    data.bellDay = day;
                    data.bellCount = 0;
                    data.purified = false;
                }
                // Strikes past 108 are ignored and change nothing.
                if (data.bellCount >= 108) {
                    return;
                }
                data.bellCount++;
                data.setDirty();

                Component count = Component.translatable(
                        "message.melrodex.joya.count", data.bellCount);
                for (ServerPlayer player : overworld.players()) {
                    // `true` shows the count on the action bar rather than in chat.
                    player.displayClientMessage(count, true);
                }

                // Only the exact 108th strike sets `purified`, grants the advancement to overworld
                // players and bursts sparkles above the bell; `celebrate` consumes the flag.
                if (data.bellCount == 108) {
                    data.purified = true;
                    for (ServerPlayer player : overworld.players()) {
                        player.sendSystemMessage(Component.translatable("message.melrodex.joya.done")
                                .withStyle(ChatFormatting.GOLD));
                        ModAdvancements.grant(player, "joya");
                    }
                    Vec3 at = Vec3.atCenterOf(bell).add(0.0, 1.0, 0.0);
                    overworld.sendParticles(ModParticles.GOLD_SPARKLE.get(),
                            at.x, at.y, at.z, 80, 1.5, 1.0, 1.5, 0.1);
                }
        return;
    }

    /* ===== New Year morning ===== */

    public static void celebrate(ServerLevel level, long newYearDay) {
        NewYearData data = NewYearData.get(level);
        // The year advances before any messages or payloads, so they carry the new year's number.
        data.yearCount++;
        // `purified` and `seenOff` are read and cleared together, so each one boosts only this
        // single New Year.
        boolean purified = data.purified;
        data.purified = false;
        boolean seenOff = data.seenOff;
        data.seenOff = false;
        data.setDirty();

        for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
            if (purified) {
                player.sendSystemMessage(Component.translatable("message.melrodex.joya.blessed")
                        .withStyle(ChatFormatting.GOLD));
            }
            if (seenOff) {
                player.sendSystemMessage(Component.translatable("message.melrodex.dondo.remembered")
                        .withStyle(ChatFormatting.GOLD));
            }
        }
        NewYearPayload payload = new NewYearPayload(
                NewYearPayload.DAWN, data.yearCount, etoIndex(data.yearCount));
        for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
            Net.toPlayer(player, payload);
        }

        Toshikoshi.atDawn(level);

        // Each loaded shrine with a finished, unblessed kagami mochi and a kadomatsu nearby receives a god.
        int visit = 0;
        // Iterates a copy because `removeShrine` changes the shrine set inside the loop.
        for (BlockPos shrine : new ArrayList<>(data.shrines())) {
            // Unloaded shrines stay registered but receive no god this year.
            if (!level.isLoaded(shrine)) {
                continue;
            }
            BlockState state = level.getBlockState(shrine);
            if (!state.is(ModBlocks.KAGAMI_MOCHI.get())
                    || state.getValue(KagamiMochiBlock.STAGE) != 3) {
                // Shrines whose block is no longer a finished (stage 3) kagami mochi are dropped
                // from the registry for good.
                data.removeShrine(shrine);
                continue;
            }
            if (state.getValue(KagamiMochiBlock.BLESSED)) {
                // The mochi was already blessed in an earlier year.
                notifyNear(level, shrine, Component.translatable("message.melrodex.toshigami.old_mochi")
                        .withStyle(ChatFormatting.GRAY));
                continue;
            }

            Home home = surveyHome(level, shrine);
            if (home.kadomatsu.isEmpty()) {
                // No gate for the god to pass through.
                notifyNear(level, shrine, Component.translatable("message.melrodex.toshigami.no_kadomatsu")
                        .withStyle(ChatFormatting.GRAY));
                continue;
            }

            // At most 2 kadomatsu count. For example, 3 kadomatsu, one shimekazari, 1 combo,
            // purified and not seen off gives 2 + 1 + 1 + 1 + 0 = 5.
            int strength = Math.min(home.kadomatsu.size(), 2)
                    + (home.shimekazari > 0 ? 1 : 0)
                    + home.combos.size()
                    + (purified ? 1 : 0)
                    + (seenOff ? 1 : 0);
            // Created with arrival false. It runs from `newYearDay` to one cycle later, and the
            // flag from `shimekazari > 0` is what `isWarded` and `arrive` read as `barrier()`.
            NewYearData.HomeBlessing blessing = new NewYearData.HomeBlessing(
                    shrine, home.aspects, home.combos, strength, home.shimekazari > 0,
                    newYearDay, newYearDay + cycleDays(), false);
            data.putBlessing(blessing);

            ToshigamiEntity god = ModEntities.TOSHIGAMI.get().create(level);
            if (god != null) {
                // The nearest kadomatsu is passed as the god's gate. Arrival times are staggered
                // 50 ticks apart: 70, 120, 170 ticks from now for successive shrines.
                god.setup(shrine, home.kadomatsu.get(0), level.getGameTime() + 70L + 50L * visit);
                level.addFreshEntity(god);
            } else {
                // If the entity cannot be created, the god arrives at once, so the blessing is not
                // left waiting.
                arrive(level, shrine);
            }
            // Only shrines that reached a god advance the stagger.
            visit++;
        }
    }

    /** What a shrine's surroundings offer the god. */
    public record Home(
            List<BlockPos> kadomatsu,
            int shimekazari,
            Set<Engi> aspects,
            Set<Combo> combos,
            List<BlockPos> jubako) {
    }

    /** Everything that makes a home worth a god's while. */
    public static Home surveyHome(ServerLevel level, BlockPos shrine) {
        // Scans a 33 by 11 by 33 box, from 4 below to 6 above the shrine.
        List<BlockPos> kadomatsu = new ArrayList<>();
        int shime = 0;
        for (BlockPos pos : BlockPos.betweenClosed(
                shrine.offset(-HOME_RADIUS, -4, -HOME_RADIUS),
                shrine.offset(HOME_RADIUS, 6, HOME_RADIUS))) {
            BlockState state = level.getBlockState(pos);
            if (state.is(ModBlocks.KADOMATSU.get())
                    && state.getValue(KadomatsuBlock.HALF) == DoubleBlockHalf.LOWER) {
                // `betweenClosed` reuses one mutable position, so each kept position must be made
                // immutable.
                kadomatsu.add(pos.immutable());
            } else if (state.getBlock() instanceof ShimekazariBlock) {
                shime++;
            }
        }
        // Nearest first, so index 0 is the gate `celebrate` hands to the god.
        kadomatsu.sort((a, b) -> Double.compare(a.distSqr(shrine), b.distSqr(shrine)));

        List<BlockPos> boxes = offeredJubako(level, shrine);
        // EnumSets drop duplicates: two boxes holding the same kind of dish add one aspect.
        Set<Engi> aspects = EnumSet.noneOf(Engi.class);
        Set<Combo> combos = EnumSet.noneOf(Combo.class);
        for (BlockPos pos : boxes) {
            if (!(level.getBlockEntity(pos) instanceof JubakoBlockEntity jubako)) {
                continue;
            }
            for (ItemStack stack : jubako.items()) {
                if (stack.getItem() instanceof OsechiDishItem dish) {
                    aspects.add(dish.engi());
                }
            }
            combos.addAll(jubako.combos());
        }
        return new Home(kadomatsu, shime, aspects, combos, boxes);
    }

    /** Boxes set within arm's reach of the shrine — the only ones that count. */
    public static List<BlockPos> offeredJubako(ServerLevel level, BlockPos shrine) {
        // A 7 by 3 by 7 box: up to 3 blocks out horizontally, 1 block up or down.
        List<BlockPos> boxes = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(
                shrine.offset(-OFFERING_RADIUS, -1, -OFFERING_RADIUS),
                shrine.offset(OFFERING_RADIUS, 1, OFFERING_RADIUS))) {
            if (level.getBlockEntity(pos) instanceof JubakoBlockEntity) {
                boxes.add(pos.immutable());
            }
        }
        boxes.sort((a, b) -> Double.compare(a.distSqr(shrine), b.distSqr(shrine)));
        return boxes;
    }

    /** The god arrives at a shrine: blesses the mochi, shows effects, and tells nearby players. */
    public static void arrive(ServerLevel level, BlockPos shrine) {
        NewYearData data = NewYearData.get(level);
        NewYearData.HomeBlessing prior = data.blessings().get(shrine);
        // Marks the blessing arrived the first time only; a later call leaves it unchanged.
        if (prior != null && !prior.arrived()) {
            data.putBlessing(prior.withArrived());
        }

        BlockState state = level.getBlockState(shrine);
        // Only a finished, unblessed mochi is changed; blessing it also clears `CRACKED` so
        // `hardenKagamiMochi` starts fresh.
        if (state.is(ModBlocks.KAGAMI_MOCHI.get())
                && state.getValue(KagamiMochiBlock.STAGE) == 3
                && !state.getValue(KagamiMochiBlock.BLESSED)) {
            level.setBlock(shrine, state.setValue(KagamiMochiBlock.BLESSED, true)
                    .setValue(KagamiMochiBlock.CRACKED, false), Block.UPDATE_ALL);
            level.blockEvent(shrine, state.getBlock(), KagamiMochiBlock.EVENT_ARRIVE, 0);
        }

        // Re-read after `putBlessing` so the description and barrier check see the arrived record;
        // it can be null for a shrine without a blessing.
        NewYearData.HomeBlessing blessing = data.blessings().get(shrine);
        Vec3 at = Vec3.atCenterOf(shrine).add(0.0, 0.5, 0.0);
        level.sendParticles(ModParticles.GOLD_SPARKLE.get(),
                at.x, at.y, at.z, 70, 0.5, 0.6, 0.5, 0.18);
        level.sendParticles(ModParticles.IMPACT_RING.get(),
                at.x, shrine.getY() + 0.05, at.z, 1, 0.0, 0.0, 0.0, 0.0);
        level.sendParticles(ModParticles.UME_PETAL.get(),
                at.x, at.y + 2.0, at.z, 40, 2.0, 0.6, 2.0, 0.02);
        level.playSound(null, shrine, ModSounds.TOSHIGAMI_ARRIVE.get(),
                SoundSource.AMBIENT, 3.0F, 1.0F);

        Component aspects = describe(blessing);
        for (ServerPlayer player : level.players()) {
            // 4096 is 64 squared, so players within 64 blocks are told.
            if (player.distanceToSqr(at) < 4096.0) {
                ModAdvancements.grant(player, "toshigami");
                player.sendSystemMessage(Component.translatable("message.melrodex.toshigami.arrived")
                        .withStyle(ChatFormatting.GOLD));
                player.sendSystemMessage(Component.translatable(
                                "message.melrodex.toshigami.blessing", aspects));
                if (blessing != null && blessing.barrier()) {
                    player.sendSystemMessage(Component.translatable("message.melrodex.toshigami.barrier")
                            .withStyle(ChatFormatting.GRAY));
                }
            }
        }
    }

    public static Component describe(NewYearData.HomeBlessing blessing) {
        // Null or empty aspects give a single plain-blessing line instead of an empty list.
        if (blessing == null || blessing.aspects().isEmpty()) {
            return Component.translatable("message.melrodex.toshigami.plain")
                    .withStyle(ChatFormatting.YELLOW);
        }
        return describe(blessing.aspects());
    }

    /**
     * Joins the aspect names with a grey " · " between them, each in its own colour; an empty
     * input gives an empty component.
     */
    public static MutableComponent describe(Iterable<Engi> aspects) {
        MutableComponent out = Component.empty();
        boolean first = true;
        for (Engi engi : aspects) {
            if (!first) {
                out.append(Component.literal(" · ").withStyle(ChatFormatting.DARK_GRAY));
            }
            out.append(Component.translatable(engi.key()).withStyle(engi.color));
            first = false;
        }
        return out;
    }

    private static void notifyNear(ServerLevel level, BlockPos pos, Component message) {
        for (ServerPlayer player : level.players()) {
            // 2304 is 48 squared: players within 48 blocks.
            if (player.distanceToSqr(Vec3.atCenterOf(pos)) < 2304.0) {
                player.sendSystemMessage(message);
            }
        }
    }

    /* ===== The days in between ===== */

    private static void applyBlessings(ServerLevel level, NewYearData data, long day) {
        // Expired and late shrines are collected and handled after the loop, because removing from
        // or putting into the map while iterating its values would break the iteration.
        List<BlockPos> expired = new ArrayList<>();
        List<BlockPos> late = new ArrayList<>();
        for (NewYearData.HomeBlessing blessing : data.blessings().values()) {
            // Expiry is checked before the loaded check, so blessings around unloaded shrines
            // still expire.
            if (day >= blessing.untilDay()) {
                expired.add(blessing.center());
                continue;
            }
            if (!level.isLoaded(blessing.center())) {
                continue;
            }
            if (!blessing.arrived()) {
                // A blessing whose god has not arrived by the day after its New Year is made to
                // arrive after this loop.
                if (day > blessing.blessedDay()) {
                    late.add(blessing.center());
                }
                continue;
            }
            hardenKagamiMochi(level, blessing, day);

            int radius = blessing.radius();
            int amp = blessing.amplifier();
            // The box is the shrine's block grown by `radius` sideways and 8 blocks up and down.
            AABB area = new AABB(blessing.center()).inflate(radius, 8.0, radius);
            for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class, area)) {
                // The base effect is always at amplifier 0; the aspect effects use the blessing's
                // amplifier.
                give(player, ModEffects.TOSHIGAMI, 0);
                for (Engi engi : blessing.aspects()) {
                    switch (engi) {
                        case HEALTH -> give(player, ModEffects.MAME, amp);
                        case PROSPERITY -> give(player, ModEffects.PROSPERITY, amp);
                        case HARVEST -> give(player, ModEffects.HARVEST, amp);
                        case WISDOM -> give(player, ModEffects.WISDOM, amp);
                        case FORTUNE -> give(player, MobEffects.LUCK, amp);
                        case WARDING -> give(player, ModEffects.WARDING, amp);
                        case JOY -> give(player, MobEffects.HERO_OF_THE_VILLAGE, amp);
                        case LONGEVITY -> give(player, MobEffects.HEALTH_BOOST, amp);
                        case HARMONY -> give(player, ModEffects.HARMONY, amp);
                    }
                }
            }

            if (blessing.aspects().contains(Engi.HARVEST)) {
                quickenCrops(level, blessing.center(), radius);
            }
        }
        if (!expired.isEmpty()) {
            for (BlockPos pos : expired) {
                data.blessings().remove(pos);
            }
            data.setDirty();
        }
        // Gods that never arrived in person arrive now, after the blessings have been iterated.
        for (BlockPos pos : late) {
            arrive(level, pos);
        }
    }

    private static void give(ServerPlayer player, Holder<MobEffect> effect,
                             int amplifier) {
        MobEffectInstance current = player.getEffect(effect);
        // Top it up before it lapses — and never step on a stronger thing we've given.
        if (current == null || current.getDuration() < 120 || current.getAmplifier() < amplifier) {
            // 260 ticks is 13 seconds, enough to last between the once-a-second refreshes; the
            // flags make it ambient with no particles but with an icon.
            player.addEffect(new MobEffectInstance(effect, 260, amplifier, true, false, true));
        }
    }

    /** A blessed field grows by extra random ticks, with a few sparkles. */
    private static void quickenCrops(ServerLevel level, BlockPos center, int radius) {
        for (int i = 0; i < 10; i++) {
            // Ten random samples per pass. With radius 12 each horizontal offset falls in -12..12;
            // vertically it is always -4..4.
            BlockPos pos = center.offset(
                    level.random.nextInt(radius * 2 + 1) - radius,
                    level.random.nextInt(9) - 4,
                    level.random.nextInt(radius * 2 + 1) - radius);
            BlockState state = level.getBlockState(pos);
            if (state.is(BlockTags.CROPS) && state.isRandomlyTicking()) {
                // Each sampled crop gets one extra random tick, and a third of them sparkle.
                state.randomTick(level, pos, level.random);
                if (level.random.nextInt(3) == 0) {
                    level.sendParticles(ModParticles.GOLD_SPARKLE.get(),
                            pos.getX() + 0.5, pos.getY() + 0.6, pos.getZ() + 0.5,
                            2, 0.2, 0.2, 0.2, 0.01);
                }
            }
        }
    }

    /** Two days after the blessing, the mochi cracks. */
    private static void hardenKagamiMochi(ServerLevel level, NewYearData.HomeBlessing blessing, long day) {
        // Blessed on day 5, the mochi cracks from day 7 onward.
        if (day < blessing.blessedDay() + 2) {
            return;
        }
        BlockState state = level.getBlockState(blessing.center());
        // Only a blessed mochi that has not cracked yet is changed, so later passes leave it
        // alone.
        if (state.is(ModBlocks.KAGAMI_MOCHI.get())
                && state.getValue(KagamiMochiBlock.BLESSED)
                && !state.getValue(KagamiMochiBlock.CRACKED)) {
            level.setBlock(blessing.center(), state.setValue(KagamiMochiBlock.CRACKED, true), Block.UPDATE_ALL);
        }
    }

    /* ===== The question the rest of the mod asks ===== */

    /** The blessing covering this place, if any. Only the overworld holds blessings. */
    @Nullable
    public static NewYearData.HomeBlessing blessingAt(Level level, BlockPos pos) {
        // Client levels and other dimensions always get null.
        if (!(level instanceof ServerLevel server) || level.dimension() != Level.OVERWORLD) {
            return null;
        }
        long day = Math.floorDiv(server.getDayTime(), 24000L);
        for (NewYearData.HomeBlessing blessing : NewYearData.get(server).blessings().values()) {
            // The first active blessing found in map order wins when several overlap; 12 is the
            // value passed to `contains` here.
            if (blessing.active(day) && blessing.contains(pos, 12)) {
                return blessing;
            }
        }
        return null;
    }

    public static boolean isBlessedWith(Level level, BlockPos pos, Engi engi) {
        NewYearData.HomeBlessing blessing = blessingAt(level, pos);
        // False when no blessing covers the position.
        return blessing != null && blessing.aspects().contains(engi);
    }

    public static boolean isWarded(ServerLevel level, BlockPos pos) {
        if (level.dimension() != Level.OVERWORLD) {
            return false;
        }
        long day = Math.floorDiv(level.getDayTime(), 24000L);
        for (NewYearData.HomeBlessing blessing : NewYearData.get(level).blessings().values()) {
            // Only blessings with the barrier flag count, and `contains` is given 24 here rather
            // than 12.
            if (blessing.barrier() && blessing.active(day) && blessing.contains(pos, 24)) {
                return true;
            }
        }
        return false;
    }
}
