/*
 * Wraps one ItemStack slip as a custom payload, reusing the vanilla ItemStack stream codec so the
 * stack's item, count and component changes travel as in vanilla packets.
 */
package com.melrodex.network;

import com.melrodex.MelroDex;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;

/**
 * Carries a drawn omikuji slip.
 */
public record OmikujiPayload(ItemStack slip) implements CustomPacketPayload {
    public static final Type<OmikujiPayload> TYPE = new Type<>(MelroDex.id("omikuji"));

    /**
     * This is the non-optional ItemStack codec, so encoding an empty slip fails. It needs a
     * RegistryFriendlyByteBuf because item holders are resolved through registries.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OmikujiPayload> STREAM_CODEC = ItemStack.STREAM_CODEC
            .map(OmikujiPayload::new, OmikujiPayload::slip);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
