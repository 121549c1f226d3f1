// Stand-in for NeoForge's PacketDistributor: sends payloads in process, encoded and decoded, to the registered handler.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    /** The server-side player that this process's client speaks for; set by the host when a client plays. */
    private static Player clientPlayer;

    private PacketDistributor() {
    }

    /** The client connects for the player: its client logs in as that player. */
    public static void setClientPlayer(Player player) {
        clientPlayer = player;
        if (player != null) Minecraft.getInstance().login(player);
    }

    /** Host side, each server tick: the connected client gets the server's updates. */
    public static void updateClient() {
        if (clientPlayer != null) Minecraft.getInstance().update();
    }

    /** Host side, after each server tick: the connected client runs its tick and a frame. */
    public static void tickClient() {
        if (clientPlayer != null) Minecraft.getInstance().runTick();
    }

    /** Server to the player's client: the menu opened on the server, which the client builds from the data and shows. */
    public static void openScreen(ServerPlayer player, AbstractContainerMenu menu, Component title, RegistryFriendlyByteBuf data) {
        if (clientPlayer != null && clientPlayer.getUUID().equals(player.getUUID())) {
            MenuScreens.create(menu.getType(), Minecraft.getInstance(), menu.containerId, title, data);
        }
    }

    /** Client to server: the server handler runs with the client's player as sender. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (clientPlayer == null) {
            throw new IllegalStateException("No client player is connected to send " + payload.type().id());
        }
        NetworkRegistry.deliver(payload, true, clientPlayer, true);
        for (CustomPacketPayload p : payloads) {
            NetworkRegistry.deliver(p, true, clientPlayer, true);
        }
    }

    /**
     * Server to one player: encoded and decoded; the client handler runs when that player is this
     * process's client player (other players' clients are not here).
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        boolean local = clientPlayer != null && clientPlayer.getUUID().equals(player.getUUID());
        // Runs the client handler right here, before this returns. NeoForge instead writes the
        // payload to the player's connection, and the client handles it there.
        NetworkRegistry.deliver(payload, false, player, local);
        for (CustomPacketPayload p : payloads) {
            NetworkRegistry.deliver(p, false, player, local);
        }
    }
}
