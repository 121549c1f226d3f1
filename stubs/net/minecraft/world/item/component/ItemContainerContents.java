// Stand-in for Minecraft's ItemContainerContents: the slots of a container item, as an immutable copy.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

public final class ItemContainerContents {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());

    /** NBT list of {slot, item} for the non-empty slots. */
    public static final Codec<ItemContainerContents> CODEC = new Codec<>() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemContainerContents contents) {
            // Encoding fails for any ops but NbtOps here, unlike Minecraft, whose slot-list codec
            // works with any ops.
            if (ops != NbtOps.INSTANCE) return DataResult.error(() -> "ItemContainerContents codec only supports NBT");
            ListTag list = new ListTag();
            for (int i = 0; i < contents.items.size(); i++) {
                ItemStack stack = contents.items.get(i);
                if (stack.isEmpty()) continue;
                CompoundTag entry = new CompoundTag();
                entry.putInt("slot", i);
                entry.put("item", ItemStack.CODEC.encodeStart(NbtOps.INSTANCE, stack).getOrThrow());
                list.add(entry);
            }
            return DataResult.success((T) list);
        }

        @Override
        public <T> DataResult<ItemContainerContents> parse(DynamicOps<T> ops, T input) {
            if (!(input instanceof ListTag list)) return DataResult.error(() -> "Not a list: " + input);
            List<ItemStack> items = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.getCompound(i);
                // This stub does not check that the slot is within 0 to 255, unlike Minecraft,
                // whose codec rejects such entries. Here a negative slot throws at set, and a
                // large slot pads the list with empty stacks up to it.
                int slot = entry.getInt("slot");
                DataResult<ItemStack> stack = ItemStack.CODEC.parse(NbtOps.INSTANCE, entry.get("item"));
                if (!stack.isSuccess()) return DataResult.error(() -> stack.errorMessage().orElse("bad item"));
                while (items.size() <= slot) items.add(ItemStack.EMPTY);
                items.set(slot, stack.getOrThrow());
            }
            return DataResult.success(fromItems(items));
        }
    };

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemContainerContents> STREAM_CODEC =
            ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list(256))
                    .map(ItemContainerContents::fromItems, c -> c.items);

    private final List<ItemStack> items;

    private ItemContainerContents(List<ItemStack> items) {
        this.items = items;
    }

    /** Copies the stacks; trailing empty slots are dropped. */
    public static ItemContainerContents fromItems(List<ItemStack> items) {
        int last = items.size() - 1;
        while (last >= 0 && items.get(last).isEmpty()) last--;
        if (last < 0) return EMPTY;
        List<ItemStack> copy = new ArrayList<>(last + 1);
        for (int i = 0; i <= last; i++) copy.add(items.get(i).copy());
        return new ItemContainerContents(List.copyOf(copy));
    }

    /** Writes copies of the stored stacks into the list, empty where nothing is stored. */
    public void copyInto(List<ItemStack> target) {
        for (int i = 0; i < target.size(); i++) {
            target.set(i, i < items.size() ? items.get(i).copy() : ItemStack.EMPTY);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ItemContainerContents other) || other.items.size() != items.size()) return false;
        for (int i = 0; i < items.size(); i++) {
            if (!ItemStack.matches(items.get(i), other.items.get(i))) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int h = 0;
        for (ItemStack s : items) h = 31 * h + s.getItem().hashCode() * 31 + s.getCount();
        return h;
    }
}
