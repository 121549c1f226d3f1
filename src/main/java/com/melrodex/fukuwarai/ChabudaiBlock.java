package com.melrodex.fukuwarai;

import com.mojang.serialization.MapCodec;
import com.melrodex.registry.ModBlockEntities;
import com.melrodex.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * The chabudai (卓袱台), the low table fukuwarai is played on. A fukuwarai set is laid on it;
 * a use seats the player, starts the game or takes the finished face. Breaking it gives back
 * what lies on it.
 */
public class ChabudaiBlock extends BaseEntityBlock {
    public static final MapCodec<ChabudaiBlock> CODEC = simpleCodec(ChabudaiBlock::new);

    /** A low table: its top is the play surface at {@link Fukuwarai#TOP}. */
    private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, Fukuwarai.TOP * 16, 16);

    public ChabudaiBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // This single shape serves as both outline and collision, so the table is as low to walk
        // on as it looks.
        return SHAPE;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // Unlike the daruma, the table itself is drawn from its block model.
        return RenderShape.MODEL;
    }

    /** The fukuwarai set goes onto the table; anything else falls through to the empty-hand use. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!stack.is(ModItems.FUKUWARAI.get()) || !(level.getBlockEntity(pos) instanceof ChabudaiBlockEntity table)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // A table already in use leaves the set in hand and is used as with an empty hand.
        if (table.stage() != ChabudaiBlockEntity.Stage.NONE) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (!level.isClientSide) {
            // Runs only on the server; laySet is given both the player and the held stack.
            table.laySet(player, stack);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof ChabudaiBlockEntity table)) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide) {
            // Runs only on the server, where the cast to ServerPlayer holds.
            table.interact((ServerPlayer) player);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Contents drop only when a different block takes the place, not on a state change of the
        // same table.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof ChabudaiBlockEntity table) {
            Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.8, pos.getZ() + 0.5, table.takeContents());
        }
        // super removes the block entity, so the contents must be taken out before this call.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ChabudaiBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The game runs only on the server; the client has no ticker.
        return level.isClientSide ? null
                : createTickerHelper(type, ModBlockEntities.CHABUDAI.get(), ChabudaiBlockEntity::serverTick);
    }
}
