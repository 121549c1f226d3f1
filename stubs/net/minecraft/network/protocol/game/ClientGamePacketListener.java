// Stand-in for Minecraft's ClientGamePacketListener: the listener type of client-bound game packets.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
