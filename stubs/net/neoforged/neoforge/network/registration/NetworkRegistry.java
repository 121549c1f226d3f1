// Stand-in for NeoForge's NetworkRegistry: every registered payload type with its codec and per-side handler, delivered in process.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    /** A payload type's codec and its handlers (null where that side has none). */
    record Entry(StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload> codec,
                 IPayloadHandler<?> serverHandler, IPayloadHandler<?> clientHandler) {
    }

    private static final Map<ResourceLocation, Entry> PAYLOADS = new HashMap<>();

    private NetworkRegistry() {
    }

    static synchronized void register(ResourceLocation id, StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload> codec,
                                      IPayloadHandler<?> serverHandler, IPayloadHandler<?> clientHandler) {
        Entry old = PAYLOADS.get(id);
        if (old != null && (serverHandler != null && old.serverHandler != null
                || clientHandler != null && old.clientHandler != null)) {
            throw new IllegalStateException("Payload " + id + " registered twice");
        }
        PAYLOADS.put(id, old == null ? new Entry(codec, serverHandler, clientHandler)
                : new Entry(codec, serverHandler != null ? serverHandler : old.serverHandler,
                clientHandler != null ? clientHandler : old.clientHandler));
    }

    public static boolean isRegistered(ResourceLocation id) {
        return PAYLOADS.containsKey(id);
    }

    /** How many payload types a namespace registered. */
    public static synchronized int count(String namespace) {
        return (int) PAYLOADS.keySet().stream().filter(id -> id.getNamespace().equals(namespace)).count();
    }

    /**
     * Encodes the payload with its codec, decodes it again (as the other side would) and runs that
     * side's handler with {@code player} as the context player; with {@code handle} false the round
     * trip still runs but no handler does (the receiving client is not in this process).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void deliver(CustomPacketPayload payload, boolean toServer, Player player, boolean handle) {
        ResourceLocation id = payload.type().id();
        Entry entry = PAYLOADS.get(id);
        IPayloadHandler handler = entry == null ? null : toServer ? entry.serverHandler : entry.clientHandler;
        if (handler == null) {
            throw new IllegalStateException("No " + (toServer ? "server" : "client") + " handler for payload " + id);
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.registryAccess());
        ((StreamCodec) entry.codec).encode(buf, payload);
        CustomPacketPayload decoded = entry.codec.decode(buf);
        if (buf.isReadable()) {
            throw new IllegalStateException("Payload " + id + " left " + buf.readableBytes() + " bytes unread");
        }
        if (!handle) {
            return;
        }
        handler.handle(decoded, new IPayloadContext() {
            @Override
            public Player player() {
                return player;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable work) {
                // The work runs at once on the calling thread, unlike NeoForge, which hands it to
                // the game thread's queue.
                return CompletableFuture.runAsync(work, Runnable::run);
            }
        });
    }
}
