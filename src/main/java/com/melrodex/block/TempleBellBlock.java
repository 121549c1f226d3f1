/*
 * A horizontal-facing block whose block entity does the striking. A use with an empty hand strikes
 * the bell on the server with the using player, while the client only reports success. The block
 * entity ticks on the server alone, and the baked model is drawn along with whatever the renderer
 * adds.
 */
package com.melrodex.block;

import com.mojang.serialization.MapCodec;
import com.melrodex.block.entity.TempleBellBlockEntity;
import com.melrodex.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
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

import org.jetbrains.annotations.Nullable;

/**
 * The temple bell (梵鐘). A use strikes it; the bell, ropes and log are drawn by the renderer.
 */
public class TempleBellBlock extends BaseEntityBlock {
    public static final MapCodec<TempleBellBlock> CODEC = simpleCodec(TempleBellBlock::new);

    /**
     * The vanilla horizontal facing, so only north, south, east and west.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public TempleBellBlock(BlockBehaviour.Properties properties) {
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
        // The bell faces the player: someone looking north places it facing south.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // Without a bell block entity here the use is passed on.
        if (!(level.getBlockEntity(pos) instanceof TempleBellBlockEntity bell)) {
            return InteractionResult.PASS;
        }
        // The client only reports success, so the strike happens once, on the server.
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        // Past the client check this runs on the server, where the cast to ServerPlayer relies on
        // the player being the server's own.
        bell.strike((ServerPlayer) player);
        return InteractionResult.CONSUME;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TempleBellBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // There is no ticker on the client; on the server the tick is given only when the asked
        // type is the registered temple bell type.
        return level.isClientSide ? null
                : createTickerHelper(type, ModBlockEntities.TEMPLE_BELL.get(), TempleBellBlockEntity::serverTick);
    }
}
