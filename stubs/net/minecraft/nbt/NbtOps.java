// Stand-in for Minecraft's NbtOps: the DynamicOps over NBT tags (maps are compounds, lists are list tags,
// booleans are bytes, byte and int lists are arrays).
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override
    public Tag createInt(int value) {
        return IntTag.valueOf(value);
    }

    @Override
    public Tag createLong(long value) {
        return LongTag.valueOf(value);
    }

    @Override
    public Tag createFloat(float value) {
        return FloatTag.valueOf(value);
    }

    @Override
    public Tag createBoolean(boolean value) {
        return ByteTag.valueOf((byte) (value ? 1 : 0));
    }

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    @Override
    public Tag createByteList(ByteBuffer bytes) {
        ByteBuffer dup = bytes.duplicate();
        byte[] data = new byte[dup.remaining()];
        dup.get(data);
        return new ByteArrayTag(data);
    }

    /** Lists of mixed tag types wrap each element in a compound under the key "". */
    @Override
    public Tag createList(List<Tag> values) {
        // Always builds a ListTag, while the game's NbtOps turns a list holding only bytes, only
        // ints or only longs into the matching array tag.
        ListTag list = new ListTag();
        boolean mixed = values.stream().map(Tag::getId).distinct().count() > 1;
        for (Tag tag : values) {
            if (mixed) {
                CompoundTag wrapper = new CompoundTag();
                wrapper.put("", tag);
                tag = wrapper;
            }
            list.add(tag);
        }
        return list;
    }

    @Override
    public Tag createMap(Map<String, Tag> entries) {
        CompoundTag tag = new CompoundTag();
        entries.forEach(tag::put);
        return tag;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(Tag input) {
        return getNumberValue(input).map(n -> n.byteValue() != 0);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.getAsString()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<ByteBuffer> getByteBuffer(Tag input) {
        if (input instanceof ByteArrayTag b) return DataResult.success(ByteBuffer.wrap(b.getAsByteArray()));
        return getList(input).flatMap(items -> {
            byte[] data = new byte[items.size()];
            for (int i = 0; i < data.length; i++) {
                if (!(items.get(i) instanceof NumericTag n)) return DataResult.error(() -> "Not a byte list: " + input);
                data[i] = n.getAsByte();
            }
            return DataResult.success(ByteBuffer.wrap(data));
        });
    }

    @Override
    public DataResult<List<Tag>> getList(Tag input) {
        if (input instanceof ListTag list) {
            List<Tag> out = new ArrayList<>();
            for (Tag tag : list) {
                out.add(tag instanceof CompoundTag c && c.size() == 1 && c.contains("") ? c.get("") : tag);
            }
            return DataResult.success(out);
        }
        if (input instanceof IntArrayTag a) {
            List<Tag> out = new ArrayList<>();
            for (int v : a.getAsIntArray()) out.add(IntTag.valueOf(v));
            return DataResult.success(out);
        }
        if (input instanceof ByteArrayTag b) {
            List<Tag> out = new ArrayList<>();
            for (byte v : b.getAsByteArray()) out.add(ByteTag.valueOf(v));
            return DataResult.success(out);
        }
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Map<String, Tag>> getMap(Tag input) {
        if (!(input instanceof CompoundTag c)) return DataResult.error(() -> "Not a map: " + input);
        Map<String, Tag> out = new LinkedHashMap<>();
        for (String key : c.getAllKeys()) out.put(key, c.get(key));
        return DataResult.success(out);
    }
}
