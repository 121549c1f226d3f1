package com.melrodex.block;

import com.mojang.serialization.MapCodec;
import com.melrodex.block.entity.JubakoBlockEntity;
import com.melrodex.registry.ModBlocks;
import com.melrodex.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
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
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * The jubako (重箱), a tiered food box.
 *
 * <p>Closed, it is a single block. An empty-hand click opens it, laying its three tiers
 * out side by side: the middle tier on this master block and the outer two on
 * {@link JubakoPartBlock} cells beside it. Each tier is a 3x3 grid of serving slots.
 * Iwai-bashi on a slot eats its serving, a serving item places into one, and an empty
 * hand takes one out. Sneaking with an empty hand closes an open jubako, or picks up a
 * closed one with its contents. The contents live in the master's {@link JubakoBlockEntity}.
 */
public class JubakoBlock extends BaseEntityBlock {
	public static final MapCodec<JubakoBlock> CODEC = simpleCodec(JubakoBlock::new);

	public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
	public static final BooleanProperty OPEN = BlockStateProperties.OPEN;

	/** The closed jubako: its tiers stacked. */
	public static final VoxelShape CLOSED = Block.box(2, 0, 2, 14, 14, 14);
	/** The open jubako: a single tier; the other two sit in the neighbouring cells. */
	public static final VoxelShape TIER_SHAPE = Block.box(2, 0, 2, 14, 5, 14);

	public JubakoBlock(BlockBehaviour.Properties properties) {
		super(properties);
		registerDefaultState(stateDefinition.any()
				.setValue(FACING, Direction.NORTH)
				.setValue(OPEN, false));
	}

	@Override
	protected MapCodec<? extends BaseEntityBlock> codec() {
		return CODEC;
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING, OPEN);
	}

	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		// The jubako faces the placing player.
		return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return state.getValue(OPEN) ? TIER_SHAPE : CLOSED;
	}

	@Override
	protected RenderShape getRenderShape(BlockState state) {
		return RenderShape.MODEL;
	}

	/** Mobs never path through the jubako, open or closed. */
	@Override
	protected boolean isPathfindable(BlockState state, PathComputationType type) {
		return false;
	}

	/** The block holding a tier of the open jubako: tiers 0 and 2 flank the master, which holds tier 1. */
	public static BlockPos tierCell(BlockPos master, Direction facing, int tier) {
		return switch (tier) {
			// Tier 0 sits clockwise of the facing and tier 2 counter-clockwise. Any other value,
			// including an out-of-range one, maps to the master.
			case 0 -> master.relative(facing.getClockWise());
			case 2 -> master.relative(facing.getCounterClockWise());
			default -> master;
		};
	}

	/**
	 * The slot (0-8, row * 3 + column) under a hit point on a tier: each tier is a 3x3
	 * grid of four-pixel cells spanning the middle twelve pixels of the block. The hit is
	 * rotated into the block's frame so the layout follows the facing.
	 */
	public static int cellAt(Direction facing, BlockPos cell, Vec3 hit) {
		// The hit is taken relative to the block centre, so its range is -0.5..0.5 before
		// rotation.
		Vector3f local = new Vector3f(
				(float) (hit.x - cell.getX() - 0.5), 0f, (float) (hit.z - cell.getZ() - 0.5));
		// Turning by the facing's yaw plus 180 degrees brings every facing into one frame, so slot
		// 0 is the same corner of the box whatever its direction.
		local.rotateY((float) Math.toRadians(facing.toYRot() + 180));
		// Dividing by four pixels gives the column. Example: local.x = 0.1 is 1.6 px; (1.6 + 6) /
		// 4 = 1.9, which floors to column 1. Hits on the rim beyond the twelve-pixel grid are
		// clamped into 0..2.
		int col = Math.max(0, Math.min(2, (int) Math.floor((local.x * 16 + 6) / 4)));
		int row = Math.max(0, Math.min(2, (int) Math.floor((local.z * 16 + 6) / 4)));
		return row * 3 + col;
	}

	/** True when both side cells of the open jubako are replaceable and free of fluid. */
	public static boolean canOpen(LevelReader level, BlockPos master, Direction facing) {
		for (int tier : new int[] {0, 2}) {
			BlockPos cell = tierCell(master, facing, tier);
			BlockState there = level.getBlockState(cell);
			// A side cell must be replaceable and hold no fluid. This keeps opening from
			// overwriting blocks and from creating a waterlogged part.
			if (!there.canBeReplaced() || !level.getFluidState(cell).isEmpty()) {
				return false;
			}
		}
		return true;
	}

	/** Opens the jubako about its facing: the master turns open and the side tiers are placed. */
	public static void open(Level level, BlockPos master, BlockState state) {
		Direction facing = state.getValue(FACING);
		// The master is marked open before the parts are placed, so that the parts can find an
		// open master as soon as they exist.
		level.setBlock(master, state.setValue(OPEN, true), Block.UPDATE_ALL);
		for (int tier : new int[] {0, 2}) {
			level.setBlock(tierCell(master, facing, tier),
					ModBlocks.JUBAKO_PART.get().defaultBlockState()
							.setValue(JubakoPartBlock.FACING, facing)
							.setValue(JubakoPartBlock.TIER, tier),
					Block.UPDATE_ALL);
		}
		level.playSound(null, master, SoundEvents.BAMBOO_WOOD_PLACE, SoundSource.BLOCKS, 1f, 1.3f);
		level.playSound(null, master, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.5f, 1.6f);
	}

	/** Closes the jubako, removing the side tiers but leaving every serving intact. */
	public static void close(Level level, BlockPos master, BlockState state) {
		Direction facing = state.getValue(FACING);
		for (int tier : new int[] {0, 2}) {
			BlockPos cell = tierCell(master, facing, tier);
			// Only cells that are still jubako parts are removed, so a block that has since taken
			// their place is left alone.
			if (level.getBlockState(cell).is(ModBlocks.JUBAKO_PART.get())) {
				level.removeBlock(cell, false);
			}
		}
		// The master is reset only if it is still a jubako, since removing the parts may have
		// triggered updates.
		if (level.getBlockState(master).is(state.getBlock())) {
			level.setBlock(master, state.setValue(OPEN, false), Block.UPDATE_ALL);
		}
		level.playSound(null, master, SoundEvents.BAMBOO_WOOD_PLACE, SoundSource.BLOCKS, 1f, 1f);
	}

	/** Item use on the master block, which holds tier 1. Delegates to {@link #interact}. */
	@Override
	protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
			BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
		return interact(stack, state, level, pos, pos, 1, player, hit);
	}

	/**
	 * Handles item use on any cell of the jubako. Iwai-bashi eats the serving in the struck
	 * slot of an open jubako; an accepted serving is placed in the struck slot, or with slot
	 * -1 when the jubako is closed.
	 *
	 * @param cell    the block that was struck
	 * @param tier    the tier that cell holds (0..2)
	 */
	public static ItemInteractionResult interact(ItemStack stack, BlockState state, Level level,
			BlockPos master, BlockPos cell, int tier, Player player, BlockHitResult hit) {
		if (level.getBlockEntity(master) instanceof JubakoBlockEntity jubako) {
			boolean open = state.getValue(OPEN);
			if (stack.isEmpty()) {
				return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
			}
			// The client reports success without changing anything; the server makes every change
			// to the contents.
			if (level.isClientSide) {
				return ItemInteractionResult.SUCCESS;
			}
			// Slots run 0..26 across the tiers, at tier * 9 plus the grid cell. Example: tier 2,
			// cell 4 is slot 22. A closed jubako passes -1, and the block entity then chooses the
			// slot.
			int slot = open ? tier * JubakoBlockEntity.CELLS + cellAt(state.getValue(FACING), cell, hit.getLocation()) : -1;
			if (stack.is(ModItems.IWAI_BASHI.get())) {
				if (!open) {
					player.displayClientMessage(Component.translatable("message.melrodex.jubako.open_first"), true);
					// The chopsticks are consumed as an action even when refused, so the held
					// item's own use does not run.
					return ItemInteractionResult.CONSUME;
				}
				jubako.eatServing(player, slot);
				return ItemInteractionResult.CONSUME;
			}
			if (JubakoBlockEntity.accepts(stack)) {
				jubako.placeServing(player, stack, slot);
				return ItemInteractionResult.CONSUME;
			}
			return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
		}
		return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
	}

	/** Empty-hand use on the master block, which holds tier 1. Delegates to {@link #interactEmpty}. */
	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		return interactEmpty(state, level, pos, pos, 1, player, hit);
	}

	/**
	 * Handles empty-hand use on any cell of the jubako. Sneaking closes an open jubako or
	 * picks up a closed one with its contents; otherwise a closed jubako opens if there is
	 * room, and an open one gives up the serving in the struck slot.
	 */
	public static InteractionResult interactEmpty(BlockState state, Level level, BlockPos master, BlockPos cell,
			int tier, Player player, BlockHitResult hit) {
		if (level.getBlockEntity(master) instanceof JubakoBlockEntity jubako) {
			if (level.isClientSide) {
				return InteractionResult.SUCCESS;
			}
			boolean open = state.getValue(OPEN);
			if (player.isSecondaryUseActive()) {
				if (open) {
					close(level, master, state);
				} else {
					// Pick the closed jubako up as an item that keeps its contents.
					ItemStack box = jubako.toItem();
					jubako.clearContent();
					level.removeBlock(master, false);
					// If the inventory is full the box is dropped at the player, so the contents
					// are never lost.
					if (!player.getInventory().add(box)) {
						player.drop(box, false);
					}
					level.playSound(null, master, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.8f, 0.9f);
				}
				return InteractionResult.CONSUME;
			}
			if (!open) {
				if (canOpen(level, master, state.getValue(FACING))) {
					open(level, master, state);
				} else {
					player.displayClientMessage(Component.translatable("message.melrodex.jubako.no_room"), true);
				}
				return InteractionResult.CONSUME;
			}
			// Open: take out the serving in the struck slot.
			int slot = tier * JubakoBlockEntity.CELLS + cellAt(state.getValue(FACING), cell, hit.getLocation());
			jubako.takeServing(player, slot);
			return InteractionResult.CONSUME;
		}
		return InteractionResult.PASS;
	}

	@Override
	protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
		// Side tiers are removed only when the block actually changes type. A state change on the
		// same block, such as closing, leaves them to close() itself.
		if (!state.is(newState.getBlock()) && state.getValue(OPEN)) {
			// Take the two side tiers down with the master.
			Direction facing = state.getValue(FACING);
			for (int tier : new int[] {0, 2}) {
				BlockPos cell = tierCell(pos, facing, tier);
				if (level.getBlockState(cell).is(ModBlocks.JUBAKO_PART.get())) {
					level.removeBlock(cell, false);
				}
			}
		}
		super.onRemove(state, level, pos, newState, movedByPiston);
	}

	@Override
	public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
		// A creative break drops nothing, so drop a filled jubako as an item instead of losing its contents.
		if (!level.isClientSide && player.isCreative() && level.getBlockEntity(pos) instanceof JubakoBlockEntity jubako && !jubako.isEmpty()) {
			ItemEntity drop = new ItemEntity(
					level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, jubako.toItem());
			drop.setDefaultPickUpDelay();
			level.addFreshEntity(drop);
		}
		return super.playerWillDestroy(level, pos, state, player);
	}

	@Override
	public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
		return new ItemStack(ModItems.JUBAKO.get());
	}

	@Nullable
	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new JubakoBlockEntity(pos, state);
	}
}
