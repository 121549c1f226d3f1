package com.melrodex.kakizome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * The ink of a kakizome sheet: {@value #WIDTH}×{@value #HEIGHT} bytes,
 * deflate-compressed to at most {@value #MAX_BYTES} bytes, together with the
 * writer's name, the year count, its eto index and whether it was written on
 * kakizome day.
 */
public record Calligraphy(byte[] data, String author, int year, int eto,
                          boolean first) {

    public static final int WIDTH = 160;
    public static final int HEIGHT = 240;
    /** Cap on the compressed ink, enforced by both codecs. */
    public static final int MAX_BYTES = 30_000;

    /**
     * The disk codec. Ink larger than {@link #MAX_BYTES} is read as an empty
     * array.
     */
    public static final Codec<Calligraphy> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.BYTE_BUFFER.xmap(b -> {
                        // Reading from a duplicate leaves the position of the codec's buffer
                        // untouched.
                        ByteBuffer dup = b.duplicate();
                        // Oversized ink is read as an empty array rather than failing the decode;
                        // inflate later treats empty data as invalid.
                        if (dup.remaining() > MAX_BYTES) return new byte[0];
                        byte[] out = new byte[dup.remaining()];
                        dup.get(out);
                        return out;
                    }, ByteBuffer::wrap)
                    .fieldOf("ink").forGetter(Calligraphy::data),
            Codec.STRING.fieldOf("author").forGetter(Calligraphy::author),
            Codec.INT.fieldOf("year").forGetter(Calligraphy::year),
            Codec.INT.optionalFieldOf("eto", 0).forGetter(Calligraphy::eto),
            Codec.BOOL.optionalFieldOf("first", false).forGetter(Calligraphy::first)
    ).apply(i, Calligraphy::new));

    public static final StreamCodec<ByteBuf, Calligraphy> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.byteArray(MAX_BYTES), Calligraphy::data,
                    ByteBufCodecs.STRING_UTF8, Calligraphy::author,
                    ByteBufCodecs.VAR_INT, Calligraphy::year,
                    ByteBufCodecs.VAR_INT, Calligraphy::eto,
                    ByteBufCodecs.BOOL, Calligraphy::first,
                    Calligraphy::new);

    /** Decompressed ink: {@code WIDTH * HEIGHT} bytes, or {@code null} if the data is invalid. */
    public byte[] ink() {
        return inflate(data);
    }

    public static byte[] deflate(byte[] index) {
        var deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(index);
        deflater.finish();
        // The starting capacity is only a hint; the stream grows as needed.
        var out = new ByteArrayOutputStream(index.length / 8);
        byte[] chunk = new byte[4096];
        while (!deflater.finished()) out.write(chunk, 0, deflater.deflate(chunk));
        deflater.end();
        return out.toByteArray();
    }

    /**
     * Inflates exactly {@code WIDTH * HEIGHT} bytes, or returns {@code null}.
     * {@code finished() && getRemaining() == 0} rejects trailing bytes.
     */
    public static byte[] inflate(byte[] data) {
        // The same size cap as the codecs is checked again, so an oversized array is never
        // inflated.
        if (data == null || data.length == 0 || data.length > MAX_BYTES) return null;
        var inflater = new Inflater();
        inflater.setInput(data);
        byte[] index = new byte[WIDTH * HEIGHT];
        try {
            int written = 0;
            while (written < index.length && !inflater.finished()) {
                int decoded = inflater.inflate(index, written, index.length - written);
                // When no bytes come out and the inflater wants more input or a dictionary, the
                // stream is cut short; the loop stops and the length check below rejects it.
                if (decoded == 0 && (inflater.needsInput() || inflater.needsDictionary())) break;
                written += decoded;
            }
            // The output must fill WIDTH * HEIGHT exactly, the stream must end, and no input may
            // be left over.
            if (written != index.length || !inflater.finished() || inflater.getRemaining() != 0) {
                return null;
            }
            return index;
        } catch (DataFormatException e) {
            return null;
        } finally {
            inflater.end();
        }
    }

    // --- equality -----------------------------------------------------------
    //
    // The generated record equals compares byte[] components by reference;
    // these compare the ink by content.

    /** The ink and author, without year, eto and kakizome-day flag. */
    public record Look(byte[] data, String author) {
        @Override public boolean equals(Object o) {
            return o instanceof Look l && author.equals(l.author) && Arrays.equals(data, l.data);
        }
        /**
         * Only data and author are hashed, which keeps it consistent with equals.
         */
        @Override public int hashCode() { return Arrays.hashCode(data) * 31 + author.hashCode(); }
    }

    public Look look() { return new Look(data, author); }

    @Override public boolean equals(Object o) {
        return o instanceof Calligraphy c && year == c.year && eto == c.eto && first == c.first
                && author.equals(c.author) && Arrays.equals(data, c.data);
    }
    /**
     * Eto and first are left out of the hash; that is allowed, because records equal in every
     * field still hash the same.
     */
    @Override public int hashCode() { return look().hashCode() * 31 + year; }

    @Override public String toString() {
        return "Calligraphy[" + data.length + " bytes, by " + author
                + ", year " + year + (first ? ", kakizome" : "") + "]";
    }
}
