// Stand-in for Minecraft's PlayerList: the server players, in join order, findable by UUID.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, PlayerAdvancements> advancements = new HashMap<>();

    public PlayerList(MinecraftServer server) {
    }

    /** A player joins: gets a connection, goes onto this list and into its level (PlayerLoggedInEvent). */
    public void placeNewPlayer(ServerPlayer player) {
        if (players.contains(player)) return;
        player.connection = new ServerGamePacketListenerImpl(player);
        players.add(player);
        ((ServerLevel) player.level()).addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public List<ServerPlayer> getPlayers() {
        players.removeIf(ServerPlayer::isRemoved);
        return players;
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : getPlayers()) {
            if (p.getUUID().equals(id)) return p;
        }
        return null;
    }

    public PlayerAdvancements getPlayerAdvancements(ServerPlayer player) {
        // Starts empty and is kept only in memory; Minecraft loads and saves it per player.
        return advancements.computeIfAbsent(player.getUUID(), id -> new PlayerAdvancements(player));
    }

    /** Chunks a player sees around itself. */
    public int getViewDistance() {
        // Fixed at 10; Minecraft reads it from server settings and lets it change.
        return 10;
    }
}
