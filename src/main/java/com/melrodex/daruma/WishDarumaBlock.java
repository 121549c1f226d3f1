/*
 * Block for a daruma whose painted-eye count is kept in the EYES block-state property, while its
 * other data lives in a WishDarumaBlockEntity made for each placed block. A brush use hands the
 * server player and that entity to Wishes.brush, and an empty-hand use hands them to
 * Wishes.status. A left-click passes a push direction and the swing's charge to the entity's rock
 * method. The use handlers run their logic only on the server, while the ticker exists only on the
 * client, where the entity's clientTick runs.
 */
package com.melrodex.daruma;

import com.mojang.serialization.MapCodec;
import com.melrodex.kakizome.FudeItem;
import com.melrodex.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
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
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import org.jetbrains.annotations.Nullable;

/**
 * The wish daruma (願掛け達磨). EYES counts the painted eyes: one when the wish is made, both
 * once it has come true. The brush paints, an empty hand reads whose wish it holds, and a hit
 * rocks it. The renderer draws the rocking daruma.
 */
public class WishDarumaBlock extends BaseEntityBlock {
    public static final MapCodec<WishDarumaBlock> CODEC = simpleCodec(WishDarumaBlock::new);

    /**
     * Allowed values are 0, 1 and 2 inclusive; the constructor makes 0 the default, so a newly
     * placed daruma has no eyes.
     */
    public static final IntegerProperty EYES = IntegerProperty.create("eyes", 0, 2);

    public WishDarumaBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // setValue throws for a property the state definition lacks; createBlockStateDefinition
        // runs inside super(...), before this line, so EYES is already known here.
        registerDefaultState(stateDefinition.any().setValue(EYES, 0));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(EYES);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // ENTITYBLOCK_ANIMATED skips the baked block model, so only the block entity renderer
        // draws the daruma.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    /** A brush stroke: Wishes decides whether it opens the picker, paints or only tells. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Any other item, or a position without the expected entity, lets the game fall through to
        // the empty-hand use below.
        if (!(stack.getItem() instanceof FudeItem) || !(level.getBlockEntity(pos) instanceof WishDarumaBlockEntity daruma)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // The ServerPlayer cast and the Wishes call are server-only; the client side just reports
        // success so the hand swings.
        if (!level.isClientSide) {
            Wishes.brush((ServerPlayer) player, daruma);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof WishDarumaBlockEntity daruma)) {
            return InteractionResult.PASS;
        }
        // Same split as the brush use: only the server reads and reports the wish.
        if (!level.isClientSide) {
            Wishes.status((ServerPlayer) player, daruma);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** A hit pushes the daruma away from the player, as hard as the swing was charged. */
    @Override
    protected void attack(BlockState state, Level level, BlockPos pos, Player player) {
        // The push direction runs from the player to the block centre in x and z only; e.g. a
        // player at x = 10.2 hitting the block at x = 12 gives 12.5 - 10.2 = 2.3.
        // getAttackStrengthScale(0.5F) gives the swing's charge from 0 to 1.
        if (level.getBlockEntity(pos) instanceof WishDarumaBlockEntity daruma) {
            daruma.rock(pos.getX() + 0.5 - player.getX(), pos.getZ() + 0.5 - player.getZ(),
                    player.getAttackStrengthScale(0.5F), player);
        }
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WishDarumaBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // A ticker is returned only on the client and only when the type is the registered
        // WISH_DARUMA type; the server gets null, so the entity never ticks there.
        return level.isClientSide
                ? createTickerHelper(type, ModBlockEntities.WISH_DARUMA.get(), WishDarumaBlockEntity::clientTick)
                : null;
    }
}
