/*
 * Runs an omikuji box that faces its placer and shakes while a draw is under way. An empty-hand
 * use on the server starts a draw on the block entity, and only the server ticks it. SHAKING
 * switches the render shape, so the static model gives way to the block entity renderer for the
 * length of a shake.
 */
package com.melrodex.block;

import com.mojang.serialization.MapCodec;
import com.melrodex.block.entity.OmikujiBoxBlockEntity;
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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The omikuji box (御神籤箱). A use starts a draw: the box shakes and the slip comes out.
 * While SHAKING the renderer draws the moving box, so the block model is not drawn then.
 */
public class OmikujiBoxBlock extends BaseEntityBlock {
    /**
     * The block carries no settings besides its properties, so simpleCodec is enough.
     */
    public static final MapCodec<OmikujiBoxBlock> CODEC = simpleCodec(OmikujiBoxBlock::new);

    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * This flag is true while the box is shaking; getRenderShape reads it.
     */
    public static final BooleanProperty SHAKING = BooleanProperty.create("shaking");

    public OmikujiBoxBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A new box is still and faces north until placement turns it.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(SHAKING, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, SHAKING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The box faces the placing player.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // While SHAKING, the baked model is hidden so that the renderer's moving box is the only
        // one drawn; otherwise the model is shown.
        return state.getValue(SHAKING) ? RenderShape.ENTITYBLOCK_ANIMATED : RenderShape.MODEL;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // Without its block entity there is no draw to start, so the use is passed on.
        if (!(level.getBlockEntity(pos) instanceof OmikujiBoxBlockEntity box)) {
            return InteractionResult.PASS;
        }
        // The client only reports success, so the arm swings; the draw itself runs on the server.
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        // The cast relies on every player on the server side being a ServerPlayer.
        box.startDraw((ServerPlayer) player);
        // CONSUME ends the use on the server.
        return InteractionResult.CONSUME;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new OmikujiBoxBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The client gets null, so the box ticks on the server only.
        return level.isClientSide ? null
                : createTickerHelper(type, ModBlockEntities.OMIKUJI_BOX.get(), OmikujiBoxBlockEntity::serverTick);
    }
}
