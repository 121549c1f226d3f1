package com.melrodex.registry;

import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Menu types for the "melrodex" namespace. MENUS must be attached to the mod event bus for
 * them to register.
 */
public final class ModMenus {

    /**
     * IMenuTypeExtension.create lets JubakoMenu.fromNetwork read the extra data the server sends
     * when the screen opens.
     */
    public static final DeferredRegister<net.minecraft.world.inventory.MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "melrodex");

    /** 重箱の画面。 */
    public static final DeferredHolder<net.minecraft.world.inventory.MenuType<?>,
            net.minecraft.world.inventory.MenuType<com.melrodex.menu.JubakoMenu>> JUBAKO =
            MENUS.register("jubako", () -> net.neoforged.neoforge.common.extensions.IMenuTypeExtension.create(
                    com.melrodex.menu.JubakoMenu::fromNetwork));

    private ModMenus() {}
}
