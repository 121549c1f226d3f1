package com.melrodex.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The shimekazari (注連飾り), a straw New Year decoration hung at the door. It does nothing by
 * itself; the New Year survey counts it around a shrine.
 */
public class ShimekazariBlock extends Block {
    /**
     * The block has no state properties or block entity, so the codec needs only the properties.
     */
    public static final MapCodec<ShimekazariBlock> CODEC = simpleCodec(ShimekazariBlock::new);

    public ShimekazariBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }
}
