// Stand-in for Minecraft's ClientPacketListener: the client's end of its connection. The server's
// updates are read straight from the server player and its level once a tick, as the game's packets
// bring them; the client's actions go to that player's connection on the server.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.jetbrains.annotations.Nullable;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final ServerPlayer serverPlayer;

    public ClientPacketListener(Minecraft minecraft, ServerPlayer serverPlayer) {
        this.minecraft = minecraft;
        this.serverPlayer = serverPlayer;
    }

    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    /** The connection on the server's side, where the client's actions arrive. */
    public ServerGamePacketListenerImpl serverSide() {
        return serverPlayer.connection;
    }

    /**
     * Login: a level of the player's dimension with every block and block entity (its update tag),
     * a local player with the server player's id, UUID and place, then the first update.
     */
    public void handleLogin() {
        ServerLevel from = serverPlayer.serverLevel();
        ClientLevel level = new ClientLevel(from.dimension());
        // Unlike Minecraft, which sends only chunks near the player, every block position of the
        // server level is copied at login.
        for (BlockPos pos : List.copyOf(from.blockPositions())) {
            BlockEntity theirs = from.getBlockEntity(pos);
            receiveBlock(level, from, pos, theirs == null ? null : theirs.getUpdateTag(from.registryAccess()));
        }
        LocalPlayer player = new LocalPlayer(level, serverPlayer.getGameProfile());
        player.setId(serverPlayer.getId());
        player.moveTo(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ(), serverPlayer.getYRot(), serverPlayer.getXRot());
        level.addFreshEntity(player);
        minecraft.level = level;
        minecraft.player = player;
        handleUpdates();
    }

    /**
     * One tick's updates: the level's time; each block changed or sent, with its block entity's
     * update packet; the entities in tracking range, made, moved and removed; the local player's
     * place, rotation, sneaking, vehicle and inventory.
     */
    public void handleUpdates() {
        ClientLevel level = minecraft.level;
        ServerLevel from = serverPlayer.serverLevel();
        // Unlike Minecraft, which builds a new level on a respawn into another dimension, a
        // dimension change here just stops all updates.
        if (level == null || from.dimension() != level.dimension()) return;
        level.setTimeFromServer(from.getGameTime(), from.getDayTime());
        for (BlockPos pos : from.takeChangedBlocks()) {
            BlockEntity theirs = from.getBlockEntity(pos);
            receiveBlock(level, from, pos, theirs != null && theirs.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket packet
                    ? packet.tag() : null);
        }
        Map<Integer, Entity> untracked = new HashMap<>();
        for (Entity mine : level.getAllEntities()) {
            if (mine != minecraft.player) untracked.put(mine.getId(), mine);
        }
        Map<Entity, Entity> tracked = new LinkedHashMap<>();
        for (Entity theirs : from.getAllEntities()) {
            if (theirs == serverPlayer || !from.isTrackedBy(theirs, serverPlayer)) continue;
            Entity mine = untracked.remove(theirs.getId());
            if (mine == null) {
                mine = theirs instanceof Player p ? new RemotePlayer(level, p.getGameProfile()) : theirs.getType().create(level);
                if (mine == null) continue;
                mine.setId(theirs.getId());
                mine.setUUID(theirs.getUUID());
                follow(mine, theirs);
                mine.setOldPosAndRot();
                level.addFreshEntity(mine);
            }
            tracked.put(mine, theirs);
        }
        for (Entity gone : untracked.values()) gone.setRemoved(Entity.RemovalReason.DISCARDED);
        tracked.forEach(this::follow);
        follow(minecraft.player, serverPlayer);
        Inventory mine = minecraft.player.getInventory(), theirs = serverPlayer.getInventory();
        for (int i = 0; i < theirs.getContainerSize(); i++) {
            if (!ItemStack.matches(mine.getItem(i), theirs.getItem(i))) mine.setItem(i, theirs.getItem(i).copy());
        }
        mine.selected = theirs.selected;
    }

    /** The server's block state at the position, and its block entity loaded from the tag sent (when not empty). */
    private static void receiveBlock(ClientLevel level, ServerLevel from, BlockPos pos, @Nullable CompoundTag tag) {
        level.setBlock(pos, from.getBlockState(pos), Block.UPDATE_ALL);
        BlockEntity mine = level.getBlockEntity(pos);
        if (mine != null && tag != null && !tag.isEmpty()) mine.loadWithComponents(tag, from.registryAccess());
    }

    /** The client copy takes the server entity's vehicle, place, rotation, motion, sneaking and synched data. */
    private void follow(Entity mine, Entity theirs) {
        Entity vehicle = theirs.getVehicle() == null ? null : mine.level().getEntity(theirs.getVehicle().getId());
        if (vehicle == null && mine.isPassenger()) mine.stopRiding();
        else if (vehicle != null && mine.getVehicle() != vehicle) mine.startRiding(vehicle, true);
        mine.setPos(theirs.getX(), theirs.getY(), theirs.getZ());
        mine.setYRot(theirs.getYRot());
        mine.setXRot(theirs.getXRot());
        if (mine instanceof LivingEntity living && theirs instanceof LivingEntity other) {
            living.setYHeadRot(other.yHeadRot);
            living.setYBodyRot(other.yBodyRot);
        }
        mine.setDeltaMovement(theirs.getDeltaMovement());
        mine.setShiftKeyDown(theirs.isShiftKeyDown());
        mine.getEntityData().assignValues(theirs.getEntityData());
    }
}
