// Stand-in for Minecraft's ItemStack: an item, a count and its data components (prototype plus changes), with NBT and network forms.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.ItemAbility;

public final class ItemStack {
    private static final int MAX_ID_LENGTH = 32767;
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0, new HashMap<>());

    /** NBT form of a non-empty stack: {id, count, components}. Only NbtOps is supported. */
    public static final Codec<ItemStack> CODEC = new Codec<>() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack stack) {
            if (ops != NbtOps.INSTANCE) return DataResult.error(() -> "ItemStack codec only supports NBT");
            if (stack.isEmpty()) return DataResult.error(() -> "Cannot encode empty ItemStack");
            return DataResult.success((T) stack.saveTag());
        }

        @Override
        public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
            if (!(input instanceof CompoundTag tag)) return DataResult.error(() -> "Not a compound: " + input);
            return readTag(tag);
        }
    };

    /** Network form of a non-empty stack: count, item id, then changed components. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ItemStack decode(RegistryFriendlyByteBuf buf) {
            ItemStack stack = OPTIONAL_STREAM_CODEC.decode(buf);
            if (stack.isEmpty()) throw new IllegalStateException("Empty ItemStack not allowed");
            return stack;
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, ItemStack stack) {
            if (stack.isEmpty()) throw new IllegalStateException("Empty ItemStack not allowed");
            OPTIONAL_STREAM_CODEC.encode(buf, stack);
        }
    };

    /** Network form allowing the empty stack (written as count 0). */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = new StreamCodec<>() {
        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public ItemStack decode(RegistryFriendlyByteBuf buf) {
            int count = FriendlyByteBuf.readVarInt(buf);
            if (count <= 0) return EMPTY;
            ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(FriendlyByteBuf.readUtf(buf, MAX_ID_LENGTH))), count);
            int changed = FriendlyByteBuf.readVarInt(buf);
            for (int i = 0; i < changed; i++) {
                DataComponentType type = componentType(ResourceLocation.parse(FriendlyByteBuf.readUtf(buf, MAX_ID_LENGTH)));
                if (buf.readBoolean()) {
                    stack.components.put(type, streamCodec(type).decode(buf));
                } else {
                    stack.components.remove(type);
                }
            }
            return stack;
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public void encode(RegistryFriendlyByteBuf buf, ItemStack stack) {
            if (stack.isEmpty()) {
                FriendlyByteBuf.writeVarInt(buf, 0);
                return;
            }
            // Item and component ids go out as text, with a present flag before each change;
            // Minecraft sends registry numbers and lists added and removed components separately,
            // so the bytes written here do not match the game's.
            FriendlyByteBuf.writeVarInt(buf, stack.count);
            FriendlyByteBuf.writeUtf(buf, BuiltInRegistries.ITEM.getKey(stack.item).toString(), MAX_ID_LENGTH);
            // Components without a network codec stay on the server, as unsynchronized ones do.
            Map<DataComponentType<?>, Optional<Object>> patch = stack.patch();
            patch.keySet().removeIf(type -> type.streamCodec() == null);
            FriendlyByteBuf.writeVarInt(buf, patch.size());
            patch.forEach((type, value) -> {
                FriendlyByteBuf.writeUtf(buf, BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString(), MAX_ID_LENGTH);
                buf.writeBoolean(value.isPresent());
                value.ifPresent(v -> ((StreamCodec) streamCodec(type)).encode(buf, v));
            });
        }
    };

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item.asItem(), count, new HashMap<>(item.asItem().prototype()));
    }

    public ItemStack(Holder<Item> item) {
        this(item.value(), 1);
    }

    private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    // ---- item and count ----

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public Holder<Item> getItemHolder() {
        return BuiltInRegistries.ITEM.wrapAsHolder(getItem());
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    /** Takes up to {@code amount} off this stack and returns them as a new stack. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    /** Shrinks by {@code amount} unless the entity is a creative-mode player. */
    public void consume(int amount, LivingEntity entity) {
        if (!(entity instanceof Player player && player.getAbilities().instabuild)) {
            shrink(amount);
        }
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, new HashMap<>(components));
    }

    public ItemStack copyWithCount(int newCount) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = copy();
        copy.setCount(newCount);
        return copy;
    }

    public ItemStack copyAndClear() {
        ItemStack copy = copy();
        setCount(0);
        return copy;
    }

    public int getMaxStackSize() {
        return getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged());
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return getItemHolder().is(tag);
    }

    public boolean is(Holder<Item> holder) {
        return getItem() == holder.value();
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.is(b.getItem());
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        return a.isEmpty() && b.isEmpty() || a.components.equals(b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    // ---- data components ----

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T get(Supplier<? extends DataComponentType<? extends T>> type) {
        return get(type.get());
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public <T> T getOrDefault(Supplier<? extends DataComponentType<? extends T>> type, T fallback) {
        return getOrDefault(type.get(), fallback);
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    public boolean has(Supplier<? extends DataComponentType<?>> type) {
        return has(type.get());
    }

    /** Sets a component (null removes it); returns the previous value. */
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    public <T> T set(Supplier<? extends DataComponentType<? super T>> type, T value) {
        return set(type.get(), value);
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return (T) components.remove(type);
    }

    public <T> T remove(Supplier<? extends DataComponentType<? extends T>> type) {
        return remove(type.get());
    }

    public <T> T update(DataComponentType<T> type, T fallback, UnaryOperator<T> updater) {
        return set(type, updater.apply(getOrDefault(type, fallback)));
    }

    public <T> T update(Supplier<? extends DataComponentType<T>> type, T fallback, UnaryOperator<T> updater) {
        return update(type.get(), fallback, updater);
    }

    /** Changes against the item's prototype: new or different values, and removals (empty). */
    private Map<DataComponentType<?>, Optional<Object>> patch() {
        Map<DataComponentType<?>, Optional<Object>> patch = new HashMap<>();
        Map<DataComponentType<?>, Object> prototype = item.prototype();
        components.forEach((type, value) -> {
            if (!Objects.equals(prototype.get(type), value)) patch.put(type, Optional.of(value));
        });
        prototype.keySet().forEach(type -> {
            if (!components.containsKey(type)) patch.put(type, Optional.empty());
        });
        return patch;
    }

    private static DataComponentType<?> componentType(ResourceLocation id) {
        DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(id);
        if (type == null) throw new IllegalStateException("Unknown data component " + id);
        return type;
    }

    private static StreamCodec<? super RegistryFriendlyByteBuf, ?> streamCodec(DataComponentType<?> type) {
        return Objects.requireNonNull(type.streamCodec(), () -> "Component " + type + " is not synchronized");
    }

    // ---- damage ----

    public int getMaxDamage() {
        return getOrDefault(DataComponents.MAX_DAMAGE, 0);
    }

    public int getDamageValue() {
        return Mth.clamp(getOrDefault(DataComponents.DAMAGE, 0), 0, getMaxDamage());
    }

    /**
     * Only the lower bound is applied, unlike Minecraft, which also caps the stored value at the
     * max damage; a larger value stays stored here and only reads back capped through
     * getDamageValue.
     */
    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.max(0, damage));
    }

    public boolean isDamageableItem() {
        // An UNBREAKABLE component is not checked in this stub, so unlike Minecraft an unbreakable
        // stack still counts as damageable and is worn down by hurtAndBreak.
        return has(DataComponents.MAX_DAMAGE) && has(DataComponents.DAMAGE);
    }

    public boolean isDamaged() {
        return isDamageableItem() && getDamageValue() > 0;
    }

    /** Adds damage (not for creative players); at full damage the item breaks and one is used up. */
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        if (!isDamageableItem() || amount <= 0
                || entity instanceof Player player && player.getAbilities().instabuild) {
            return;
        }
        // No Unbreaking reduction or break sound happens here and damage applies on either side;
        // Minecraft's version works only on a server level, lets enchantments cut the amount and
        // tells the entity that its item broke.
        int damage = getDamageValue() + amount;
        setDamageValue(damage);
        if (damage >= getMaxDamage()) {
            shrink(1);
            setDamageValue(0);
        }
    }

    // ---- use, forwarded to the item ----

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    /**
     * The item's useOn is called directly, without Minecraft's adventure-mode placement check or
     * the item-used statistic it awards on success.
     */
    public InteractionResult useOn(UseOnContext context) {
        return getItem().useOn(context);
    }

    public ItemStack finishUsingItem(Level level, LivingEntity entity) {
        return getItem().finishUsingItem(this, level, entity);
    }

    public void releaseUsing(Level level, LivingEntity entity, int timeLeft) {
        getItem().releaseUsing(this, level, entity, timeLeft);
    }

    public void onUseTick(Level level, LivingEntity entity, int remaining) {
        getItem().onUseTick(level, entity, this, remaining);
    }

    public void inventoryTick(Level level, Entity entity, int slot, boolean selected) {
        if (!isEmpty()) getItem().inventoryTick(this, level, entity, slot, selected);
    }

    public int getUseDuration(LivingEntity entity) {
        return getItem().getUseDuration(this, entity);
    }

    public UseAnim getUseAnimation() {
        return getItem().getUseAnimation(this);
    }

    public FoodProperties getFoodProperties(LivingEntity entity) {
        return getItem().getFoodProperties(this, entity);
    }

    public ItemStack getCraftingRemainingItem() {
        Item remainder = getItem().getCraftingRemainingItem();
        return remainder == null ? EMPTY : new ItemStack(remainder);
    }

    public boolean canPerformAction(ItemAbility ability) {
        return getItem().canPerformAction(this, ability);
    }

    /**
     * A CUSTOM_NAME component is ignored in this stub, so a renamed stack shows its item's name,
     * unlike Minecraft, which returns the custom name first.
     */
    public Component getHoverName() {
        return getItem().getName(this);
    }

    // ---- NBT ----

    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        return saveTag();
    }

    public Tag saveOptional(HolderLookup.Provider registries) {
        return isEmpty() ? new CompoundTag() : saveTag();
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        if (!(tag instanceof CompoundTag compound)) return Optional.empty();
        return readTag(compound).result();
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private CompoundTag saveTag() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        tag.putInt("count", count);
        CompoundTag changes = new CompoundTag();
        patch().forEach((type, value) -> {
            String id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString();
            if (value.isEmpty()) {
                changes.put("!" + id, new CompoundTag());
            } else if (type.codec() != null) {
                changes.put(id, (Tag) ((Codec) type.codec()).encodeStart(NbtOps.INSTANCE, value.get()).getOrThrow());
            }
        });
        if (!changes.isEmpty()) tag.put("components", changes);
        return tag;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static DataResult<ItemStack> readTag(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
            return DataResult.error(() -> "Unknown item " + tag.getString("id"));
        }
        // Any stored count is accepted, where Minecraft's codec takes only 1 to 99 and no more
        // than the item's max stack size; a count of 0 or below parses here but yields a stack
        // that reports itself empty.
        int count = tag.contains("count") ? tag.getInt("count") : 1;
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id), count);
        CompoundTag changes = tag.getCompound("components");
        for (String key : changes.getAllKeys()) {
            boolean removed = key.startsWith("!");
            // An unknown component id throws IllegalStateException out of parse and CODEC here,
            // where Minecraft's codec returns an error result and parse gives an empty Optional.
            DataComponentType type = componentType(ResourceLocation.parse(removed ? key.substring(1) : key));
            if (removed) {
                stack.components.remove(type);
                continue;
            }
            DataResult<?> value = ((Codec) type.codec()).parse(NbtOps.INSTANCE, changes.get(key));
            if (!value.isSuccess()) {
                return DataResult.error(() -> "Bad component " + key + ": " + value.errorMessage().orElse(""));
            }
            stack.components.put(type, value.getOrThrow());
        }
        return DataResult.success(stack);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
