/*
 * Keeps a low table that joins with its neighbours and can be sat at, slept in and given mikan.
 * Each of the four side flags is set at placement from the blocks already around it, and is
 * updated whenever a horizontal neighbour changes. An empty-hand use goes to Kotatsu.use; a mikan
 * goes to the block entity on the server. When the block is removed, and not merely changed in
 * state, the mikan are dropped and Kotatsu is told. Sleep is routed through isBed and
 * setBedOccupied, which record the sleeper on the block entity.
 */
package com.melrodex.block;

import com.mojang.serialization.MapCodec;
import com.melrodex.block.entity.KotatsuBlockEntity;
import com.melrodex.kotatsu.Kotatsu;
import com.melrodex.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * The kotatsu (炬燵), a heated low table. Kotatsu side by side join: each side is true while
 * another kotatsu stands there. A use sits the player down at a free side (see {@link Kotatsu});
 * a mikan goes onto the table. It is a bed for the player who dozes off under it, lying on
 * its FACING side.
 */
public class KotatsuBlock extends BaseEntityBlock {
    /**
     * The block carries no settings besides its properties, so simpleCodec is enough.
     */
    public static final MapCodec<KotatsuBlock> CODEC = simpleCodec(KotatsuBlock::new);

    /**
     * The side a sleeper lies on; it is set from the placer's facing.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * Each side flag is true while another kotatsu stands next to that side.
     */
    public static final BooleanProperty NORTH = BlockStateProperties.NORTH;
    public static final BooleanProperty EAST = BlockStateProperties.EAST;
    public static final BooleanProperty SOUTH = BlockStateProperties.SOUTH;
    public static final BooleanProperty WEST = BlockStateProperties.WEST;

    /** The table top, 12.5 pixels up, where the mikan basket stands. */
    private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, 12.5, 16);

    public KotatsuBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A new state faces north with no joins, until placement or shape updates set them.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(NORTH, false)
                .setValue(EAST, false)
                .setValue(SOUTH, false)
                .setValue(WEST, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, NORTH, EAST, SOUTH, WEST);
    }

    /** The connection flag of a horizontal side. */
    public static BooleanProperty connection(Direction side) {
        // The switch maps a horizontal direction to its flag. UP or DOWN throws, so callers must
        // pass only horizontal directions.
        return switch (side) {
            case NORTH -> NORTH;
            case EAST -> EAST;
            case SOUTH -> SOUTH;
            case WEST -> WEST;
            default -> throw new IllegalArgumentException("a kotatsu joins only sideways: " + side);
        };
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The opposite of the placer's looking direction turns the table to face them.
        BlockState state = defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
        // Joins are read from the neighbours at once, so a table placed beside another connects
        // straight away. The existing neighbour updates its own flag through updateShape.
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockState there = context.getLevel().getBlockState(context.getClickedPos().relative(side));
            // The instanceof test also counts blocks of subclasses as partners.
            state = state.setValue(connection(side), there.getBlock() instanceof KotatsuBlock);
        }
        return state;
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
            LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only horizontal changes matter, which also keeps UP and DOWN away from connection(),
        // where they would throw. For example, breaking the table to the east turns EAST false.
        if (direction.getAxis().isHorizontal()) {
            return state.setValue(connection(direction), neighborState.getBlock() instanceof KotatsuBlock);
        }
        return state;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The same box serves every state; collision uses it too, since the collision shape
        // defaults to this shape.
        return SHAPE;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock draws nothing by default, so MODEL is needed for the baked model to
        // show.
        return RenderShape.MODEL;
    }

    /** A mikan goes onto the table; anything else falls through to sitting down. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Both a mikan and the block entity are required; otherwise the use falls through to
        // useWithoutItem.
        if (!stack.is(ModItems.MIKAN.get()) || !(level.getBlockEntity(pos) instanceof KotatsuBlockEntity kotatsu)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // The mikan is added on the server only; the client just reports success.
        if (!level.isClientSide) {
            kotatsu.addMikan(player, stack);
        }
        // sidedSuccess gives SUCCESS on the client, so the arm swings, and CONSUME on the server.
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // Kotatsu.use decides on the seat and what the use returns.
        return Kotatsu.use(level, pos, player);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Joining and turning are state changes of the same block and keep the mikan and seats.
        if (!state.is(newState.getBlock())) {
            // Once removed, the block entity would hold its mikan no longer, so they are dropped
            // here.
            if (level.getBlockEntity(pos) instanceof KotatsuBlockEntity kotatsu) {
                kotatsu.dropMikan();
            }
            Kotatsu.onRemoved(level, pos);
        }
        // super runs last, so the block entity is still there for dropMikan.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    public boolean isBed(BlockState state, BlockGetter level, BlockPos pos, LivingEntity sleeper) {
        // Every kotatsu state counts as a bed, for any sleeper.
        return true;
    }

    @Override
    public void setBedOccupied(BlockState state, Level level, BlockPos pos, LivingEntity sleeper, boolean occupied) {
        // The sleeper's UUID is stored while the bed is occupied and cleared with null when it is
        // freed; without a block entity, nothing is recorded.
        if (level.getBlockEntity(pos) instanceof KotatsuBlockEntity kotatsu) {
            kotatsu.setSleeper(occupied ? sleeper.getUUID() : null);
        }
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new KotatsuBlockEntity(pos, state);
    }
}
