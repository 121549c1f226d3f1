/*
 * Registers the mod's entity types under "melrodex" through one deferred register, each built
 * lazily from its constructor reference with a hitbox size, a spawn category, a client tracking
 * range in chunks and a position sync interval in ticks. Only the mochi usagi is a CREATURE; every
 * other type is MISC. When handed the attribute creation event, registerAttributes supplies the
 * mochi usagi's attribute map.
 */
package com.melrodex.registry;

import com.melrodex.entity.MochiUsagiEntity;
import com.melrodex.entity.ToshigamiEntity;
import com.melrodex.fukuwarai.ChabudaiSeatEntity;
import com.melrodex.hanetsuki.HaneEntity;
import com.melrodex.kakizome.KakizomeFlightEntity;
import com.melrodex.kite.KiteEntity;
import com.melrodex.koma.KomaEntity;
import com.melrodex.kotatsu.KotatsuSeatEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEntities {

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "melrodex");

    /**
     * CREATURE puts it in the passive spawn category, and the 0.38 eye height sits just under its
     * 0.50 hitbox height.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MochiUsagiEntity>> MOCHI_USAGI =
            ENTITIES.register("mochi_usagi", () -> EntityType.Builder
                    .of(MochiUsagiEntity::new, MobCategory.CREATURE)
                    .sized(0.45F, 0.50F)
                    .eyeHeight(0.38F)
                    .clientTrackingRange(8)
                    .build("mochi_usagi"));

    /**
     * With updateInterval 10 its position is sent only every 10 ticks, and fireImmune keeps it
     * from burning; its tracking range of 16 chunks is the widest of these types.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ToshigamiEntity>> TOSHIGAMI =
            ENTITIES.register("toshigami", () -> EntityType.Builder
                    .of(ToshigamiEntity::new, MobCategory.MISC)
                    .sized(0.6F, 0.6F)
                    .clientTrackingRange(16)
                    .updateInterval(10)
                    .fireImmune()
                    .build("toshigami"));

    // Hanetsuki shuttlecock
    public static final DeferredHolder<EntityType<?>, EntityType<HaneEntity>> HANE =
            ENTITIES.register("hane", () -> EntityType.Builder
                    .of(HaneEntity::new, MobCategory.MISC)
                    .sized(0.3F, 0.3F)
                    .clientTrackingRange(8)
                    .updateInterval(2)
                    .build("hane"));

    // Kotatsu seat anchor
    public static final DeferredHolder<EntityType<?>, EntityType<KotatsuSeatEntity>> KOTATSU_SEAT =
            ENTITIES.register("kotatsu_seat", () -> EntityType.Builder
                    .of(KotatsuSeatEntity::new, MobCategory.MISC)
                    .sized(0.2F, 0.2F)
                    .noSave()
                    .noSummon()
                    .clientTrackingRange(10)
                    .updateInterval(10)
                    .build("kotatsu_seat"));

    /**
     * noSave drops the kite instead of storing it with its chunk, and noSummon bars the summon
     * command, so it exists only when code spawns it; updateInterval 1 syncs its position every
     * tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<KiteEntity>> KITE =
            ENTITIES.register("kite", () -> EntityType.Builder
                    .of(KiteEntity::new, MobCategory.MISC)
                    .sized(1.2F, 1.2F)
                    .noSave()
                    .noSummon()
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .fireImmune()
                    .build("kite"));

    /**
     * Uses the same transient, fire-immune setup as the kite, but its position is synced every 2
     * ticks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<KakizomeFlightEntity>> KAKIZOME_FLIGHT =
            ENTITIES.register("kakizome_flight", () -> EntityType.Builder
                    .of(KakizomeFlightEntity::new, MobCategory.MISC)
                    .sized(0.9F, 1.35F)
                    .noSave().noSummon()
                    .clientTrackingRange(10).updateInterval(2)
                    .fireImmune()
                    .build("kakizome_flight"));

    /**
     * Unlike the seats, the kite and the kakizome flight, the koma is saved and summonable, and it
     * syncs every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<KomaEntity>> KOMA =
            ENTITIES.register("koma", () -> EntityType.Builder
                    .of(KomaEntity::new, MobCategory.MISC)
                    .sized(0.42F, 0.34F)
                    .clientTrackingRange(8)
                    .updateInterval(1)
                    .build("koma"));

    // Chabudai seat — same shape as the kotatsu seat anchor
    public static final DeferredHolder<EntityType<?>, EntityType<ChabudaiSeatEntity>> CHABUDAI_SEAT =
            ENTITIES.register("chabudai_seat", () -> EntityType.Builder
                    .of(ChabudaiSeatEntity::new, MobCategory.MISC)
                    .sized(0.2F, 0.2F)
                    .noSave().noSummon()
                    .clientTrackingRange(10).updateInterval(10)
                    .build("chabudai_seat"));

    /**
     * Entity types that extend LivingEntity need an attribute map from this event; the mochi
     * usagi's map comes from its own createAttributes builder and is built fresh each time the
     * event fires.
     */
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(MOCHI_USAGI.get(), MochiUsagiEntity.createAttributes().build());
    }

    private ModEntities() {}
}
