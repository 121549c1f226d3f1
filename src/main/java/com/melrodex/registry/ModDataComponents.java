/*
 * Defines the item data components the mod stores on stacks, each with a codec for saving and a
 * stream codec for syncing to clients. Most of them reuse codecs from their value types. The Engi
 * list is encoded here instead: by enum name on disk and by ordinal on the network, so the two
 * forms react differently when Engi changes. Components built with cacheEncoding keep their
 * encoded form keyed by value.
 */
package com.melrodex.registry;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.melrodex.daruma.DarumaWish;
import com.melrodex.dondo.Toast;
import com.melrodex.fukuwarai.FukuwaraiFace;
import com.melrodex.kakizome.Calligraphy;
import com.melrodex.koma.KomaPaint;
import com.melrodex.koma.KomaSpin;
import com.melrodex.omikuji.Fortune;
import com.melrodex.osechi.Engi;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModDataComponents {
    public static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "melrodex");

    /**
     * The saved form is the lowercase constant name. Decoding uppercases with Locale.ROOT, so
     * "xyz" and "XYZ" both find a constant XYZ, and encoding always writes lowercase. Locale.ROOT
     * keeps the casing the same whatever the system locale is.
     */
    public static final Codec<Engi> ENGI_CODEC = Codec.STRING.comapFlatMap(
            name -> {
                try {
                    return DataResult.success(Engi.valueOf(name.toUpperCase(Locale.ROOT)));
                } catch (IllegalArgumentException ignored) {
                    // valueOf throws for a name with no matching constant; catching it turns that
                    // case into a DataResult error, so the caller decides what happens instead of
                    // an exception escaping.
                    return DataResult.error(() -> "Unknown engi " + name);
                }
            },
            engi -> engi.name().toLowerCase(Locale.ROOT)
    );

    /**
     * Sends each value's ordinal as a var-int. Reordering or inserting Engi constants changes
     * these numbers, so client and server must have the same enum, and an index outside values()
     * throws. Engi.values() allocates a new array on every decode.
     */
    public static final StreamCodec<ByteBuf, Engi> ENGI_STREAM_CODEC = ByteBufCodecs.idMapper(
            idx -> Engi.values()[idx], Enum::ordinal
    );

    /**
     * Saves the list of Engi as a list of names and syncs it as a count followed by ordinals.
     * cacheEncoding keeps encoded results keyed by value, so it depends on the list's equals and
     * hashCode.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<Engi>>> BLESSING =
            COMPONENTS.registerComponentType("blessing", builder -> builder
                    .persistent(ENGI_CODEC.listOf())
                    .networkSynchronized(ENGI_STREAM_CODEC.apply(ByteBufCodecs.list()))
                    .cacheEncoding());

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Fortune>> FORTUNE =
            COMPONENTS.registerComponentType("fortune", builder -> builder
                    .persistent(Fortune.CODEC)
                    .networkSynchronized(Fortune.STREAM_CODEC)
                    .cacheEncoding());

    /**
     * Unlike FORTUNE, this component has no cacheEncoding, so each save encodes the Toast again.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Toast>> TOAST =
            COMPONENTS.registerComponentType("toast", builder -> builder
                    .persistent(Toast.CODEC)
                    .networkSynchronized(Toast.STREAM_CODEC));

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Calligraphy>> CALLIGRAPHY =
            COMPONENTS.registerComponentType("calligraphy", builder -> builder
                    .persistent(Calligraphy.CODEC)
                    .networkSynchronized(Calligraphy.STREAM_CODEC)
                    .cacheEncoding());

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<KomaPaint>> KOMA =
            COMPONENTS.registerComponentType("koma", builder -> builder
                    .persistent(KomaPaint.CODEC)
                    .networkSynchronized(KomaPaint.STREAM_CODEC));
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<KomaSpin>> KOMA_SPIN =
            COMPONENTS.registerComponentType("koma_spin", builder -> builder
                    .persistent(KomaSpin.CODEC)
                    .networkSynchronized(KomaSpin.STREAM_CODEC));

    /**
     * A plain Long, saved with Codec.LONG and synced as a var-long, which takes fewer bytes for
     * small values.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Long>> LION_FED =
            COMPONENTS.registerComponentType("lion_fed", builder -> builder
                    .persistent(Codec.LONG)
                    .networkSynchronized(ByteBufCodecs.VAR_LONG));

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<DarumaWish>> DARUMA_WISH =
            COMPONENTS.registerComponentType("daruma_wish", builder -> builder
                    .persistent(DarumaWish.CODEC)
                    .networkSynchronized(DarumaWish.STREAM_CODEC)
                    .cacheEncoding());

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<FukuwaraiFace>> FUKUWARAI =
            COMPONENTS.registerComponentType("fukuwarai", builder -> builder
                    .persistent(FukuwaraiFace.CODEC)
                    .networkSynchronized(FukuwaraiFace.STREAM_CODEC)
                    .cacheEncoding());

    /**
     * The private constructor keeps the class from being instantiated; it only holds static
     * registrations.
     */
    private ModDataComponents() {
    }
}
