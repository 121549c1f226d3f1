// Stand-in for Minecraft's ServerPlayer: a player on a server level, with its connection, advancements, open menu and block reach.
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;
import io.netty.buffer.Unpooled;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.network.PacketDistributor;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    /** Set by the host when the player joins (as the player list does). */
    public ServerGamePacketListenerImpl connection;
    private int containerCounter;
    private GameType gameMode = GameType.SURVIVAL;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, BlockPos.ZERO, 0.0F, profile);
        this.server = server;
    }

    /** Sets the game mode and the abilities it gives; false when it already was that mode. */
    public boolean setGameMode(GameType mode) {
        if (mode == gameMode) return false;
        gameMode = mode;
        mode.updatePlayerAbilities(getAbilities());
        return true;
    }

    @Override
    public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }

    @Override
    public boolean isCreative() { return gameMode == GameType.CREATIVE; }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    public PlayerAdvancements getAdvancements() { return server.getPlayerList().getPlayerAdvancements(this); }

    public OptionalInt openMenu(MenuProvider provider) { return openMenu(provider, buf -> {}); }

    /** Opens the provider's menu as the player's container menu and sends it, with the extra data written, to the client. */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        // Minecraft first closes an open menu other than the inventory, calling its removed; here
        // the old menu is just replaced.
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        RegistryFriendlyByteBuf data = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess());
        extraData.accept(data);
        PacketDistributor.openScreen(this, menu, provider.getDisplayName(), data);
        return OptionalInt.of(containerCounter);
    }

    /** Ticks as a player; a menu that is no longer valid closes. */
    @Override
    public void tick() {
        super.tick();
        if (containerMenu != inventoryMenu && !containerMenu.stillValid(this)) closeContainer();
    }

    public void closeContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }
}
