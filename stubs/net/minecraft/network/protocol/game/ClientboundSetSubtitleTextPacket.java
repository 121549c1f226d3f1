// Stand-in for Minecraft's ClientboundSetSubtitleTextPacket.
package net.minecraft.network.protocol.game;

public class ClientboundSetSubtitleTextPacket {
}
