package com.melrodex.client.mochitsuki;

import com.melrodex.block.entity.UsuBlockEntity;
import com.melrodex.client.ClientClock;
import com.melrodex.mochitsuki.Judgment;
import com.melrodex.mochitsuki.Rhythm;
import com.melrodex.network.UsuActionPayload;
import com.melrodex.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * Client input for the mochitsuki mini-game.
 *
 * <ul>
 *   <li><b>Hammer</b> (kine in main hand): pound on a use-key press at a rice-filled usu.
 *       The judgment is made on the client and sent to the server right away.</li>
 *   <li><b>Hands</b>: turn the mochi on an attack-key press at an active usu. Mistimed or
 *       repeated turns are judged as bad.</li>
 *   <li><b>Rabbit</b> partner: the attack press is consumed but nothing is turned or sent.</li>
 * </ul>
 *
 * <p>Both raw mouse presses and interaction key mappings are intercepted, so the press is
 * handled here instead of becoming a normal block interaction.
 */
public final class MochitsukiInput {
    private MochitsukiInput() {
    }

    /** The usu this client last hammered or turned. */
    @Nullable
    public static BlockPos focusedUsu;
    /** Client-clock time the focus was last refreshed. */
    public static double focusTime = -1000.0;

    /**
     * Don't pound the same cycle twice — a second press in one cycle is judged as bad.
     * Reset when aiming moves to another usu.
     */
    private static int lastPoundCycle = Integer.MIN_VALUE;
    private static int lastTurnCycle = Integer.MIN_VALUE;
    @Nullable
    private static BlockPos lastPos;

    /** Mouse presses: cancel the raw press when it was used to pound or turn. */
    @SubscribeEvent
    public static void onMouseButton(InputEvent.MouseButton.Pre event) {
        // Only the initial press counts; repeats and releases fall through so a held button never
        // pounds or turns twice.
        if (event.getAction() != GLFW.GLFW_PRESS) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // With a screen or overlay open, or no player or level yet, the press belongs to vanilla
        // handling.
        if (mc.screen != null || mc.getOverlay() != null || mc.player == null || mc.level == null) {
            return;
        }
        // Use and attack are checked as a pair, so a button bound to both only pounds.
        if (mc.options.keyUse.matchesMouse(event.getButton())) {
            if (tryPound()) {
                event.setCanceled(true);
            }
        } else if (mc.options.keyAttack.matchesMouse(event.getButton())) {
            if (tryTurn()) {
                event.setCanceled(true);
            }
        }
    }

    /** Keyboard-bound interactions; catch them here too. */
    @SubscribeEvent
    public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
        if (event.isUseItem() && event.getHand() == InteractionHand.MAIN_HAND) {
            if (tryPound()) {
                event.setCanceled(true);
                // Suppressing the vanilla swing matters because tryPound and tryTurn already swing
                // the correct hand themselves.
                event.setSwingHand(false);
            }
        } else if (event.isAttack()) {
            if (tryTurn()) {
                event.setCanceled(true);
                event.setSwingHand(false);
            }
        }
    }

    @Nullable
    private static UsuBlockEntity targetedUsu() {
        Minecraft mc = Minecraft.getInstance();
        HitResult hit = mc.hitResult;
        if (hit == null || hit.getType() != HitResult.Type.BLOCK || mc.level == null) {
            return null;
        }
        BlockPos pos = ((BlockHitResult) hit).getBlockPos();
        return mc.level.getBlockEntity(pos) instanceof UsuBlockEntity usu ? usu : null;
    }

    /** @return true when we consumed the click (a kine was swung at a rice-filled usu). */
    public static boolean tryPound() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || !player.getMainHandItem().is(ModItems.KINE.get())) {
            return false;
        }
        UsuBlockEntity usu = targetedUsu();
        if (usu == null || usu.getState() != UsuBlockEntity.State.RICE) {
            return false;
        }
        resetCyclesIfMoved(usu.getBlockPos());
        double now = ClientClock.now();
        int cycle;
        Judgment judgment;
        // An inactive usu has no timeline to judge against, so the first pound always counts as
        // START and opens cycle 0.
        if (!usu.isActive()) {
            // The opening pound starts the song at cycle 0.
            cycle = 0;
            judgment = Judgment.START;
            lastPoundCycle = 0;
            // A new song must not inherit the turn cycle of the previous one, or its first turn
            // could be judged a repeat.
            lastTurnCycle = Integer.MIN_VALUE;
        } else {
            Rhythm.Timeline timeline = usu.timeline();
            cycle = timeline.nearestPoundCycle(now);
            // Offset 0.0 is the pound beat of the cycle, and the window is scaled by that cycle's
            // length.
            judgment = Rhythm.judge(now - timeline.beatTime(cycle, 0.0), timeline.lengthOf(cycle));
            // A bad pound that lands close to a turn beat while a partner's hands are in the
            // usu hits the hands instead.
            if (judgment == Judgment.BAD && usu.hasHandsPartner()) {
                int turnCycle = timeline.nearestTurnCycle(now);
                double turnBeat = timeline.beatTime(turnCycle, Rhythm.TURN_PHASE);
                // The bonk window is measured from the half-cycle turn beat, so only a bad pound
                // near a turn can become BONK.
                if (Math.abs(now - turnBeat) < Rhythm.bonkWindow(timeline.lengthOf(turnCycle))) {
                    judgment = Judgment.BONK;
                }
            }
            // This overrides BONK too, so a second pound in one cycle is always BAD.
            if (cycle == lastPoundCycle) {
                judgment = Judgment.BAD; // one beat, one hit
            }
            lastPoundCycle = cycle;
        }
        PacketDistributor.sendToServer(
                new UsuActionPayload(usu.getBlockPos(), UsuActionPayload.POUND, cycle, (byte) judgment.ordinal()));
        // Effects run before the server replies, so the combo shown is predicted from the current
        // combo plus one.
        int predictedCombo = judgment.keepsCombo() ? usu.getCombo() + 1 : 0;
        UsuEffects.pound(usu, judgment, predictedCombo, true);
        player.swing(InteractionHand.MAIN_HAND);
        focus(usu.getBlockPos());
        return true;
    }

    /** @return true when we consumed the click (an attack at an active, rice-filled usu). */
    public static boolean tryTurn() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) {
            return false;
        }
        UsuBlockEntity usu = targetedUsu();
        if (usu == null || usu.getState() != UsuBlockEntity.State.RICE || !usu.isActive()) {
            return false;
        }
        // The press is still consumed, so an attack on a rabbit-tended usu never breaks or hits
        // the block.
        if (usu.getPartner() == UsuBlockEntity.Partner.RABBIT) {
            // The rabbit does the turning: no packet, no swing.
            return true;
        }
        resetCyclesIfMoved(usu.getBlockPos());
        double now = ClientClock.now();
        Rhythm.Timeline timeline = usu.timeline();
        int cycle = timeline.nearestTurnCycle(now);
        // Turns are judged against offset 0.5, which is the half-cycle seam between two pounds.
        Judgment judgment = Rhythm.judge(now - timeline.beatTime(cycle, Rhythm.TURN_PHASE), timeline.lengthOf(cycle));
        if (cycle == lastTurnCycle) {
            judgment = Judgment.BAD; // one seam, one turn
        }
        lastTurnCycle = cycle;
        PacketDistributor.sendToServer(
                new UsuActionPayload(usu.getBlockPos(), UsuActionPayload.TURN, cycle, (byte) judgment.ordinal()));
        UsuEffects.turn(usu, judgment, true);
        // The off hand swings here, so the animation looks different from a pound.
        player.swing(InteractionHand.OFF_HAND);
        focus(usu.getBlockPos());
        return true;
    }

    private static void resetCyclesIfMoved(BlockPos pos) {
        // Moving to another usu clears both repeat guards; returning to a usu also clears them,
        // because only the last position is kept.
        if (!pos.equals(lastPos)) {
            // A copy is stored because the position given may be a mutable instance.
            lastPos = pos.immutable();
            lastPoundCycle = Integer.MIN_VALUE;
            lastTurnCycle = Integer.MIN_VALUE;
        }
    }

    private static void focus(BlockPos pos) {
        focusedUsu = pos.immutable();
        focusTime = ClientClock.now();
    }
}
