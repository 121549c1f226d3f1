// Stand-in for Minecraft's Equipable: an item worn in an equipment slot; using it swaps it with what is worn there.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public interface Equipable {
    EquipmentSlot getEquipmentSlot();

    default Holder<SoundEvent> getEquipSound() {
        return SoundEvents.ARMOR_EQUIP_GENERIC;
    }

    /** Puts the held stack in this item's slot and hands back what was worn there (fails if they match). */
    default InteractionResultHolder<ItemStack> swapWithEquipmentSlot(Item item, Level level, Player player,
                                                                     InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        EquipmentSlot slot = getEquipmentSlot();
        ItemStack worn = player.getItemBySlot(slot);
        // Unlike Minecraft, a worn item with curse of binding does not block the swap here.
        if (ItemStack.matches(held, worn)) {
            return InteractionResultHolder.fail(held);
        }
        ItemStack back = worn.isEmpty() ? held : worn.copyAndClear();
        ItemStack put = player.getAbilities().instabuild ? held.copy() : held.copyAndClear();
        player.setItemSlot(slot, put);
        return InteractionResultHolder.sidedSuccess(back, level.isClientSide());
    }
}
