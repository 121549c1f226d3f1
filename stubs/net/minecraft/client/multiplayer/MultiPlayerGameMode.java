// Stand-in for Minecraft's MultiPlayerGameMode: the client's side of attacking and using. Each
// action is carried out at once on the client's own player and level, as the game predicts it, and
// sent to the player's connection on the server.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    private final ClientPacketListener connection;
    private int carriedIndex = -1;

    public MultiPlayerGameMode(Minecraft minecraft, ClientPacketListener connection) {
        this.minecraft = minecraft;
        this.connection = connection;
    }

    /** A miss in survival holds off the next attack while the button stays down. */
    public boolean hasMissTime() {
        // Unlike Minecraft, a spectator counts here as having miss time.
        return !connection.serverPlayer().isCreative();
    }

    /** The server learns the hotbar slot the client picked. */
    public void ensureHasSentCarriedItem() {
        int slot = minecraft.player.getInventory().selected;
        if (slot != carriedIndex) {
            carriedIndex = slot;
            connection.serverSide().handleSetCarriedItem(slot);
        }
    }

    public void attack(Player player, Entity target) {
        ensureHasSentCarriedItem();
        connection.serverSide().handleAttack(target.getId());
        // Unlike Minecraft, the client-side attack happens even in spectator mode.
        player.attack(target);
        player.resetAttackStrengthTicker();
    }

    /** A left click starting on a block: LeftClickBlock (START) and, unless cancelled, the block's attack; then the server's turn. */
    public void startDestroyBlock(BlockPos pos, Direction face) {
        ensureHasSentCarriedItem();
        ServerPlayerGameMode.startDestroyBlock(minecraft.player, minecraft.level, pos, face);
        connection.serverSide().handleStartDestroyBlock(pos, face);
    }

    public InteractionResult useItemOn(Player player, InteractionHand hand, BlockHitResult hit) {
        ensureHasSentCarriedItem();
        InteractionResult result = ServerPlayerGameMode.useItemOn(player, minecraft.level, hand, hit);
        connection.serverSide().handleUseItemOn(hand, hit);
        return result;
    }

    public InteractionResult useItem(Player player, InteractionHand hand) {
        ensureHasSentCarriedItem();
        InteractionResult result = ServerPlayerGameMode.useItem(player, minecraft.level, hand);
        connection.serverSide().handleUseItem(hand);
        return result;
    }

    public InteractionResult interact(Player player, Entity target, InteractionHand hand) {
        ensureHasSentCarriedItem();
        connection.serverSide().handleInteract(target.getId(), hand);
        // Unlike Minecraft, a spectator's interaction is not passed over here.
        return player.interactOn(target, hand);
    }

    public void releaseUsingItem(Player player) {
        ensureHasSentCarriedItem();
        connection.serverSide().handleReleaseUsingItem();
        player.releaseUsingItem();
    }
}
