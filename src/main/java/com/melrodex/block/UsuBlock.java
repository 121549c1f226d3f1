package com.melrodex.block;

import com.mojang.serialization.MapCodec;
import com.melrodex.block.entity.UsuBlockEntity;
import com.melrodex.registry.ModBlockEntities;
import com.melrodex.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The usu (臼), the mortar of mochitsuki.
 *
 * <p>Steamed mochigome goes in by hand, up to {@link UsuBlockEntity#MAX_RICE} portions. An
 * empty-hand use collects the finished mochi; sneaking stops early and takes out what there is.
 * Pounding and turning arrive by UsuActionPayload, not through the block.
 */
public class UsuBlock extends BaseEntityBlock {
    /**
     * Built from the block properties alone; the rice and pounding state live in the block entity.
     */
    public static final MapCodec<UsuBlock> CODEC = simpleCodec(UsuBlock::new);

    public UsuBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    /** Steamed mochigome adds a portion of rice; anything else falls through to the empty-hand use. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Any other item, or a missing block entity, gives the item its ordinary use and then the
        // empty-hand use below.
        if (!stack.is(ModItems.STEAMED_MOCHIGOME.get())
                || !(level.getBlockEntity(pos) instanceof UsuBlockEntity usu)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // The client only reports success; the server decides whether the rice goes in.
        if (level.isClientSide) {
            return ItemInteractionResult.SUCCESS;
        }
        // A full or finished mortar refuses the rice, so the use goes on to collecting.
        return usu.addRice(player, stack)
                ? ItemInteractionResult.CONSUME
                : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    /** Collects the finished mochi; sneaking stops early. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof UsuBlockEntity usu)) {
            return InteractionResult.PASS;
        }
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        // isSecondaryUseActive is true while sneaking, which stops early. When there is nothing to
        // take, collect gives false and the use passes.
        return usu.collect(player, player.isSecondaryUseActive()) ? InteractionResult.CONSUME : InteractionResult.PASS;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new UsuBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Pounding progress ticks on the server only; the client gets no ticker.
        return level.isClientSide ? null : createTickerHelper(type, ModBlockEntities.USU.get(), UsuBlockEntity::serverTick);
    }
}
