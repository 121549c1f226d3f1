/*
 * Registers the mod's simple particle types under the "melrodex" namespace. Each public holder is
 * created through register(), and the types differ from one another only in name and one
 * override-limiter flag. PARTICLES has to be attached to the mod event bus for any holder to
 * resolve.
 */
package com.melrodex.registry;

import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModParticles {

    public static final DeferredRegister<net.minecraft.core.particles.ParticleType<?>> PARTICLES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "melrodex");

    /**
     * MOCHI_BIT passes false, so the client's particle setting and distance culling apply to it.
     */
    public static final DeferredHolder<net.minecraft.core.particles.ParticleType<?>,
            net.minecraft.core.particles.SimpleParticleType> MOCHI_BIT =
            register("mochi_bit", false);
    /** 手水のしぶき。 */
    public static final DeferredHolder<net.minecraft.core.particles.ParticleType<?>,
            net.minecraft.core.particles.SimpleParticleType> TEMIZU =
            register("temizu", false);
    /** 黄金の閃き。 */
    public static final DeferredHolder<net.minecraft.core.particles.ParticleType<?>,
            net.minecraft.core.particles.SimpleParticleType> GOLD_SPARKLE =
            register("gold_sparkle", true);
    /** 衝撃輪。 */
    public static final DeferredHolder<net.minecraft.core.particles.ParticleType<?>,
            net.minecraft.core.particles.SimpleParticleType> IMPACT_RING =
            register("impact_ring", true);
    /** 湯気立ち。 */
    public static final DeferredHolder<net.minecraft.core.particles.ParticleType<?>,
            net.minecraft.core.particles.SimpleParticleType> STEAM_PUFF =
            register("steam_puff", false);
    /** 梅の花びら。 */
    public static final DeferredHolder<net.minecraft.core.particles.ParticleType<?>,
            net.minecraft.core.particles.SimpleParticleType> UME_PETAL =
            register("ume_petal", false);
    /** 墨。 */
    public static final DeferredHolder<net.minecraft.core.particles.ParticleType<?>,
            net.minecraft.core.particles.SimpleParticleType> INK =
            register("ink", false);
    /** 火の粉。 */
    public static final DeferredHolder<net.minecraft.core.particles.ParticleType<?>,
            net.minecraft.core.particles.SimpleParticleType> HINOKO =
            register("hinoko", true);
    /** 駒の火花。 */
    public static final DeferredHolder<net.minecraft.core.particles.ParticleType<?>,
            net.minecraft.core.particles.SimpleParticleType> KOMA_SPARK =
            register("koma_spark", true);

    /**
     * alwaysShow becomes SimpleParticleType's override-limiter flag. The four types passing true
     * (GOLD_SPARKLE, IMPACT_RING, HINOKO, KOMA_SPARK) are still spawned when the client's particle
     * setting or distance would otherwise drop them.
     */
    private static DeferredHolder<net.minecraft.core.particles.ParticleType<?>,
            net.minecraft.core.particles.SimpleParticleType> register(final String name,
                                                                      final boolean alwaysShow) {
        // The lambda captures the flag, and the type is only constructed when the particle
        // registry fires.
        return PARTICLES.register(name, () -> new net.minecraft.core.particles.SimpleParticleType(alwaysShow));
    }

    private ModParticles() {}
}
