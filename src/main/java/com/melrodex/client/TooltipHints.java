/*
 * Appends one gray, translated hint line to the tooltip of each item listed in the hint map,
 * handling the tooltip event.
 */
package com.melrodex.client;

import com.melrodex.registry.ModItems;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/** One-line gray hint appended to key items' tooltips. */
public final class TooltipHints {
    /**
     * Keys are item suppliers, so registry lookups wait until a tooltip is built; Map.ofEntries
     * throws at class load if two keys are equal.
     */
    private static final Map<Supplier<? extends Item>, String> HINTS = Map.ofEntries(
            Map.entry(ModItems.KADOMATSU, "tooltip.melrodex.hint.kadomatsu"),
            Map.entry(ModItems.SHIMEKAZARI, "tooltip.melrodex.hint.shimekazari"),
            Map.entry(ModItems.SANBO, "tooltip.melrodex.hint.sanbo"),
            Map.entry(ModItems.MIKAN, "tooltip.melrodex.hint.mikan"),
            Map.entry(ModItems.JUBAKO, "tooltip.melrodex.hint.jubako_offering"),
            Map.entry(ModItems.OMIKUJI_BOX, "tooltip.melrodex.hint.omikuji_box"),
            Map.entry(ModItems.MUSUBI_RACK, "tooltip.melrodex.hint.musubi_rack"),
            Map.entry(ModItems.TEMPLE_BELL, "tooltip.melrodex.hint.temple_bell"),
            Map.entry(ModItems.KOTATSU, "tooltip.melrodex.hint.kotatsu"),
            Map.entry(ModItems.TAKARABUNE, "tooltip.melrodex.hint.takarabune"),
            Map.entry(ModItems.SOBA_DOUGH, "tooltip.melrodex.hint.soba_dough"),
            Map.entry(ModItems.DONDO_YAKI, "tooltip.melrodex.hint.dondo_yaki"),
            Map.entry(ModItems.DONDO_ASH, "tooltip.melrodex.hint.dondo_ash"),
            Map.entry(ModItems.FUDE, "tooltip.melrodex.hint.fude"));

    private TooltipHints() {}

    public static void onTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        // Each tooltip scans the entries and resolves suppliers until a match, so the cost grows
        // with the map's size.
        for (var entry : HINTS.entrySet()) {
            if (stack.is(entry.getKey().get())) {
                event.getToolTip().add(Component.translatable(entry.getValue()).withStyle(ChatFormatting.GRAY));
                // Returning on the first match keeps the hint to one line; items not in the map
                // get nothing added.
                return;
            }
        }
    }
}
