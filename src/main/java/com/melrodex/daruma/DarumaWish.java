/*
 * Binds a wish to its owner's UUID and name, a wish id, a display title and an integer baseline,
 * and gives two ways to carry it: a keyed map codec for saved data and a positional stream codec
 * for network packets.
 */
package com.melrodex.daruma;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

/** The wish sealed into a daruma: who made it, which wish, its title and a counter baseline. */
public record DarumaWish(UUID owner, String ownerName, ResourceLocation wish,
		Component title, int baseline) {
	/**
	 * Decoding fails if owner, owner_name, wish or title is missing, while a missing baseline
	 * becomes 0.
	 */
	public static final Codec<DarumaWish> CODEC = RecordCodecBuilder.create(i -> i.group(
			UUIDUtil.CODEC.fieldOf("owner").forGetter(DarumaWish::owner),
			Codec.STRING.fieldOf("owner_name").forGetter(DarumaWish::ownerName),
			ResourceLocation.CODEC.fieldOf("wish").forGetter(DarumaWish::wish),
			ComponentSerialization.CODEC.fieldOf("title").forGetter(DarumaWish::title),
			// Optional: defaults to 0 when absent.
			Codec.INT.optionalFieldOf("baseline", 0).forGetter(DarumaWish::baseline))
			.apply(i, DarumaWish::new));

	/**
	 * Fields go over the wire in this fixed order with no keys, so both sides must list them
	 * identically. An owner name over 64 characters fails to encode or decode.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, DarumaWish> STREAM_CODEC = StreamCodec.composite(
			UUIDUtil.STREAM_CODEC, DarumaWish::owner,
			ByteBufCodecs.stringUtf8(64), DarumaWish::ownerName,
			ResourceLocation.STREAM_CODEC, DarumaWish::wish,
			ComponentSerialization.STREAM_CODEC, DarumaWish::title,
			ByteBufCodecs.VAR_INT, DarumaWish::baseline,
			DarumaWish::new);
}
