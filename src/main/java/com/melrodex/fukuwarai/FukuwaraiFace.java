/*
 * Holds the parts placed on the sheet along with the judged verdict, remark, laugh count, author
 * name and peek flag, and carries a codec for saved data and a stream codec for network sync. Both
 * codecs build the face through the compact constructor, which caps the parts at the six slots of
 * Fukuwarai.ORDER, runs each through Part.sane, trims the author to AUTHOR_MAX and floors laughs
 * at zero. Out-of-range enum ordinals from the network are clamped instead of failing.
 */
package com.melrodex.fukuwarai;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.Mth;
import net.minecraft.util.StringRepresentable;

/**
 * What sits on the sheet: the placed parts, and how the face was judged.
 */
public record FukuwaraiFace(
        List<FukuwaraiFace.Part> parts,
        Fukuwarai.Verdict verdict,
        Fukuwarai.Remark remark,
        int laughs,
        String author,
        boolean peeked
) {
    /** A placed part in sheet units, with a rotation in degrees. */
    public record Part(Fukuwarai.Kind kind, float u, float v, float rot) {
        /**
         * Kind is stored by its lowercase serialized id and the floats as they are; no clamping
         * happens here, since sane() runs when the enclosing face is built.
         */
        public static final Codec<Part> CODEC = RecordCodecBuilder.create(i -> i.group(
                StringRepresentable.fromEnum(Fukuwarai.Kind::values).fieldOf("kind").forGetter(Part::kind),
                Codec.FLOAT.fieldOf("u").forGetter(Part::u),
                Codec.FLOAT.fieldOf("v").forGetter(Part::v),
                Codec.FLOAT.fieldOf("rot").forGetter(Part::rot)
        ).apply(i, Part::new));

        /**
         * Kind travels as its ordinal; one outside 0..3 is clamped, so 7 decodes as MOUTH and -1
         * as BROW.
         */
        public static final StreamCodec<ByteBuf, Part> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.idMapper(
                        i -> Fukuwarai.Kind.values()[Mth.clamp(i, 0, Fukuwarai.Kind.values().length - 1)],
                        Enum::ordinal),
                Part::kind,
                ByteBufCodecs.FLOAT, Part::u,
                ByteBufCodecs.FLOAT, Part::v,
                ByteBufCodecs.FLOAT, Part::rot,
                Part::new);

        /** Clamp forged values to what can actually exist, so score and render never see wild ones. */
        public Part sane() {
            // A limit of 128 sheet units still lets a part lie well off the paper, so OFF_PAPER
            // scoring keeps working.
            float limit = Fukuwarai.SHEET * 2;
            // NaN or infinite coordinates fall back to the sheet centre (32), and rotation is
            // wrapped into -180..180, so 370 becomes 10.
            return new Part(
                    kind,
                    Float.isFinite(u) ? Mth.clamp(u, -limit, limit) : 32.0F,
                    Float.isFinite(v) ? Mth.clamp(v, -limit, limit) : 32.0F,
                    Float.isFinite(rot) ? Fukuwarai.wrap(rot) : 0);
        }
    }

    /**
     * Missing optional fields default to HEN, NONE, 0 laughs, an empty author and not peeked.
     */
    public static final Codec<FukuwaraiFace> CODEC = RecordCodecBuilder.create(i -> i.group(
            Part.CODEC.sizeLimitedListOf(Fukuwarai.ORDER.length).fieldOf("parts").forGetter(FukuwaraiFace::parts),
            StringRepresentable.fromEnum(Fukuwarai.Verdict::values).optionalFieldOf("verdict", Fukuwarai.Verdict.HEN)
                    .forGetter(FukuwaraiFace::verdict),
            StringRepresentable.fromEnum(Fukuwarai.Remark::values).optionalFieldOf("remark", Fukuwarai.Remark.NONE)
                    .forGetter(FukuwaraiFace::remark),
            Codec.INT.optionalFieldOf("laughs", 0).forGetter(FukuwaraiFace::laughs),
            Codec.STRING.optionalFieldOf("author", "").forGetter(FukuwaraiFace::author),
            Codec.BOOL.optionalFieldOf("peeked", false).forGetter(FukuwaraiFace::peeked)
    ).apply(i, FukuwaraiFace::new));

    /**
     * Field order here is the wire order, so the writer and the reader agree only while it stays
     * unchanged; the list read is capped at six parts.
     */
    public static final StreamCodec<ByteBuf, FukuwaraiFace> STREAM_CODEC = StreamCodec.composite(
            Part.STREAM_CODEC.apply(ByteBufCodecs.list(Fukuwarai.ORDER.length)), FukuwaraiFace::parts,
            ByteBufCodecs.idMapper(
                    i -> Fukuwarai.Verdict.values()[Mth.clamp(i, 0, Fukuwarai.Verdict.values().length - 1)],
                    Enum::ordinal), FukuwaraiFace::verdict,
            ByteBufCodecs.idMapper(
                    i -> Fukuwarai.Remark.values()[Mth.clamp(i, 0, Fukuwarai.Remark.values().length - 1)],
                    Enum::ordinal), FukuwaraiFace::remark,
            ByteBufCodecs.VAR_INT, FukuwaraiFace::laughs,
            ByteBufCodecs.stringUtf8(FukuwaraiFace.AUTHOR_MAX), FukuwaraiFace::author,
            ByteBufCodecs.BOOL, FukuwaraiFace::peeked,
            FukuwaraiFace::new);

    /** Longest author name kept. */
    public static final int AUTHOR_MAX = 64;

    /** Keep a synced face safe to render: bounded parts, a bounded name, no negative count. */
    public FukuwaraiFace {
        // Limiting before sanitizing keeps the result at six parts or fewer, as an unmodifiable
        // list.
        parts = parts.stream().limit(Fukuwarai.ORDER.length).map(Part::sane).toList();
        if (author.length() > AUTHOR_MAX) {
            // A 70-character name keeps its first 64.
            author = author.substring(0, AUTHOR_MAX);
        }
        // A negative count such as -3 becomes 0.
        laughs = Math.max(0, laughs);
    }
}
