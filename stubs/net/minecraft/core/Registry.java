// Stand-in for Minecraft's Registry: ids to values in insertion order, holders, and tag sets by id.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * Registers an entry at any time here, while vanilla registries are frozen after bootstrap and
 * then reject new entries.
 */
public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, Set<ResourceLocation>> tags = new HashMap<>();

    /** A registry; a non-null defaultId makes get and getKey fall back to that entry, as vanilla's defaulted ones do. */
    public Registry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    public static <V, T extends V> T register(Registry<V> registry, String id, T value) {
        return register(registry, ResourceLocation.parse(id), value);
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        registry.add(id, value);
        return value;
    }

    public static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
        return registry.add(id, value);
    }

    private Holder.Reference<T> add(ResourceLocation id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in " + key.location());
        if (byValue.containsKey(value)) throw new IllegalStateException("Value registered twice in " + key.location() + ": " + id);
        Holder.Reference<T> holder = new Holder.Reference<>(this, ResourceKey.create(key, id), value);
        byId.put(id, holder);
        byValue.put(value, holder);
        return holder;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public T get(ResourceLocation id) {
        Holder.Reference<T> h = byId.get(id);
        if (h == null && defaultId != null) h = byId.get(defaultId);
        return h == null ? null : h.value();
    }

    public Optional<T> getOptional(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id)).map(Holder::value);
    }

    public ResourceLocation getKey(T value) {
        Holder.Reference<T> h = byValue.get(value);
        return h != null ? h.key().location() : defaultId;
    }

    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    public Set<ResourceLocation> keySet() {
        return java.util.Collections.unmodifiableSet(byId.keySet());
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id));
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> id) {
        return getHolder(id.location());
    }

    /** The registered holder of a value, or a direct holder when it is not registered. */
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> h = byValue.get(value);
        return h != null ? h : Holder.direct(value);
    }

    public Stream<T> stream() {
        return byId.values().stream().map(Holder::value);
    }

    @Override
    public Iterator<T> iterator() {
        return stream().iterator();
    }

    /** Saves a value as its id string, reads it back through the registry. */
    public Codec<T> byNameCodec() {
        return ResourceLocation.CODEC.comapFlatMap(id -> {
            Holder.Reference<T> h = byId.get(id);
            return h != null ? DataResult.success(h.value())
                    : DataResult.error(() -> "Unknown id in " + key.location() + ": " + id);
        }, this::getKey);
    }

    /** Replaces the tag sets (tag -> member ids); the host's tag loader calls this at boot. */
    public void bindTags(Map<TagKey<T>, ? extends Collection<ResourceLocation>> newTags) {
        tags.clear();
        newTags.forEach((tag, ids) -> tags.put(tag, Set.copyOf(ids)));
    }

    boolean isInTag(TagKey<T> tag, ResourceLocation id) {
        Set<ResourceLocation> ids = tags.get(tag);
        return ids != null && ids.contains(id);
    }

    /**
     * Members come from a Set, so their order is unspecified here, whereas a vanilla tag keeps the
     * order of its entries.
     */
    public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        return List.copyOf(tags.getOrDefault(tag, Set.of()).stream()
                .map(byId::get).filter(h -> h != null).<Holder<T>>map(h -> h).toList());
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + "]";
    }
}
