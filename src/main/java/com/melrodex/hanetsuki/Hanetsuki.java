/*
 * Runs a hanetsuki mini-game on the server between players and villagers, and tracks the ink marks
 * that losers receive. invite records a partnership from a villager to a player with an expiry
 * time and hands the villager a hagoita. tick, run per level, drops partnerships that are invalid
 * or expired and calls play for each remaining one; play steers the villager toward the nearest
 * eligible hane, predicts where it lands and either strikes it or fumbles. onLanded receives a
 * hane's landing and inks the nearest living non-hitter. Ink counts live in each entity's
 * persistent data, while the static INKED set lists entities that washInk should check, and every
 * change is synced to clients.
 */
package com.melrodex.hanetsuki;

import com.melrodex.network.InkPayload;
import com.melrodex.network.Net;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModSounds;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class Hanetsuki {
    /**
     * Cap on ink marks: ink clamps each increment here, so a fifth loss leaves the count at 4.
     */
    public static final int MAX_INK = 4;
    /**
     * 6000 ticks, which is five minutes at 20 ticks per second, counted from the most recent mark.
     */
    private static final int INK_TICKS = 20 * 300;
    /**
     * 3600 ticks, or three minutes, from the moment of the invite.
     */
    private static final int PARTNER_TICKS = 20 * 180;
    private static final String INK = "melrodex:ink";
    private static final String INK_TIME = "melrodex:ink_time";

    /**
     * until is an absolute game time; tick ends the pairing once the level's game time passes it.
     */
    private record Partner(java.util.UUID player, long until) {}
    /**
     * Keyed by villager UUID, so re-inviting a villager replaces its entry, resetting the timer
     * and possibly switching players.
     */
    private static final Map<java.util.UUID, Partner> PARTNERS = new HashMap<>();
    /**
     * UUIDs that may still carry ink, so washInk checks only these rather than every entity;
     * entries for unloaded entities stay until they can be checked.
     */
    private static final Set<java.util.UUID> INKED = new HashSet<>();

    private Hanetsuki() {}

    /** Pairs a grown, awake villager with the player as hanetsuki partner. */
    public static boolean invite(ServerLevel level, AbstractVillager villager, Player player) {
        // Babies and sleepers are refused with no state change.
        if (villager.isBaby() || villager.isSleeping()) return false;
        PARTNERS.put(villager.getUUID(), new Partner(player.getUUID(), level.getGameTime() + PARTNER_TICKS));
        villager.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.HAGOITA.get()));
        // A zero drop chance keeps the hagoita given here out of the villager's drops.
        villager.setDropChance(EquipmentSlot.MAINHAND, 0.0f);
        level.playSound(null, villager, SoundEvents.VILLAGER_YES, SoundSource.NEUTRAL, 1.0f, 1.1f);
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, villager.getX(), villager.getY() + 2.1, villager.getZ(),
                6, 0.3, 0.2, 0.3, 0.0);
        player.displayClientMessage(
                Component.translatable("message.melrodex.hanetsuki.invited"), true);
        return true;
    }

    public static boolean isPartner(Entity entity) {
        // Only map membership is checked, so a villager that is unloaded but still listed counts
        // as a partner.
        return PARTNERS.containsKey(entity.getUUID());
    }

    /** Drives partnered villagers and periodically washes ink. */
    public static void tick(ServerLevel level) {
        long now = level.getGameTime();
        Iterator<Map.Entry<java.util.UUID, Partner>> it = PARTNERS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<java.util.UUID, Partner> e = it.next();
            Entity entity = level.getEntity(e.getKey());
            if (entity == null) continue; // unloaded, keep the entry
            Player player = level.getPlayerByUUID(e.getValue().player());
            // The pairing ends if the entity is not a villager, is dead, has passed its expiry,
            // has a partner who is not in this level, or is more than 32 blocks from the partner
            // (compared squared, 1024).
            if (!(entity instanceof AbstractVillager villager) || !villager.isAlive()
                    || now > e.getValue().until() || player == null
                    || player.distanceToSqr(villager) > 32.0 * 32.0) {
                // The main hand is cleared only if it still holds a hagoita, so any other item is
                // left alone.
                if (entity instanceof AbstractVillager v
                        && v.getMainHandItem().is(ModItems.HAGOITA.get())) {
                    v.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
                }
                it.remove();
                continue;
            }
            play(level, villager, player);
        }
        // Runs once per second, when game time is a multiple of 20.
        if (now % 20 == 0) washInk(level);
    }

    private static void play(ServerLevel level, AbstractVillager villager, Player partner) {
        // Pick the nearest hane this villager didn't hit last.
        HaneEntity hane = null;
        // The inflated box is a cube, so this squared radius of 196 also drops hanes sitting in
        // its corners.
        double best = 14.0 * 14.0;
        for (HaneEntity h : level.getEntitiesOfClass(HaneEntity.class,
                villager.getBoundingBox().inflate(14.0))) {
            double d = h.distanceToSqr(villager);
            // Skipping the hane this villager hit last keeps it from chasing its own return.
            if (d < best && !villager.getUUID().equals(h.lastHitter())) {
                best = d;
                hane = h;
            }
        }
        if (hane == null) {
            // Pair up roughly 7 blocks out, facing each other.
            Vec3 away = villager.position().subtract(partner.position()).multiply(1, 0, 1);
            double dist = away.length();
            // The villager moves only when closer than 4.5 or farther than 10; at 12 blocks it
            // walks to the point 7 blocks from the partner on the same line. A near-zero distance
            // falls back to -Z to avoid dividing by zero.
            if (dist < 4.5 || dist > 10.0) {
                Vec3 dir = dist < 0.001 ? new Vec3(0, 0, -1) : away.scale(1 / dist);
                walkTo(villager, partner.position().add(dir.scale(7.0)), 0.6f);
            }
            lookAt(villager, partner);
            return;
        }
        // Joins before the fumble check, so even a villager sitting out stays registered with the
        // hane.
        hane.join(villager.getUUID());
        lookAt(villager, hane);
        if (villager.getUUID().equals(hane.fumbledBy)) return; // fumbled: sit it out
        Vec3 landing = predictLanding(hane, villager.getY() + 1.2);
        // Both points share landing.y, so only the horizontal gap counts, and small gaps cause no
        // walking.
        if (landing.distanceToSqr(villager.getX(), landing.y, villager.getZ()) > 0.6 * 0.6) {
            walkTo(villager, new Vec3(landing.x, villager.getY(), landing.z), 0.85f);
        }
        double dx = hane.getX() - villager.getX();
        double dz = hane.getZ() - villager.getZ();
        double dy = hane.getY() - villager.getY();
        // In reach means within 1.9 blocks horizontally, 0.4 to 2.6 above the feet, not rising
        // faster than 0.1 per tick, and sinceHit above 6.
        boolean inReach = dx * dx + dz * dz < 1.9 * 1.9 && dy > 0.4 && dy < 2.6
                && hane.getDeltaMovement().y < 0.1 && hane.sinceHit() > 6;
        if (!inReach) return;
        // Long rallies and smashes lower the odds. At rally 4 with no smash the chance is 0.92 -
        // 0.14 = 0.78. At rally 10 with a smash it is 0.27, which the floor raises to 0.3.
        float chance = 0.92f - 0.035f * hane.rally() - (hane.isSmash() ? 0.3f : 0.0f);
        if (level.random.nextFloat() < Math.max(0.3f, chance)) {
            // Aims at the partner, with Gaussian scatter of standard deviation 1.2 blocks on x and
            // z.
            Vec3 aim = partner.position().subtract(villager.position())
                    .add(level.random.nextGaussian() * 1.2, 0,
                            level.random.nextGaussian() * 1.2);
            hane.hit(villager, aim, level.random.nextFloat() < 0.15f
                    ? HaneEntity.Shot.PERFECT : HaneEntity.Shot.GOOD);
            villager.swing(InteractionHand.MAIN_HAND);
            villager.setDeltaMovement(villager.getDeltaMovement().add(0, 0.28, 0));
        } else {
            // Marking the fumble makes the check above keep this villager out of the rally.
            hane.fumbledBy = villager.getUUID();
            villager.setDeltaMovement(villager.getDeltaMovement().add(0, 0.2, 0));
            level.playSound(null, villager, SoundEvents.VILLAGER_AMBIENT,
                    SoundSource.NEUTRAL, 1.0f, 1.3f);
        }
    }

    private static void walkTo(AbstractVillager villager, Vec3 target, float speed) {
        // A full Villager is steered through its brain's walk memory; other AbstractVillager types
        // use their navigation directly, with 0.2 added to the speed.
        if (villager instanceof Villager v) {
            v.getBrain().setMemory(MemoryModuleType.WALK_TARGET,
                    new WalkTarget(target, speed, 0));
        } else {
            villager.getNavigation().moveTo(target.x, target.y, target.z, speed + 0.2);
        }
    }

    private static void lookAt(AbstractVillager villager, Entity target) {
        // Villagers also get a brain look target, and the look control is set for every type.
        if (villager instanceof Villager v) {
            v.getBrain().setMemory(MemoryModuleType.LOOK_TARGET,
                    new EntityTracker(target, true));
        }
        villager.getLookControl().setLookAt(target);
    }

    /** Steps drag and gravity forward until the hane falls past the given height. */
    static Vec3 predictLanding(HaneEntity hane, double height) {
        Vec3 p = hane.position();
        Vec3 v = hane.getDeltaMovement();
        // At most 120 steps are simulated; if the hane never crosses the height, the last
        // simulated position is returned.
        for (int i = 0; i < 120; i++) {
            // Each step applies drag, then gravity, then caps fall speed at TERMINAL.
            v = v.scale(HaneEntity.DRAG).add(0, -HaneEntity.GRAVITY, 0);
            if (v.y < -HaneEntity.TERMINAL) v = new Vec3(v.x, -HaneEntity.TERMINAL, v.z);
            Vec3 next = p.add(v);
            // Only a falling step counts, so a hane launched from below the height rises first
            // before it can land.
            if (v.y < 0 && next.y <= height) return next;
            p = next;
        }
        return p;
    }

    /** The landing verdict: the nearest living candidate other than lastHitter is the loser. */
    static void onLanded(ServerLevel level, HaneEntity hane, Vec3 at,
                         @Nullable java.util.UUID lastHitter, Set<java.util.UUID> players, int rally) {
        // Insertion order puts hane players first, and the set drops any of them the area search
        // finds again. Because the comparison below is strict, the earlier of two equally near
        // candidates wins.
        Set<LivingEntity> candidates = new LinkedHashSet<>();
        for (java.util.UUID uuid : players) {
            if (level.getEntity(uuid) instanceof LivingEntity living) candidates.add(living);
        }
        // Adds any living entity holding a hagoita within a 10-block cube of the landing point.
        candidates.addAll(level.getEntitiesOfClass(LivingEntity.class,
                new AABB(at, at).inflate(10.0),
                e -> e.getMainHandItem().is(ModItems.HAGOITA.get())));
        LivingEntity loser = null;
        double best = 10.0 * 10.0;
        for (LivingEntity living : candidates) {
            // A null lastHitter matches no UUID, so every candidate is eligible.
            if (living.getUUID().equals(lastHitter) || !living.isAlive()) continue;
            double d = living.distanceToSqr(at);
            if (d < best) {
                best = d;
                loser = living;
            }
        }
        Entity winnerEntity = lastHitter != null ? level.getEntity(lastHitter) : null;
        if (loser == null) {
            // Score it to the last hitter alone, no ink.
            if (winnerEntity instanceof ServerPlayer player && rally > 0) {
                player.displayClientMessage(Component.translatable(
                        "message.melrodex.hanetsuki.solo", rally), true);
            }
            return;
        }
        ink(level, loser);
        Component name = loser.getDisplayName();
        for (ServerPlayer p : level.players()) {
            // Players within 24 blocks see the verdict; rally + 1 is shown.
            if (p.distanceToSqr(at) < 24.0 * 24.0) {
                p.displayClientMessage(Component.translatable(
                        "message.melrodex.hanetsuki.lost", name, rally + 1)
                        .withStyle(ChatFormatting.GOLD), true);
            }
        }
        // A villager beaten by a player shows hearts and sometimes drops an emerald.
        if (loser instanceof AbstractVillager villager && winnerEntity instanceof ServerPlayer) {
            level.sendParticles(ParticleTypes.HEART, villager.getX(), villager.getY() + 2.2,
                    villager.getZ(), 3, 0.3, 0.2, 0.3, 0.0);
            // The emerald needs a rally of at least 3 and then has a 35% chance.
            if (rally >= 3 && level.random.nextFloat() < 0.35f) {
                villager.spawnAtLocation(new ItemStack(Items.EMERALD));
            }
        }
    }

    // ---------------------------------------------------------------- ink & water

    public static int ink(Entity entity) {
        // A missing key reads as 0, so entities that have never been inked report no marks.
        return entity.getPersistentData().getInt(INK);
    }

    public static void ink(ServerLevel level, LivingEntity entity) {
        CompoundTag data = entity.getPersistentData();
        // At the cap the count stays at 4, but the timestamp below still refreshes, which restarts
        // the wash timer.
        int marks = Math.min(MAX_INK, data.getInt(INK) + 1);
        data.putInt(INK, marks);
        data.putLong(INK_TIME, level.getGameTime());
        INKED.add(entity.getUUID());
        sync(entity, marks);
        level.playSound(null, entity, ModSounds.HANETSUKI_INK.get(),
                SoundSource.PLAYERS, 1.0f, 1.0f);
        level.sendParticles(ModParticles.INK.get(), entity.getX(), entity.getEyeY(),
                entity.getZ(), 14, 0.25, 0.2, 0.25, 0.05);
    }

    public static void clearInk(LivingEntity entity) {
        entity.getPersistentData().remove(INK);
        entity.getPersistentData().remove(INK_TIME);
        INKED.remove(entity.getUUID());
        sync(entity, 0);
    }

    public static void sync(Entity entity, int marks) {
        // The byte cast holds because marks stay between 0 and MAX_INK.
        Net.trackingAndSelf(entity, new InkPayload(entity.getId(), (byte) marks));
    }

    /**
     * Gives a player who starts watching the entity its current marks. It also re-lists the entity
     * in INKED, so ink loaded from saved data gets washed.
     */
    public static void onStartTracking(Entity target, ServerPlayer viewer) {
        int marks = ink(target);
        if (marks > 0) {
            INKED.add(target.getUUID());
            Net.toPlayer(viewer, new InkPayload(target.getId(), (byte) marks));
        }
    }

    private static void washInk(ServerLevel level) {
        long now = level.getGameTime();
        Iterator<java.util.UUID> it = INKED.iterator();
        while (it.hasNext()) {
            Entity e = level.getEntity(it.next());
            if (!(e instanceof LivingEntity living)) continue; // unloaded, keep the entry
            // A missing INK_TIME reads as 0, which makes marks without a timestamp count as old.
            boolean old = now - living.getPersistentData().getLong(INK_TIME) > INK_TICKS;
            // Entries that already have zero ink are removed as stale without any effects.
            if (living.isInWater() || old || ink(living) == 0) {
                if (ink(living) > 0) {
                    level.sendParticles(ParticleTypes.SPLASH, living.getX(), living.getEyeY(),
                            living.getZ(), 10, 0.2, 0.2, 0.2, 0.1);
                    // Only a wash by water sends the message; timing out is silent apart from the
                    // splash.
                    if (living instanceof ServerPlayer player && !old) {
                        player.displayClientMessage(
                                Component.translatable("message.melrodex.hanetsuki.washed"), true);
                    }
                }
                living.getPersistentData().remove(INK);
                living.getPersistentData().remove(INK_TIME);
                sync(living, 0);
                it.remove();
            }
        }
    }
}
