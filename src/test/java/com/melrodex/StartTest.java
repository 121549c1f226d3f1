/*
 * Checks that booting through the launcher leaves the mod fully wired. The common test looks at
 * registry entries in the melrodex namespace, the order of the registered configs, the count of
 * network payloads, an entity attribute and the status command. The client test reads the events
 * the launcher recorded in CLIENT_EVENTS and, by reflection, the renderers' layer lists. Both
 * depend on TestHost.SERVER having booted the game, and both use ours to pick out the mod's own
 * registry entries.
 */
package com.melrodex;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrodex.client.render.InkLayer;
import com.melrodex.client.render.MochiStretchLayer;
import com.melrodex.client.render.ShishimaiLayer;
import com.melrodex.registry.ModEntities;
import com.melrodex.registry.ModMenus;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;

import standin.Launcher;

/** The launcher constructs MelroDex and MelroDexClient and everything they attach is in place. */
class StartTest {

    @Test
    void commonStartAttachesRegistersConfigPayloadsAttributesHandlersAndCommands() {
        var server = TestHost.SERVER;
        // Each listed registry must hold at least one entry in the mod's namespace; the registry
        // key is the failure message.
        for (Registry<?> registry : List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK_ENTITY_TYPE,
                BuiltInRegistries.CREATIVE_MODE_TAB, BuiltInRegistries.DATA_COMPONENT_TYPE, BuiltInRegistries.MOB_EFFECT,
                BuiltInRegistries.ENTITY_TYPE, BuiltInRegistries.MENU, BuiltInRegistries.PARTICLE_TYPE,
                BuiltInRegistries.RECIPE_SERIALIZER, BuiltInRegistries.SOUND_EVENT)) {
            assertFalse(ours(registry).isEmpty(), registry.key().toString());
        }
        // The configs must be exactly COMMON then CLIENT, in that order.
        assertEquals(List.of(ModConfig.Type.COMMON, ModConfig.Type.CLIENT),
                Launcher.container.getConfigs().stream().map(ModConfig::getType).toList());
        // Counts the payload types registered under the melrodex namespace.
        assertEquals(19, NetworkRegistry.count("melrodex"));

        // A mochi usagi created in the overworld must have a follow range of 20.
        var usagi = ModEntities.MOCHI_USAGI.get().create(server.overworld());
        assertEquals(20.0, usagi.getAttributeValue(Attributes.FOLLOW_RANGE));

        // CommonEvents registered the command.
        assertDoesNotThrow(() -> server.getCommands().getDispatcher().execute("melrodex status", server.createCommandSourceStack()));
    }

    @Test
    void clientStartRegistersRenderersLayersScreensGuiLayersAndParticles() throws ReflectiveOperationException {
        // Reading the field forces TestHost to initialize, so the boot has finished before the
        // recorded events are read.
        TestHost.SERVER.getClass(); // boots
        // CLIENT_EVENTS maps each event class to the event the launcher posted, so its
        // registrations can be inspected afterwards.
        var renderers = (EntityRenderersEvent.RegisterRenderers) Launcher.CLIENT_EVENTS.get(EntityRenderersEvent.RegisterRenderers.class);
        // Every block entity type and entity type of the mod must have a renderer, and every
        // particle type a provider.
        assertTrue(renderers.getBlockEntityRenderers().keySet().containsAll(ours(BuiltInRegistries.BLOCK_ENTITY_TYPE)));
        assertTrue(renderers.getEntityRenderers().keySet().containsAll(ours(BuiltInRegistries.ENTITY_TYPE)));
        var particles = (RegisterParticleProvidersEvent) Launcher.CLIENT_EVENTS.get(RegisterParticleProvidersEvent.class);
        assertTrue(particles.getProviders().keySet().containsAll(ours(BuiltInRegistries.PARTICLE_TYPE)));
        var definitions = (EntityRenderersEvent.RegisterLayerDefinitions) Launcher.CLIENT_EVENTS.get(EntityRenderersEvent.RegisterLayerDefinitions.class);
        // Exactly three layer definitions are registered.
        assertEquals(3, definitions.getLayerDefinitions().size());

        // Every player skin carries the mod's layers once; villagers get the ink layer.
        var layers = LivingEntityRenderer.class.getDeclaredField("layers");
        layers.setAccessible(true);
        var dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        for (PlayerSkin.Model skin : PlayerSkin.Model.values()) {
            List<?> list = (List<?>) layers.get(dispatcher.getSkinMap().get(skin));
            // Exactly one of each per skin model, so the layers are added once and not repeated.
            assertEquals(1, list.stream().filter(MochiStretchLayer.class::isInstance).count());
            assertEquals(1, list.stream().filter(ShishimaiLayer.class::isInstance).count());
        }
        assertTrue(((List<?>) layers.get(dispatcher.getRenderers().get(EntityType.VILLAGER))).stream().anyMatch(InkLayer.class::isInstance));

        var screens = (RegisterMenuScreensEvent) Launcher.CLIENT_EVENTS.get(RegisterMenuScreensEvent.class);
        assertTrue(screens.getScreens().containsKey(ModMenus.JUBAKO.get()));
        var gui = (RegisterGuiLayersEvent) Launcher.CLIENT_EVENTS.get(RegisterGuiLayersEvent.class);
        // Ten GUI layers and a config screen factory on the mod container complete the client
        // setup.
        assertEquals(10, gui.getLayers().size());
        assertFalse(Launcher.container.getCustomExtension(IConfigScreenFactory.class).isEmpty());
    }

    /**
     * Maps every key in the melrodex namespace to its registered value; an empty list means the
     * mod registered nothing in that registry.
     */
    private static <T> List<T> ours(Registry<T> registry) {
        return registry.keySet().stream().filter(id -> id.getNamespace().equals("melrodex")).map(registry::get).toList();
    }
}
