/*
 * Runs a steamer that takes rice by hand and steams it on the server. An item from the
 * STEAMABLE_RICE tag goes to addRice. When that fails, or the item is not rice, the use falls
 * through to useWithoutItem, which tries takeSteamed. Both calls run on the server only, and the
 * client returns SUCCESS straight away. Only the server ticks the steamer.
 */
package com.melrodex.block;

import com.mojang.serialization.MapCodec;
import com.melrodex.block.entity.SeiroBlockEntity;
import com.melrodex.registry.ModBlockEntities;
import com.melrodex.registry.ModTags;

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
 * The seiro (蒸籠), a bamboo steamer. Steamable rice goes in by hand and steams while heat
 * comes from below; an empty-hand use takes the steamed mochigome out.
 */
public class SeiroBlock extends BaseEntityBlock {
    /**
     * The block carries no settings besides its properties, so simpleCodec is enough.
     */
    public static final MapCodec<SeiroBlock> CODEC = simpleCodec(SeiroBlock::new);

    public SeiroBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock draws nothing by default, so MODEL is needed for the baked model to
        // show.
        return RenderShape.MODEL;
    }

    /** Steamable rice goes into the basket; anything else falls through to taking out. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Rice is recognised by tag, so any item in STEAMABLE_RICE is accepted.
        if (!stack.is(ModTags.Items.STEAMABLE_RICE)
                || !(level.getBlockEntity(pos) instanceof SeiroBlockEntity seiro)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // The client cannot see the basket's contents, so it reports success and leaves the
        // decision to the server.
        if (level.isClientSide) {
            return ItemInteractionResult.SUCCESS;
        }
        // A full basket, or one still holding steamed rice, passes on so the rice can be taken.
        return seiro.addRice(player, stack)
                ? ItemInteractionResult.CONSUME
                : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // Without its block entity there is nothing to take, so the use is passed on.
        if (!(level.getBlockEntity(pos) instanceof SeiroBlockEntity seiro)) {
            return InteractionResult.PASS;
        }
        // The client reports success and leaves the taking to the server.
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        // takeSteamed reports whether anything was taken; when it returns false, the use passes.
        return seiro.takeSteamed(player) ? InteractionResult.CONSUME : InteractionResult.PASS;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SeiroBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The client gets null, so steaming ticks only on the server.
        return level.isClientSide ? null : createTickerHelper(type, ModBlockEntities.SEIRO.get(), SeiroBlockEntity::serverTick);
    }
}
