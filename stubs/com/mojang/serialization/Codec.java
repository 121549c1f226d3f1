// Stand-in for DataFixerUpper's Codec: encodes a value to and parses it from any DynamicOps format,
// with the primitive codecs and the combinators the mod calls.
package com.mojang.serialization;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    Codec<Boolean> BOOL = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Boolean v) {
            return DataResult.success(ops.createBoolean(v));
        }

        public <T> DataResult<Boolean> parse(DynamicOps<T> ops, T in) {
            return ops.getBooleanValue(in);
        }
    };
    Codec<Integer> INT = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Integer v) {
            return DataResult.success(ops.createInt(v));
        }

        public <T> DataResult<Integer> parse(DynamicOps<T> ops, T in) {
            return ops.getNumberValue(in).map(Number::intValue);
        }
    };
    Codec<Long> LONG = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Long v) {
            return DataResult.success(ops.createLong(v));
        }

        public <T> DataResult<Long> parse(DynamicOps<T> ops, T in) {
            return ops.getNumberValue(in).map(Number::longValue);
        }
    };
    Codec<Float> FLOAT = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Float v) {
            return DataResult.success(ops.createFloat(v));
        }

        public <T> DataResult<Float> parse(DynamicOps<T> ops, T in) {
            return ops.getNumberValue(in).map(Number::floatValue);
        }
    };
    Codec<String> STRING = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String v) {
            return DataResult.success(ops.createString(v));
        }

        public <T> DataResult<String> parse(DynamicOps<T> ops, T in) {
            return ops.getStringValue(in);
        }
    };
    Codec<ByteBuffer> BYTE_BUFFER = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ByteBuffer v) {
            return DataResult.success(ops.createByteList(v));
        }

        public <T> DataResult<ByteBuffer> parse(DynamicOps<T> ops, T in) {
            return ops.getByteBuffer(in);
        }
    };

    /** A codec of S stored as A: decoding may fail, encoding always works. */
    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
                                      Function<? super S, ? extends A> from) {
        Codec<A> base = this;
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S v) {
                return base.encodeStart(ops, from.apply(v));
            }

            public <T> DataResult<S> parse(DynamicOps<T> ops, T in) {
                return base.parse(ops, in).flatMap(a -> to.apply(a).map(s -> (S) s));
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return comapFlatMap(a -> DataResult.success(to.apply(a)), from);
    }

    default Codec<List<A>> listOf() {
        return sizeLimitedListOf(Integer.MAX_VALUE);
    }

    /** A list codec that fails on more than maxSize elements, or on any element that fails. */
    default Codec<List<A>> sizeLimitedListOf(int maxSize) {
        Codec<A> element = this;
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> list) {
                if (list.size() > maxSize) return DataResult.error(() -> "List too long: " + list.size() + " > " + maxSize);
                List<T> out = new ArrayList<>();
                for (A a : list) {
                    DataResult<T> r = element.encodeStart(ops, a);
                    if (!r.isSuccess()) return r;
                    out.add(r.getOrThrow());
                }
                return DataResult.success(ops.createList(out));
            }

            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T in) {
                return ops.getList(in).flatMap(items -> {
                    if (items.size() > maxSize) {
                        return DataResult.error(() -> "List too long: " + items.size() + " > " + maxSize);
                    }
                    List<A> out = new ArrayList<>();
                    for (T item : items) {
                        DataResult<A> r = element.parse(ops, item);
                        // This stops at the first bad element with no partial result;
                        // DataFixerUpper's list codec reads on and returns an error carrying the
                        // elements that decoded.
                        if (!r.isSuccess()) return DataResult.error(() -> r.errorMessage().orElse(""));
                        out.add(r.getOrThrow());
                    }
                    return DataResult.success(out);
                });
            }
        };
    }

    /** This codec as the required field name of a map. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) return DataResult.error(() -> "No key " + name + " in " + input);
                return codec.parse(ops, value);
            }

            public <T> DataResult<Map<String, T>> encode(A value, DynamicOps<T> ops, Map<String, T> out) {
                return codec.encodeStart(ops, value).map(t -> {
                    out.put(name, t);
                    return out;
                });
            }
        };
    }

    /** This codec as an optional field: missing reads as fallback, and fallback is not written. */
    default MapCodec<A> optionalFieldOf(String name, A fallback) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                return value == null ? DataResult.success(fallback) : codec.parse(ops, value);
            }

            public <T> DataResult<Map<String, T>> encode(A value, DynamicOps<T> ops, Map<String, T> out) {
                if (fallback.equals(value)) return DataResult.success(out);
                return codec.encodeStart(ops, value).map(t -> {
                    out.put(name, t);
                    return out;
                });
            }
        };
    }
}
