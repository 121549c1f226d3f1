package com.melrodex.block;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * A bean or grain crop (azuki, kuromame, buckwheat) that grows like wheat; its seed is the
 * crop's own item, given lazily since items register after blocks.
 */
public class BeanCropBlock extends CropBlock {
    /**
     * The seed is written as the item's registry name. On decode it is rebuilt as a fixed
     * supplier, so a decoded crop holds the seed item it was decoded with.
     */
    public static final MapCodec<BeanCropBlock> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            BuiltInRegistries.ITEM.byNameCodec().fieldOf("seed").forGetter(crop -> crop.getBaseSeedId().asItem()),
            propertiesCodec()).apply(instance, (Item seed, BlockBehaviour.Properties properties) ->
                    new BeanCropBlock(properties, () -> seed)));

    private final Supplier<? extends ItemLike> seed;

    public BeanCropBlock(BlockBehaviour.Properties properties, Supplier<? extends ItemLike> seed) {
        super(properties);
        this.seed = seed;
    }

    @Override
    public MapCodec<? extends CropBlock> codec() {
        return CODEC;
    }

    @Override
    protected ItemLike getBaseSeedId() {
        // Resolved on each call, not in the constructor, because the seed item may not exist yet
        // when the block is built.
        return seed.get();
    }
}
