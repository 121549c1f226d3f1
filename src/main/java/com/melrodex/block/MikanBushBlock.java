/*
 * Grows a fruit bush through four ages, 0 to 3, and lets it be picked when ripe. Each random tick
 * it receives raises the age by one until MAX_AGE. An empty-hand use on a ripe bush, on the
 * server, drops one or two mikan and sets the age back to 1.
 */
package com.melrodex.block;

import com.mojang.serialization.MapCodec;
import com.melrodex.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The mikan bush (蜜柑), planted from a mikan. Each random tick grows it one stage; ripe, an
 * empty-hand use picks its fruit and it starts ripening again.
 */
public class MikanBushBlock extends BushBlock {
    /**
     * The block carries no settings besides its properties, so simpleCodec is enough.
     */
    public static final MapCodec<MikanBushBlock> CODEC = simpleCodec(MikanBushBlock::new);

    /**
     * This must match the top of AGE_3's range, 0 to 3; setting an age above 3 would throw.
     */
    public static final int MAX_AGE = 3;
    public static final IntegerProperty AGE = BlockStateProperties.AGE_3;

    public MikanBushBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A newly planted bush starts at age 0.
        registerDefaultState(stateDefinition.any().setValue(AGE, 0));
    }

    @Override
    protected MapCodec<? extends BushBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Ages go 0, 1, 2, 3 and then stop; a ripe bush ignores further ticks.
        int age = state.getValue(AGE);
        if (age < MAX_AGE) {
            // UPDATE_CLIENTS sends the new age to clients without notifying the neighbours.
            level.setBlock(pos, state.setValue(AGE, age + 1), Block.UPDATE_CLIENTS);
        }
    }

    /** A ripe bush gives one or two mikan and goes back to stage 1. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // An unripe bush passes, so a use does nothing to it.
        if (state.getValue(AGE) < MAX_AGE) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide) {
            // nextInt(2) is 0 or 1, so one or two mikan drop.
            popResource(level, pos, new ItemStack(ModItems.MIKAN.get(), 1 + level.random.nextInt(2)));
            // Age 1 rather than 0 means the bush ripens again after two more stages, 1 to 2 to 3.
            level.setBlock(pos, state.setValue(AGE, 1), Block.UPDATE_CLIENTS);
        }
        // The client reports SUCCESS and the server CONSUME.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
