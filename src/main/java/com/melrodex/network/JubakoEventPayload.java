/*
 * Server-to-client notice of an event in one slot of the jubako at pos, tagged PLACE, EAT or
 * OFFER. ModNetwork passes it to ClientPayloadHandler.onJubakoEvent on the client thread.
 */
package com.melrodex.network;

import com.melrodex.MelroDex;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;

/**
 * 重箱の中身のイベント (サーバー → クライアント)。
 */
public record JubakoEventPayload(
        BlockPos pos, byte kind, byte slot, ItemStack stack, int entityId
) implements CustomPacketPayload {
    /** 料理が入った */
    public static final byte PLACE = 0;
    /** 料理を食べた */
    public static final byte EAT = 1;
    /** 料理を供えた */
    public static final byte OFFER = 2;

    public static final Type<JubakoEventPayload> TYPE = new Type<>(MelroDex.id("jubako_event"));
    /**
     * The buffer type is RegistryFriendlyByteBuf because encoding an ItemStack needs registry
     * access, and the OPTIONAL codec also accepts an empty stack. kind and slot each travel as one
     * byte, which limits them to -128..127.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, JubakoEventPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, JubakoEventPayload::pos,
            ByteBufCodecs.BYTE, JubakoEventPayload::kind,
            ByteBufCodecs.BYTE, JubakoEventPayload::slot,
            ItemStack.OPTIONAL_STREAM_CODEC, JubakoEventPayload::stack,
            ByteBufCodecs.VAR_INT, JubakoEventPayload::entityId,
            JubakoEventPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
