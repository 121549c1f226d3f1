package com.melrodex.block;

import com.mojang.serialization.MapCodec;
import com.melrodex.block.entity.DondoBlockEntity;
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
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * An invisible cell of a {@link DondoBlock} bonfire.
 *
 * <p>The pyre occupies a 3x3 footprint around the controller. Every non-centre cell is a
 * DondoPartBlock carrying an OFFSET that locates it within that footprint; cells carry no
 * BlockEntity, so the controller stays the single owner of the pyre's state.
 *
 * <p>Cells break at the controller's speed, and breaking one destroys the controller.
 * Interaction and pick-block are passed through to the controller.
 */
public class DondoPartBlock extends Block {
	public static final MapCodec<DondoPartBlock> CODEC = simpleCodec(DondoPartBlock::new);

	/** Which cell of the footprint this block is; index into {@link #OFFSETS}. */
	public static final IntegerProperty OFFSET = IntegerProperty.create("offset", 0, 7);

	/** The eight non-centre cells of the footprint, as (x, z) offsets from the controller. */
	public static final int[][] OFFSETS = {
			{-1, -1}, {0, -1}, {1, -1},
			{-1, 0}, {1, 0},
			{-1, 1}, {0, 1}, {1, 1},
	};

	/** Height of the corner cells' shape; the side cells stand twice as tall. */
	private static final double FAGGOT_HEIGHT = 6.0;

	/** Indexed the same as {@link #OFFSETS}; precomputed because shape is queried constantly. */
	private static final VoxelShape[] SHAPES = new VoxelShape[OFFSETS.length];

	static {
		for (int i = 0; i < OFFSETS.length; i++) {
			int dx = OFFSETS[i][0];
			int dz = OFFSETS[i][1];
			// Each cell is trimmed back from the outer edge of the footprint, so the shape
			// hugs the centre. Corners stand lower than the side cells.
			boolean corner = dx != 0 && dz != 0;
			// A cell on the negative side keeps only its inner part: dx = -1 gives x from 6 to 16,
			// and dx = 1 gives 0 to 10, so both reach in toward the centre. A zero offset spans
			// the full 0 to 16.
			double minX = dx < 0 ? 6.0 : 0.0;
			double maxX = dx > 0 ? 10.0 : 16.0;
			double minZ = dz < 0 ? 6.0 : 0.0;
			double maxZ = dz > 0 ? 10.0 : 16.0;
			SHAPES[i] = Block.box(minX, 0.0, minZ, maxX, corner ? FAGGOT_HEIGHT : 12.0, maxZ);
		}
	}

	public DondoPartBlock(BlockBehaviour.Properties properties) {
		super(properties);
		registerDefaultState(stateDefinition.any().setValue(OFFSET, 0));
	}

	@Override
	protected MapCodec<? extends Block> codec() {
		return CODEC;
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(OFFSET);
	}

	/**
	 * Resolves a part cell back to the DondoBlock controller it belongs to. Because the
	 * controller always sits at the centre of the footprint, subtracting the part's offset
	 * lands on it; the part never needs to remember where it is.
	 */
	public static BlockPos centreOf(BlockPos partPos, BlockState partState) {
		// OFFSET is limited to 0..7 by its property, so it always indexes one of the eight entries
		// and never the missing centre.
		int[] offset = OFFSETS[partState.getValue(OFFSET)];
		// Example: a part with OFFSET 7 holds {1, 1}, so the controller is one block west and one
		// north, at x - 1, z - 1. The y level is shared with the part.
		return partPos.offset(-offset[0], 0, -offset[1]);
	}

	/**
	 * A lit pyre shrugs off any blast; an unlit one keeps this block's normal resistance.
	 */
	@Override
	public float getExplosionResistance(BlockState state, BlockGetter level, BlockPos pos, Explosion explosion) {
		if (DondoBlock.burning(level.getBlockState(centreOf(pos, state)))) {
			// This value is large enough that no ordinary explosion breaks a cell while the
			// controller reports it is burning.
			return 3_600_000.0F;
		}
		return super.getExplosionResistance(state, level, pos, explosion);
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return SHAPES[state.getValue(OFFSET)];
	}

	/** The cells themselves are never drawn. */
	@Override
	protected RenderShape getRenderShape(BlockState state) {
		return RenderShape.INVISIBLE;
	}

	@Override
	protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
			LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
		// A cell whose controller has gone turns to air on the next neighbour update, so stray
		// cells never outlive the pyre.
		return level.getBlockState(centreOf(pos, state)).is(ModBlocks.DONDO.get())
				? state
				: Blocks.AIR.defaultBlockState();
	}

	@Override
	protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
		return level.getBlockState(centreOf(pos, state)).is(ModBlocks.DONDO.get());
	}

	/**
	 * Reports the controller's progress, so the whole bonfire breaks at the controller's speed
	 * rather than this block's.
	 */
	@Override
	protected float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
		BlockPos controllerPos = centreOf(pos, state);
		BlockState controller = level.getBlockState(controllerPos);
		// If the controller is missing, the cell falls back to its own break speed instead of
		// reading another block's progress.
		return controller.is(ModBlocks.DONDO.get())
				? controller.getDestroyProgress(player, level, controllerPos)
				: super.getDestroyProgress(state, player, level, pos);
	}

	/**
	 * Routes any break to the controller, so breaking one cell destroys the whole bonfire.
	 * The controller drops its loot unless the player is in creative.
	 */
	@Override
	public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
		BlockPos controllerPos = centreOf(pos, state);
		// The controller is broken only on the server, and only when it is still a DONDO block.
		// Creative mode breaks it without drops.
		if (!level.isClientSide && level.getBlockState(controllerPos).is(ModBlocks.DONDO.get())) {
			level.destroyBlock(controllerPos, !player.isCreative(), player);
		}
		// The cell's own removal still runs the normal path after the controller has been
		// destroyed.
		return super.playerWillDestroy(level, pos, state, player);
	}

	/** Interaction passes straight through to the controller, which owns the BlockEntity. */
	@Override
	protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
			BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
		BlockPos controllerPos = centreOf(pos, state);
		// When the controller's BlockEntity is absent the click falls through, so an orphaned cell
		// does nothing.
		if (level.getBlockEntity(controllerPos) instanceof DondoBlockEntity dondo) {
			return dondo.useItem(stack, player, hand);
		}
		return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
			BlockHitResult hit) {
		BlockPos controllerPos = centreOf(pos, state);
		if (level.getBlockEntity(controllerPos) instanceof DondoBlockEntity dondo) {
			return dondo.useEmpty(player);
		}
		return InteractionResult.PASS;
	}

	@Override
	public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
		// Pick-block on any cell yields the bonfire's item, because the cells themselves have no
		// item.
		return new ItemStack(ModItems.DONDO_YAKI.get());
	}
}
