/*
 * Registers a client factory for each of nine particle types, each paired with its own Look of
 * lifetime, gravity, size and glow. The add helper asks the event for a sprite-set binding, and
 * its factory builds a Simple particle from the sprites and the Look. Simple keeps the speed it
 * was spawned with, chooses its sprite frame from its age on every tick, shrinks to half size over
 * its life and, when the Look says so, ignores world light. register has to be called with the
 * provider-registration event for the types to get these factories.
 */
package com.melrodex.client.particle;

import com.melrodex.registry.ModParticles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.particles.SimpleParticleType;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

/**
 * Client providers for the mod's particles. Each type differs only in how long it lives, how it
 * falls or rises, its size and whether it glows, so one particle class serves all nine.
 */
public final class ModParticleProviders {
    private ModParticleProviders() {}

    /** lifetime in ticks, gravity (negative rises), size, glows in the dark. */
    private record Look(int lifetime, float gravity, float size, boolean glows) {}

    /**
     * The lines differ only in their looks: for example, STEAM_PUFF lives 40 ticks with a gravity
     * of -0.05, so it rises, while TEMIZU falls fast at 0.8 and dies after 16.
     */
    public static void register(RegisterParticleProvidersEvent event) {
        add(event, ModParticles.MOCHI_BIT.get(), new Look(20, 0.6f, 0.08f, false));
        add(event, ModParticles.TEMIZU.get(), new Look(16, 0.8f, 0.05f, false));
        add(event, ModParticles.GOLD_SPARKLE.get(), new Look(24, -0.02f, 0.1f, true));
        add(event, ModParticles.IMPACT_RING.get(), new Look(8, 0f, 0.4f, true));
        add(event, ModParticles.STEAM_PUFF.get(), new Look(40, -0.05f, 0.25f, false));
        add(event, ModParticles.UME_PETAL.get(), new Look(60, 0.05f, 0.1f, false));
        add(event, ModParticles.INK.get(), new Look(20, 0.4f, 0.08f, false));
        add(event, ModParticles.HINOKO.get(), new Look(30, -0.04f, 0.06f, true));
        add(event, ModParticles.KOMA_SPARK.get(), new Look(10, 0.3f, 0.05f, true));
    }

    private static void add(RegisterParticleProvidersEvent event, SimpleParticleType type, Look look) {
        // The event supplies the loaded sprite set; the factory ignores the particle options and
        // passes the position and speed through.
        event.registerSpriteSet(type, sprites -> (ParticleProvider<SimpleParticleType>)
                (options, level, x, y, z, dx, dy, dz) -> new Simple(level, x, y, z, dx, dy, dz, sprites, look));
    }

    /** A sprite that drifts with the speed it was given, shrinks as it ages and steps through its sprite set. */
    private static final class Simple extends TextureSheetParticle {
        private final SpriteSet sprites;
        private final boolean glows;

        Simple(ClientLevel level, double x, double y, double z, double dx, double dy, double dz,
                SpriteSet sprites, Look look) {
            // The parent constructor jitters the speed it is given, so the three lines below set
            // it back to the exact values.
            super(level, x, y, z, dx, dy, dz);
            this.sprites = sprites;
            this.glows = look.glows();
            this.xd = dx;
            this.yd = dy;
            this.zd = dz;
            this.lifetime = look.lifetime();
            this.gravity = look.gravity();
            this.quadSize = look.size();
            // Picks the first frame at once, so the particle has a sprite before its first tick.
            setSpriteFromAge(sprites);
        }

        @Override
        public void tick() {
            super.tick();
            // The parent tick can remove the particle once its age reaches its lifetime, and then
            // no frame is chosen.
            if (!removed) setSpriteFromAge(sprites);
        }

        @Override
        public float getQuadSize(float partialTick) {
            // Shrinks linearly to half size at the end of its life: at age 20 of a 40-tick life, 1
            // - 0.5 * 0.5 = 0.75 of quadSize.
            return quadSize * (1f - (age + partialTick) / lifetime * 0.5f);
        }

        @Override
        protected int getLightColor(float partialTick) {
            // FULL_BRIGHT keeps glowing particles lit whatever the light around them.
            return glows ? LightTexture.FULL_BRIGHT : super.getLightColor(partialTick);
        }

        @Override
        public ParticleRenderType getRenderType() {
            // The translucent sheet lets the sprites' alpha show.
            return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
        }
    }
}
