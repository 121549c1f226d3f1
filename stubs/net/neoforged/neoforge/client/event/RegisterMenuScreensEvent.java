// Stand-in for NeoForge's RegisterMenuScreensEvent: records the screen factory for each menu type.
package net.neoforged.neoforge.client.event;

import java.util.Map;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterMenuScreensEvent extends Event implements IModBusEvent {
    /**
     * Makes the screen of a menu. NeoForge takes MenuScreens.ScreenConstructor, whose screen type is bounded
     * by Screen & MenuAccess; javac cannot infer that bound for the mod's implicitly typed lambda, so the
     * stand-in bounds it by Screen alone.
     */
    @FunctionalInterface
    public interface ScreenConstructor<M extends AbstractContainerMenu, U extends Screen> {
        U create(M menu, Inventory inventory, Component title);
    }

    /** The client's screens by menu type (MenuScreens opens them). */
    private final Map<MenuType<?>, ScreenConstructor<?, ?>> screens = MenuScreens.SCREENS;

    public <M extends AbstractContainerMenu, U extends Screen> void register(MenuType<? extends M> type,
            ScreenConstructor<M, U> factory) {
        if (screens.putIfAbsent(type, factory) != null) {
            throw new IllegalStateException("Duplicate screen registration for " + type);
        }
    }

    public Map<MenuType<?>, ScreenConstructor<?, ?>> getScreens() {
        return screens;
    }
}
