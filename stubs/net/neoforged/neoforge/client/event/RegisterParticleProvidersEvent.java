// Stand-in for NeoForge's RegisterParticleProvidersEvent: records the client particle factory for each particle type.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterParticleProvidersEvent extends Event implements IModBusEvent {
    /** Each value is a ParticleProvider or a ParticleEngine.SpriteParticleRegistration. */
    private final Map<ParticleType<?>, Object> providers = new LinkedHashMap<>();

    /**
     * Only recorded here; NeoForge's methods register straight with the ParticleEngine.
     */
    public <T extends ParticleOptions> void registerSpecial(ParticleType<T> type, ParticleProvider<T> provider) {
        providers.put(type, provider);
    }

    public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type,
            ParticleEngine.SpriteParticleRegistration<T> registration) {
        providers.put(type, registration);
    }

    public Map<ParticleType<?>, Object> getProviders() {
        return providers;
    }
}
