/*
 * Sets the mod up when NeoForge constructs it, on client and server alike. Each deferred register
 * is attached to the mod bus, so its entries reach the game when the registry events run. Two
 * mod-bus listeners and two game-bus handler classes are added, and the common config is
 * registered. id() builds locations in the mod's own namespace for the other classes.
 */
package com.melrodex;

import com.melrodex.event.CommonEvents;
import com.melrodex.event.EngiEvents;
import com.melrodex.network.ModNetwork;
import com.melrodex.registry.ModBlockEntities;
import com.melrodex.registry.ModBlocks;
import com.melrodex.registry.ModCreativeTabs;
import com.melrodex.registry.ModDataComponents;
import com.melrodex.registry.ModEffects;
import com.melrodex.registry.ModEntities;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModMenus;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModRecipes;
import com.melrodex.registry.ModSounds;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common entry point: NeoForge constructs this on both sides and hands it the mod bus.
 */
@Mod("melrodex")
public class MelroDex {
    /**
     * One logger under the mod id, public and static so that any class can log through it.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger("melrodex");

    /**
     * Deferred registers must be attached during construction, before the registry events they
     * hook into have fired; attached later, their entries would never be registered.
     */
    public MelroDex(IEventBus modBus, ModContainer container) {
        ModBlocks.BLOCKS.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modBus);
        ModCreativeTabs.TABS.register(modBus);
        ModDataComponents.COMPONENTS.register(modBus);
        ModEffects.EFFECTS.register(modBus);
        ModEntities.ENTITIES.register(modBus);
        ModMenus.MENUS.register(modBus);
        ModParticles.PARTICLES.register(modBus);
        ModRecipes.SERIALIZERS.register(modBus);
        ModSounds.SOUNDS.register(modBus);

        // addListener takes its event type from the parameter type of the referenced method.
        modBus.addListener(ModNetwork::register);
        modBus.addListener(ModEntities::registerAttributes);

        // Only static @SubscribeEvent methods: neither class is instantiated.
        NeoForge.EVENT_BUS.register(CommonEvents.class);
        NeoForge.EVENT_BUS.register(EngiEvents.class);

        // A COMMON config is loaded on both client and server.
        container.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }

    /** A resource location in this mod's namespace. */
    public static ResourceLocation id(String path) {
        // For example, id("dondo") gives melrodex:dondo; a path with characters a resource
        // location forbids makes this throw.
        return ResourceLocation.fromNamespaceAndPath("melrodex", path);
    }
}
