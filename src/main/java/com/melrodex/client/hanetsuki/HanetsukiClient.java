/*
 * Keeps a client-side map from entity id to ink mark count, updated by onInk from InkPayload and
 * read through ink. It also sends a HagoitaSwingPayload to the server when the player left-clicks
 * air, or starts hitting a block, while holding a hagoita.
 */
package com.melrodex.client.hanetsuki;

import com.melrodex.network.HagoitaSwingPayload;
import com.melrodex.network.InkPayload;
import com.melrodex.registry.ModItems;

import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;

import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Client-side mirror of the ink mark counts, plus hagoita swing triggers. */
public final class HanetsukiClient {
    /**
     * The map holds only positive counts. Ids that are absent read as the fastutil default of 0.
     */
    private static final Int2IntOpenHashMap INK = new Int2IntOpenHashMap();

    private HanetsukiClient() {}

    public static int ink(int entityId) {
        return INK.get(entityId);
    }

    public static void onInk(InkPayload payload) {
        // A zero or negative count removes the entry rather than storing it, so ink then returns
        // 0.
        if (payload.marks() <= 0) INK.remove(payload.entityId());
        else INK.put(payload.entityId(), payload.marks());
    }

    public static void clear() {
        INK.clear();
    }

    /** Left-clicking with a hagoita asks the server for a swing. */
    public static void onLeftClickEmpty(PlayerInteractEvent.LeftClickEmpty event) {
        if (event.getItemStack().is(ModItems.HAGOITA.get())) {
            PacketDistributor.sendToServer(new HagoitaSwingPayload());
        }
    }

    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        // Only the client-side START of a block hit sends a swing, so holding the button down does
        // not resend one each tick.
        if (!event.getLevel().isClientSide()) return;
        if (event.getAction() != PlayerInteractEvent.LeftClickBlock.Action.START) return;
        if (event.getItemStack().is(ModItems.HAGOITA.get())) {
            PacketDistributor.sendToServer(new HagoitaSwingPayload());
        }
    }
}
