/*
 * Builds and runs a 3x3 bonfire around one controller block. Placement is refused unless all eight
 * surrounding cells can be replaced; then, on the server only, setPlacedBy fills them with part
 * blocks, each holding its index into DondoPartBlock.OFFSETS. Uses with and without an item are
 * handed to the block entity, and so are the server and client ticks. When the controller is taken
 * away, the block entity is told first, and then every cell that still holds a part is cleared.
 * FIRE decides whether the pyre withstands explosions.
 */
package com.melrodex.block;

import com.mojang.serialization.MapCodec;
import com.melrodex.block.entity.DondoBlockEntity;
import com.melrodex.registry.ModBlockEntities;
import com.melrodex.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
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
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The dondo-yaki (どんど焼き) bonfire: the controller at the centre of a 3x3 pyre whose other
 * eight cells are {@link DondoPartBlock}s. The {@link DondoBlockEntity} owns the pile and the
 * fire; FIRE mirrors its phase for light and for the parts. The renderer draws the whole pyre.
 */
public class DondoBlock extends BaseEntityBlock {
    /**
     * The block carries no settings besides its properties, so simpleCodec is enough.
     */
    public static final MapCodec<DondoBlock> CODEC = simpleCodec(DondoBlock::new);

    /** The stage of the fire, and the light it gives. */
    public enum Fire implements StringRepresentable {
        NONE("none", 0),
        BURNING("burning", 15),
        EMBERS("embers", 7),
        ASH("ash", 0);

        /**
         * This name is what FIRE writes into the block state. Block state value names must be
         * lowercase letters, digits or underscores, or building the state definition fails.
         */
        private final String name;
        public final int light;

        Fire(String name, int light) {
            this.name = name;
            this.light = light;
        }

        @Override
        public String getSerializedName() {
            return name;
        }
    }

    /**
     * The property allows every Fire constant.
     */
    public static final EnumProperty<Fire> FIRE = EnumProperty.create("fire", Fire.class);

    public DondoBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A newly placed pyre starts unlit.
        registerDefaultState(stateDefinition.any().setValue(FIRE, Fire.NONE));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FIRE);
    }

    /** True only for a dondo whose fire is burning. */
    public static boolean burning(BlockState state) {
        // The block is checked first, because getValue on a state without FIRE would throw rather
        // than return false.
        return state.is(ModBlocks.DONDO.get()) && state.getValue(FIRE) == Fire.BURNING;
    }

    /** Sets the eight part cells around the controller at {@code centre}. */
    public static void placeParts(Level level, BlockPos centre) {
        // Each entry of OFFSETS is a {dx, dz} pair on the controller's own level. The index i is
        // stored in the part's OFFSET, so a part knows where its controller lies. For example, {1,
        // 0} puts a part one block east, at +x.
        for (int i = 0; i < DondoPartBlock.OFFSETS.length; i++) {
            int[] offset = DondoPartBlock.OFFSETS[i];
            // UPDATE_ALL notifies the neighbours and sends the change to clients.
            level.setBlock(centre.offset(offset[0], 0, offset[1]),
                    ModBlocks.DONDO_PART.get().defaultBlockState().setValue(DondoPartBlock.OFFSET, i),
                    Block.UPDATE_ALL);
        }
    }

    /** The pyre goes down only where all eight cells around it are free to take. */
    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos centre = context.getClickedPos();
        // Every cell is checked before anything is placed. Returning null cancels the placement,
        // so a pyre is never left with some of its parts missing.
        for (int[] offset : DondoPartBlock.OFFSETS) {
            if (!level.getBlockState(centre.offset(offset[0], 0, offset[1])).canBeReplaced(context)) {
                return null;
            }
        }
        return defaultBlockState();
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Parts are set on the server only; clients receive them as ordinary block updates.
        if (!level.isClientSide) {
            placeParts(level, pos);
        }
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // No baked model is drawn; the block entity renderer draws the whole pyre.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    /** A burning pyre shrugs off any blast, as its parts do. */
    @Override
    public float getExplosionResistance(BlockState state, BlockGetter level, BlockPos pos, Explosion explosion) {
        // 3,600,000 is the resistance vanilla gives bedrock, so no explosion breaks a burning
        // pyre.
        return burning(state) ? 3_600_000.0F : super.getExplosionResistance(state, level, pos, explosion);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Without its block entity the controller has nothing to act on and passes the use on.
        if (level.getBlockEntity(pos) instanceof DondoBlockEntity dondo) {
            return dondo.useItem(stack, player, hand);
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        if (level.getBlockEntity(pos) instanceof DondoBlockEntity dondo) {
            return dondo.useEmpty(player);
        }
        return InteractionResult.PASS;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // A change of FIRE keeps the pyre; only its removal drops the pile and takes the parts.
        if (!state.is(newState.getBlock())) {
            // onRemoved receives the old state, so it still sees the FIRE phase the pyre had.
            if (level.getBlockEntity(pos) instanceof DondoBlockEntity dondo) {
                dondo.onRemoved(state);
            }
            // Only cells that still hold a part are cleared, so a block that has since replaced a
            // part stays where it is.
            for (int[] offset : DondoPartBlock.OFFSETS) {
                BlockPos cell = pos.offset(offset[0], 0, offset[1]);
                if (level.getBlockState(cell).is(ModBlocks.DONDO_PART.get())) {
                    level.removeBlock(cell, false);
                }
            }
        }
        // super runs last because it removes the block entity when the block changes; until then,
        // the code above can still reach it.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DondoBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Each side gets its own tick method. createTickerHelper returns null when the type asked
        // for is not the dondo's, so no ticker is attached in that case.
        return level.isClientSide
                ? createTickerHelper(type, ModBlockEntities.DONDO.get(), DondoBlockEntity::clientTick)
                : createTickerHelper(type, ModBlockEntities.DONDO.get(), DondoBlockEntity::serverTick);
    }
}
