package com.melrodex.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Small targeting helpers over {@link PacketDistributor}. Every send goes through a
 * channel guard so only clients that accept the payload receive it.
 */
public final class Net {
    private Net() {
    }

    /** Send one payload to one player, only if the client can actually receive that channel. */
    public static void toPlayer(ServerPlayer player, CustomPacketPayload payload) {
        // A null connection means the player has no live network link, so the send is skipped
        // rather than failing; clients lacking the channel are also skipped.
        if (player.connection != null && player.connection.hasChannel(payload)) {
            PacketDistributor.sendToPlayer(player, payload);
        }
    }

    /** Send to every player within a radius of a point. */
    public static void near(ServerLevel level, Vec3 at, double radius, CustomPacketPayload payload) {
        for (ServerPlayer p : level.players()) {
            // Compares squared distances to avoid a square root; the edge is exclusive, so a
            // player exactly at the radius gets nothing.
            if (p.distanceToSqr(at) < radius * radius) toPlayer(p, payload);
        }
    }

    /** Send to players within tracking range of {@code entity}, plus the entity itself. */
    public static void trackingAndSelf(Entity entity, CustomPacketPayload payload) {
        send(entity, payload, true);
    }

    public static void tracking(Entity entity, CustomPacketPayload payload) {
        send(entity, payload, false);
    }

    private static void send(Entity entity, CustomPacketPayload payload, boolean self) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        // Range is the smaller of the entity type's tracking range and the server view distance,
        // in chunks; e.g. 10 chunks and a view distance of 8 give 8.
        int chunks = Math.min(entity.getType().clientTrackingRange(), level.getServer().getPlayerList().getViewDistance());
        // Chunks to blocks: 8 chunks become 128.0 blocks.
        double range = chunks * 16.0;
        for (ServerPlayer p : level.players()) {
            // The entity itself is decided only by the flag, never by distance; every other player
            // needs to be strictly inside the range.
            if (p == entity ? self : p.distanceToSqr(entity) < range * range) toPlayer(p, payload);
        }
    }

    /** Send to players whose view covers a chunk. */
    public static void trackingChunk(ServerLevel level, ChunkPos chunk, CustomPacketPayload payload) {
        // Takes the players the chunk map reports for the chunk; the false argument leaves out
        // those seeing only its edge.
        for (ServerPlayer p : level.getChunkSource().chunkMap.getPlayers(chunk, false)) {
            toPlayer(p, payload);
        }
    }
}
