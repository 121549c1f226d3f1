/*
 * Client-side setup for the "melrodex" mod under NeoForge: the constructor runs once at mod load
 * and wires everything the client needs. It first points the static hooks on Fx at client
 * implementations: pop text, camera shake, screens and blade walk. Common code can then trigger
 * client-only visuals through Fx without referring to client classes itself. The rest of the
 * constructor subscribes handlers on two buses. Mod-bus listeners handle one-time registration of
 * renderers, layers, models, GUI layers, screens and keys; game-bus listeners handle per-tick,
 * per-frame, input and render events. Client state held by the managers is wiped on logout, and
 * the hideHeadInLion and showHeadAgain handlers work as a pair around each entity render.
 */
package com.melrodex;

import com.melrodex.client.ClientConfig;
import com.melrodex.client.TooltipHints;
import com.melrodex.client.daruma.DarumaClient;
import com.melrodex.client.dream.DreamOverlay;
import com.melrodex.client.fukuwarai.FukuMotes;
import com.melrodex.client.fukuwarai.FukuwaraiClient;
import com.melrodex.client.fx.CameraShake;
import com.melrodex.client.fx.MorselEffects;
import com.melrodex.client.fx.PopTextManager;
import com.melrodex.client.fx.StretchEffects;
import com.melrodex.client.hanetsuki.HanetsukiClient;
import com.melrodex.client.kakizome.KakizomeScreen;
import com.melrodex.client.kakizome.KakizomeViewScreen;
import com.melrodex.client.koma.BladeWalkClient;
import com.melrodex.client.koma.KomaClient;
import com.melrodex.client.koma.KomaTextures;
import com.melrodex.client.kotatsu.KotatsuClient;
import com.melrodex.client.mochitsuki.MochitsukiHud;
import com.melrodex.client.mochitsuki.MochitsukiInput;
import com.melrodex.client.mochitsuki.TaikoAccompaniment;
import com.melrodex.client.newyear.NewYearClient;
import com.melrodex.client.newyear.NewYearTitle;
import com.melrodex.client.particle.ModParticleProviders;
import com.melrodex.client.render.ChabudaiRenderer;
import com.melrodex.client.render.DarumaOtoshiRenderer;
import com.melrodex.client.render.DondoRenderer;
import com.melrodex.client.render.FirstPersonMochiStretch;
import com.melrodex.client.render.FukuwaraiFaceItemRenderer;
import com.melrodex.client.render.InkLayer;
import com.melrodex.client.render.JubakoRenderer;
import com.melrodex.client.render.KakizomeItemRenderer;
import com.melrodex.client.render.KineClientExtensions;
import com.melrodex.client.render.KomaItemRenderer;
import com.melrodex.client.render.KotatsuRenderer;
import com.melrodex.client.render.MochiPoleRenderer;
import com.melrodex.client.render.MochiStretchLayer;
import com.melrodex.client.render.NoodleSlurpLayer;
import com.melrodex.client.render.OmikujiBoxRenderer;
import com.melrodex.client.render.SeiroRenderer;
import com.melrodex.client.render.ShichirinRenderer;
import com.melrodex.client.render.ShishigashiraItemRenderer;
import com.melrodex.client.render.ShishigashiraModel;
import com.melrodex.client.render.ShishimaiLayer;
import com.melrodex.client.render.TempleBellRenderer;
import com.melrodex.client.render.TenuguiLayer;
import com.melrodex.client.render.UsuRenderer;
import com.melrodex.client.render.WishDarumaRenderer;
import com.melrodex.client.render.entity.HaneRenderer;
import com.melrodex.client.render.entity.KakizomeFlightRenderer;
import com.melrodex.client.render.entity.KiteRenderer;
import com.melrodex.client.render.entity.KomaRenderer;
import com.melrodex.client.render.entity.MochiUsagiModel;
import com.melrodex.client.render.entity.MochiUsagiRenderer;
import com.melrodex.client.render.entity.ToshigamiRenderer;
import com.melrodex.client.screen.JubakoScreen;
import com.melrodex.client.screen.OmikujiScreen;
import com.melrodex.client.shishimai.ShishimaiClient;
import com.melrodex.fx.Fx;
import com.melrodex.registry.ModBlockEntities;
import com.melrodex.registry.ModDataComponents;
import com.melrodex.registry.ModEntities;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModMenus;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Restricting the mod entry to Dist.CLIENT keeps this class, and every client class it imports,
 * from loading on a dedicated server.
 */
@Mod(value = "melrodex", dist = Dist.CLIENT)
public class MelroDexClient {
    /**
     * NeoForge passes the mod's own event bus and container here, and all wiring happens inside
     * this call.
     */
    public MelroDexClient(IEventBus modBus, ModContainer container) {
        // Registers the client config spec so its values are loaded from the client config file
        // and can be edited on the generic config screen registered below.
        container.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
        // Fx.sink takes a translation key and wraps it in a translatable component. The last three
        // arguments are fixed at 16, 0.3f and 0f, whereas the literal-text componentSink below
        // uses 14 and 0.25f.
        Fx.sink =
                (at, key, color, halo, scale) -> PopTextManager.add(
                        at, Component.translatable(key), color, halo, scale, 16, 0.3f, 0f);
        // Camera shake requests from Fx go straight to CameraShake, which applies them through the
        // onCameraAngles listener subscribed further down.
        Fx.shakeSink = CameraShake::add;
        Fx.componentSink = (at, text, color, halo, scale) -> PopTextManager.add(at, text, color, halo, scale, 14, 0.25f, 0f);
        // Opens the omikuji screen for the card that was passed in, replacing whatever screen is
        // currently shown.
        Fx.omikujiScreen = card -> Minecraft.getInstance().setScreen(new OmikujiScreen(card));
        // A null stack, or a stack without the CALLIGRAPHY data component, opens the no-argument
        // KakizomeScreen. A stack that carries the component opens KakizomeViewScreen with that
        // stored calligraphy instead.
        Fx.kakizomeScreen = stack -> {
            Minecraft mc = Minecraft.getInstance();
            var cal = stack == null ? null : stack.get(ModDataComponents.CALLIGRAPHY.get());
            mc.setScreen(cal == null ? new KakizomeScreen() : new KakizomeViewScreen(cal));
        };

        // Lets the mod list open NeoForge's generic ConfigurationScreen, built from the configs
        // registered on this container.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);

        // Mod-bus listeners fire during loading, and each registration event is posted once,
        // before the game reaches the title screen.
        modBus.addListener(MelroDexClient::registerRenderers);
        modBus.addListener(MelroDexClient::addLayers);
        modBus.addListener(MelroDexClient::registerLayerDefinitions);
        modBus.addListener(MelroDexClient::registerAdditionalModels);
        modBus.addListener(MelroDexClient::registerGuiLayers);
        modBus.addListener(MelroDexClient::registerClientExtensions);
        modBus.addListener(ModParticleProviders::register);
        modBus.addListener(MelroDexClient::registerScreens);
        // The key mapping has to be registered in this event to be bound and appear in the
        // controls menu; ShishimaiClient then reads it in its key and tick handlers.
        modBus.addListener((RegisterKeyMappingsEvent event) -> event.register(ShishimaiClient.CLACK_KEY));

        // Registering a Class object subscribes that class's static @SubscribeEvent methods, so
        // MochitsukiInput and TaikoAccompaniment declare their own game-bus handlers.
        NeoForge.EVENT_BUS.register(MochitsukiInput.class);
        NeoForge.EVENT_BUS.register(TaikoAccompaniment.class);
        // Game-bus listeners from here on fire repeatedly during play: every tick, frame, input or
        // render event.
        NeoForge.EVENT_BUS.addListener(MelroDexClient::onRenderLevelStage);
        NeoForge.EVENT_BUS.addListener(MelroDexClient::onLogout);
        NeoForge.EVENT_BUS.addListener(NewYearClient::onClientTick);
        NeoForge.EVENT_BUS.addListener(NewYearClient::onRenderLevelStage);
        NeoForge.EVENT_BUS.addListener(NewYearClient::onFogColor);
        NeoForge.EVENT_BUS.addListener(TooltipHints::onTooltip);
        NeoForge.EVENT_BUS.addListener(CameraShake::onCameraAngles);
        NeoForge.EVENT_BUS.addListener(KotatsuClient::onRenderArm);
        NeoForge.EVENT_BUS.addListener(MelroDexClient::onStartEating);
        NeoForge.EVENT_BUS.addListener(FirstPersonMochiStretch::onRenderHand);
        NeoForge.EVENT_BUS.addListener(HanetsukiClient::onLeftClickEmpty);
        NeoForge.EVENT_BUS.addListener(HanetsukiClient::onLeftClickBlock);
        NeoForge.EVENT_BUS.addListener(ShishimaiClient::onInteractionKey);
        NeoForge.EVENT_BUS.addListener(ShishimaiClient::onMouseButton);
        NeoForge.EVENT_BUS.addListener(ShishimaiClient::onKey);
        NeoForge.EVENT_BUS.addListener(ShishimaiClient::onClientTick);
        NeoForge.EVENT_BUS.addListener(ShishimaiClient::onFrame);
        // At LOWEST priority this runs after every other Pre listener for the same render, so the
        // head is hidden as the final step before drawing.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, MelroDexClient::hideHeadInLion);
        // The matching Post handler, at default priority, restores what hideHeadInLion hid.
        NeoForge.EVENT_BUS.addListener(MelroDexClient::showHeadAgain);
        NeoForge.EVENT_BUS.addListener(KomaClient::onClientTick);
        // Fx.bladeWalk gives common code a way to start the blade walk on the client.
        // BladeWalkClient's frame, input and hand-render handlers below then drive it.
        Fx.bladeWalk = BladeWalkClient::start;
        NeoForge.EVENT_BUS.addListener(BladeWalkClient::onFrame);
        NeoForge.EVENT_BUS.addListener(BladeWalkClient::onInteractionKey);
        NeoForge.EVENT_BUS.addListener(BladeWalkClient::onRenderHand);
        NeoForge.EVENT_BUS.addListener(KomaClient::onMouseButton);
        NeoForge.EVENT_BUS.addListener(KomaClient::onKey);
        NeoForge.EVENT_BUS.addListener(KomaClient::onInteractionKey);
        // These two handlers bracket each living-entity render: the Pre listener runs before the
        // draw and afterRenderLiving runs after it.
        NeoForge.EVENT_BUS.addListener(KomaItemRenderer::onRenderLiving);
        NeoForge.EVENT_BUS.addListener(KomaItemRenderer::afterRenderLiving);
        NeoForge.EVENT_BUS.addListener(DarumaClient::onInteractionKey);
        NeoForge.EVENT_BUS.addListener(DarumaClient::onClientTick);
        NeoForge.EVENT_BUS.addListener(FukuwaraiClient::onInteractionKey);
        NeoForge.EVENT_BUS.addListener(FukuwaraiClient::onScroll);
        NeoForge.EVENT_BUS.addListener(FukuwaraiClient::onClientTick);
        NeoForge.EVENT_BUS.addListener(FukuwaraiClient::onHighlight);
        // At LOWEST priority this FOV adjustment is computed after all other listeners, so it acts
        // on the value they have already changed.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, FukuwaraiClient::onComputeFov);

        // Wish daruma "eyes" property: painted eyes as a fraction of two.
        modBus.addListener((FMLClientSetupEvent event) -> event.enqueueWork(() -> ItemProperties.register(
                ModItems.WISH_DARUMA.get(),
                MelroDex.id("eyes"),
                (stack, level, entity, seed) -> com.melrodex.daruma.WishDarumaItem.eyes(stack) / 2f)));

    }

    /**
     * Hides the humanoid head and hat while the entity wears the lion head;
     * showHeadAgain puts them back after the render.
     */
    private static void hideHeadInLion(RenderLivingEvent.Pre<?, ?> event) {
        // Only HumanoidModel exposes the head and hat parts, and the check also requires the
        // rendered entity to wear the lion head.
        if (event.getRenderer().getModel() instanceof HumanoidModel<?> model
            && com.melrodex.shishimai.Shishimai.wears(event.getEntity())) {
            // The model instance belongs to the renderer and is reused for every entity it draws.
            // These flags therefore have to be restored after the render, or other entities would
            // be drawn headless.
            model.head.visible = false;
            model.hat.visible = false;
        }
    }

    /**
     * Applies the same two checks as hideHeadInLion, so visibility is restored only for the
     * renders it had changed.
     */
    private static void showHeadAgain(RenderLivingEvent.Post<?, ?> event) {
        if (event.getRenderer().getModel() instanceof HumanoidModel<?> model
            && com.melrodex.shishimai.Shishimai.wears(event.getEntity())) {
            model.head.visible = true;
            model.hat.visible = true;
        }
    }

    /**
     * Each factory is called with the renderer context when renderers are built. Block entity
     * types are bound to their renderers here, and entity types to theirs below.
     */
    private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(ModBlockEntities.USU.get(), UsuRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.SEIRO.get(), SeiroRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.SHICHIRIN.get(), ShichirinRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.JUBAKO.get(), JubakoRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.OMIKUJI_BOX.get(), OmikujiBoxRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.TEMPLE_BELL.get(), TempleBellRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.KOTATSU.get(), KotatsuRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.DONDO.get(), DondoRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.DARUMA_OTOSHI.get(), DarumaOtoshiRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.WISH_DARUMA.get(), WishDarumaRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.CHABUDAI.get(), ChabudaiRenderer::new);
        // Both seat entities use NoopRenderer, which draws nothing, so the seats stay invisible
        // while still existing as entities.
        event.registerEntityRenderer(ModEntities.KOTATSU_SEAT.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModEntities.CHABUDAI_SEAT.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModEntities.KITE.get(), KiteRenderer::new);
        event.registerEntityRenderer(ModEntities.KAKIZOME_FLIGHT.get(), KakizomeFlightRenderer::new);
        event.registerEntityRenderer(ModEntities.MOCHI_USAGI.get(), MochiUsagiRenderer::new);
        event.registerEntityRenderer(ModEntities.HANE.get(), HaneRenderer::new);
        event.registerEntityRenderer(ModEntities.TOSHIGAMI.get(), ToshigamiRenderer::new);
        event.registerEntityRenderer(ModEntities.KOMA.get(), KomaRenderer::new);
    }

    /**
     * Registers baked geometry under each LAYER location. MochiUsagiModel, ShishigashiraModel and
     * TenuguiLayer can later fetch it from getEntityModels by that location.
     */
    private static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(MochiUsagiModel.LAYER, MochiUsagiModel::createLayer);
        event.registerLayerDefinition(ShishigashiraModel.LAYER, ShishigashiraModel::createLayer);
        event.registerLayerDefinition(TenuguiLayer.LAYER, TenuguiLayer::createLayer);
    }

    /**
     * Each player skin model has its own PlayerRenderer, so the loop adds the five layers to every
     * one. Layers draw in the order they were added.
     */
    private static void addLayers(EntityRenderersEvent.AddLayers event) {
        for (PlayerSkin.Model skin : event.getSkins()) {
            if (event.getSkin(skin) instanceof PlayerRenderer player) {
                player.addLayer(new MochiStretchLayer(player));
                player.addLayer(new NoodleSlurpLayer(player));
                player.addLayer(new InkLayer<>(player));
                player.addLayer(new ShishimaiLayer<>(player, event.getEntityModels()));
                player.addLayer(new TenuguiLayer<>(player, event.getEntityModels()));
            }
        }
        // Player renderers are skipped there because the skin loop above already gave them the
        // lion layer.
        addLionLayers(event);
        // Only villagers and wandering traders get the ink layer among non-player entities, and
        // each is added only if the renderer has the expected vanilla class.
        if (event.getRenderer(EntityType.VILLAGER) instanceof net.minecraft.client.renderer.entity.VillagerRenderer villager) {
            villager.addLayer(new InkLayer<>(villager));
        }
        if (event.getRenderer(EntityType.WANDERING_TRADER)
                instanceof net.minecraft.client.renderer.entity.WanderingTraderRenderer trader) {
            trader.addLayer(new InkLayer<>(trader));
        }
    }

    /** Every non-player renderer with a humanoid model gets the lion-head layer. */
    private static void addLionLayers(EntityRenderersEvent.AddLayers event) {
        // getEntityTypes lists the entity types that have a renderer; it does not include the
        // per-skin player renderers.
        for (EntityType<?> type : event.getEntityTypes()) {
            if (type == EntityType.PLAYER) continue; // the skin loop above already added it
            // LivingEntityRenderer is required because addLayer is defined on it. The
            // HumanoidModel check ensures the model has the head that ShishimaiLayer works with.
            if (event.getRenderer(type) instanceof net.minecraft.client.renderer.entity.LivingEntityRenderer<?, ?> renderer
                && renderer.getModel() instanceof HumanoidModel<?>) {
                // The raw RenderLayerParent cast is needed because the renderer's type arguments
                // are wildcards, which the generic ShishimaiLayer constructor cannot accept
                // directly.
                renderer.addLayer(new ShishimaiLayer<>(
                    (net.minecraft.client.renderer.entity.RenderLayerParent) renderer, event.getEntityModels()));
            }
        }
    }

    /**
     * These are standalone models not bound to any block state. They must be registered here to be
     * baked, so the renderers can look them up by location at draw time.
     */
    private static void registerAdditionalModels(ModelEvent.RegisterAdditional event) {
        event.register(SeiroRenderer.LID);
        event.register(OmikujiBoxRenderer.BOX);
        event.register(OmikujiBoxRenderer.STICK);
        event.register(TempleBellRenderer.BELL);
        event.register(TempleBellRenderer.LOG);
        event.register(TempleBellRenderer.ROPES);
        event.register(KotatsuRenderer.BASKET);
        event.register(KotatsuRenderer.MIKAN);
        event.register(KotatsuRenderer.PEELED);
        event.register(JubakoRenderer.TIER);
        event.register(JubakoRenderer.LID);
        // Each entry of the ICONS array is registered, and the DISCS, HEADS and dish loops below
        // do the same for their arrays.
        for (var icon : MochiPoleRenderer.ICONS) event.register(icon);
        event.register(KakizomeItemRenderer.ICON);
        event.register(ShishigashiraItemRenderer.ICON);
        event.register(FukuwaraiFaceItemRenderer.ICON);
        for (var disc : DarumaOtoshiRenderer.DISCS) event.register(disc);
        for (var head : DarumaOtoshiRenderer.HEADS) event.register(head);
        // dishModel turns each dish entry into the model location the Jubako renderer later draws.
        for (var dish : JubakoRenderer.DISH_MODELS) event.register(JubakoRenderer.dishModel(dish));
    }

    /**
     * Binds the JUBAKO menu type to its screen, so opening that menu on the client shows
     * JubakoScreen.
     */
    private static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(ModMenus.JUBAKO.get(),
                (menu, inventory, title) -> new JubakoScreen(menu, inventory, title));
    }

    /**
     * Layers anchored above CAMERA_OVERLAYS (mouth, blindfold, kotatsu) sit lower in the HUD stack
     * than the HUDs anchored above CROSSHAIR.
     */
    private static void registerGuiLayers(RegisterGuiLayersEvent event) {
        event.registerAbove(VanillaGuiLayers.CROSSHAIR, MochitsukiHud.ID, new MochitsukiHud());
        event.registerAbove(VanillaGuiLayers.CROSSHAIR, KomaClient.SnapHud.ID, new KomaClient.SnapHud());
        event.registerAbove(VanillaGuiLayers.CROSSHAIR, BladeWalkClient.Hud.ID, new BladeWalkClient.Hud());
        event.registerAbove(VanillaGuiLayers.CAMERA_OVERLAYS, ShishimaiClient.MouthOverlay.ID,
                new ShishimaiClient.MouthOverlay());
        event.registerAbove(VanillaGuiLayers.CROSSHAIR, ShishimaiClient.DanceHud.ID, new ShishimaiClient.DanceHud());
        event.registerAbove(VanillaGuiLayers.CAMERA_OVERLAYS, FukuwaraiClient.Blindfold.ID,
                new FukuwaraiClient.Blindfold());
        event.registerAbove(VanillaGuiLayers.CROSSHAIR, FukuwaraiClient.Hud.ID, new FukuwaraiClient.Hud());
        event.registerAbove(VanillaGuiLayers.CAMERA_OVERLAYS, KotatsuClient.ID, new KotatsuClient());
        // Above the whole HUD.
        event.registerAboveAll(NewYearTitle.ID, new NewYearTitle());
        // registerAboveAll appends to the top of the layer list, so DreamOverlay, added after
        // NewYearTitle, draws over it.
        event.registerAboveAll(DreamOverlay.ID, new DreamOverlay());
    }

    /**
     * Attaches client-only item behaviour to each item. Several of these objects are item
     * renderers, and KineClientExtensions holds the kine's client extensions.
     */
    private static void registerClientExtensions(RegisterClientExtensionsEvent event) {
        event.registerItem(new KineClientExtensions(), ModItems.KINE.get());
        event.registerItem(new MochiPoleRenderer(), ModItems.MOCHI_POLE.get());
        event.registerItem(new KakizomeItemRenderer(), ModItems.KAKIZOME.get());
        event.registerItem(new ShishigashiraItemRenderer(), ModItems.SHISHIGASHIRA.get());
        event.registerItem(new KomaItemRenderer(), ModItems.KOMA.get());
        event.registerItem(new FukuwaraiFaceItemRenderer(), ModItems.FUKUWARAI_FACE.get());
    }

    /**
     * No stage filtering happens here, so all four renderers receive every RenderLevelStageEvent
     * that is posted during a frame.
     */
    private static void onRenderLevelStage(RenderLevelStageEvent event) {
        StretchEffects.render(event);
        MorselEffects.render(event);
        PopTextManager.render(event);
        FukuMotes.render(event);
    }

    /** Pops a slurp text in front of the eater when they start on slurpy noodles. */
    private static void onStartEating(net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent.Start event) {
        // The use-item event fires on both logical sides. The check keeps server-side calls away
        // from PopTextManager, which is client-only state.
        if (!event.getEntity().level().isClientSide) return;
        // Only items tagged SLURPY_NOODLES produce the text.
        if (!event.getItem().is(com.melrodex.registry.ModTags.Items.SLURPY_NOODLES)) return;
        // Example: standing with eyes at y 65.62 and looking level along +z, the text appears 0.6
        // blocks ahead along the look vector and 0.25 blocks higher, at y 65.87.
        net.minecraft.world.phys.Vec3 at = event.getEntity().getEyePosition()
                .add(event.getEntity().getLookAngle().scale(0.6))
                .add(0, 0.25, 0);
        // Uses its own colours and scale, and 26, 0.35f and 0.1f in place of the sinks' fixed
        // trailing values.
        PopTextManager.add(at, Component.translatable("message.melrodex.soba.pop_slurp"),
                0xF4E6C8, 0x3A2A1A, 0.8f, 26, 0.35f, 0.1f);
    }

    /**
     * Resets every client-side manager on disconnect, so effects, HUD state and cached textures do
     * not carry over into the next world or server.
     */
    private static void onLogout(net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent.LoggingOut event) {
        PopTextManager.clear();
        ShishimaiClient.clear();
        StretchEffects.clear();
        MorselEffects.clear();
        // MochitsukiInput keeps its focused usu in a public static field, so it is cleared by
        // nulling that field directly rather than through a clear method.
        MochitsukiInput.focusedUsu = null;
        NewYearClient.clear();
        HanetsukiClient.clear();
        DreamOverlay.clear();
        com.melrodex.client.kakizome.KakizomeTextures.clear();
        KomaClient.clear();
        BladeWalkClient.clear();
        KomaTextures.clear();
        FukuwaraiClient.clear();
        FukuMotes.clear();
    }
}
