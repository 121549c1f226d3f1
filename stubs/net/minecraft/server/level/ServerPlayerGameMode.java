// Stand-in for Minecraft's ServerPlayerGameMode: how a player's left click on a block, and use of a
// block or of the held item, is carried out. The client predicts with the same steps on its own player and level.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public final class ServerPlayerGameMode {
    private ServerPlayerGameMode() {
    }

    /**
     * A use on a block: unless sneaking with something in hand, the held item on the block, then
     * the empty-hand use (main hand only); then the item's own useOn unless it cools down.
     */
    public static InteractionResult useItemOn(Player player, Level level, InteractionHand hand, BlockHitResult hit) {
        // NeoForge posts RightClickBlock before this, letting listeners cancel the use; this stub
        // posts no such event.
        ItemStack stack = player.getItemInHand(hand);
        BlockState state = level.getBlockState(hit.getBlockPos());
        boolean holding = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        if (!(player.isSecondaryUseActive() && holding)) {
            ItemInteractionResult result = state.useItemOn(stack, level, player, hand, hit);
            if (result.consumesAction()) return result.result();
            if (result == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult plain = state.useWithoutItem(level, player, hit);
                if (plain.consumesAction()) return plain;
            }
        }
        if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        return stack.useOn(new UseOnContext(player, hand, hit));
    }

    /** A left click starting on a block: LeftClickBlock (START), then, unless a listener cancelled it, the block's attack. */
    public static void startDestroyBlock(Player player, Level level, BlockPos pos, Direction face) {
        var event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos, face,
                PlayerInteractEvent.LeftClickBlock.Action.START));
        if (!event.isCanceled() && !level.getBlockState(pos).isAir()) level.getBlockState(pos).attack(level, pos, player);
    }

    /** A use of the held item: RightClickItem first, then the item's use, whose stack goes into the hand. */
    public static InteractionResult useItem(Player player, Level level, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Minecraft returns PASS for a spectator before this check; here spectators use items.
        if (player.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        var event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand));
        if (event.isCanceled()) return event.getCancellationResult();
        var result = stack.use(level, player, hand);
        if (result.getObject() != stack) player.setItemInHand(hand, result.getObject());
        return result.getResult();
    }
}
