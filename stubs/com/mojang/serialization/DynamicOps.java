// Stand-in for DataFixerUpper's DynamicOps, reduced: build and read primitives, lists and string-keyed
// maps of one data format (NbtOps for NBT is the only format the mod uses).
package com.mojang.serialization;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

public interface DynamicOps<T> {
    T createInt(int value);

    T createLong(long value);

    T createFloat(float value);

    T createBoolean(boolean value);

    T createString(String value);

    T createByteList(ByteBuffer bytes);

    T createList(List<T> values);

    /**
     * DataFixerUpper keys maps by T, not String.
     */
    T createMap(Map<String, T> entries);

    DataResult<Number> getNumberValue(T input);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<ByteBuffer> getByteBuffer(T input);

    DataResult<List<T>> getList(T input);

    DataResult<Map<String, T>> getMap(T input);
}
