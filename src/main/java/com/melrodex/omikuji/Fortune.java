package com.melrodex.omikuji;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.melrodex.registry.ModItems;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * A shrine omikuji slip: rank + four lines + a lucky food. Lines reference keyed fragments
 * (category + tier) rather than full text, so each slip composes its four lines out of a pool
 * of thirty.
 */
public record Fortune(int number, int rank, List<Reading> readings, ResourceLocation lucky) {

    /** 大吉 … 大凶. Index 5 (kyo) and up is a curse. */
    public static final String[] RANKS = {"daikichi", "chukichi", "shokichi", "kichi", "suekichi", "kyo", "daikyo"};
    /** Draw weights per rank, out of 100. */
    private static final int[] WEIGHTS = {12, 16, 18, 22, 14, 14, 4};

    public static final String[] CATEGORIES = {
            "wish", "visitor", "lost", "travel", "trade", "battle", "harvest", "health", "love", "study"
    };
    public static final int KYO = 5;

    public record Reading(int category, int tier) {
        public static final Codec<Reading> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("category").forGetter(Reading::category),
                Codec.INT.fieldOf("tier").forGetter(Reading::tier)
        ).apply(i, Reading::new));
        public static final StreamCodec<ByteBuf, Reading> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Reading::category,
                ByteBufCodecs.VAR_INT, Reading::tier,
                Reading::new);

        public String categoryKey() {
            // floorMod wraps out-of-range or negative decoded values onto a valid category, so
            // malformed saved data still yields a key.
            return "omikuji.melrodex.cat." + Fortune.CATEGORIES[Math.floorMod(category, Fortune.CATEGORIES.length)];
        }
        public String lineKey() {
            // Tiers wrap to 0..2 because each category has three line variants.
            return "omikuji.melrodex.line." + Fortune.CATEGORIES[Math.floorMod(category, Fortune.CATEGORIES.length)] + "." + Math.floorMod(tier, 3);
        }
    }

    public static final Codec<Fortune> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("number").forGetter(Fortune::number),
            Codec.INT.fieldOf("rank").forGetter(Fortune::rank),
            Reading.CODEC.listOf().fieldOf("readings").forGetter(Fortune::readings),
            ResourceLocation.CODEC.fieldOf("lucky").forGetter(Fortune::lucky)
    ).apply(i, Fortune::new));

    public static final StreamCodec<ByteBuf, Fortune> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, Fortune::number,
            ByteBufCodecs.VAR_INT, Fortune::rank,
            Reading.STREAM_CODEC.apply(ByteBufCodecs.list()), Fortune::readings,
            ResourceLocation.STREAM_CODEC, Fortune::lucky,
            Fortune::new);

    /** Favorable foods the slip's luck can settle on. */
    private static final List<Supplier<? extends Item>> LUCKY = List.of(
            ModItems.TSUKITATE_MOCHI, ModItems.KINAKO_MOCHI, ModItems.DAIFUKU, ModItems.OHAGI,
            ModItems.ISOBEYAKI, ModItems.OZONI, ModItems.OSHIRUKO, ModItems.KUROMAME_NI,
            ModItems.DATEMAKI, ModItems.KURIKINTON, ModItems.KOHAKU_KAMABOKO, ModItems.MIKAN,
            ModItems.YAKI_MOCHI);

    /** Draws a fortune. Positive luck may re-roll the rank and keep the better of the two,
     *  negative luck may re-roll and keep the worse; the chance grows with the luck's size,
     *  capped at 90%. */
    public static Fortune draw(RandomSource random, float luck) {
        // Ranks run 0 (best) to 6 (worst), so a lower index is a better slip; keeping the better
        // of two rolls means taking the min.
        int rank = rollRank(random);
        // Luck 1 gives a 40% re-roll chance; luck 2.25 or more hits the 90% cap.
        if (luck > 0 && random.nextFloat() < Math.min(0.9F, luck * 0.4F)) {
            rank = Math.min(rank, rollRank(random));
        } else if (luck < 0 && random.nextFloat() < Math.min(0.9F, -luck * 0.4F)) {
            // With negative luck, keeping the worse rank means taking the larger index.
            rank = Math.max(rank, rollRank(random));
        }
        // 4 distinct categories
        List<Integer> pool = new ArrayList<>(CATEGORIES.length);
        for (int c = 0; c < CATEGORIES.length; c++) pool.add(c);
        List<Reading> readings = new ArrayList<>(4);
        for (int k = 0; k < 4; k++) {
            // Removing the picked category from the pool keeps the four readings in distinct
            // categories, so the pool must hold at least four entries.
            int category = pool.remove(random.nextInt(pool.size()));
            readings.add(new Reading(category, rollTier(random, rank)));
        }
        Item lucky = LUCKY.get(random.nextInt(LUCKY.size())).get();
        // The slip number falls in 1..100 and takes no part in rank or readings.
        return new Fortune(1 + random.nextInt(100), rank, List.copyOf(readings),
                BuiltInRegistries.ITEM.getKey(lucky));
    }

    private static int rollRank(RandomSource r) {
        // The weights sum to exactly 100, so the loop always returns before the fallback; a roll
        // of 30 subtracts 12 and 16, leaving 2, then 18 takes it below zero, giving shokichi.
        int roll = r.nextInt(100);
        for (int i = 0; i < WEIGHTS.length; i++) {
            roll -= WEIGHTS[i];
            if (roll < 0) return i;
        }
        // Reached only if WEIGHTS sums to less than 100, and then it lands on kichi.
        return 3;
    }

    /** Line tier follows the rank: good ranks skew to 吉 lines, curses to 凶 lines. */
    private static int rollTier(RandomSource r, int rank) {
        // Both tables are indexed by rank and need one entry per entry in RANKS; an out-of-range
        // rank throws here.
        float good = new float[]{0.80F, 0.60F, 0.50F, 0.45F, 0.30F, 0.15F, 0.05F}[rank];
        float bad = new float[]{0.00F, 0.08F, 0.12F, 0.15F, 0.25F, 0.50F, 0.75F}[rank];
        float roll = r.nextFloat();
        // Tier 0 is the good line, 2 the bad, 1 the middling rest. For rank 5 a roll below 0.15 is
        // good, below 0.65 bad, and the remaining 35% middling.
        return roll < good ? 0 : roll < good + bad ? 2 : 1;
    }

    public boolean isCurse() {
        // Must agree with KYO and with the RANKS comment: ranks 5 and 6 are curses.
        return rank >= KYO;
    }

    public String rankKey() {
        return "omikuji.melrodex.rank." + RANKS[Math.floorMod(rank, RANKS.length)];
    }

    /** Slip color by standing: gold for 大吉, red for the good ranks, green for 末吉, purple for curses. */
    public ChatFormatting color() {
        // Any rank outside 0..4, including negative values from decoded data, shows as a curse
        // color.
        return switch (rank) {
            case 0 -> ChatFormatting.GOLD;
            case 1, 2, 3 -> ChatFormatting.RED;
            case 4 -> ChatFormatting.DARK_GREEN;
            default -> ChatFormatting.DARK_PURPLE;
        };
    }

    public Component rankName() {
        return Component.translatable(rankKey()).withStyle(color());
    }

    public ItemStack luckyStack() {
        // The registry lookup resolves the stored id back to an item each time.
        return new ItemStack(BuiltInRegistries.ITEM.get(lucky));
    }
}
