// Stand-in for DataFixerUpper's RecordCodecBuilder: a record codec built from named fields with
// getters, i.group(...).apply(i, Constructor::new), for up to six fields.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

/** One field of record O: its map codec and its getter (or, once applied, the whole record). */
public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> codec;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> codec, Function<O, F> getter) {
        this.codec = codec;
        this.getter = getter;
    }

    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return mapCodec(builder).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return builder.apply(new Instance<>()).codec;
    }

    /** Builds the record codec from its fields and a constructor over the decoded field values. */
    private static <O> RecordCodecBuilder<O, O> record(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> make) {
        MapCodec<O> codec = new MapCodec<>() {
            public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> input) {
                Object[] values = new Object[fields.size()];
                for (int i = 0; i < values.length; i++) {
                    DataResult<?> r = fields.get(i).codec.decode(ops, input);
                    // Decoding stops at the first failing field and keeps only its message,
                    // whereas DataFixerUpper decodes every field and joins the failures' messages.
                    if (!r.isSuccess()) return DataResult.error(() -> r.errorMessage().orElse(""));
                    values[i] = r.getOrThrow();
                }
                return DataResult.success(make.apply(values));
            }

            public <T> DataResult<Map<String, T>> encode(O value, DynamicOps<T> ops, Map<String, T> out) {
                for (RecordCodecBuilder<O, ?> field : fields) {
                    DataResult<Map<String, T>> r = field.encodeField(value, ops, out);
                    // Encoding likewise returns the first failing field's result at once, so later
                    // fields are never written into out.
                    if (!r.isSuccess()) return r;
                }
                return DataResult.success(out);
            }
        };
        return new RecordCodecBuilder<>(codec, Function.identity());
    }

    private <T> DataResult<Map<String, T>> encodeField(O value, DynamicOps<T> ops, Map<String, T> out) {
        return codec.encode(getter.apply(value), ops, out);
    }

    /** The builder's grouping context for record O. */
    public static final class Instance<O> {
        /**
         * Only one to six fields can be grouped here; DataFixerUpper's Instance.group takes up to
         * sixteen.
         */
        public <A> P1<O, A> group(RecordCodecBuilder<O, A> f1) {
            return new P1<>(List.of(f1));
        }

        public <A, B> P2<O, A, B> group(RecordCodecBuilder<O, A> f1, RecordCodecBuilder<O, B> f2) {
            return new P2<>(List.of(f1, f2));
        }

        public <A, B, C> P3<O, A, B, C> group(RecordCodecBuilder<O, A> f1, RecordCodecBuilder<O, B> f2, RecordCodecBuilder<O, C> f3) {
            return new P3<>(List.of(f1, f2, f3));
        }

        public <A, B, C, D> P4<O, A, B, C, D> group(RecordCodecBuilder<O, A> f1, RecordCodecBuilder<O, B> f2, RecordCodecBuilder<O, C> f3, RecordCodecBuilder<O, D> f4) {
            return new P4<>(List.of(f1, f2, f3, f4));
        }

        public <A, B, C, D, E> P5<O, A, B, C, D, E> group(RecordCodecBuilder<O, A> f1, RecordCodecBuilder<O, B> f2, RecordCodecBuilder<O, C> f3, RecordCodecBuilder<O, D> f4, RecordCodecBuilder<O, E> f5) {
            return new P5<>(List.of(f1, f2, f3, f4, f5));
        }

        public <A, B, C, D, E, F> P6<O, A, B, C, D, E, F> group(RecordCodecBuilder<O, A> f1, RecordCodecBuilder<O, B> f2, RecordCodecBuilder<O, C> f3, RecordCodecBuilder<O, D> f4, RecordCodecBuilder<O, E> f5, RecordCodecBuilder<O, F> f6) {
            return new P6<>(List.of(f1, f2, f3, f4, f5, f6));
        }

    }

    public record P1<O, A>(List<RecordCodecBuilder<O, ?>> fields) {
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function<A, O> f) {
            return record(fields, v -> f.apply((A) v[0]));
        }
    }

    public record P2<O, A, B>(List<RecordCodecBuilder<O, ?>> fields) {
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, BiFunction<A, B, O> f) {
            return record(fields, v -> f.apply((A) v[0], (B) v[1]));
        }
    }

    public record P3<O, A, B, C>(List<RecordCodecBuilder<O, ?>> fields) {
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function3<A, B, C, O> f) {
            return record(fields, v -> f.apply((A) v[0], (B) v[1], (C) v[2]));
        }
    }

    public record P4<O, A, B, C, D>(List<RecordCodecBuilder<O, ?>> fields) {
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function4<A, B, C, D, O> f) {
            return record(fields, v -> f.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3]));
        }
    }

    public record P5<O, A, B, C, D, E>(List<RecordCodecBuilder<O, ?>> fields) {
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function5<A, B, C, D, E, O> f) {
            return record(fields, v -> f.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4]));
        }
    }

    public record P6<O, A, B, C, D, E, F>(List<RecordCodecBuilder<O, ?>> fields) {
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function6<A, B, C, D, E, F, O> f) {
            return record(fields, v -> f.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4], (F) v[5]));
        }
    }

    @FunctionalInterface
    public interface Function3<A, B, C, R> {
        R apply(A a, B b, C c);
    }

    @FunctionalInterface
    public interface Function4<A, B, C, D, R> {
        R apply(A a, B b, C c, D d);
    }

    @FunctionalInterface
    public interface Function5<A, B, C, D, E, R> {
        R apply(A a, B b, C c, D d, E e);
    }

    @FunctionalInterface
    public interface Function6<A, B, C, D, E, F, R> {
        R apply(A a, B b, C c, D d, E e, F f);
    }
}
