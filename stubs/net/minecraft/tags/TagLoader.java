// Stand-in for Minecraft's TagLoader: reads data/<ns>/tags/<registry>/<path>.json from the classpath into each registry.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class TagLoader {
    /** One tag value: an id or a "#tag" reference, and whether it must exist. */
    private record Entry(String id, boolean tag, boolean required) {
    }

    /** The sixteen dye colours, in vanilla's order, for the coloured blocks' tags. */
    private static final List<String> DYES = List.of("white", "orange", "magenta", "light_blue", "yellow", "lime",
            "pink", "gray", "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black");

    /**
     * The host has no vanilla data pack, so the members of the vanilla tags the mod and its data
     * name are given here (registry path -> tag path -> vanilla ids) and loaded before the
     * classpath files.
     */
    private static final Map<String, Map<String, List<String>>> VANILLA = Map.of(
            "block", Map.of(
                    "campfires", List.of("campfire", "soul_campfire"),
                    "crops", List.of("beetroots", "carrots", "potatoes", "wheat", "melon_stem", "pumpkin_stem",
                            "torchflower_crop", "pitcher_crop"),
                    "fire", List.of("fire", "soul_fire"),
                    "ice", List.of("ice", "packed_ice", "blue_ice", "frosted_ice"),
                    "wool", DYES.stream().map(c -> c + "_wool").toList(),
                    "wool_carpets", DYES.stream().map(c -> c + "_carpet").toList()),
            "item", Map.of(
                    "swords", List.of("wooden_sword", "stone_sword", "iron_sword", "golden_sword", "diamond_sword",
                            "netherite_sword")),
            "entity_type", Map.of(
                    "undead", List.of("skeleton_horse", "zombie_horse", "zombified_piglin", "zoglin", "wither",
                            "phantom", "drowned", "husk", "zombie", "zombie_villager", "skeleton", "stray",
                            "wither_skeleton", "bogged")),
            "damage_type", Map.of(
                    "bypasses_invulnerability", List.of("out_of_world", "generic_kill"),
                    "is_explosion", List.of("fireworks", "explosion", "player_explosion", "bad_respawn_point"),
                    "is_fire", List.of("in_fire", "campfire", "on_fire", "lava", "hot_floor", "unattributed_fireball",
                            "fireball")),
            "fluid", Map.of("lava", List.of("lava", "flowing_lava")));

    private TagLoader() {
    }

    /** Loads the tags of every built-in registry from the given class loader's resources. */
    public static void loadAll(ClassLoader loader) {
        Map<String, Map<ResourceLocation, List<Entry>>> raw = readAll(loader);
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            bind(registry, raw.getOrDefault(registry.key().location().getPath(), Map.of()));
        }
    }

    private static <T> void bind(Registry<T> registry, Map<ResourceLocation, List<Entry>> files) {
        Map<TagKey<T>, Set<ResourceLocation>> tags = new HashMap<>();
        Map<ResourceLocation, Set<ResourceLocation>> resolved = new HashMap<>();
        for (ResourceLocation id : files.keySet()) {
            tags.put(TagKey.create(registry.key(), id), resolve(id, files, resolved, new HashSet<>()));
        }
        registry.bindTags(tags);
    }

    private static Set<ResourceLocation> resolve(ResourceLocation id, Map<ResourceLocation, List<Entry>> files,
            Map<ResourceLocation, Set<ResourceLocation>> done, Set<ResourceLocation> visiting) {
        Set<ResourceLocation> known = done.get(id);
        if (known != null) return known;
        if (!visiting.add(id)) throw new IllegalStateException("Tag cycle through #" + id);
        Set<ResourceLocation> out = new LinkedHashSet<>();
        for (Entry e : files.getOrDefault(id, List.of())) {
            ResourceLocation ref = ResourceLocation.parse(e.id);
            if (!e.tag) {
                // Plain ids are added without checking that the registry holds them, while
                // vanilla's loader counts a required id missing from its registry as a missing
                // reference.
                out.add(ref);
            } else if (files.containsKey(ref)) {
                // When a required reference is missing, vanilla's loader drops the whole tag; here
                // the tag still binds with all its other members.
                out.addAll(resolve(ref, files, done, visiting));
            } else if (e.required) {
                // The host has no NeoForge common-tag data, so a missing reference is reported and skipped.
                System.err.println("[tags] #" + id + " names unknown tag #" + ref + "; skipped");
            }
        }
        visiting.remove(id);
        done.put(id, out);
        return out;
    }

    /** registry path -> tag id -> merged entries, over all classpath roots holding a data/ folder. */
    private static Map<String, Map<ResourceLocation, List<Entry>>> readAll(ClassLoader loader) {
        Map<String, Map<ResourceLocation, List<Entry>>> out = new HashMap<>();
        VANILLA.forEach((registry, tags) -> tags.forEach((path, ids) -> out
                .computeIfAbsent(registry, k -> new LinkedHashMap<>())
                .put(ResourceLocation.withDefaultNamespace(path),
                        new ArrayList<>(ids.stream().map(id -> new Entry("minecraft:" + id, false, true)).toList()))));
        BiConsumer<String, InputStream> sink = (name, in) -> {
            // name is data/<ns>/tags/<registry path>/<tag path>.json
            String[] parts = name.split("/", 5);
            if (parts.length < 5 || !parts[2].equals("tags") || !name.endsWith(".json")) return;
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(parts[1],
                    parts[4].substring(0, parts[4].length() - ".json".length()));
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            List<Entry> list = out.computeIfAbsent(parts[3], k -> new LinkedHashMap<>())
                    .computeIfAbsent(id, k -> new ArrayList<>());
            if (json.has("replace") && json.get("replace").getAsBoolean()) list.clear();
            for (JsonElement v : json.getAsJsonArray("values")) {
                String ref;
                boolean required = true;
                if (v.isJsonObject()) {
                    ref = v.getAsJsonObject().get("id").getAsString();
                    if (v.getAsJsonObject().has("required")) required = v.getAsJsonObject().get("required").getAsBoolean();
                } else {
                    ref = v.getAsString();
                }
                boolean tag = ref.startsWith("#");
                list.add(new Entry(tag ? ref.substring(1) : ref, tag, required));
            }
        };
        forEachDataFile(loader, sink);
        return out;
    }

    /** Host side: hands every data/ file on the class loader's roots (folders and jars) to the sink, by its path. */
    public static void forEachDataFile(ClassLoader loader, BiConsumer<String, InputStream> sink) {
        try {
            Set<String> seen = new HashSet<>();
            Enumeration<URL> roots = loader.getResources("data");
            for (URL url : Collections.list(roots)) {
                if (!seen.add(url.toString())) continue;
                if (url.getProtocol().equals("file")) {
                    readDir(Path.of(url.toURI()).getParent(), sink);
                } else if (url.getProtocol().equals("jar")) {
                    readJar(Path.of(URI.create(url.getPath().substring(0, url.getPath().indexOf("!/")))), sink);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void readDir(Path root, BiConsumer<String, InputStream> sink) throws IOException {
        try (Stream<Path> files = Files.walk(root.resolve("data"))) {
            for (Path p : files.filter(Files::isRegularFile).sorted().toList()) {
                try (InputStream in = Files.newInputStream(p)) {
                    sink.accept(root.relativize(p).toString().replace('\\', '/'), in);
                }
            }
        }
    }

    private static void readJar(Path jar, BiConsumer<String, InputStream> sink) throws IOException {
        try (JarFile file = new JarFile(jar.toFile())) {
            for (JarEntry e : Collections.list(file.entries())) {
                if (e.isDirectory() || !e.getName().startsWith("data/")) continue;
                try (InputStream in = file.getInputStream(e)) {
                    sink.accept(e.getName(), in);
                }
            }
        }
    }
}
