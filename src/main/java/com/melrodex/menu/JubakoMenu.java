/*
 * Opens a held jubako as a 27-slot container. The constructor copies the stack's contents into a
 * SimpleContainer and lays out the three tiers and the player's inventory. It also registers a
 * listener, so on the server every change is written back to the stack in the same hand. Slot
 * indices are 0 to 26 for the box, 27 to 53 for the main inventory and 54 to 62 for the hotbar;
 * quickMoveStack depends on this order. The menu closes once that hand no longer holds a jubako,
 * and removed saves one last time.
 */
package com.melrodex.menu;

import com.melrodex.block.entity.JubakoBlockEntity;
import com.melrodex.item.JubakoItem;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModMenus;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Menu for a jubako held in hand: its three tiers of nine slots, plus the
 * player's inventory. The hotbar slot holding the box is locked.
 */
public class JubakoMenu extends AbstractContainerMenu {
    public static final int TIER_X0 = 8;
    public static final int TIER_STEP = 68;
    public static final int TIER_Y = 22;

    public static final int INV_X = 26;
    public static final int INV_Y = 132;

    /** The box's contents, written back to the held stack on change. */
    private final SimpleContainer container;

    private final InteractionHand hand;
    private final Player player;
    /** Hotbar slot holding the box when it is in the main hand, -1 otherwise. */
    private final int lockedSlot;

    public static JubakoMenu fromNetwork(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        // Reads the hand the box was opened with, so the client menu binds to the same hand as the
        // server.
        return new JubakoMenu(id, inventory, buf.readEnum(InteractionHand.class));
    }

    public JubakoMenu(int id, Inventory inventory, InteractionHand hand) {
        super(ModMenus.JUBAKO.get(), id);

        this.player = inventory.player;
        this.hand = hand;
        // An off-hand box locks nothing, since no hotbar column equals -1.
        this.lockedSlot = hand == InteractionHand.MAIN_HAND ? inventory.selected : -1;

        // 27 slots, at most 8 items each.
        this.container = new SimpleContainer(JubakoItem.SLOT_COUNT) {
            @Override
            public int getMaxStackSize() {
                // Caps the container itself; the slots below repeat the cap for placement through
                // the menu.
                return JubakoBlockEntity.MAX_SERVINGS;
            }

            @Override
            public boolean canPlaceItem(int slot, ItemStack stack) {
                return JubakoBlockEntity.accepts(stack);
            }
        };

        ItemStack box = inventory.player.getItemInHand(hand);
        NonNullList<ItemStack> contents = JubakoItem.contents(box);
        // The contents are loaded before the listener is added, so loading them does not trigger a
        // save.
        for (int i = 0; i < contents.size(); i++) {
            container.setItem(i, contents.get(i));
        }
        // Write every change back to the held box.
        container.addListener(c -> save());

        // The three tiers stand side by side.
        for (int tier = 0; tier < JubakoBlockEntity.TIERS; tier++) {
            for (int cell = 0; cell < JubakoBlockEntity.CELLS; cell++) {
                // Each tier is a 3x3 grid placed 68 pixels to the right of the one before. Tier 1,
                // cell 4 lands at x 98, y 44.
                int x = TIER_X0 + tier * TIER_STEP + 4 + (cell % 3) * 18;
                int y = TIER_Y + 4 + (cell / 3) * 18;
                addSlot(new Slot(container, tier * JubakoBlockEntity.CELLS + cell, x, y) {
                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        return JubakoBlockEntity.accepts(stack);
                    }

                    @Override
                    public int getMaxStackSize() {
                        return JubakoBlockEntity.MAX_SERVINGS;
                    }
                });
            }
        }

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9 to 35 are the three main inventory rows.
                addSlot(new Slot(inventory, col + row * 9 + 9, INV_X + col * 18, INV_Y + row * 18));
            }
        }

        for (int col = 0; col < 9; col++) {
            // The box's own hotbar slot can be neither taken from nor placed into, so menu clicks
            // cannot move the held stack while its contents are edited.
            if (col == lockedSlot) {
                // The hotbar sits 4 pixels below the main rows, at y 190.
                addSlot(new Slot(inventory, col, INV_X + col * 18, INV_Y + 3 * 18 + 4) {
                    @Override
                    public boolean mayPickup(Player player) {
                        return false;
                    }

                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        return false;
                    }
                });
            } else {
                addSlot(new Slot(inventory, col, INV_X + col * 18, INV_Y + 3 * 18 + 4));
            }
        }
    }

    private void save() {
        // Only the server writes contents, and nothing is written if the hand now holds something
        // else.
        if (player.level().isClientSide()) return;

        ItemStack box = player.getItemInHand(hand);
        if (!box.is(ModItems.JUBAKO.get())) return;

        // Copies every slot in slot order, including empty ones.
        List<ItemStack> contents = new ArrayList<>(container.getContainerSize());
        for (int i = 0; i < container.getContainerSize(); i++) {
            contents.add(container.getItem(i));
        }
        JubakoItem.setContents(box, contents);
    }

    public SimpleContainer container() {
        return container;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;

        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();

        int boxEnd = JubakoItem.SLOT_COUNT;
        // Box slots move to the player's inventory, filled from the end so the hotbar is tried
        // first. Inventory stacks move to the box only when the box accepts them.
        if (index < boxEnd) {
            if (!moveItemStackTo(stack, boxEnd, slots.size(), true)) return ItemStack.EMPTY;
        } else if (!JubakoBlockEntity.accepts(stack) || !moveItemStackTo(stack, 0, boxEnd, false)) {
            // Returning EMPTY tells the caller that nothing moved, which ends the shift-click.
            return ItemStack.EMPTY;
        }

        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return copy;
    }

    /** Valid while the hand still holds a jubako. */
    @Override
    public boolean stillValid(Player player) {
        return player.getItemInHand(hand).is(ModItems.JUBAKO.get());
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // One last save when the menu closes.
        save();
    }
}
