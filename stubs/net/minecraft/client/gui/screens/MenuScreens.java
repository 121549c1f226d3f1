// Stand-in for Minecraft's MenuScreens: the screen made for each menu type, opened when the server opens a menu.
package net.minecraft.client.gui.screens;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

public class MenuScreens {
    /** The screen factories registered in RegisterMenuScreensEvent, by menu type. */
    public static final Map<MenuType<?>, RegisterMenuScreensEvent.ScreenConstructor<?, ?>> SCREENS = new LinkedHashMap<>();

    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen & MenuAccess<T>> {
        U create(T menu, Inventory inventory, Component title);
    }

    /** The client opens the server's menu: built from the sent data, it becomes the player's menu under its screen. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T extends AbstractContainerMenu> void create(MenuType<T> type, Minecraft mc, int id, Component title,
            RegistryFriendlyByteBuf data) {
        RegisterMenuScreensEvent.ScreenConstructor factory = SCREENS.get(type);
        // A menu type with no screen is dropped silently; the game logs a warning.
        if (factory == null) return;
        T menu = type.create(id, mc.player.getInventory(), data);
        mc.player.containerMenu = menu;
        mc.setScreen(factory.create(menu, mc.player.getInventory(), title));
    }
}
