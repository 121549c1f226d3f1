/*
 * Invisible helper block that stands beside an open JubakoBlock and acts as extra clickable space
 * for it. Its FACING and TIER let masterOf find the master's position; use calls go to
 * JubakoBlock.interact or interactEmpty with both positions and the tier. On every shape update
 * the part checks that an open master with the same facing is still there, and turns to air if
 * not. When a player breaks a part on the server, the part closes an open master before normal
 * breaking goes on.
 */
package com.melrodex.block;

import com.mojang.serialization.MapCodec;
import com.melrodex.registry.ModBlocks;
import com.melrodex.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class JubakoPartBlock extends Block {
    /**
     * simpleCodec rebuilds the block from its Properties alone; codec() returns this instance.
     */
    public static final MapCodec<JubakoPartBlock> CODEC = simpleCodec(JubakoPartBlock::new);
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * Tier 0 sits on the clockwise side of the master, tiers 1 and 2 on the counter-clockwise
     * side, so two parts can share one side.
     */
    public static final IntegerProperty TIER = IntegerProperty.create("tier", 0, 2);

    /**
     * The default of north and tier 0 only matters until whatever places the part sets the real
     * facing and tier.
     */
    public JubakoPartBlock(final Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(TIER, 0));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        // FACING and TIER together fix where the master is, so both have to be part of the state.
        builder.add(FACING, TIER);
    }

    /** 本体の座標。 */
    public static BlockPos masterOf(final BlockPos pos, final BlockState state) {
        // The inverse of where the master places each part. For example, facing north with tier 0
        // gives the master one block to the west; tier 1 or 2 gives it one block to the east.
        final Direction facing = state.getValue(FACING);
        return state.getValue(TIER) == 0
                ? pos.relative(facing.getCounterClockWise())
                : pos.relative(facing.getClockWise());
    }

    /**
     * True only if the block at masterOf is a JUBAKO that is OPEN and faces the same way as this
     * part. It does not check this part's TIER against the master, so any part in the right spot
     * passes.
     */
    private static boolean masterPresent(final LevelAccessor level, final BlockPos pos, final BlockState state) {
        final BlockState master = level.getBlockState(masterOf(pos, state));
        return master.is(ModBlocks.JUBAKO.get())
                && master.getValue(JubakoBlock.OPEN)
                && master.getValue(JubakoBlock.FACING) == state.getValue(FACING);
    }

    /**
     * Vanilla calls this for a change on any of the six sides, not just the master's side, so the
     * master check runs again after every nearby change.
     */
    @Override
    protected BlockState updateShape(final BlockState state, final Direction direction, final BlockState neighbor,
                                     final LevelAccessor level, final BlockPos pos, final BlockPos neighborPos) {
        // 開いた本体が同じ向きで無ければ自分も消える
        return masterPresent(level, pos, state) ? state : Blocks.AIR.defaultBlockState();
    }

    @Override
    protected VoxelShape getShape(final BlockState state, final BlockGetter level, final BlockPos pos, final CollisionContext context) {
        // Uses the shape constant named TIER_SHAPE from JubakoBlock, so this part always shares that
        // outline.
        return JubakoBlock.TIER_SHAPE;
    }

    /**
     * INVISIBLE stops the part drawing its own model, but getShape still gives it an outline and
     * collision.
     */
    @Override
    protected RenderShape getRenderShape(final BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    protected ItemInteractionResult useItemOn(final ItemStack stack, final BlockState state, final Level level,
                                              final BlockPos pos, final Player player, final InteractionHand hand,
                                              final BlockHitResult hit) {
        // Unlike updateShape, only the master's block type is checked here, not OPEN or FACING. A
        // part left beside a closed master still forwards clicks until a shape update removes it.
        final BlockPos master = masterOf(pos, state);
        final BlockState masterState = level.getBlockState(master);
        if (!masterState.is(ModBlocks.JUBAKO.get())) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // Both positions and the tier are passed, so JubakoBlock can tell which part was clicked
        // and where the master is.
        return JubakoBlock.interact(stack, masterState, level, master, pos, state.getValue(TIER), player, hit);
    }

    @Override
    protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos,
                                               final Player player, final BlockHitResult hit) {
        final BlockPos master = masterOf(pos, state);
        final BlockState masterState = level.getBlockState(master);
        if (!masterState.is(ModBlocks.JUBAKO.get())) {
            return InteractionResult.PASS;
        }
        // Same routing as useItemOn, but for an empty hand. PASS when the master is missing lets
        // vanilla handle the click.
        return JubakoBlock.interactEmpty(masterState, level, master, pos, state.getValue(TIER), player, hit);
    }

    @Override
    public BlockState playerWillDestroy(final Level level, final BlockPos pos, final BlockState state, final Player player) {
        // 壊されたら、開いている本体を閉じる
        final BlockPos master = masterOf(pos, state);
        final BlockState masterState = level.getBlockState(master);
        // Closing runs only on the server. The OPEN check keeps an already closed master from
        // being closed a second time.
        if (!level.isClientSide && masterState.is(ModBlocks.JUBAKO.get()) && masterState.getValue(JubakoBlock.OPEN)) {
            JubakoBlock.close(level, master, masterState);
        }
        // super is called last, so the normal break effects still run after the master has been
        // closed.
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    public ItemStack getCloneItemStack(final LevelReader level, final BlockPos pos, final BlockState state) {
        // Pick-block on a part gives the JUBAKO item, since the part has no item of its own.
        return new ItemStack(ModItems.JUBAKO.get());
    }
}
