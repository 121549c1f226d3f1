// Stand-in for Minecraft's ParticleOptions: what a particle spawn names; particles themselves draw nothing.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
