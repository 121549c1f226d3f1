/*
 * A horizontal-facing block whose block entity holds the stack of pieces. The outline and
 * collision shape come from that block entity, so they change as pieces are knocked out. An
 * empty-hand use on the server asks the block entity to restack and reports whether it did, while
 * the client only reports success. The block entity ticks on the server alone.
 */
package com.melrodex.daruma;

import com.mojang.serialization.MapCodec;
import com.melrodex.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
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
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jetbrains.annotations.Nullable;

/**
 * The daruma otoshi (だるま落とし) on its stand. Strikes with the kozuchi arrive by
 * DarumaHitPayload; a use stacks it up again. Its shape is the stack as it stands, and the
 * renderer draws every piece.
 */
public class DarumaOtoshiBlock extends BaseEntityBlock {
    /**
     * Built by simpleCodec from the properties-only constructor.
     */
    public static final MapCodec<DarumaOtoshiBlock> CODEC = simpleCodec(DarumaOtoshiBlock::new);

    /**
     * The vanilla horizontal facing: north, south, east or west.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public DarumaOtoshiBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // NORTH is only the starting value; placement sets the facing from the player.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The toy faces the placing player.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    /** The stand and the pieces still standing; collision follows the same shape. */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // When the getter holds no such block entity, the parent's default shape is used instead.
        return level.getBlockEntity(pos) instanceof DarumaOtoshiBlockEntity toy
                ? toy.shape()
                : super.getShape(state, level, pos, context);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock draws nothing by default, so MODEL is needed for the baked model to show
        // as well.
        return RenderShape.MODEL;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // Without this toy's block entity the use is passed on.
        if (!(level.getBlockEntity(pos) instanceof DarumaOtoshiBlockEntity toy)) {
            return InteractionResult.PASS;
        }
        if (level.isClientSide) {
            // The client only reports success; restacking happens on the server.
            return InteractionResult.SUCCESS;
        }
        // A stack that already stands whole passes the use on.
        return toy.restack() ? InteractionResult.CONSUME : InteractionResult.PASS;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placed toy gets its own block entity, which holds its stack.
        return new DarumaOtoshiBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // There is no ticker on the client; on the server the tick is given only when the asked
        // type is the registered daruma otoshi type.
        return level.isClientSide ? null
                : createTickerHelper(type, ModBlockEntities.DARUMA_OTOSHI.get(), DarumaOtoshiBlockEntity::serverTick);
    }
}
