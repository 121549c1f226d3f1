/*
 * Defines a wearable head item. Right-click swaps the held stack into the head slot with the mod's
 * clack as the equip sound. The tooltip shows whether the stack's stored fed-day matches the
 * current in-game day.
 */
package com.melrodex.shishimai;

import com.melrodex.registry.ModDataComponents;
import com.melrodex.registry.ModSounds;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * The shishigashira lion head. Right-click equips it to the head slot, clacking
 * on equip.
 */
public class ShishigashiraItem extends Item implements Equipable {
    public ShishigashiraItem(Item.Properties props) { super(props); }

    @Override
    public EquipmentSlot getEquipmentSlot() { return EquipmentSlot.HEAD; }

    @Override
    public net.minecraft.core.Holder<net.minecraft.sounds.SoundEvent> getEquipSound() { return ModSounds.SHISHIMAI_CLACK; }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // The Equipable helper reads getEquipmentSlot to pick the head slot and swaps the held
        // stack with whatever is worn there.
        return swapWithEquipmentSlot(this, level, player, hand);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.melrodex.shishigashira.clack").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.melrodex.shishigashira.dance").withStyle(ChatFormatting.GRAY));

        // Live feeding status so the player can tell whether the lion has been
        // fed yet this in-game day.
        Long fed = stack.get(ModDataComponents.LION_FED.get());
        Level world = context.level();
        // The day index is dayTime divided by 24000 and floored, so 50000 gives day 2. floorDiv
        // keeps negative times on the earlier day. With no level, Long.MIN_VALUE stands in, so the
        // stack reads hungry unless that exact value was stored.
        long today = world == null ? Long.MIN_VALUE : Math.floorDiv(world.getDayTime(), 24000L);
        // The null check must come first, because comparing the boxed Long with the primitive
        // unboxes it.
        boolean full = fed != null && fed == today;
        tooltip.add(Component.translatable(full
                        ? "tooltip.melrodex.shishigashira.full"
                        : "tooltip.melrodex.shishigashira.hungry")
                .withStyle(full ? ChatFormatting.DARK_GRAY : ChatFormatting.GOLD));
    }
}
