package com.melrodex.block;

import com.mojang.serialization.MapCodec;
import com.melrodex.omikuji.Fortune;
import com.melrodex.omikuji.Omikuji;
import com.melrodex.registry.ModDataComponents;
import com.melrodex.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The musubi rack (結び所), where omikuji slips are tied. Tying a drawn slip here uses it up:
 * a curse is cast off, a blessing is kept in mind.
 */
public class MusubiRackBlock extends Block {
    public static final MapCodec<MusubiRackBlock> CODEC = simpleCodec(MusubiRackBlock::new);

    public MusubiRackBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // get returns null when the slip carries no FORTUNE, which is how an undrawn slip is told
        // apart.
        Fortune fortune = stack.is(ModItems.OMIKUJI.get()) ? stack.get(ModDataComponents.FORTUNE.get()) : null;
        // Only a drawn slip, one that carries its fortune, can be tied.
        if (fortune == null) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (!level.isClientSide) {
            // The cast holds on the server, where players are ServerPlayer. The fortune is tied
            // before the slip is used up.
            Omikuji.tie((ServerPlayer) player, fortune);
            // consume leaves the stack alone for a player with infinite materials, such as one in
            // creative.
            stack.consume(1, player);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }
}
