/*
 * Declares every block of the mod as a lazy supplier in the BLOCKS register, pairing each block
 * class with its physical properties: hardness, blast resistance, sound, map colour, light and how
 * pistons treat it. Nothing is constructed until registration runs, and other code reads the
 * DeferredBlock fields, for example ModBlockEntities when it resolves USU or DONDO inside its own
 * suppliers. Several light levels are computed from block state, which ties these entries to the
 * state properties each block class defines. The crop entries copy vanilla properties and take
 * their items from ModItems, and the wild crops reuse Farmer's Delight's WildCropBlock.
 */
package com.melrodex.registry;

import com.melrodex.block.BeanCropBlock;
import com.melrodex.block.DondoBlock;
import com.melrodex.block.DondoPartBlock;
import com.melrodex.block.JubakoBlock;
import com.melrodex.block.JubakoPartBlock;
import com.melrodex.block.KadomatsuBlock;
import com.melrodex.block.KagamiMochiBlock;
import com.melrodex.block.KotatsuBlock;
import com.melrodex.block.MikanBushBlock;
import com.melrodex.block.MusubiRackBlock;
import com.melrodex.block.OmikujiBoxBlock;
import com.melrodex.block.SeiroBlock;
import com.melrodex.block.ShichirinBlock;
import com.melrodex.block.ShimekazariBlock;
import com.melrodex.block.TempleBellBlock;
import com.melrodex.block.UsuBlock;
import com.melrodex.daruma.DarumaOtoshiBlock;
import com.melrodex.daruma.WishDarumaBlock;
import com.melrodex.fukuwarai.ChabudaiBlock;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

import vectorwing.farmersdelight.common.block.WildCropBlock;

public final class ModBlocks {
    /**
     * Block register for the "melrodex" namespace. Saved worlds store each string passed to
     * register as the block id, so if a string is renamed, blocks already placed no longer load as
     * that block.
     */
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("melrodex");

    /**
     * strength(2.5F, 3.0F) sets hardness 2.5, which governs break time, and explosion resistance
     * 3.0 separately. noOcclusion stops the block from hiding its neighbours' faces, which a model
     * that does not fill the whole cube needs so there are no see-through gaps.
     */
    public static final DeferredBlock<UsuBlock> USU = BLOCKS.register("usu", () -> new UsuBlock(
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(2.5F, 3.0F)
                    .sound(SoundType.WOOD)
                    .noOcclusion()));

    /**
     * The one-argument strength(1.0F) sets both hardness and resistance to 1.0.
     */
    public static final DeferredBlock<SeiroBlock> SEIRO = BLOCKS.register("seiro", () -> new SeiroBlock(
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.SAND)
                    .strength(1.0F)
                    .sound(SoundType.BAMBOO_WOOD)
                    .noOcclusion()));

    /**
     * The light function reads BlockStateProperties.LIT from every state, so ShichirinBlock must
     * include LIT in its state definition or getValue throws. A lit state gives light 11 and an
     * unlit state gives 0.
     */
    public static final DeferredBlock<ShichirinBlock> SHICHIRIN = BLOCKS.register("shichirin", () -> new ShichirinBlock(
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.TERRACOTTA_WHITE)
                    .strength(1.5F, 3.0F)
                    .sound(SoundType.DECORATED_POT)
                    .noOcclusion()
                    // Gives off light while lit.
                    .lightLevel(state -> state.getValue(BlockStateProperties.LIT) ? 11 : 0)));

    public static final DeferredBlock<JubakoBlock> JUBAKO = BLOCKS.register("jubako", () -> new JubakoBlock(
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK)
                    .strength(0.8F)
                    .sound(SoundType.WOOD)
                    .noOcclusion()));

    /**
     * The part shares the jubako's colour, hardness and sound, but noLootTable means breaking the
     * part drops nothing of its own.
     */
    public static final DeferredBlock<JubakoPartBlock> JUBAKO_PART = BLOCKS.register("jubako_part", () -> new JubakoPartBlock(
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK)
                    .strength(0.8F)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .noLootTable()));

    /**
     * PushReaction.DESTROY makes a piston break the block, dropping its loot, instead of pushing
     * it.
     */
    public static final DeferredBlock<KadomatsuBlock> KADOMATSU = BLOCKS.register("kadomatsu", () -> new KadomatsuBlock(
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.PLANT)
                    .strength(1.0F)
                    .sound(SoundType.BAMBOO)
                    .noOcclusion()
                    .pushReaction(PushReaction.DESTROY)));

    /**
     * noCollission removes the collision shape, so entities pass through the block. Strength 0.3
     * makes it the easiest block here to break, apart from the mikan bush.
     */
    public static final DeferredBlock<ShimekazariBlock> SHIMEKAZARI = BLOCKS.register("shimekazari", () -> new ShimekazariBlock(
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.SAND)
                    .strength(0.3F)
                    .sound(SoundType.GRASS)
                    .noOcclusion()
                    .noCollission()
                    .pushReaction(PushReaction.DESTROY)));

    /**
     * Light comes from KagamiMochiBlock.BLESSED: 8 when the value is true and 0 when it is false.
     * A state without that property would make getValue throw.
     */
    public static final DeferredBlock<KagamiMochiBlock> KAGAMI_MOCHI = BLOCKS.register("kagami_mochi", () -> new KagamiMochiBlock(
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(0.8F)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .pushReaction(PushReaction.DESTROY)
                    .lightLevel(state -> state.getValue(KagamiMochiBlock.BLESSED) ? 8 : 0)));

    /**
     * randomTicks makes the game call this block's random tick at all; without it, any logic the
     * block runs on random ticks never runs.
     */
    public static final DeferredBlock<MikanBushBlock> MIKAN_BUSH = BLOCKS.register("mikan_bush", () -> new MikanBushBlock(
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.PLANT)
                    .randomTicks()
                    .noCollission()
                    .strength(0.2F)
                    .sound(SoundType.AZALEA)
                    .noOcclusion()
                    .pushReaction(PushReaction.DESTROY)));

    public static final DeferredBlock<OmikujiBoxBlock> OMIKUJI_BOX = BLOCKS.register("omikuji_box", () -> new OmikujiBoxBlock(
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(1.0F)
                    .sound(SoundType.WOOD)
                    .noOcclusion()));

    public static final DeferredBlock<MusubiRackBlock> MUSUBI_RACK = BLOCKS.register("musubi_rack", () -> new MusubiRackBlock(
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_RED)
                    .strength(1.0F)
                    .sound(SoundType.WOOD)
                    .noOcclusion()));

    /**
     * PushReaction.BLOCK stops pistons from moving the block at all, unlike DESTROY above. Its
     * resistance of 6.0 is the highest in this class.
     */
    public static final DeferredBlock<TempleBellBlock> TEMPLE_BELL = BLOCKS.register("temple_bell", () -> new TempleBellBlock(
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(2.5F, 6.0F)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .pushReaction(PushReaction.BLOCK)));

    /**
     * The id "dondo_yaki" is the same id its block entity type uses. Each value of DondoBlock.FIRE
     * carries its own light field, so the light level for each stage is set in that enum, not
     * here.
     */
    public static final DeferredBlock<DondoBlock> DONDO = BLOCKS.register("dondo_yaki", () -> new DondoBlock(
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.SAND)
                    .strength(1.0F)
                    .sound(SoundType.BAMBOO)
                    .noOcclusion()
                    .pushReaction(PushReaction.BLOCK)
                    // Light level follows the fire stage.
                    .lightLevel(state -> state.getValue(DondoBlock.FIRE).light)));

    /**
     * The part has no loot of its own and uses the same BLOCK push reaction as the main dondo
     * block, so pistons can move neither piece.
     */
    public static final DeferredBlock<DondoPartBlock> DONDO_PART = BLOCKS.register("dondo_yaki_part", () -> new DondoPartBlock(
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.SAND)
                    .strength(1.0F)
                    .sound(SoundType.GRASS)
                    .noOcclusion()
                    .noLootTable()
                    .pushReaction(PushReaction.BLOCK)));

    /**
     * dynamicShape stops the game from caching this block's shape for each state, so the block is
     * asked for its shape every time. This is needed when the shape can change without a change of
     * state.
     */
    public static final DeferredBlock<DarumaOtoshiBlock> DARUMA_OTOSHI = BLOCKS.register("daruma_otoshi",
            () -> new DarumaOtoshiBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_RED)
                            .strength(0.5F)
                            .sound(SoundType.WOOD)
                            .noOcclusion()
                            .pushReaction(PushReaction.DESTROY)
                            .dynamicShape()));

    /**
     * ignitedByLava lets nearby lava set the block on fire. The light function gives 10 when EYES
     * equals 2 and 0 for any other value, so a state with EYES at 1 gives no light.
     */
    public static final DeferredBlock<WishDarumaBlock> WISH_DARUMA = BLOCKS.register("wish_daruma",
            () -> new WishDarumaBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_RED)
                            .strength(0.6F)
                            .sound(SoundType.SCAFFOLDING)
                            .noOcclusion()
                            .pushReaction(PushReaction.DESTROY)
                            .ignitedByLava()
                            // Glows once both eyes are painted.
                            .lightLevel(state -> state.getValue(WishDarumaBlock.EYES) == 2 ? 10 : 0)));

    public static final DeferredBlock<ChabudaiBlock> CHABUDAI = BLOCKS.register("chabudai",
            () -> new ChabudaiBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.WOOD)
                            .strength(1.5F)
                            .sound(SoundType.WOOD)
                            .noOcclusion()
                            .ignitedByLava()));

    /**
     * Like the chabudai, the kotatsu can be set on fire by lava. Its wool sound and red map colour
     * are the only properties that differ from the chabudai entry.
     */
    public static final DeferredBlock<KotatsuBlock> KOTATSU = BLOCKS.register("kotatsu",
            () -> new KotatsuBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_RED)
                            .strength(1.5F)
                            .sound(SoundType.WOOL)
                            .noOcclusion()
                            .ignitedByLava()));

    /**
     * ofFullCopy(Blocks.WHEAT) copies all of wheat's properties, so the bean crops have no
     * collision, break instantly and receive random ticks just like wheat. The item is passed as
     * the field itself rather than through get(), because items are registered after blocks and
     * could not be resolved while this block is being built.
     */
    public static final DeferredBlock<BeanCropBlock> AZUKI_CROP = BLOCKS.register("azuki_crop",
            () -> new BeanCropBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.WHEAT),
                    ModItems.AZUKI_BEANS));

    public static final DeferredBlock<BeanCropBlock> KUROMAME_CROP = BLOCKS.register("kuromame_crop",
            () -> new BeanCropBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.WHEAT),
                    ModItems.KUROMAME_BEANS));

    /**
     * Buckwheat reuses BeanCropBlock with its own item from ModItems, so all three crops share one
     * crop class and differ only in the item they are given.
     */
    public static final DeferredBlock<BeanCropBlock> BUCKWHEAT_CROP = BLOCKS.register("buckwheat_crop",
            () -> new BeanCropBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.WHEAT),
                    ModItems.BUCKWHEAT));

    /**
     * The wild crops copy tall grass's properties and pass an effect and a number straight to
     * Farmer's Delight's WildCropBlock. The three entries differ only in those two values.
     */
    public static final DeferredBlock<WildCropBlock> WILD_BUCKWHEAT = BLOCKS.register("wild_buckwheat",
            () -> new WildCropBlock(MobEffects.SATURATION, 6,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.TALL_GRASS)));

    public static final DeferredBlock<WildCropBlock> WILD_AZUKI = BLOCKS.register("wild_azuki",
            () -> new WildCropBlock(MobEffects.REGENERATION, 8,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.TALL_GRASS)));

    public static final DeferredBlock<WildCropBlock> WILD_KUROMAME = BLOCKS.register("wild_kuromame",
            () -> new WildCropBlock(MobEffects.ABSORPTION, 8,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.TALL_GRASS)));

    /**
     * The private constructor keeps the class from being instantiated; it only holds static
     * registrations.
     */
    private ModBlocks() {
    }
}
