package com.melrodex.kite;

import com.melrodex.advancement.ModAdvancements;
import com.melrodex.dream.Hatsuyume;
import com.melrodex.network.PopPayload;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModSounds;
import com.melrodex.util.PlayerData;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A kite on its line. Drawn toward a point downwind of the holder at an angle set
 * by how hard it is flying, and never farther from the holder than the line allows.
 * It is removed as soon as the owner stops holding a kite, dies, leaves or gets too far.
 *
 * <p>Lift comes from the air moving past it: the wind relative to the flyer's own
 * motion, so walking or riding into the breeze makes more of it.</p>
 */
public class KiteEntity extends Entity {

    private static final EntityDataAccessor<Integer> OWNER = SynchedEntityData.defineId(KiteEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Byte> DESIGN = SynchedEntityData.defineId(KiteEntity.class, EntityDataSerializers.BYTE);
    /** Line length in blocks. */
    private static final EntityDataAccessor<Float> LENGTH = SynchedEntityData.defineId(KiteEntity.class, EntityDataSerializers.FLOAT);
    /** 0..1 — how much of this is held up by wind. Drives the angle. */
    private static final EntityDataAccessor<Float> LIFT = SynchedEntityData.defineId(KiteEntity.class, EntityDataSerializers.FLOAT);

    public static final float MIN_LENGTH = 4f;
    public static final float MAX_LENGTH = 48f;
    public static final float STEP = 6f;

    /** Height above the holder's hand that counts as flying high. */
    static final double HIGH = 24.0;

    /** Player data key: the day (plus one) a kite wish was last granted. */
    private static final String WISH_DAY = "melrodex_kite_wish_day";

    private int highTicks;
    private int slackTicks;

    public static final byte KOTOBUKI = 0;
    public static final byte YAKKO = 1;

    public KiteEntity(EntityType<? extends KiteEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true; // wind and string, not bounce
    }

    /**
     * The owner is stored by network entity id, which is valid only while the owner is loaded in
     * this level.
     */
    void setup(Player owner, byte design) {
        this.entityData.set(OWNER, owner.getId());
        this.entityData.set(DESIGN, design);
        // Each new kite starts with a line of one STEP (6 blocks).
        this.entityData.set(LENGTH, STEP);
    }

    @Nullable
    public Player owner() {
        return this.level().getEntity(this.entityData.get(OWNER)) instanceof Player p ? p : null;
    }

    public byte design() {
        return this.entityData.get(DESIGN);
    }

    public float length() {
        return this.entityData.get(LENGTH);
    }

    public float lift() {
        return this.entityData.get(LIFT);
    }

    void setLength(float length) {
        // Every length change is clamped to MIN_LENGTH..MAX_LENGTH (4..48).
        this.entityData.set(LENGTH, Mth.clamp(length, MIN_LENGTH, MAX_LENGTH));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(OWNER, -1);
        builder.define(DESIGN, KOTOBUKI);
        builder.define(LENGTH, STEP);
        builder.define(LIFT, 0f);
    }

    /** The handle — chest height. */
    static Vec3 anchor(Player owner) {
        return owner.position().add(0, owner.getBbHeight() * 0.62, 0);
    }

    static boolean holdsKite(Player player) {
        return player.getMainHandItem().getItem() instanceof KiteItem
                || player.getOffhandItem().getItem() instanceof KiteItem;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide) return;
        ServerLevel level = (ServerLevel) this.level();

        Player owner = owner();
        // The kite removes itself on any broken link, including at more than 64 blocks; nothing is
        // saved, so a reload also leaves none.
        if (owner == null || !owner.isAlive() || owner.level() != level
                || !holdsKite(owner) || owner.distanceToSqr(this) > 64 * 64) {
            this.discard();
            return;
        }

        Vec3 anchor = anchor(owner);
        Vec3 wind = Wind.at(level, this.getY(), level.getSeed());

        // The wind the kite actually meets is the ground wind relative to the
        // flyer's motion. Walking into the breeze makes more of it.
        Vec3 walk = owner.getDeltaMovement().multiply(1, 0, 1);
        // A rider's own motion is ignored in favour of the vehicle's.
        if (owner.getVehicle() != null) walk = owner.getVehicle().getDeltaMovement().multiply(1, 0, 1);
        // Moving doubles-plus (2.2x) into the airflow, so walking upwind adds airspeed and walking
        // downwind can cancel the wind.
        Vec3 airflow = wind.subtract(walk.scale(2.2));
        double airspeed = airflow.length();

        // A smooth ramp from no lift at airspeed 0.05 to full lift at 0.35, so the
        // kite does not snap between states.
        float target = (float) Mth.clamp((airspeed - 0.05) / 0.30, 0, 1);
        // Smoothstep: 3t²−2t², so at t=0.5 the target stays 0.5 while both ends flatten.
        target = target * target * (3 - 2 * target);
        // The synced LIFT moves 10% toward the target each tick, reaching about 65% of a change in
        // 10 ticks.
        this.entityData.set(LIFT, Mth.lerp(0.10f, this.entityData.get(LIFT), target));

        // Fly at 4° with no wind, 72° at full.
        double pitch = Math.toRadians(4 + 68 * this.entityData.get(LIFT));
        // In still air the heading defaults to +X, so the goal is still defined.
        Vec3 heading = airspeed > 1.0e-4 ? airflow.normalize() : new Vec3(1, 0, 0);
        double reach = length();
        Vec3 goal = anchor.add(heading.scale(Math.cos(pitch) * reach))
                .add(0, Math.sin(pitch) * reach, 0);

        // Never under the ground.
        int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING,
                Mth.floor(goal.x), Mth.floor(goal.z));
        // The goal is lifted to 0.2 above the top motion-blocking block under it; the kite itself
        // is clamped only by the line.
        if (goal.y < ground + 0.2) goal = new Vec3(goal.x, ground + 0.2, goal.z);

        // Ease there rather than snap, with a small flutter that grows with lift.
        Vec3 here = this.position();
        // The id offset desynchronises the flutter of neighbouring kites.
        double t = level.getGameTime() + this.getId() * 13;
        Vec3 flutter = new Vec3(Math.sin(t * 0.11) * 0.04, Math.sin(t * 0.07 + 1) * 0.03, Math.cos(t * 0.09) * 0.04)
                .scale(0.4 + target);
        Vec3 pull = goal.subtract(here).scale(0.06);
        Vec3 velocity = this.getDeltaMovement().scale(0.78).add(pull).add(flutter);

        // Keep within the line's length.
        Vec3 next = here.add(velocity);
        Vec3 off = next.subtract(anchor);
        // A hard clamp to the line length after easing; it can pull the kite below the ground
        // goal.
        if (off.length() > reach) next = anchor.add(off.normalize().scale(reach));
        this.setDeltaMovement(next.subtract(here));
        this.setPos(next);

        // Say so once, when there is nothing to fly it. Without this the mechanic is
        // invisible: the kite hangs low and looks broken.
        double heightAboveHand = this.getY() - anchor.y;
        if (heightAboveHand < 1.5 && target < 0.15f) {
            // The message fires exactly at tick 40 of slack, once, until the kite lifts and the
            // counter resets.
            if (++this.slackTicks == 40 && owner instanceof ServerPlayer sp) {
                sp.displayClientMessage(Component.translatable("message.melrodex.kite.no_wind"), true);
            }
        } else {
            this.slackTicks = 0;
        }
        // A slow flutter, only while something is actually happening. Quiet on purpose.
        if (this.tickCount % 40 == 0 && target > 0.3f) {
            level.playSound(null, this.getX(), this.getY(), this.getZ(), ModSounds.KITE_FLUTTER.get(),
                    SoundSource.PLAYERS, 0.4f + target * 0.4f, 0.9f + this.random.nextFloat() * 0.2f);
        }

        // Flying high: an advancement, a wish after 600 ticks, and a rare strike in a thunderstorm.
        double heightAboveAnchor = this.getY() - anchor.y;
        if (heightAboveAnchor >= HIGH) {
            this.highTicks++;
            if (owner instanceof ServerPlayer sp) {
                if (heightAboveAnchor >= 32) ModAdvancements.grant(sp, "takoage");
                // Exactly 600 consecutive high ticks (30 s); dropping below HIGH resets the count,
                // so the wish can recur per flight, but makeWish limits it per day.
                if (this.highTicks == 600) makeWish(sp);
            }
            if (level.isThundering() && this.random.nextInt(1800) == 0) struckByStorm(level, owner);
        } else {
            this.highTicks = 0;
        }
    }

    /** Grants a day of Luck, at most once per day and only during the first days of the year. */
    private void makeWish(ServerPlayer player) {
        if (!Hatsuyume.firstDays(player)) return;
        long day = player.level().getDayTime() / 24000L;
        // The day is stored plus one, so a stored 0 (unset) never matches day 0.
        if (PlayerData.of(player).getLong(WISH_DAY) == day + 1) return;
        PlayerData.of(player).putLong(WISH_DAY, day + 1);
        player.addEffect(new MobEffectInstance(
                MobEffects.LUCK, 24000, 0, true, true, true));
        player.sendSystemMessage(Component.translatable("message.melrodex.kite.wish")
                .withStyle(ChatFormatting.GOLD));
        ServerLevel level = player.serverLevel();
        PopPayload.send(level, this.position().add(0, 1.2, 0),
                "message.melrodex.kite.pop_wish", 0xFFE47A, 1.4f);
        level.sendParticles(ModParticles.GOLD_SPARKLE.get(), this.getX(), this.getY(), this.getZ(),
                40, 0.8, 0.8, 0.8, 0.08);
    }

    /** A visual-only bolt hits the kite; the owner takes a little lightning damage, the
     *  kite drops as an item and one held kite of this design is used up. */
    private void struckByStorm(ServerLevel level, Player owner) {
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
        if (bolt != null) {
            bolt.moveTo(this.getX(), this.getY(), this.getZ());
            bolt.setVisualOnly(true);
            level.addFreshEntity(bolt);
        }
        // The bolt is visual only, so this damage is the only harm dealt.
        owner.hurt(level.damageSources().lightningBolt(), 2f);
        owner.sendSystemMessage(Component.translatable("message.melrodex.kite.lightning")
                .withStyle(ChatFormatting.YELLOW));
        ModAdvancements.grant(owner, "franklin");
        this.spawnAtLocation(new ItemStack(this.design() == YAKKO
                ? ModItems.KITE_YAKKO.get() : ModItems.KITE_KOTOBUKI.get()));
        // Removes one matching kite from the inventory, including the craft slots, while a new one
        // drops as an item.
        owner.getInventory().clearOrCountMatchingItems(
                s -> s.getItem() instanceof KiteItem k && k.design() == this.design(),
                1, owner.inventoryMenu.getCraftSlots());
        this.discard();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false; // kites take no damage
    }

    @Override
    public boolean isPickable() {
        return false; // you do not punch your own kite down
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        return distance < 160 * 160;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {}
}
