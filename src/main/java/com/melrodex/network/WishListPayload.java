/*
 * Carries the wish choices available at a block position as one payload. Each Wishes.Choice is
 * encoded by the private CHOICE codec as an id, an optional icon stack, a title component and a
 * description component. The list codec wraps CHOICE with a count prefix and a 32-entry cap. Both
 * codecs need a RegistryFriendlyByteBuf because item stacks and text components use registry data.
 */
package com.melrodex.network;

import com.melrodex.MelroDex;
import com.melrodex.daruma.Wishes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * The wish choices offered at a block position, at most 32.
 */
public record WishListPayload(BlockPos pos, List<Wishes.Choice> choices) implements CustomPacketPayload {
    public static final Type<WishListPayload> TYPE = new Type<>(MelroDex.id("wish_list"));

    /**
     * OPTIONAL_STREAM_CODEC lets a choice carry an empty icon, which ItemStack.STREAM_CODEC would
     * refuse.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, Wishes.Choice> CHOICE = StreamCodec.composite(
            ResourceLocation.STREAM_CODEC, Wishes.Choice::id,
            ItemStack.OPTIONAL_STREAM_CODEC, Wishes.Choice::icon,
            ComponentSerialization.STREAM_CODEC, Wishes.Choice::title,
            ComponentSerialization.STREAM_CODEC, Wishes.Choice::description,
            Wishes.Choice::new);

    /**
     * list(32) throws on encode or decode when the count exceeds 32, so a sender must trim the
     * choices to 32 first. An empty list is accepted.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WishListPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, WishListPayload::pos,
            CHOICE.apply(ByteBufCodecs.list(32)), WishListPayload::choices,
            WishListPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
