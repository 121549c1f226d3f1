// Stand-in for Minecraft's Inventory: 36 main slots (0-8 the hotbar), 4 armour, 1 off hand; the selected hotbar slot; adding merges into like stacks then empty slots.
package net.minecraft.world.entity.player;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;

    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public final Player player;
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public static boolean isHotbarSlot(int slot) { return slot >= 0 && slot < 9; }

    public ItemStack getSelected() { return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY; }

    @Override
    public int getContainerSize() { return items.size() + armor.size() + offhand.size(); }

    @Override
    public boolean isEmpty() {
        for (List<ItemStack> list : compartments) for (ItemStack s : list) if (!s.isEmpty()) return false;
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot < list.size()) return list.get(slot);
            slot -= list.size();
        }
        return ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot < list.size()) {
                list.set(slot, stack);
                return;
            }
            slot -= list.size();
        }
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack s = getItem(slot);
        return s.isEmpty() || amount <= 0 ? ItemStack.EMPTY : s.split(amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack s = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return s;
    }

    /**
     * Puts the stack in: first onto the selected slot, off hand and then other main slots with the same
     * item and components, then into empty main slots. The given stack shrinks by what went in;
     * returns whether all of it did.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        mergeInto(selected, stack);
        if (!stack.isEmpty()) mergeInto(SLOT_OFFHAND, stack);
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) mergeInto(i, stack);
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                int n = Math.min(stack.getCount(), getMaxStackSize(stack));
                items.set(i, stack.split(n));
            }
        }
        return stack.isEmpty();
    }

    private void mergeInto(int slot, ItemStack stack) {
        ItemStack there = getItem(slot);
        if (there.isEmpty() || !ItemStack.isSameItemSameComponents(there, stack)) return;
        int room = Math.min(getMaxStackSize(there), there.getMaxStackSize()) - there.getCount();
        if (room <= 0) return;
        int n = Math.min(room, stack.getCount());
        there.grow(n);
        stack.shrink(n);
    }

    /** Whether a stack of the same item and components is anywhere in the inventory. */
    public boolean contains(ItemStack stack) {
        for (List<ItemStack> list : compartments) {
            for (ItemStack s : list) if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack)) return true;
        }
        return false;
    }

    public int countItem(Item item) {
        int n = 0;
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack s = getItem(i);
            if (s.is(item)) n += s.getCount();
        }
        return n;
    }

    /**
     * Removes up to {@code max} matching items (all of them when max is negative; none, only
     * counting, when max is 0) from the inventory and then {@code extra}; returns how many matched.
     */
    public int clearOrCountMatchingItems(Predicate<ItemStack> test, int max, Container extra) {
        int n = clear(this, test, max);
        if (max > 0 && n >= max) return n;
        return n + clear(extra, test, max > 0 ? max - n : max);
    }

    private static int clear(Container c, Predicate<ItemStack> test, int max) {
        int n = 0;
        for (int i = 0; i < c.getContainerSize(); i++) {
            ItemStack s = c.getItem(i);
            if (s.isEmpty() || !test.test(s)) continue;
            int take = max < 0 ? s.getCount() : Math.min(max - n, s.getCount());
            if (max == 0) take = 0;
            n += max == 0 ? s.getCount() : take;
            s.shrink(take);
            if (max > 0 && n >= max) break;
        }
        return n;
    }

    @Override
    public void clearContent() {
        for (List<ItemStack> list : compartments) list.replaceAll(s -> ItemStack.EMPTY);
    }

    /**
     * Does nothing here; the game's inventory counts each change.
     */
    @Override
    public void setChanged() {}

    /**
     * Checks only that the given player is alive; the game needs the owner not removed and the
     * player within 8 blocks.
     */
    @Override
    public boolean stillValid(Player player) { return player.isAlive(); }

    /** Ticks every stack where it lies; only the selected hotbar stack is "selected". */
    public void tick() {
        for (NonNullList<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) {
                // Only a main-list stack is marked selected here; the game passes i == selected
                // for armour and off hand too.
                list.get(i).inventoryTick(player.level(), player, i, list == items && i == selected);
            }
        }
    }
}
