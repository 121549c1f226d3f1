// Stand-in for NeoForge's FakePlayer.
package net.neoforged.neoforge.common.util;

public class FakePlayer extends net.minecraft.server.level.ServerPlayer {
}
