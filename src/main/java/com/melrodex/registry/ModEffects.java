/*
 * Defines and registers this mod's status effects under the "melrodex" namespace through one
 * deferred register, each holder resolving to a MobEffect once registration runs. Most effects are
 * passive markers built from Simple or Boon, which differ only in whether default cures such as
 * milk apply. Four subclasses add behaviour: the game asks shouldApplyEffectTickThisTick each tick
 * with the remaining duration and amplifier, and calls applyEffectTick only when that returns
 * true, so each subclass sets its own period in the first method and does its work in the second.
 */
package com.melrodex.registry;

import com.melrodex.MelroDex;
import com.melrodex.kotatsu.Kotatsu;

import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.EffectCure;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEffects {

    /**
     * The holders below have no value until this register is attached to the mod event bus and
     * registration has run, so get() on one only works after that point.
     */
    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, "melrodex");

    // Mame: +1 HP every (70 >> amplifier) ticks
    public static final DeferredHolder<MobEffect, MobEffect> MAME =
            EFFECTS.register("mame", MameEffect::new);

    /**
     * Prosperity, harvest, wisdom and warding carry no tick logic or attribute modifiers of their
     * own.
     */
    public static final DeferredHolder<MobEffect, MobEffect> PROSPERITY =
            EFFECTS.register("prosperity", () -> new Simple(MobEffectCategory.BENEFICIAL, 0xF2C14E));

    public static final DeferredHolder<MobEffect, MobEffect> HARVEST =
            EFFECTS.register("harvest", () -> new Simple(MobEffectCategory.BENEFICIAL, 0x8CC63E));

    public static final DeferredHolder<MobEffect, MobEffect> WISDOM =
            EFFECTS.register("wisdom", () -> new Simple(MobEffectCategory.BENEFICIAL, 0x6EC6E8));

    public static final DeferredHolder<MobEffect, MobEffect> WARDING =
            EFFECTS.register("warding", () -> new Simple(MobEffectCategory.BENEFICIAL, 0xE8404A));

    // Harmony: gives regeneration to nearby owned pets & villagers every 2s
    public static final DeferredHolder<MobEffect, MobEffect> HARMONY =
            EFFECTS.register("harmony", HarmonyEffect::new);

    // Toshigami: resets the time-since-rest stat every 5s
    public static final DeferredHolder<MobEffect, MobEffect> TOSHIGAMI =
            EFFECTS.register("toshigami", ToshigamiEffect::new);

    // Kaze Cold: −10% speed + periodic sneezing
    public static final DeferredHolder<MobEffect, MobEffect> KAZE =
            EFFECTS.register("kaze", KazeEffect::new);

    /**
     * Kanpi is NEUTRAL, so it counts as neither beneficial nor harmful.
     */
    public static final DeferredHolder<MobEffect, MobEffect> KANPI =
            EFFECTS.register("kanpi", () -> new Simple(MobEffectCategory.NEUTRAL, 0xF49A30));

    // Boons without cures
    public static final DeferredHolder<MobEffect, MobEffect> FUJI =
            EFFECTS.register("fuji", () -> new Boon(MobEffectCategory.BENEFICIAL, 0xE8F0FF));
    public static final DeferredHolder<MobEffect, MobEffect> TAKA =
            EFFECTS.register("taka", () -> new Boon(MobEffectCategory.BENEFICIAL, 0x9A6A3A));
    public static final DeferredHolder<MobEffect, MobEffect> NASU =
            EFFECTS.register("nasu", () -> new Boon(MobEffectCategory.BENEFICIAL, 0x5A2E6E));
    /**
     * Toshikoshi uses Simple, unlike the Boon effects around it, so default cures still remove it.
     */
    public static final DeferredHolder<MobEffect, MobEffect> TOSHIKOSHI =
            EFFECTS.register("toshikoshi", () -> new Simple(MobEffectCategory.BENEFICIAL, 0x8A7A62));

    public static final DeferredHolder<MobEffect, MobEffect> MUBYO =
            EFFECTS.register("mubyo", () -> new Boon(MobEffectCategory.BENEFICIAL, 0xD8402E));

    /** Plain effect with the default cures. */
    static class Simple extends MobEffect {
        Simple(MobEffectCategory cat, int color) { super(cat, color); }
    }

    /** Boon tier: has no cures, so milk and other cure items do not remove it. */
    static class Boon extends MobEffect {
        Boon(MobEffectCategory cat, int color) { super(cat, color); }

        @Override
        public void fillEffectCures(Set<EffectCure> cures, MobEffectInstance instance) {
            // no cures — the effect only ends when its duration runs out
        }
    }

    /**
     * Holds static registrations only and is never instantiated.
     */
    private ModEffects() {}

    static class MameEffect extends MobEffect {
        MameEffect() { super(MobEffectCategory.BENEFICIAL, 0x3A2E4A); }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            // Worked values: amplifier 0 gives 70 ticks, 1 gives 35, 2 gives 17 and 6 gives 1, and
            // from 7 up the shift yields 0.
            int interval = 70 >> amplifier;
            // The interval <= 0 check makes high levels heal every tick and keeps duration % 0
            // from throwing ArithmeticException.
            return interval <= 0 || duration % interval == 0;
        }

        @Override
        public boolean applyEffectTick(LivingEntity entity, int amplifier) {
            // Skips the heal at full health; returning true keeps the effect active rather than
            // removing it.
            if (entity.getHealth() < entity.getMaxHealth()) entity.heal(1.0f);
            return true;
        }
    }

    static class HarmonyEffect extends MobEffect {
        HarmonyEffect() { super(MobEffectCategory.BENEFICIAL, 0x5C8FD8); }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            return duration % 40 == 0;
        }

        @Override
        public boolean applyEffectTick(LivingEntity entity, int amplifier) {
            // Only a player carrier does anything, and only on the server, where the entity lookup
            // and particle sending happen; any other carrier keeps the effect with no action.
            if (!(entity instanceof Player player)) return true;
            if (!(player.level() instanceof ServerLevel level)) return true;

            // The radius grows 4 blocks per level: amplifier 0 searches 8 blocks past the player's
            // box on every side, and amplifier 2 searches 16.
            double r = 8 + amplifier * 4;
            for (LivingEntity other : level.getEntitiesOfClass(LivingEntity.class,
                    player.getBoundingBox().inflate(r))) {
                boolean pet = other instanceof TamableAnimal t && t.isOwnedBy(player);
                // Villagers qualify whoever owns them, while tamed animals must be owned by this
                // player.
                boolean villager = other instanceof AbstractVillager;
                if (pet || villager) {
                    other.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 60, 0, true, true));
                    // Each target has a 1 in 4 chance per pulse of showing one heart particle.
                    if (other.getRandom().nextInt(4) == 0) {
                        level.sendParticles(ParticleTypes.HEART, other.getX(), other.getY() + other.getBbHeight() + 0.2,
                                other.getZ(), 1, 0.2, 0.1, 0.2, 0.0);
                    }
                }
            }
            return true;
        }
    }

    static class ToshigamiEffect extends MobEffect {
        ToshigamiEffect() { super(MobEffectCategory.BENEFICIAL, 0xF4C24A); }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            return duration % 100 == 0;
        }

        @Override
        public boolean applyEffectTick(LivingEntity entity, int amplifier) {
            // The stat reset needs a ServerPlayer, so client copies and non-player carriers pass
            // through untouched.
            if (entity instanceof ServerPlayer sp) {
                // Keep resetting "time since rest" so Phantoms never spawn.
                sp.resetStat(Stats.CUSTOM.get(Stats.TIME_SINCE_REST));
            }
            return true;
        }
    }

    static class KazeEffect extends MobEffect {
        KazeEffect() {
            super(MobEffectCategory.HARMFUL, 0x9CC4E4);
            addAttributeModifier(Attributes.MOVEMENT_SPEED,
                    MelroDex.id("kaze"), -0.1,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            return duration % 20 == 0;
        }

        @Override
        public boolean applyEffectTick(LivingEntity entity, int amplifier) {
            // Runs on the server only, with a 1 in 16 roll on each once-a-second check, so a
            // sneeze comes about every 16 seconds on average.
            if (!entity.level().isClientSide && entity.getRandom().nextInt(16) == 0) {
                Kotatsu.sneeze(entity);
            }
            return true;
        }
    }
}
