// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection. There is no
// client on the other end: packets go nowhere, and teleports move the player at once.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet<?> packet) {
    }

    /** Round-trip time in milliseconds; the in-process client answers at once. */
    public int latency() {
        return 0;
    }

    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.moveTo(x, y, z, yRot, xRot);
    }

    /** The in-process client registered every payload the mod registered. */
    public boolean hasChannel(CustomPacketPayload payload) {
        return true;
    }
}
