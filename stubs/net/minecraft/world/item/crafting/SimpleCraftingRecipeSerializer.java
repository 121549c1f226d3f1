// Stand-in for Minecraft's SimpleCraftingRecipeSerializer: a recipe serializer whose recipes carry only their category.
package net.minecraft.world.item.crafting;

import java.util.Map;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public class SimpleCraftingRecipeSerializer<T extends CraftingRecipe> implements RecipeSerializer<T> {
    private final MapCodec<T> codec;
    private final StreamCodec<RegistryFriendlyByteBuf, T> streamCodec;

    public SimpleCraftingRecipeSerializer(Factory<T> factory) {
        this.codec = new MapCodec<>() {
            @Override
            public <O> DataResult<T> decode(DynamicOps<O> ops, Map<String, O> input) {
                O raw = input.get("category");
                if (raw == null) return DataResult.success(factory.create(CraftingBookCategory.MISC));
                return Codec.STRING.parse(ops, raw).flatMap(name -> {
                    for (CraftingBookCategory c : CraftingBookCategory.values()) {
                        if (c.getSerializedName().equals(name)) return DataResult.success(factory.create(c));
                    }
                    return DataResult.error(() -> "Unknown crafting category " + name);
                });
            }

            @Override
            public <O> DataResult<Map<String, O>> encode(T recipe, DynamicOps<O> ops, Map<String, O> out) {
                return Codec.STRING.encodeStart(ops, recipe.category().getSerializedName()).map(v -> {
                    out.put("category", v);
                    return out;
                });
            }
        };
        this.streamCodec = StreamCodec.of(
                (buf, recipe) -> FriendlyByteBuf.writeVarInt(buf, recipe.category().ordinal()),
                buf -> factory.create(CraftingBookCategory.values()[FriendlyByteBuf.readVarInt(buf)]));
    }

    @Override
    public MapCodec<T> codec() {
        return codec;
    }

    @Override
    public StreamCodec<RegistryFriendlyByteBuf, T> streamCodec() {
        return streamCodec;
    }

    @FunctionalInterface
    public interface Factory<T extends CraftingRecipe> {
        T create(CraftingBookCategory category);
    }
}
