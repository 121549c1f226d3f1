// Stand-in for the host's start (NeoForge's mod loader and Minecraft's server main): boots melrodex as NeoForge would.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melrodex.MelroDex;
import com.melrodex.MelroDexClient;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.VillagerRenderer;
import net.minecraft.client.renderer.entity.WanderingTraderRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.village.VillagerTradesEvent;
import net.neoforged.neoforge.event.village.WandererTradesEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Launcher {
    /** The client registration events as the mod's listeners left them (client dist only), by class. */
    public static final Map<Class<? extends Event>, Event> CLIENT_EVENTS = new java.util.LinkedHashMap<>();
    /** What the mod's JEI plug-ins registered, once JEI ran them (client dist only). */
    public static Jei jei;
    public static ModContainer container;
    private static MinecraftServer server;

    private Launcher() {}

    /**
     * Boots the mod once per process and returns the running server: mod bus, MelroDex (and
     * MelroDexClient on the client dist), registration with blocks before items, attributes,
     * payloads, the client's registration events, the mod's data, the trades, the server and its commands.
     */
    public static synchronized MinecraftServer boot(boolean client) {
        if (server != null) return server;
        IEventBus modBus = BusBuilder.builder().build();
        container = new ModContainer("melrodex");
        new MelroDex(modBus, container);
        if (client) new MelroDexClient(modBus, container);
        // each config the mod registered, from config/<modid>-<type>.toml in the working directory
        for (var config : container.getConfigs()) {
            config.getSpec().load(Path.of("config", container.getModId() + "-" + config.getType().name().toLowerCase(java.util.Locale.ROOT) + ".toml"));
        }

        List<Registry<?>> order = new ArrayList<>(List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM));
        Items.AIR.getClass(); // vanilla items exist before the mod's block items are made
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) if (!order.contains(registry)) order.add(registry);
        for (Registry<?> registry : order) modBus.post(new RegisterEvent(registry.key(), registry));
        EntityAttributeCreationEvent attributes = modBus.post(new EntityAttributeCreationEvent());
        attributes.getAttributes().forEach(DefaultAttributes::put);
        modBus.post(new RegisterPayloadHandlersEvent());
        if (client) clientSetup(modBus);

        ClassLoader loader = Launcher.class.getClassLoader();
        TagLoader.loadAll(loader);
        server = new MinecraftServer();
        List<RecipeHolder<?>> recipes = new ArrayList<>();
        TagLoader.forEachDataFile(loader, (name, in) -> {
            // data/<ns>/advancement/<path>.json and data/<ns>/recipe/<path>.json
            String[] parts = name.split("/", 4);
            if (parts.length < 4 || !name.endsWith(".json")) return;
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(parts[1], parts[3].substring(0, parts[3].length() - 5));
            if (parts[2].equals("advancement")) {
                server.getAdvancements().add(new AdvancementHolder(id, Advancement.fromJson(json(in))));
            } else if (parts[2].equals("recipe")) {
                recipes.add(new RecipeHolder<>(id, recipe(json(in))));
            }
        });
        server.getRecipeManager().replaceRecipes(recipes);
        trades();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        if (client) jei = Jei.run(); // JEI calls its plug-ins once the client has the tags
        return server;
    }

    /** As NeoForge does at server start: each profession's trades by level 1 to 5, then the wandering trader's, for listeners to add to; kept for the merchants. */
    private static void trades() {
        VillagerProfession.NONE.getClass(); // the vanilla professions are registered
        for (VillagerProfession profession : BuiltInRegistries.VILLAGER_PROFESSION) {
            Int2ObjectMap<List<VillagerTrades.ItemListing>> trades = new Int2ObjectOpenHashMap<>();
            for (int level = VillagerData.MIN_VILLAGER_LEVEL; level <= VillagerData.MAX_VILLAGER_LEVEL; level++) trades.put(level, new ArrayList<>());
            NeoForge.EVENT_BUS.post(new VillagerTradesEvent(trades, profession));
            Int2ObjectMap<VillagerTrades.ItemListing[]> kept = new Int2ObjectOpenHashMap<>();
            trades.forEach((level, list) -> kept.put((int) level, list.toArray(VillagerTrades.ItemListing[]::new)));
            VillagerTrades.TRADES.put(profession, kept);
        }
        List<VillagerTrades.ItemListing> generic = new ArrayList<>(), rare = new ArrayList<>();
        NeoForge.EVENT_BUS.post(new WandererTradesEvent(generic, rare));
        VillagerTrades.WANDERING_TRADER_TRADES.put(1, generic.toArray(VillagerTrades.ItemListing[]::new));
        VillagerTrades.WANDERING_TRADER_TRADES.put(2, rare.toArray(VillagerTrades.ItemListing[]::new));
    }

    private static JsonObject json(java.io.InputStream in) {
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** A recipe read by the serializer registered under its "type"; its other (plain) fields reach the codec as NBT. */
    private static Recipe<?> recipe(JsonObject json) {
        RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.get(ResourceLocation.parse(json.get("type").getAsString()));
        CompoundTag fields = new CompoundTag();
        json.entrySet().forEach(e -> {
            if (!e.getKey().equals("type")) fields.putString(e.getKey(), e.getValue().getAsString());
        });
        return serializer.codec().codec().parse(NbtOps.INSTANCE, fields).getOrThrow();
    }

    /** The client's registration and setup events, in NeoForge's order, then what the game builds from them. */
    private static void clientSetup(IEventBus modBus) {
        Minecraft mc = Minecraft.getInstance();
        var layers = post(modBus, new EntityRenderersEvent.RegisterLayerDefinitions());
        EntityModelSet models = new EntityModelSet(layers.getLayerDefinitions());
        mc.setEntityModels(models);
        var renderers = post(modBus, new EntityRenderersEvent.RegisterRenderers());
        Map<EntityType<?>, EntityRendererProvider<?>> providers = new java.util.HashMap<>(renderers.getEntityRenderers());
        providers.putIfAbsent(EntityType.VILLAGER, (EntityRendererProvider<net.minecraft.world.entity.npc.Villager>) VillagerRenderer::new);
        providers.putIfAbsent(EntityType.WANDERING_TRADER,
                (EntityRendererProvider<net.minecraft.world.entity.npc.WanderingTrader>) WanderingTraderRenderer::new);
        EntityRenderDispatcher entities = mc.getEntityRenderDispatcher();
        entities.createRenderers(providers, models);
        mc.getBlockEntityRenderDispatcher().createRenderers(renderers.getBlockEntityRenderers(), models);
        post(modBus, new EntityRenderersEvent.AddLayers(entities.getRenderers(), entities.getSkinMap(), models));
        mc.getModelManager().load(post(modBus, new ModelEvent.RegisterAdditional()).getModels());
        post(modBus, new RegisterGuiLayersEvent());
        post(modBus, new RegisterClientExtensionsEvent());
        post(modBus, new RegisterParticleProvidersEvent());
        post(modBus, new RegisterMenuScreensEvent());
        post(modBus, new RegisterKeyMappingsEvent());
        post(modBus, new FMLClientSetupEvent());
    }

    private static <E extends Event> E post(IEventBus bus, E event) {
        bus.post(event);
        CLIENT_EVENTS.put(event.getClass(), event);
        return event;
    }

    /** How many entries the mod registered in a registry. */
    private static long count(Registry<?> registry) {
        return registry.keySet().stream().filter(id -> id.getNamespace().equals("melrodex")).count();
    }

    /** The mod's classes with the given annotation, the way a host scans a mod for it. */
    static List<Class<?>> annotated(Class<? extends java.lang.annotation.Annotation> annotation) throws Exception {
        List<Class<?>> found = new ArrayList<>();
        Path root = Path.of(MelroDex.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        try (Stream<Path> files = Files.walk(root)) {
            for (Path p : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                String name = root.relativize(p).toString().replace('/', '.').replaceAll("\\.class$", "");
                if (!name.startsWith("com.melrodex.")) continue;
                Class<?> c = Class.forName(name, false, Launcher.class.getClassLoader());
                if (c.isAnnotationPresent(annotation)) found.add(c);
            }
        }
        return found;
    }

    /** The @GameTest methods of the mod's @GameTestHolder("melrodex") classes, sorted by name. */
    public static List<Method> gameTests() throws Exception {
        List<Method> tests = new ArrayList<>();
        for (Class<?> c : annotated(GameTestHolder.class)) {
            if (!c.getAnnotation(GameTestHolder.class).value().equals("melrodex")) continue;
            for (Method m : c.getDeclaredMethods()) if (m.isAnnotationPresent(GameTest.class)) tests.add(m);
        }
        tests.sort(java.util.Comparator.comparing(Method::getName));
        return tests;
    }

    /** Runs every game test, one line each and a closing count; true when all pass. */
    public static boolean runGameTests() throws Exception {
        int passed = 0, failed = 0;
        for (Method test : gameTests()) {
            String error = runOne(test);
            if (error == null) passed++; else failed++;
            System.out.println((error == null ? "PASS " : "FAIL ") + test.getName() + (error == null ? "" : ": " + error));
        }
        System.out.println(passed + " passed, " + failed + " failed");
        return failed == 0;
    }

    private static int gameTestAreas;

    /**
     * Runs one static game test in a fresh 32-block area along +x of the overworld, ticking the
     * server (and the test's delayed steps) until it succeeds, throws or passes its timeoutTicks;
     * then the entities left in the area are discarded. Null when it passed, else why it failed.
     */
    public static synchronized String runOne(Method test) {
        BlockPos origin = new BlockPos(gameTestAreas++ * 32, 64, 0);
        GameTestHelper helper = new GameTestHelper(server.overworld(), origin);
        int timeout = test.getAnnotation(GameTest.class).timeoutTicks();
        try {
            test.setAccessible(true);
            test.invoke(null, helper);
            for (int t = 0; t < timeout && !helper.hasSucceeded(); t++) {
                server.tickServer(() -> true);
                helper.tick();
            }
            return helper.hasSucceeded() ? null : "timed out after " + timeout + " ticks";
        } catch (Throwable e) {
            Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
            return cause.toString();
        } finally {
            AABB area = new AABB(origin.getX(), origin.getY() - 64, origin.getZ(), origin.getX() + 32, origin.getY() + 64, origin.getZ() + 32);
            server.overworld().getEntitiesOfClass(Entity.class, area, e -> true).forEach(Entity::discard);
        }
    }

    /**
     * {@code console}: a dedicated server ticking 20 times a second that runs each line of standard
     * input as a command; {@code client}: the same on the client dist; {@code gametest}: the game tests.
     */
    public static void main(String[] args) throws Exception {
        String mode = args.length > 0 ? args[0] : "console";
        boot(!mode.equals("console"));
        System.out.printf("melrodex: %d blocks, %d items, %d block entity types, %d entity types, %d mob effects, %d payload types%n",
                count(BuiltInRegistries.BLOCK), count(BuiltInRegistries.ITEM), count(BuiltInRegistries.BLOCK_ENTITY_TYPE),
                count(BuiltInRegistries.ENTITY_TYPE), count(BuiltInRegistries.MOB_EFFECT), NetworkRegistry.count("melrodex"));
        if (mode.equals("gametest")) System.exit(runGameTests() ? 0 : 1);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (java.io.IOException ignored) {
            }
            lines.add("\u0000");
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            long start = System.nanoTime();
            for (String line; (line = lines.poll()) != null; ) {
                if (line.equals("\u0000")) return;
                if (!line.isBlank()) server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line.strip());
            }
            server.tickServer(() -> System.nanoTime() - start < 50_000_000L);
            TimeUnit.NANOSECONDS.sleep(Math.max(0, 50_000_000L - (System.nanoTime() - start)));
        }
    }
}
