// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection. The in-process
// client's actions arrive here as calls; packets to the client go nowhere (the client reads the
// server's state itself), and teleports move the player at once.
package net.minecraft.server.network;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.phys.BlockHitResult;

public class ServerGamePacketListenerImpl {
    /** Entity reach (3) plus the server's allowance of 1, from the eyes to the entity's box. */
    private static final double ENTITY_REACH = 4.0;

    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet<?> packet) {
    }

    /** Round-trip time in milliseconds; the in-process client answers at once. */
    public int latency() {
        return 0;
    }

    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.moveTo(x, y, z, yRot, xRot);
    }

    /** The in-process client registered every payload the mod registered. */
    public boolean hasChannel(CustomPacketPayload payload) {
        return true;
    }

    /** The client picked a hotbar slot. */
    public void handleSetCarriedItem(int slot) {
        // Minecraft also stops a main-hand item use when the slot changes; this stub does not.
        if (Inventory.isHotbarSlot(slot)) player.getInventory().selected = slot;
    }

    /** A use on a block within reach. */
    public void handleUseItemOn(InteractionHand hand, BlockHitResult hit) {
        if (player.canInteractWithBlock(hit.getBlockPos(), 1.0)) {
            ServerPlayerGameMode.useItemOn(player, player.level(), hand, hit);
        }
    }

    public void handleUseItem(InteractionHand hand) {
        ServerPlayerGameMode.useItem(player, player.level(), hand);
    }

    /** The client let go of the use key while using an item. */
    public void handleReleaseUsingItem() {
        player.releaseUsingItem();
    }

    /** A right click on an entity within reach. */
    public void handleInteract(int entityId, InteractionHand hand) {
        Entity target = reachable(entityId);
        if (target != null) player.interactOn(target, hand);
    }

    /** An attack on an entity within reach; dropped items and the player itself can't be attacked. */
    public void handleAttack(int entityId) {
        Entity target = reachable(entityId);
        // Minecraft disconnects a client that attacks such a target; here the attack is just
        // ignored.
        if (target != null && target != player && !(target instanceof ItemEntity)) player.attack(target);
    }

    /** A left click starting on a block within reach. Breaking the block over time is not modelled. */
    public void handleStartDestroyBlock(BlockPos pos, Direction face) {
        if (player.canInteractWithBlock(pos, 1.0)) ServerPlayerGameMode.startDestroyBlock(player, player.level(), pos, face);
    }

    private Entity reachable(int entityId) {
        Entity target = player.level().getEntity(entityId);
        if (target == null || target.getBoundingBox().distanceToSqr(player.getEyePosition()) >= ENTITY_REACH * ENTITY_REACH) return null;
        return target;
    }
}
