/*
 * A grill block with a lit flag, whose block entity holds the items on its four cells. With an
 * item in hand, an unlit grill is first lit by a fire starter; otherwise a grillable item is
 * handed to the block entity for the cell under the hit point. An empty-hand use takes from that
 * cell. The client only reports success while the server makes every change, and the block entity
 * ticks on the server alone. Removal drops the contents only when the block itself is replaced,
 * not when only LIT changes.
 */
package com.melrodex.block;

import com.mojang.serialization.MapCodec;
import com.melrodex.block.entity.ShichirinBlockEntity;
import com.melrodex.dondo.Dondo;
import com.melrodex.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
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
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The shichirin (七輪), a small charcoal grill with four cells on its net.
 *
 * <p>A fire starter lights it. A grillable item goes onto the clicked cell, and an empty hand
 * takes an item off the clicked cell. Breaking the grill drops what lies on it.
 */
public class ShichirinBlock extends BaseEntityBlock {
    /**
     * Built by simpleCodec from the properties-only constructor, which is the one constructor this
     * block has.
     */
    public static final MapCodec<ShichirinBlock> CODEC = simpleCodec(ShichirinBlock::new);

    /**
     * The vanilla lit property is reused, so it has the usual true/false values.
     */
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public ShichirinBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A newly placed grill is unlit; LIT can be set here because createBlockStateDefinition
        // below adds it to the state definition.
        registerDefaultState(stateDefinition.any().setValue(LIT, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock draws nothing by default, so MODEL is needed for the baked block model
        // to show.
        return RenderShape.MODEL;
    }

    /** The grill cell (0-3) under the hit point, from its block-local x and z. */
    private static int slotAt(BlockPos pos, BlockHitResult hit) {
        // The hit location is in world coordinates, so subtracting the block position gives
        // offsets within the block: a block at x = 10 hit at x = 10.7 gives 0.7.
        return ShichirinBlockEntity.slotAt(hit.getLocation().x - pos.getX(), hit.getLocation().z - pos.getZ());
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Without this grill's block entity at the position, the use falls through to the default
        // handling.
        if (!(level.getBlockEntity(pos) instanceof ShichirinBlockEntity grill)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // A lit grill skips this branch, so a starter held at a lit grill is judged by canGrill
        // like any other item.
        if (!state.getValue(LIT) && Dondo.isFireStarter(stack)) {
            if (!level.isClientSide) {
                // Spent as at the dondo: a fire charge is used up, a damageable starter loses one
                // durability, any other starter costs nothing.
                if (stack.is(Items.FIRE_CHARGE)) {
                    // Creative players keep their fire charge.
                    if (!player.getAbilities().instabuild) {
                        stack.shrink(1);
                    }
                } else if (stack.isDamageableItem()) {
                    // The slot of the hand used is passed so that, if the starter breaks, it
                    // breaks in the right hand.
                    stack.hurtAndBreak(1, player,
                            hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
                }
                // UPDATE_ALL notifies neighbours and sends the new state to clients; the block
                // stays the same, so onRemove keeps the items on the net.
                level.setBlock(pos, state.setValue(LIT, true), Block.UPDATE_ALL);
                level.playSound(null, pos, SoundEvents.FLINTANDSTEEL_USE, SoundSource.BLOCKS, 1.0F, 1.0F);
            }
            // SUCCESS on the client, so the arm swings; CONSUME on the server.
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // An item the grill will not take lets the default use run, which for the main hand can go
        // on to useWithoutItem below.
        if (!grill.canGrill(stack)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (level.isClientSide) {
            // The client only reports success; placing is done by the server alone.
            return ItemInteractionResult.SUCCESS;
        }
        // A full net leaves the item in hand.
        return grill.place(player, stack, slotAt(pos, hit))
                ? ItemInteractionResult.CONSUME
                : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof ShichirinBlockEntity grill)) {
            return InteractionResult.PASS;
        }
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        // CONSUME when take reports that it handled the use, PASS otherwise.
        return grill.take(player, slotAt(pos, hit)) ? InteractionResult.CONSUME : InteractionResult.PASS;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Lighting is a state change of the same block and keeps the items on the net.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof ShichirinBlockEntity grill) {
            grill.dropContents();
        }
        // Comes after the drop, since the parent call removes the block entity when the block is
        // replaced.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ShichirinBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // There is no ticker on the client; createTickerHelper gives the server tick only when the
        // asked type is the registered shichirin type.
        return level.isClientSide ? null
                : createTickerHelper(type, ModBlockEntities.SHICHIRIN.get(), ShichirinBlockEntity::serverTick);
    }
}
