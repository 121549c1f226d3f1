package com.melrodex.newyear;

import com.melrodex.osechi.Combo;
import com.melrodex.osechi.Engi;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The year counter and the god's memory, persisted to the overworld data storage.
 */
public class NewYearData extends SavedData {

    /**
     * The storage key under which this data is saved; changing it starts every world afresh.
     */
    private static final String NAME = "melrodex_newyear";

    /** True day the year last turned; {@code MIN_VALUE} on a fresh world. */
    public long lastNewYearDay = Long.MIN_VALUE;

    /** Day of the last New Year's Eve; {@code MIN_VALUE} on a fresh world. */
    public long lastEveDay = Long.MIN_VALUE;

    /** The real year last recorded. */
    public int lastRealYear;

    /** Years the god has actually celebrated with this world. */
    public int yearCount;

    /** Day-number of the bells; {@code MIN_VALUE} = none. */
    public long bellDay = Long.MIN_VALUE;

    /**
     * Counted alongside bellDay for the bells of that day.
     */
    public int bellCount;

    public boolean purified;

    public boolean seenOff;

    /** When koshogatsu was last announced; {@code MIN_VALUE} = not yet. */
    public long koshogatsuAnnounced = Long.MIN_VALUE;

    /**
     * Positions are stored immutable so a later change to a mutable BlockPos cannot corrupt the
     * set.
     */
    private final Set<BlockPos> shrines = new HashSet<>();
    /**
     * Keyed by the blessing's centre, so one home holds at most one blessing and a new one
     * replaces it.
     */
    private final Map<BlockPos, HomeBlessing> blessings = new HashMap<>();

    /**
     * Wishes raised to the god, one per author per year: author name → year count at which
     * the wish was raised.
     */
    private final Map<String, Integer> handRaised = new HashMap<>();

    public static NewYearData get(ServerLevel level) {
        // Always reads from the overworld storage whatever level is passed, so every dimension
        // shares one copy.
        var storage = level.getServer().overworld().getDataStorage();
        return storage.computeIfAbsent(
                new Factory<>(NewYearData::new, NewYearData::load, null), NAME);
    }

    public Set<BlockPos> shrines() {
        return shrines;
    }

    public Map<BlockPos, HomeBlessing> blessings() {
        return blessings;
    }

    /**
     * Raise {@code author}'s wish to the god (one per wisher per year). Stamps this
     * year's count for them, true when the wish is newly raised; persisted only then.
     */
    public boolean raiseHand(String author) {
        // No wishes can be raised on an empty name or before the first counted year.
        if (author.isEmpty() || yearCount <= 0) {
            return false;
        }
        Integer last = handRaised.get(author);
        // An entry from an earlier year does not block; it is overwritten with the current count.
        if (last != null && last == yearCount) {
            return false; // already asked this year
        }
        handRaised.put(author, yearCount);
        setDirty();
        return true;
    }

    public void addShrine(BlockPos pos) {
        if (shrines.add(pos.immutable())) {
            setDirty();
        }
    }

    public void removeShrine(BlockPos pos) {
        // Only a real removal marks the data dirty, so removing an absent shrine writes nothing.
        if (shrines.remove(pos)) {
            setDirty();
        }
    }

    public void putBlessing(HomeBlessing blessing) {
        blessings.put(blessing.center(), blessing);
        setDirty();
    }

    /**
     * A blessing left on one home: its aspects and combos, its strength, whether it carries
     * a barrier, the day it was given and the day it ends, and whether the god has arrived.
     */
    public record HomeBlessing(
            BlockPos center,
            Set<Engi> aspects,
            Set<Combo> combos,
            int strength,
            boolean barrier,
            long blessedDay,
            long untilDay,
            boolean arrived
    ) {

        /** The same blessing, marked as arrived. */
        public HomeBlessing withArrived() {
            return new HomeBlessing(center, aspects, combos, strength, barrier, blessedDay, untilDay, true);
        }


        /**
         * Horizontal reach of the blessing: grows with strength, half again with the
         * {@code MEDETAI} aspect, capped at 48.
         */
        public int radius() {
            // Strength 4 gives 12 + 12 = 24; with MEDETAI that becomes 36; strength 12 or more
            // hits the cap of 48.
            int r = 12 + strength * 3;
            if (aspects.contains(Engi.MEDETAI)) {
                // Integer arithmetic rounds down, so a radius of 15 becomes 22, not 22.5.
                r = r * 3 / 2;
            }
            return Math.min(r, 48);
        }

        /** Effect amplifier under the blessing: 1 with the {@code GOSHIKI} combo, else 0. */
        public int amplifier() {
            return combos.contains(Combo.GOSHIKI) ? 1 : 0;
        }

        public boolean active(long today) {
            // The end day is exclusive: a blessing until day 10 stops working on day 10.
            return arrived && today < untilDay;
        }

        /**
         * A square column test, not a circle: corners at full radius on both axes still count.
         */
        public boolean contains(BlockPos pos, int verticalReach) {
            int r = radius();
            return Math.abs(pos.getX() - center.getX()) <= r
                    && Math.abs(pos.getZ() - center.getZ()) <= r
                    && Math.abs(pos.getY() - center.getY()) <= verticalReach;
        }

        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.put("Pos", NbtUtils.writeBlockPos(center));
            ListTag aspectList = new ListTag();
            for (Engi e : aspects) {
                aspectList.add(StringTag.valueOf(e.name()));
            }
            tag.put("Aspects", aspectList);
            ListTag comboList = new ListTag();
            for (Combo combo : combos) {
                comboList.add(StringTag.valueOf(combo.name()));
            }
            tag.put("Combos", comboList);
            tag.putInt("Strength", strength);
            tag.putBoolean("Barrier", barrier);
            tag.putLong("Blessed", blessedDay);
            tag.putLong("Until", untilDay);
            tag.putBoolean("Arrived", arrived);
            return tag;
        }

        static HomeBlessing load(CompoundTag tag) {
            // A missing or unreadable position falls back to the world origin instead of dropping
            // the blessing.
            BlockPos pos = NbtUtils.readBlockPos(tag, "Pos").orElse(BlockPos.ZERO);
            Set<Engi> aspects = EnumSet.noneOf(Engi.class);
            for (Tag t : tag.getList("Aspects", Tag.TAG_STRING)) {
                try {
                    // Names no longer in the enum are skipped so an old save still loads.
                    aspects.add(Engi.valueOf(t.getAsString()));
                } catch (IllegalArgumentException ignored) {
                }
            }
            Set<Combo> combos = EnumSet.noneOf(Combo.class);
            for (Tag t : tag.getList("Combos", Tag.TAG_STRING)) {
                try {
                    combos.add(Combo.valueOf(t.getAsString()));
                } catch (IllegalArgumentException ignored) {
                }
            }
            return new HomeBlessing(pos, aspects, combos, tag.getInt("Strength"),
                    tag.getBoolean("Barrier"), tag.getLong("Blessed"), tag.getLong("Until"),
                    !tag.contains("Arrived") || tag.getBoolean("Arrived"));
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // The MIN_VALUE sentinels are written as-is and only restored as MIN_VALUE when the key is
        // absent.
        tag.putLong("LastNewYearDay", lastNewYearDay);
        tag.putLong("LastEveDay", lastEveDay);
        tag.putInt("LastRealYear", lastRealYear);
        tag.putInt("YearCount", yearCount);
        tag.putLong("BellDay", bellDay);
        tag.putInt("BellCount", bellCount);
        tag.putBoolean("Purified", purified);
        tag.putBoolean("SeenOff", seenOff);
        tag.putLong("KoshogatsuAnnounced", koshogatsuAnnounced);
        ListTag shrineList = new ListTag();
        for (BlockPos pos : shrines) {
            shrineList.add(NbtUtils.writeBlockPos(pos));
        }
        tag.put("Shrines", shrineList);
        ListTag blessingList = new ListTag();
        for (HomeBlessing blessing : blessings.values()) {
            blessingList.add(blessing.save());
        }
        tag.put("Blessings", blessingList);
        // Prune to wishes raised THIS year; a past-year entry is as good as no entry.
        CompoundTag hands = new CompoundTag();
        // Only this year's wishes are written, so last year's entries are dropped at the next
        // save.
        handRaised.forEach((author, year) -> {
            if (year == yearCount) {
                hands.putInt(author, year);
            }
        });
        tag.put("HandRaised", hands);
        return tag;
    }

    public static NewYearData load(CompoundTag tag, HolderLookup.Provider registries) {
        NewYearData data = new NewYearData();
        data.lastNewYearDay = tag.contains("LastNewYearDay")
                ? tag.getLong("LastNewYearDay") : Long.MIN_VALUE;
        data.lastEveDay = tag.contains("LastEveDay")
                ? tag.getLong("LastEveDay") : Long.MIN_VALUE;
        data.lastRealYear = tag.getInt("LastRealYear");
        data.yearCount = tag.getInt("YearCount");
        data.bellDay = tag.contains("BellDay") ? tag.getLong("BellDay") : Long.MIN_VALUE;
        data.bellCount = tag.getInt("BellCount");
        data.purified = tag.getBoolean("Purified");
        data.seenOff = tag.getBoolean("SeenOff");
        data.koshogatsuAnnounced = tag.contains("KoshogatsuAnnounced")
                ? tag.getLong("KoshogatsuAnnounced") : Long.MIN_VALUE;
        for (Tag t : tag.getList("Shrines", Tag.TAG_INT_ARRAY)) {
            // Anything but a three-int position is skipped rather than failing the load.
            if (t instanceof IntArrayTag arr && arr.size() == 3) {
                data.shrines.add(new BlockPos(arr.get(0).getAsInt(),
                        arr.get(1).getAsInt(), arr.get(2).getAsInt()));
            }
        }
        for (Tag t : tag.getList("Blessings", Tag.TAG_COMPOUND)) {
            HomeBlessing blessing = HomeBlessing.load((CompoundTag) t);
            // A duplicate centre in the saved list keeps the later entry.
            data.blessings.put(blessing.center(), blessing);
        }
        CompoundTag hands = tag.getCompound("HandRaised");
        for (String author : hands.getAllKeys()) {
            data.handRaised.put(author, hands.getInt(author));
        }
        return data;
    }
}
