/*
 * Declares the block entity types for the mod's interactive blocks, each tied to exactly one block
 * from ModBlocks. Every entry is a lazy supplier handed to BLOCK_ENTITIES, so nothing is built
 * when this class loads. The types are created when the register runs during registry setup, and
 * the DeferredHolder fields resolve only after that. Each supplier calls get() on its ModBlocks
 * entry, which works only because blocks are registered before block entity types; calling it at
 * class load would fail.
 */
package com.melrodex.registry;

import com.melrodex.block.entity.DondoBlockEntity;
import com.melrodex.block.entity.JubakoBlockEntity;
import com.melrodex.block.entity.KotatsuBlockEntity;
import com.melrodex.block.entity.OmikujiBoxBlockEntity;
import com.melrodex.block.entity.SeiroBlockEntity;
import com.melrodex.block.entity.ShichirinBlockEntity;
import com.melrodex.block.entity.TempleBellBlockEntity;
import com.melrodex.block.entity.UsuBlockEntity;
import com.melrodex.daruma.DarumaOtoshiBlockEntity;
import com.melrodex.daruma.WishDarumaBlockEntity;
import com.melrodex.fukuwarai.ChabudaiBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {
    /**
     * Registers into the block entity type registry under the "melrodex" namespace, so each name
     * below becomes "melrodex:<name>". The register adds nothing until it is attached to the mod
     * event bus.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "melrodex");

    /**
     * The builder takes the constructor reference and the one block this type treats as valid.
     * build(null) passes no data-fixer type, so saved data of this type is never run through
     * vanilla's upgrade steps.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<UsuBlockEntity>> USU =
            BLOCK_ENTITIES.register("usu", () -> BlockEntityType.Builder
                    .of(UsuBlockEntity::new, ModBlocks.USU.get())
                    .build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SeiroBlockEntity>> SEIRO =
            BLOCK_ENTITIES.register("seiro", () -> BlockEntityType.Builder
                    .of(SeiroBlockEntity::new, ModBlocks.SEIRO.get())
                    .build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ShichirinBlockEntity>> SHICHIRIN =
            BLOCK_ENTITIES.register("shichirin", () -> BlockEntityType.Builder
                    .of(ShichirinBlockEntity::new, ModBlocks.SHICHIRIN.get())
                    .build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<JubakoBlockEntity>> JUBAKO =
            BLOCK_ENTITIES.register("jubako", () -> BlockEntityType.Builder
                    .of(JubakoBlockEntity::new, ModBlocks.JUBAKO.get())
                    .build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<OmikujiBoxBlockEntity>> OMIKUJI_BOX =
            BLOCK_ENTITIES.register("omikuji_box", () -> BlockEntityType.Builder
                    .of(OmikujiBoxBlockEntity::new, ModBlocks.OMIKUJI_BOX.get())
                    .build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TempleBellBlockEntity>> TEMPLE_BELL =
            BLOCK_ENTITIES.register("temple_bell", () -> BlockEntityType.Builder
                    .of(TempleBellBlockEntity::new, ModBlocks.TEMPLE_BELL.get())
                    .build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<KotatsuBlockEntity>> KOTATSU =
            BLOCK_ENTITIES.register("kotatsu", () -> BlockEntityType.Builder
                    .of(KotatsuBlockEntity::new, ModBlocks.KOTATSU.get())
                    .build(null));

    /**
     * The registry id "dondo_yaki" differs from the field name. Saved block entity data refers to
     * the id, not the field, so the id must stay unchanged and keep matching the block registered
     * under the same name in ModBlocks.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DondoBlockEntity>> DONDO =
            BLOCK_ENTITIES.register("dondo_yaki", () -> BlockEntityType.Builder
                    .of(DondoBlockEntity::new, ModBlocks.DONDO.get())
                    .build(null));

    /**
     * The block and block entity classes for the two daruma entries and the chabudai come from
     * their own packages, but they register the same way as the others.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DarumaOtoshiBlockEntity>> DARUMA_OTOSHI =
            BLOCK_ENTITIES.register("daruma_otoshi", () -> BlockEntityType.Builder
                    .of(DarumaOtoshiBlockEntity::new, ModBlocks.DARUMA_OTOSHI.get())
                    .build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WishDarumaBlockEntity>> WISH_DARUMA =
            BLOCK_ENTITIES.register("wish_daruma", () -> BlockEntityType.Builder
                    .of(WishDarumaBlockEntity::new, ModBlocks.WISH_DARUMA.get())
                    .build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ChabudaiBlockEntity>> CHABUDAI =
            BLOCK_ENTITIES.register("chabudai", () -> BlockEntityType.Builder
                    .of(ChabudaiBlockEntity::new, ModBlocks.CHABUDAI.get())
                    .build(null));

    /**
     * The private constructor keeps the class from being instantiated, since it only holds static
     * registrations.
     */
    private ModBlockEntities() {
    }
}
