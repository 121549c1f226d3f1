// Stand-in for Minecraft's ItemParticleOption.
package net.minecraft.core.particles;

public class ItemParticleOption {
}
