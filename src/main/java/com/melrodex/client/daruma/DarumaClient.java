package com.melrodex.client.daruma;

import com.melrodex.daruma.DarumaOtoshiBlock;
import com.melrodex.network.DarumaHitPayload;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Turns a left-click with the kozuchi on a daruma otoshi block into a strike
 * sent to the server. Holding the attack key strikes only once per press.
 */
public final class DarumaClient {
    /**
     * This is a single client-wide flag; it is cleared only in onClientTick once the attack key is
     * up.
     */
    private static boolean held;

    private DarumaClient() {}

    /** Held kozuchi: swallow the vanilla left-click against a daruma otoshi
     *  block. Only {@code isAttack()} is acted on; the event also fires for
     *  item-use keys that must stay untouched. */
    public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
        if (!event.isAttack()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null
                || !mc.player.getMainHandItem().is(ModItems.KOZUCHI.get())) return;
        if (!(mc.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) return;
        if (!(mc.level.getBlockState(hit.getBlockPos()).getBlock() instanceof DarumaOtoshiBlock)) return;
        // Cancel even on repeat presses so vanilla block breaking never starts on the daruma
        // block.
        event.setCanceled(true);
        // Already struck during this press: swallow without swinging.
        if (held) {
            event.setSwingHand(false);
            return;
        }
        // A fresh press swings and strikes.
        held = true;
        event.setSwingHand(true);
        // held is set before strike, so a strike skipped because there is no player still counts
        // for this press.
        strike(mc, hit);
    }

    /** Sends the strike to the server with its hit point and plays the swing sound. */
    public static void strike(Minecraft mc, BlockHitResult hit) {
        if (mc.player == null) return;
        PacketDistributor.sendToServer(new DarumaHitPayload(
                hit.getBlockPos(), hit.getLocation().x, hit.getLocation().y, hit.getLocation().z));
        // The swing sound plays locally at once, without waiting for the server.
        mc.player.playSound(ModSounds.KINE_SWING.get(), 0.35f, 1.6f);
        // Each strike starts a fresh attack cooldown.
        mc.player.resetAttackStrengthTicker();
    }

    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // This is checked every tick, so releasing the key for even one tick re-arms the next
        // strike.
        if (!mc.options.keyAttack.isDown()) held = false;
    }
}
