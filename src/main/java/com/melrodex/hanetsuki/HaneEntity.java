package com.melrodex.hanetsuki;

import com.melrodex.advancement.ModAdvancements;
import com.melrodex.fx.Fx;
import com.melrodex.registry.ModEntities;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModSounds;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The shuttlecock, moved by its own drag, gravity and terminal speed rather than vanilla
 * projectile physics.
 *
 * Every player who hits the shuttle is remembered in {@link #players} besides the
 * {@link #lastHitter}, and all of them are passed to {@link Hanetsuki} when it lands.
 */
public class HaneEntity extends Entity {
    /**
     * Rally and smash are synced so the client can draw the count banner and the smash sparkles.
     */
    private static final EntityDataAccessor<Integer> DATA_RALLY =
            SynchedEntityData.defineId(HaneEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_SMASH =
            SynchedEntityData.defineId(HaneEntity.class, EntityDataSerializers.BOOLEAN);

    public static final double GRAVITY = 0.032;
    public static final double DRAG = 0.97;
    public static final double TERMINAL = 0.42;
    /**
     * These values are the ids sent through broadcastEntityEvent and checked in
     * handleEntityEvent; keep both places in step.
     */
    public static final byte EVENT_HIT = 60;
    public static final byte EVENT_PERFECT = 61;

    public enum Shot { SERVE, WEAK, GOOD, PERFECT }

    /** Who hit the shuttle last. */
    @Nullable
    private UUID lastHitter;
    /** Every player who has hit or joined this shuttle. */
    private final Set<UUID> players = new LinkedHashSet<>();
    /** Ticks since the last hit. */
    private int sinceHit;
    /** Who fumbled the shuttle, if anyone; cleared on every hit. */
    @Nullable
    UUID fumbledBy;
    /** Client-only: flight orientation for rendering, eased each tick. */
    public float flightYaw, flightPitch;
    public float prevFlightYaw, prevFlightPitch;

    public HaneEntity(EntityType<? extends HaneEntity> type, Level level) {
        super(type, level);
    }

    /** Spawns a shuttle in front of the hitter and serves it along the look direction. */
    public static HaneEntity serve(ServerLevel level, LivingEntity server) {
        HaneEntity hane = new HaneEntity(ModEntities.HANE.get(), level);
        Vec3 look = server.getLookAngle();
        // Starts 0.7 blocks ahead along the look direction and just under the eyes, so the shuttle
        // does not begin inside the server's own hitbox.
        hane.moveTo(server.getX() + look.x * 0.7, server.getEyeY() - 0.2,
                server.getZ() + look.z * 0.7, 0F, 0F);
        level.addFreshEntity(hane);
        // Added to the world before the hit, so the sound and entity event go out for an entity
        // already present.
        hane.hit(server, look, Shot.SERVE);
        return hane;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_RALLY, 0);
        builder.define(DATA_SMASH, false);
    }

    public int rally() { return entityData.get(DATA_RALLY); }

    public boolean isSmash() { return entityData.get(DATA_SMASH); }

    @Nullable
    public UUID lastHitter() { return lastHitter; }

    public int sinceHit() { return sinceHit; }

    public void join(UUID who) { players.add(who); }

    /**
     * Grades a swing by the shuttle's height: close to the hitter's eye level is perfect, below
     * about waist height is weak, anything else is good.
     */
    public Shot judge(LivingEntity hitter) {
        double dy = getY() - hitter.getEyeY();
        // A window from 0.75 below to 0.45 above eye level counts as perfect; only outside it is
        // the waist-height test for weak applied.
        if (dy >= -0.75 && dy <= 0.45) return Shot.PERFECT;
        if (getY() < hitter.getY() + 0.6) return Shot.WEAK;
        return Shot.GOOD;
    }

    /** Sends a fresh arc along the swing line. */
    public void hit(LivingEntity hitter, Vec3 aim, Shot shot) {
        Vec3 flat = new Vec3(aim.x, 0, aim.z);
        // Looking straight up or down leaves no horizontal part, so the shot falls back to +Z
        // instead of normalising a near-zero vector.
        if (flat.lengthSqr() < 1.0E-4) flat = new Vec3(0, 0, 1);
        else flat = flat.normalize();

        // A weak hit has little horizontal speed and a big lift; a perfect one flies flat and fast.
        double horizontal = switch (shot) {
            case SERVE -> 0.34;
            case WEAK -> 0.25;
            case GOOD -> 0.38;
            case PERFECT -> 0.5;
        };
        double vertical = switch (shot) {
            case SERVE -> 0.56;
            case WEAK -> 0.62;
            case GOOD -> 0.50;
            case PERFECT -> 0.36;
        };
        // For example, PERFECT along +X gives velocity (0.5, 0.36, 0).
        setDeltaMovement(flat.scale(horizontal).add(0, vertical, 0));
        // Makes the new velocity get synced to clients.
        hasImpulse = true;

        lastHitter = hitter.getUUID();
        players.add(hitter.getUUID());
        fumbledBy = null;
        sinceHit = 0;
        // A serve resets the rally to 0, and every other shot adds one. The check below therefore
        // fires once, on the tenth return after a serve.
        entityData.set(DATA_RALLY, shot == Shot.SERVE ? 0 : rally() + 1);
        // A rally of ten grants the advancement to every player who took part.
        if (rally() == 10 && level() instanceof ServerLevel rallyLevel) {
            for (UUID id : players) {
                if (rallyLevel.getPlayerByUUID(id) instanceof Player p) {
                    ModAdvancements.grant(p, "rally");
                }
            }
        }
        // Only a perfect shot sets smash, and every other hit clears it, so the sparkle trail
        // belongs to the latest hit alone.
        entityData.set(DATA_SMASH, shot == Shot.PERFECT);
        if (level() instanceof ServerLevel server) {
            server.broadcastEntityEvent(this, shot == Shot.PERFECT ? EVENT_PERFECT : EVENT_HIT);
            server.playSound(null, getX(), getY(), getZ(),
                    shot == Shot.PERFECT ? ModSounds.HANETSUKI_PERFECT.get() : ModSounds.HANETSUKI_HIT.get(),
                    SoundSource.PLAYERS, 1F, shot == Shot.WEAK ? 0.85F : 0.95F + random.nextFloat() * 0.1F);
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Counts on both sides; the client uses it for the sparkle trail and the server for the
        // landing and return guards.
        sinceHit++;

        // Drag applies before gravity. Falling speed is capped at TERMINAL, while a fast upward
        // speed is left alone.
        Vec3 motion = getDeltaMovement().scale(DRAG).add(0, -GRAVITY, 0);
        if (motion.y < -TERMINAL) motion = new Vec3(motion.x, -TERMINAL, motion.z);
        setDeltaMovement(motion);
        move(MoverType.SELF, motion);

        // The client moves the shuttle only for smooth display and returns early; landing and
        // dropping are decided on the server.
        if (level().isClientSide) {
            prevFlightYaw = flightYaw;
            prevFlightPitch = flightPitch;
            // Like arrow models: nose into the wind. The shuttle has no facing of its own.
            Vec3 delta = getDeltaMovement();
            if (delta.lengthSqr() > 1.0E-5) {
                float targetYaw = (float) Math.toDegrees(Mth.atan2(delta.x, delta.z));
                float targetPitch = (float) Math.toDegrees(
                        Mth.atan2(delta.y, Math.sqrt(delta.x * delta.x + delta.z * delta.z)));
                // Turning is limited to 18° of yaw and 12° of pitch per tick, which eases the
                // model instead of letting it snap.
                flightYaw = Mth.approachDegrees(flightYaw, targetYaw, 18F);
                flightPitch = Mth.approachDegrees(flightPitch, targetPitch, 12F);
            }
            // A perfect smash trails gold sparkles for its first ticks.
            if (isSmash() && sinceHit < 12) {
                level().addParticle(ModParticles.GOLD_SPARKLE.get(), getX(), getY(), getZ(), 0, 0, 0);
            }
            return;
        }

        // Side collisions in the first three ticks after a hit are ignored so a fresh shot leaving
        // a wall does not land at once. A ceiling bump while rising does not count as landing.
        if (onGround() || (horizontalCollision && sinceHit > 3)
                || (verticalCollision && motion.y < 0)) {
            land((ServerLevel) level());
            return;
        }

        // A shuttle that flies too long or falls out of the world drops back as an item.
        if (tickCount > 20 * 60 || getY() < level().getMinBuildHeight()) {
            dropAndDiscard();
        }
    }

    private void land(ServerLevel level) {
        level.playSound(null, getX(), getY(), getZ(), ModSounds.HANETSUKI_LAND.get(),
                SoundSource.PLAYERS, 0.7F, 1F);
        // Called before discarding, so Hanetsuki still sees the shuttle's position, hitters and
        // rally.
        Hanetsuki.onLanded(level, this, position(), lastHitter, players, rally());
        dropAndDiscard();
    }

    private void dropAndDiscard() {
        ItemEntity item = new ItemEntity(level(), getX(), getY() + 0.1, getZ(),
                new ItemStack(ModItems.HANE.get()));
        item.setDefaultPickUpDelay();
        level().addFreshEntity(item);
        discard();
    }

    /** Attacking the shuttle with a hagoita returns it; anything else just nudges it. */
    @Override
    public boolean skipAttackInteraction(net.minecraft.world.entity.Entity attacker) {
        if (!level().isClientSide && attacker instanceof Player player) {
            if (player.getMainHandItem().is(ModItems.HAGOITA.get())) {
                // The same sinceHit > 3 guard as landing; a second swing in the first three ticks
                // after a hit is ignored.
                if (sinceHit > 3) hit(player, player.getLookAngle(), judge(player));
            } else {
                // Without a hagoita the shuttle is only pushed along the look direction.
                setDeltaMovement(getDeltaMovement().add(player.getLookAngle().scale(0.2)));
            }
        }
        // Returning true always stops the normal attack, so the shuttle takes no damage.
        return true;
    }

    @Override
    public void handleEntityEvent(byte id) {
        // Any other event id goes to Entity's default handling.
        if (id != EVENT_HIT && id != EVENT_PERFECT) {
            super.handleEntityEvent(id);
            return;
        }
        boolean perfect = id == EVENT_PERFECT;
        for (int i = 0; i < (perfect ? 14 : 5); i++) {
            level().addParticle(perfect ? ModParticles.GOLD_SPARKLE.get() : ModParticles.MOCHI_BIT.get(),
                    getX(), getY(), getZ(),
                    (random.nextDouble() - 0.5) * 0.25, (random.nextDouble() - 0.2) * 0.2,
                    (random.nextDouble() - 0.5) * 0.25);
        }
        // The rally count is shown from the second hit on, above the "kan" banner if there is one.
        // The synced rally arrives after this event, so the value held here is one behind.
        int rally = rally() + 1;
        if (perfect) Fx.popText(position().add(0, 0.6, 0),
                "hanetsuki.melrodex.kan", 0xFFE08A, 0x5A2A00, 0.8F);
        // The count is lifted to 1.0 on a perfect hit so it clears the "kan" banner at 0.6.
        if (rally >= 2) Fx.popCount(position().add(0, perfect ? 1.0 : 0.6, 0), rally);
    }

    @Override
    public boolean isPickable() { return true; }

    @Override
    public float getPickRadius() { return 0.35F; }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // 96 * 96 is a squared distance, so the shuttle renders up to 96 blocks away.
        return distance < 96 * 96;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("LastHitter")) lastHitter = tag.getUUID("LastHitter");
        for (Tag entry : tag.getList("Players", Tag.TAG_INT_ARRAY)) {
            players.add(NbtUtils.loadUUID(entry));
        }
        // Smash, sinceHit and fumbledBy are not saved and start fresh after a load.
        entityData.set(DATA_RALLY, tag.getInt("Rally"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (lastHitter != null) tag.putUUID("LastHitter", lastHitter);
        ListTag list = new ListTag();
        for (UUID id : players) list.add(NbtUtils.createUUID(id));
        tag.put("Players", list);
        tag.putInt("Rally", rally());
    }
}
