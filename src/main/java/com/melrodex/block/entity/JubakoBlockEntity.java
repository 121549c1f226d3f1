package com.melrodex.block.entity;

import com.melrodex.advancement.ModAdvancements;
import com.melrodex.block.JubakoBlock;
import com.melrodex.item.OsechiDishItem;
import com.melrodex.network.JubakoEventPayload;
import com.melrodex.network.Net;
import com.melrodex.osechi.Combo;
import com.melrodex.registry.ModBlockEntities;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModTags;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The stacking food box. {@link #TIERS} tiers of nine cells, 27 slots in
 * all, each holding only same-item servings up to {@link #MAX_SERVINGS}.
 * Servings are placed, taken and eaten one at a time; placing and eating are
 * broadcast to clients tracking the chunk. The contents round-trip through
 * the item's container component ({@link #toItem() toItem}).
 */
public class JubakoBlockEntity extends BlockEntity implements Container {

    public static final int TIERS = 3;
    public static final int CELLS = 9;
    public static final int SIZE = TIERS * CELLS;
    public static final int MAX_SERVINGS = 8;

    /**
     * Fixed length SIZE; cells are emptied by setting ItemStack.EMPTY, never removed, so slot
     * indices stay stable for the client event payloads.
     */
    private final NonNullList<ItemStack> items = NonNullList.withSize(SIZE, ItemStack.EMPTY);

    /** Client-only: when the lid last swung open, for the lid animation. */
    public long clientOpenTime = -1000;

    private boolean clientWasOpen;

    public JubakoBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.JUBAKO.get(), pos, state);
    }

    /** Only items tagged as jubako food go in. */
    public static boolean accepts(ItemStack stack) {
        return stack.is(ModTags.Items.JUBAKO_FOOD);
    }

    public NonNullList<ItemStack> items() {
        return items;
    }

    /** The combos formed by the current contents. */
    public java.util.Set<Combo> combos() {
        return Combo.evaluate(items);
    }

    // --- Placing ----------------------------------------------------------

    /**
     * Places one serving. Preference order: the targeted cell if it fits, else
     * any non-empty cell of the same item, else any empty cell. A serving joins
     * a stack only up to {@link #MAX_SERVINGS}.
     */
    public boolean placeServing(Player player, ItemStack held, int slot) {
        if (!accepts(held)) return false;
        int target = -1;
        // A negative slot means no cell was targeted, and the search starts with the stacking
        // pass.
        if (slot >= 0 && fits(slot, held)) target = slot;
        // Topping up a partial stack of the same item comes before opening a new cell, so servings
        // gather in as few cells as possible.
        for (int i = 0; target < 0 && i < SIZE; i++) {
            if (!items.get(i).isEmpty() && fits(i, held)) target = i;
        }
        for (int i = 0; target < 0 && i < SIZE; i++) {
            if (items.get(i).isEmpty()) target = i;
        }
        if (target < 0) {
            player.displayClientMessage(Component.translatable("message.melrodex.jubako.full"), true);
            return false;
        }
        ItemStack cell = items.get(target);
        // A new cell gets a copy of one, so the held stack keeps its own count and components.
        if (cell.isEmpty()) items.set(target, held.copyWithCount(1));
        else cell.grow(1);
        // In creative the held stack is left whole, so servings are placed without using any up.
        if (!player.getAbilities().instabuild) held.shrink(1);
        level.playSound(null, worldPosition, SoundEvents.BAMBOO_WOOD_HIT, SoundSource.BLOCKS, 0.7F, 1.6F);
        // Kind 0 is a placement. The slot and the placed stack are sent so clients can animate the
        // serving landing in that cell.
        sendEvent(JubakoEventPayload.PLACE, target, items.get(target), player.getId());
        markUpdated();
        return true;
    }

    private boolean fits(int slot, ItemStack held) {
        ItemStack cell = items.get(slot);
        return cell.isEmpty()
                || (ItemStack.isSameItemSameComponents(cell, held) && cell.getCount() < MAX_SERVINGS);
    }

    // --- Taking -----------------------------------------------------------

    /** Takes one serving from {@code slot} into the player's inventory, dropping it if full. */
    public boolean takeServing(Player player, int slot) {
        // Only the lower bound is checked; callers must pass a slot below SIZE.
        if (slot < 0 || items.get(slot).isEmpty()) return false;
        ItemStack one = items.get(slot).split(1);
        // When the inventory has no room the serving is dropped at the player, so it is never
        // lost.
        if (!player.getInventory().add(one)) player.drop(one, false);
        level.playSound(null, worldPosition, SoundEvents.BAMBOO_WOOD_HIT, SoundSource.BLOCKS, 0.6F, 1.9F);
        markUpdated();
        return true;
    }

    /**
     * Eats one serving: refuses if the player can't eat, grants the advancement
     * when every combo is present, broadcasts the bite, then applies the feast
     * through {@link OsechiDishItem#feast}.
     */
    public boolean eatServing(Player player, int slot) {
        if (slot < 0 || items.get(slot).isEmpty()) return false;
        ItemStack serving = items.get(slot);
        FoodProperties food = serving.getFoodProperties(player);
        // A null food component skips the hunger check, and the serving is eaten at any fullness.
        if (food != null && !player.canEat(food.canAlwaysEat())) {
            player.displayClientMessage(Component.translatable("message.melrodex.jubako.full_stomach"), true);
            return false;
        }
        // Combos are read before the serving shrinks, so the last serving of a combo still counts
        // toward this bite and the advancement.
        java.util.Set<Combo> combos = combos();
        if (combos.size() == Combo.values().length) {
            ModAdvancements.grant(player, "sandanju");
        }
        // The bite is copied before the shrink. At count 1, shrinking would leave the cell stack
        // empty for the event and the feast.
        ItemStack bite = serving.copyWithCount(1);
        sendEvent(JubakoEventPayload.EAT, slot, bite, player.getId());
        // Creative players eat without using the serving up.
        if (!player.getAbilities().instabuild) serving.shrink(1);
        com.melrodex.item.OsechiDishItem.feast(player, bite, combos);
        markUpdated();
        return true;
    }

    /**
     * Offers one serving to {@code god}: the next occupied cell at or after
     * {@code from} loses one serving. Returns the index just past that cell,
     * or -1 when no occupied cell remains.
     */
    public int offerServing(Entity god, int from) {
        // Callers can walk the box by passing the returned index back in. For example, servings in
        // cells 2 and 5 give 3, then 6, then -1.
        for (int i = Math.max(0, from); i < SIZE; i++) {
            ItemStack cell = items.get(i);
            if (!cell.isEmpty()) {
                // Kind 2 is an offering, and the entity id is the god's, not a player's.
                sendEvent(JubakoEventPayload.OFFER, i, cell.copyWithCount(1), god.getId());
                cell.shrink(1);
                markUpdated();
                return i + 1;
            }
        }
        return -1;
    }

    private void sendEvent(byte eventKind, int slot, ItemStack stack, int entityId) {
        // Events are only broadcast from the server. On the client this does nothing.
        if (level instanceof ServerLevel serverLevel) {
            Net.trackingChunk(serverLevel, new ChunkPos(worldPosition),
                    new JubakoEventPayload(worldPosition, eventKind, (byte) slot, stack, entityId));
        }
    }

    // --- Item round trip --------------------------------------------------

    public ItemStack toItem() {
        ItemStack stack = new ItemStack(ModItems.JUBAKO.get());
        stack.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(items));
        return stack;
    }

    // --- Client-side lid animation ----------------------------------------

    @Override
    public void setBlockState(BlockState newState) {
        super.setBlockState(newState);
        if (level != null && level.isClientSide && newState.hasProperty(JubakoBlock.OPEN)) {
            boolean open = newState.getValue(JubakoBlock.OPEN);
            // The time is stamped only on a closed-to-open change, so repeated open states don't
            // restart the lid animation.
            if (open && !clientWasOpen) clientOpenTime = level.getGameTime();
            clientWasOpen = open;
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level != null && level.isClientSide) {
            // The flag is seeded from the loaded state so that a box that is already open doesn't
            // animate as if just opened.
            clientWasOpen = getBlockState().getValue(JubakoBlock.OPEN);
        }
    }

    // --- Container --------------------------------------------------------

    @Override
    public int getContainerSize() {
        return SIZE;
    }

    @Override
    public boolean isEmpty() {
        return items.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        // The update is only sent if something was actually removed.
        ItemStack result = ContainerHelper.removeItem(items, slot, amount);
        if (!result.isEmpty()) markUpdated();
        return result;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return ContainerHelper.takeItem(items, slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        // The stack is stored before it is clamped, so the clamp changes the caller's stack object
        // itself.
        if (stack.getCount() > MAX_SERVINGS) stack.setCount(MAX_SERVINGS);
        markUpdated();
    }

    @Override
    public int getMaxStackSize() {
        return MAX_SERVINGS;
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return accepts(stack);
    }

    @Override
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    @Override
    public void clearContent() {
        items.clear();
    }

    /** Bottom center of the block, for animations to anchor to. */
    public Vec3 center() {
        return Vec3.atBottomCenterOf(worldPosition);
    }

    private void markUpdated() {
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    // --- NBT persistence --------------------------------------------------

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.loadAdditional(tag, provider);
        // The slots are emptied first because loadAllItems only writes the slots present in the
        // tag. Without this, cells emptied since the last save would keep old items.
        items.clear();
        ContainerHelper.loadAllItems(tag, items, provider);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.saveAdditional(tag, provider);
        // The true flag writes the list even when all cells are empty, so a cleared box overwrites
        // its saved contents.
        ContainerHelper.saveAllItems(tag, items, true, provider);
    }

    // --- Item component round trip ----------------------------------------

    @Override
    protected void applyImplicitComponents(DataComponentInput input) {
        super.applyImplicitComponents(input);
        // A box item with no container component loads as all-empty cells.
        input.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).copyInto(items);
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder builder) {
        super.collectImplicitComponents(builder);
        builder.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(items));
    }

    @Override
    public void removeComponentsFromTag(CompoundTag tag) {
        // Contents travel in the container component, so the raw Items tag is dropped from the
        // item form to avoid a second copy.
        tag.remove("Items");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        // Clients get the full contents, which they need to render the cells.
        saveAdditional(tag, provider);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
