// Stand-in for Minecraft's BlockItemStateProperties: block state property values (by name) a block item places with.
package net.minecraft.world.item.component;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public record BlockItemStateProperties(Map<String, String> properties) {
    public static final BlockItemStateProperties EMPTY = new BlockItemStateProperties(Map.of());

    /** A compound of property name to value name, in NBT. */
    public static final Codec<BlockItemStateProperties> CODEC = new Codec<>() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, BlockItemStateProperties value) {
            // Non-NBT ops give an error in this stub, unlike Minecraft, whose codec is a plain
            // string-to-string map for any format.
            if (ops != NbtOps.INSTANCE) return DataResult.error(() -> "BlockItemStateProperties codec only supports NBT");
            CompoundTag tag = new CompoundTag();
            value.properties.forEach(tag::putString);
            return DataResult.success((T) tag);
        }

        @Override
        public <T> DataResult<BlockItemStateProperties> parse(DynamicOps<T> ops, T input) {
            if (!(input instanceof CompoundTag tag)) return DataResult.error(() -> "Not a compound: " + input);
            Map<String, String> map = new LinkedHashMap<>();
            for (String key : tag.getAllKeys()) map.put(key, tag.getString(key));
            return DataResult.success(new BlockItemStateProperties(Map.copyOf(map)));
        }
    };

    public <T extends Comparable<T>> BlockItemStateProperties with(Property<T> property, T value) {
        Map<String, String> map = new LinkedHashMap<>(properties);
        map.put(property.getName(), property.getName(value));
        return new BlockItemStateProperties(Map.copyOf(map));
    }

    /** The stored value of a property, or null when it is absent or not a valid value. */
    public <T extends Comparable<T>> T get(Property<T> property) {
        String name = properties.get(property.getName());
        return name == null ? null : property.getValue(name).orElse(null);
    }

    /** The state with every stored property the block has set to its stored value. */
    public BlockState apply(BlockState state) {
        for (Property<?> property : state.getProperties()) {
            state = applyOne(state, property);
        }
        return state;
    }

    private <T extends Comparable<T>> BlockState applyOne(BlockState state, Property<T> property) {
        T value = get(property);
        return value == null ? state : state.setValue(property, value);
    }
}
