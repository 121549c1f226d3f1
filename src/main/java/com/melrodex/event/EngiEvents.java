/*
 * Applies four status-effect bonuses by adjusting NeoForge events: breeding, crop drops,
 * experience gains and incoming damage. Each handler first checks that the relevant entity has the
 * matching effect. It then derives a chance, multiplier or reduction that grows linearly with the
 * amplifier, so amplifier 0 (level I) gives the base value. No state is kept between events.
 */
package com.melrodex.event;

import com.melrodex.registry.ModEffects;
import com.melrodex.registry.ModParticles;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.BabyEntitySpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerXpEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;

/** Extra blessing behavior: twin offspring, richer harvests, more experience, and a ward against hostile mobs. */
public final class EngiEvents {

    private EngiEvents() {
    }

    /** Prosperity: a chance for a twin when the blessed player breeds animals. */
    @SubscribeEvent
    public static void onBabySpawn(BabyEntitySpawnEvent event) {
        Player player = event.getCausedByPlayer();
        AgeableMob baby = event.getChild();
        // Only player-caused breeding counts, and parent A must be an Animal so it can produce
        // offspring.
        if (player == null || baby == null || !(event.getParentA() instanceof Animal a)
                || !(event.getParentB() instanceof AgeableMob b)) {
            return;
        }
        MobEffectInstance prosperity =
                player.getEffect(ModEffects.PROSPERITY);
        if (prosperity == null || !(a.level() instanceof ServerLevel level)) {
            return;
        }
        // Amplifier 0 gives 35%, 1 gives 50% and 4 gives 95%. From amplifier 5 the chance is 110%,
        // which is always met, because nextFloat stays below 1.
        float chance = 0.35F + 0.15F * prosperity.getAmplifier();
        if (level.random.nextFloat() >= chance) {
            return;
        }
        // The twin is bred fresh from the same parents, and null means this pair yields no
        // offspring.
        AgeableMob twin = a.getBreedOffspring(level, b);
        if (twin == null) {
            return;
        }
        twin.setBaby(true);
        // The twin is placed at parent A and turned 40 degrees from A's facing.
        twin.moveTo(a.getX(), a.getY(), a.getZ(), a.getYRot() + 40F, 0F);
        level.addFreshEntityWithPassengers(twin);
        level.sendParticles(ParticleTypes.HEART,
                a.getX(), a.getY() + 0.6, a.getZ(), 6, 0.4, 0.3, 0.4, 0.02);
        level.sendParticles(ModParticles.GOLD_SPARKLE.get(),
                a.getX(), a.getY() + 0.5, a.getZ(), 10, 0.4, 0.3, 0.4, 0.04);
    }

    /** Harvest: a chance for an extra item per drop stack from fully grown crops. */
    @SubscribeEvent
    public static void onBlockDrops(BlockDropsEvent event) {
        if (!(event.getBreaker() instanceof Player player)) {
            return;
        }
        MobEffectInstance harvest =
                player.getEffect(ModEffects.HARVEST);
        if (harvest == null) {
            return;
        }
        BlockState state = event.getState();
        if (!(state.getBlock() instanceof CropBlock crop)
                || crop.getAge(state) < crop.getMaxAge()) {
            return;
        }
        // Each drop stack rolls separately. Amplifier 0 gives 50% and 1 gives 75%, and from 2 the
        // chance reaches 1.0, so every stack grows.
        float chance = 0.5F + 0.25F * harvest.getAmplifier();
        boolean bonus = false;
        for (ItemEntity drop : event.getDrops()) {
            if (event.getLevel().random.nextFloat() < chance) {
                // Grows the stack inside the dropped entity, so a stack of 3 seeds becomes 4.
                drop.getItem().grow(1);
                bonus = true;
            }
        }
        if (bonus) {
            BlockPos p = event.getPos();
            event.getLevel().sendParticles(ModParticles.GOLD_SPARKLE.get(),
                    p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5, 5, 0.25, 0.2, 0.25, 0.02);
        }
    }

    /** Wisdom: more experience from every gain. */
    @SubscribeEvent
    public static void onXpChange(PlayerXpEvent.XpChange event) {
        // Losses and zero changes pass through untouched.
        if (event.getAmount() <= 0) {
            return;
        }
        MobEffectInstance wisdom =
                event.getEntity().getEffect(ModEffects.WISDOM);
        if (wisdom == null) {
            return;
        }
        // Amplifier 0 multiplies by 1.5 and amplifier 1 by 1.75. Adding 0.49 before rounding
        // pushes any fraction of 0.01 or more up, so 3 xp becomes 4.5 + 0.49 = 4.99, which rounds
        // to 5.
        float mul = 1.5F + 0.25F * wisdom.getAmplifier();
        event.setAmount(Math.round(event.getAmount() * mul + 0.49F));
    }

    /** Ward: cuts incoming damage from hostile mobs. */
    @SubscribeEvent
    public static void onIncomingDamage(
            LivingIncomingDamageEvent event) {
        LivingEntity target = event.getEntity();
        MobEffectInstance ward =
                target.getEffect(ModEffects.WARDING);
        // getEntity on the source is the attacker, so this applies only when the attacker is an
        // Enemy.
        if (ward != null && event.getSource().getEntity() instanceof Enemy) {
            // The reduction is 25% at amplifier 0 and 35% at amplifier 1, capped at 60% from
            // amplifier 4. For example, 10 damage at amplifier 1 becomes 6.5.
            float reduction = Math.min(0.6F, 0.25F + 0.1F * ward.getAmplifier());
            event.setAmount(event.getAmount() * (1F - reduction));
        }
    }
}
