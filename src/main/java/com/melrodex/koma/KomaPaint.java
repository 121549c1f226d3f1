package com.melrodex.koma;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.Locale;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.DyeColor;

import org.jetbrains.annotations.Nullable;

/**
 * What a koma looks like: a pattern, three lacquer colours and whether it is iron.
 *
 * <p>Colours are stored as RGB; {@link #lacquer} gives the hue for each {@link DyeColor}.</p>
 */
public record KomaPaint(Pattern pattern, int c1, int c2, int c3, boolean iron) {

    /** How the three colours are laid out on the top. */
    public enum Pattern implements StringRepresentable {
        BANDS,
        SPIRAL,
        SEGMENTS,
        DOTS;

        public static final Codec<Pattern> CODEC = StringRepresentable.fromEnum(Pattern::values);

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** Red, yellow and blue bands. */
    public static final KomaPaint DEFAULT = new KomaPaint(Pattern.BANDS,
            lacquer(DyeColor.RED), lacquer(DyeColor.YELLOW), lacquer(DyeColor.BLUE), false);

    /**
     * Colours keep only the low 24 RGB bits, so an alpha byte from a codec or packet is dropped
     * and equality with the lacquer values still holds.
     */
    public KomaPaint {
        c1 &= 0xFFFFFF;
        c2 &= 0xFFFFFF;
        c3 &= 0xFFFFFF;
    }

    /** The lacquer hue a dye gives its koma. */
    public static int lacquer(DyeColor dye) {
        // An exhaustive switch, so a new DyeColor constant would stop this from compiling until it
        // gets a hue.
        return switch (dye) {
            case RED -> 0xC8323C;
            case ORANGE -> 0xD9773A;
            case YELLOW -> 0xE8A92E;
            case LIME -> 0x8DB43A;
            case GREEN -> 0x3F8A4A;
            case CYAN -> 0x3A8A7E;
            case LIGHT_BLUE -> 0x3E9DB3;
            case BLUE -> 0x2B4A7C;
            case PURPLE -> 0x6A4C8C;
            case MAGENTA -> 0xC2427E;
            case PINK -> 0xE8A0A8;
            case BROWN -> 0x6E4630;
            case WHITE -> 0xF1ECE1;
            case LIGHT_GRAY -> 0xA9A6A0;
            case GRAY -> 0x7A7470;
            case BLACK -> 0x1A1214;
        };
    }

    /** The dye whose lacquer matches {@code rgb}, or {@code null} if none does. */
    @Nullable
    public static DyeColor dyeOf(int rgb) {
        // Masked so that an input with alpha bits still matches a lacquer value.
        rgb &= 0xFFFFFF;
        for (DyeColor dye : DyeColor.values()) {
            // The first dye in enum order wins; every hue is different, so at most one can match.
            if (lacquer(dye) == rgb) return dye;
        }
        return null;
    }

    /** Recolours with up to three dyes, in order; missing ones keep the current colour. */
    public KomaPaint withDyes(List<DyeColor> dyes) {
        // Dyes past the third are ignored; an empty list returns the same paint.
        int a = dyes.size() > 0 ? lacquer(dyes.get(0)) : c1;
        int b = dyes.size() > 1 ? lacquer(dyes.get(1)) : c2;
        int c = dyes.size() > 2 ? lacquer(dyes.get(2)) : c3;
        return new KomaPaint(pattern, a, b, c, iron);
    }

    public KomaPaint withIron() {
        return new KomaPaint(pattern, c1, c2, c3, true);
    }

    /** Colour sets a child's koma is drawn from. */
    private static final DyeColor[][] CHILD_PALETTES = {
        {DyeColor.RED, DyeColor.WHITE, DyeColor.BLACK},
        {DyeColor.BLACK, DyeColor.WHITE, DyeColor.RED},
        {DyeColor.BLUE, DyeColor.WHITE, DyeColor.RED},
        {DyeColor.YELLOW, DyeColor.RED, DyeColor.BLUE},
        {DyeColor.GREEN, DyeColor.YELLOW, DyeColor.RED},
        {DyeColor.PURPLE, DyeColor.PINK, DyeColor.YELLOW},
        {DyeColor.MAGENTA, DyeColor.WHITE, DyeColor.GREEN},
        {DyeColor.LIGHT_BLUE, DyeColor.WHITE, DyeColor.ORANGE},
        {DyeColor.ORANGE, DyeColor.BLACK, DyeColor.YELLOW},
        {DyeColor.LIME, DyeColor.BLUE, DyeColor.WHITE},
        {DyeColor.CYAN, DyeColor.YELLOW, DyeColor.BLACK},
        {DyeColor.PINK, DyeColor.WHITE, DyeColor.BLUE},
    };

    /** A child's koma, fully determined by the seed. */
    public static KomaPaint forChild(long seed) {
        // The seeded source and the fixed draw order of pattern, palette and iron make the result
        // the same for a given seed. Adding patterns or palettes, or reordering the draws, changes
        // every child's koma.
        RandomSource random = RandomSource.create(seed);
        Pattern pattern = Pattern.values()[random.nextInt(Pattern.values().length)];
        DyeColor[] set = CHILD_PALETTES[random.nextInt(CHILD_PALETTES.length)];
        // One in five is iron.
        return new KomaPaint(pattern, lacquer(set[0]), lacquer(set[1]), lacquer(set[2]), random.nextInt(5) == 0);
    }

    public static final Codec<KomaPaint> CODEC = RecordCodecBuilder.create(i -> i.group(
            Pattern.CODEC.optionalFieldOf("pattern", Pattern.BANDS).forGetter(KomaPaint::pattern),
            Codec.INT.fieldOf("c1").forGetter(KomaPaint::c1),
            Codec.INT.fieldOf("c2").forGetter(KomaPaint::c2),
            Codec.INT.fieldOf("c3").forGetter(KomaPaint::c3),
            Codec.BOOL.optionalFieldOf("iron", false).forGetter(KomaPaint::iron)
    ).apply(i, KomaPaint::new));

    // Out-of-range pattern ids wrap around instead of failing.
    public static final StreamCodec<ByteBuf, KomaPaint> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.idMapper(i -> Pattern.values()[Math.floorMod(i, Pattern.values().length)], Enum::ordinal), KomaPaint::pattern,
            ByteBufCodecs.INT, KomaPaint::c1,
            ByteBufCodecs.INT, KomaPaint::c2,
            ByteBufCodecs.INT, KomaPaint::c3,
            ByteBufCodecs.BOOL, KomaPaint::iron,
            KomaPaint::new
    );
}
