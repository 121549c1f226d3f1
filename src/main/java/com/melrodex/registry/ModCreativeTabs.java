/*
 * Registers the mod's creative tab with a translated title and an icon that is built lazily. The
 * tab's item list is rebuilt from ModItems each time the game fills the tab, keeping the list's
 * order.
 */
package com.melrodex.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {
    /**
     * Tab register under the "melrodex" namespace, so the tab below gets the id "melrodex:main".
     */
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "melrodex");

    // Single tab; entries come from ModItems.TAB_ORDER.
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN =
            TABS.register("main", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.melrodex"))
                    .icon(() -> new ItemStack(ModItems.TSUKITATE_MOCHI.get()))
                    .displayItems((parameters, output) -> ModItems.TAB_ORDER.forEach(item -> output.accept(item.get())))
                    .build());

    private ModCreativeTabs() {
    }
}
