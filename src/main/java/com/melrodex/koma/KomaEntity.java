package com.melrodex.koma;

import com.melrodex.advancement.ModAdvancements;
import com.melrodex.fx.Fx;
import com.melrodex.network.PopPayload;
import com.melrodex.registry.ModDataComponents;
import com.melrodex.registry.ModEntities;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModSounds;
import com.melrodex.registry.ModTags;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A spinning top. Physics run on the server; the client only steps its own
 * flight until landing and advances the render angles.
 *
 * <p>State machine (synced): FLYING arc → SPINNING on its tip → FALLEN on its side.
 */
public class KomaEntity extends Entity {

    public enum State { FLYING, SPINNING, FALLEN }

    // ── constants ─────────────────────────────────────────────────────────────

    static final float DT = 0.05f;            // seconds per tick
    public static final float REST_TILT = KomaShape.REST_TILT;
    /** Footprint radius used for top-vs-top contact. */
    public static final float RADIUS = 0.21f;
    static final double GRAVITY = 0.045;   // per tick²
    static final double DRAG = 0.99;
    static final float IRON_MASS = 1.6f; // 鉄ゴマ (iron top): mass in clashes
    /** Ticks after landing during which a snap still counts. */
    static final int SNAP_WINDOW = 16;
    public static final byte EVENT_LAND = 70;
    public static final byte EVENT_CLASH = 71;
    public static final byte EVENT_CLASH_IRON = 72;
    public static final byte EVENT_TOPPLE = 73;
    public static final byte EVENT_SNAP_PERFECT = 74;
    public static final byte EVENT_SNAP_GOOD = 75;
    public static final byte EVENT_WALL = 76;
    /** Spin ceiling (rad/s). */
    public static final float OMEGA_MAX = 150f;
    /** Spin below which the top stops righting itself and starts to tip over. */
    public static final float OMEGA_CRIT = 30f;
    static final float TIP_FRICTION = 2.0f; // tip friction on the spin (per second)
    static final float AIR = 0.01f;           // air drag on the spin (per second)
    static final float RISE = 0.5f;           // uprighting rate (per second)
    static final float PRECESSION = 160f;
    static final float WANDER = 4.0f;         // drift from the tilted tip
    static final float SKID_DAMP = 2.5f;      // tilt scrub on the spin
    // ── synced data ───────────────────────────────────────────────────────────

    private static final EntityDataAccessor<ItemStack> DATA_ITEM = SynchedEntityData.defineId(KomaEntity.class,
            EntityDataSerializers.ITEM_STACK);
    private static final EntityDataAccessor<Float> DATA_OMEGA = SynchedEntityData
            .defineId(KomaEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_TILT = SynchedEntityData.defineId(KomaEntity.class,
            EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_PSI = SynchedEntityData.defineId(KomaEntity.class,
            EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Byte> DATA_STATE = SynchedEntityData.defineId(KomaEntity.class,
            EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Boolean> DATA_SLEEPING = SynchedEntityData.defineId(KomaEntity.class,
            EntityDataSerializers.BOOLEAN);
    /** Entity id of the thrower, or -1. */
    private static final EntityDataAccessor<Integer> DATA_THROWER = SynchedEntityData.defineId(KomaEntity.class,
            EntityDataSerializers.INT);

    // ── server fields ──────────────────────────────────────────────────────────

    /** Who threw or placed this top; only they can snap it. */
    @Nullable
    UUID owner;
    /** Thrown by a child mob: never saved, never picked up, vanishes after falling. */
    boolean childTop;
    /** The child mob that threw this top. */
    @Nullable
    UUID child;
    @Nullable
    UUID rival;
    @Nullable
    UUID challenger;
    int challengeTicks;
    boolean won;

    double skidX;
    double skidZ;
    private double wanderX;
    private double wanderZ;
    private double fallSpeed;
    /** On a post: the surface Y the tip is perched on (NaN = on the ground). */
    double perchY = Double.NaN;
    private float fallFrom = Float.NaN;
    /**
     * Starts far in the past so that tickCount - landTick is large (outside SNAP_WINDOW) before
     * the first landing. Half of MIN_VALUE keeps that subtraction from overflowing.
     */
    int landTick = Integer.MIN_VALUE / 2;
    private boolean snapped;
    @Nullable
    private Integer pendingSnap;    // snap offset (ms) to apply on landing
    int sleepTicks;
    private int restTicks;
    private float rollSpeed;
    private int clashCooldown;
    private int rattleTicks;
    /**
     * Half of MIN_VALUE, so tickCount - lastPunch cannot overflow and the first punch is never
     * debounced.
     */
    private int lastPunch = Integer.MIN_VALUE / 2;
    @Nullable
    UUID matchChild;

    // ── client-side, render-only ──────────────────────────────────────────────

    public double spinAngle;
    public double prevSpinAngle;
    public float renderPsi;
    public float prevRenderPsi;
    public float renderTilt;
    public float prevRenderTilt;
    public int clientLandTick = -1;

    public KomaEntity(EntityType<? extends KomaEntity> type, Level level) {
        super(type, level);
    }

    // ── spawning ──────────────────────────────────────────────────────────────

    /** A charged throw. `wind` ∈ [0,1] scales speed, spin and the throw sound's pitch. */
    public static KomaEntity launch(ServerLevel level, LivingEntity thrower, ItemStack stack, float wind) {
        KomaEntity k = new KomaEntity(ModEntities.KOMA.get(), level);
        k.setItem(stack.copyWithCount(1));
        Vec3 look = thrower.getLookAngle();
        Vec3 flat = flat(thrower);
        // Horizontal speed runs from 0.26 (wind 0) to 0.5 (wind 1). The vertical part follows the
        // look pitch, clamped to [-0.45, 0.3].
        Vec3 dir = flat.scale(0.26 + 0.24 * wind).add(0.0, Mth.clamp(look.y * 0.55 + 0.1, -0.45, 0.3), 0.0);
        Vec3 from = thrower.getEyePosition().add(flat.scale(0.45)).add(0.0, -0.4, 0.0);
        k.setPos(from);
        // Blocked in front of the eyes: start just ahead of the thrower's body instead.
        if (!level.noCollision(k)) {
            k.setPos(thrower.position().add(flat.scale(0.2)).add(0.0, 0.6, 0.0));
        }
        k.setDeltaMovement(dir);
        // Spin runs from 45 to 100 rad/s.
        k.setOmega(45f + 55f * wind);
        k.owner = thrower.getUUID();
        k.entityData.set(DATA_THROWER, thrower.getId());
        k.setState(State.FLYING);
        level.addFreshEntity(k);
        level.playSound(null, from.x, from.y, from.z, ModSounds.KOMA_THROW.get(), SoundSource.PLAYERS,
                0.8f, 0.9f + 0.2f * wind);
        return k;
    }

    /** Sets a top spinning on the block top the player looks at, or on the floor just
     * in front of them (pulled back from a wall if one is in the way). */
    public static KomaEntity twirl(ServerLevel level, Player player, ItemStack stack) {
        KomaEntity k = new KomaEntity(ModEntities.KOMA.get(), level);
        k.setItem(stack.copyWithCount(1));
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        BlockHitResult hit = level.clip(new ClipContext(eye, eye.add(look.scale(3.0)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        Vec3 pos;
        if (hit.getType() == HitResult.Type.BLOCK && hit.getDirection() == Direction.UP) {
            pos = hit.getLocation();
        } else {
            Vec3 torso = player.position().add(0.0, 0.25, 0.0);
            Vec3 want = torso.add(flat(player).scale(0.9));
            BlockHitResult wall = level.clip(new ClipContext(torso, want,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            if (wall.getType() == HitResult.Type.MISS) {
                pos = want;
            } else {
                pos = wall.getLocation().subtract(flat(player).scale(0.25));
            }
        }
        k.setPos(pos);
        k.owner = player.getUUID();
        k.setOmega(26f + level.random.nextFloat() * 8f);
        k.setTilt(0.1f);
        k.setPsi(level.random.nextFloat() * Mth.TWO_PI);
        k.setState(State.SPINNING);
        // -32 puts tickCount - landTick above SNAP_WINDOW (16) from the first tick, so
        // inSnapWindow() is false for this top.
        k.landTick = -32;
        k.snapped = true;                   // a twirled top can't be snapped
        level.addFreshEntity(k);
        level.playSound(null, pos.x, pos.y, pos.z, ModSounds.KOMA_TWIRL.get(), SoundSource.PLAYERS, 0.7f, 1f);
        return k;
    }

    /** A gentle toss in front of the entity. */
    public static KomaEntity toss(ServerLevel level, LivingEntity from, ItemStack stack, float omega) {
        Vec3 origin = from.getEyePosition().add(flat(from).scale(0.5)).add(0.0, -0.45, 0.0);
        return drop(level, origin, flat(from).scale(0.16).add(0.0, 0.12, 0.0), stack, omega, from);
    }

    /** A FLYING top at `from` with `vel` that can't be snapped. If it would spawn inside
     * something, it starts half a block above the owner instead. */
    public static KomaEntity drop(ServerLevel level, Vec3 from, Vec3 vel, ItemStack stack, float omega,
            @Nullable LivingEntity owner) {
        KomaEntity k = new KomaEntity(ModEntities.KOMA.get(), level);
        k.setItem(stack.copyWithCount(1));
        k.setPos(from);
        if (owner != null && !level.noCollision(k)) {
            k.setPos(owner.position().add(0, 0.5, 0));
        }
        k.setDeltaMovement(vel);
        k.setOmega(omega);
        k.owner = owner == null ? null : owner.getUUID();
        k.snapped = true;
        k.setState(State.FLYING);
        level.addFreshEntity(k);
        return k;
    }

    /** A top already spinning at `pos`. */
    public static KomaEntity spinning(ServerLevel level, Vec3 pos, ItemStack stack, float omega, float tilt) {
        KomaEntity k = new KomaEntity(ModEntities.KOMA.get(), level);
        k.setItem(stack.copyWithCount(1));
        k.setPos(pos);
        k.setOmega(omega);
        k.setTilt(tilt);
        k.setPsi(level.random.nextFloat() * Mth.TWO_PI);
        k.setState(State.SPINNING);
        k.landTick = -32;
        k.snapped = true;
        level.addFreshEntity(k);
        return k;
    }

    /** A child mob's throw at `targetPos`: a painted throwaway top that never turns into an item. */
    static KomaEntity childThrow(ServerLevel level, LivingEntity child, Vec3 targetPos, KomaPaint paint) {
        KomaEntity k = new KomaEntity(ModEntities.KOMA.get(), level);
        ItemStack stack = new ItemStack(ModItems.KOMA.get());
        stack.set(ModDataComponents.KOMA.get(), paint);
        k.setItem(stack);
        k.childTop = true;
        k.child = child.getUUID();
        k.owner = child.getUUID();
        Vec3 from = child.position().add(0, child.getBbHeight() * 0.8, 0);
        // Aim a little short of the target, on the child's side, with some scatter.
        Vec3 target = targetPos
                .add(from.subtract(targetPos).multiply(1, 0, 1).normalize().scale(0.35))
                .add((level.random.nextDouble() - 0.5) * 0.4, 0.0,
                        (level.random.nextDouble() - 0.5) * 0.4);
        // Launch velocity that reaches the aim point in n ticks under gravity (drag ignored).
        final int n = 10;
        Vec3 d = target.subtract(from);
        k.setPos(from);
        // Solves for the launch velocity so the top reaches the aim point after n ticks. Gravity
        // is applied before each move, so after n ticks the drop is GRAVITY·(1+2+…+n) =
        // GRAVITY·n(n+1)/2. With n = 10 that is 0.045·55 = 2.475 blocks, which is added to d.y
        // before dividing by n. DRAG is left out, so the real arc falls slightly short, which adds
        // to the deliberate short aim above.
        k.setDeltaMovement(
                d.x / n,
                (d.y + GRAVITY * n * (n + 1) / 2.0) / n,
                d.z / n);
        k.setOmega(75f + level.random.nextFloat() * 40f);
        k.entityData.set(DATA_THROWER, child.getId());
        k.setState(State.FLYING);
        level.addFreshEntity(k);
        level.playSound(null, from.x, from.y, from.z, ModSounds.KOMA_THROW.get(), SoundSource.NEUTRAL,
                0.7f, 1.15f);
        return k;
    }

    private static Vec3 flat(Entity e) {
        Vec3 l = e.getLookAngle();
        Vec3 f = new Vec3(l.x, 0, l.z);
        // Looking straight up or down leaves no horizontal look component, so the yaw is used
        // instead.
        return f.lengthSqr() < 1e-6 ? new Vec3(-Mth.sin(e.getYRot() * Mth.DEG_TO_RAD), 0,
                Mth.cos(e.getYRot() * Mth.DEG_TO_RAD)) : f.normalize();
    }

    // ── entity plumbing ───────────────────────────────────────────────────────

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        b.define(DATA_ITEM, new ItemStack(ModItems.KOMA.get()));
        b.define(DATA_OMEGA, 0f);
        b.define(DATA_TILT, 0f);
        b.define(DATA_PSI, 0f);
        b.define(DATA_STATE, (byte) State.FLYING.ordinal());
        b.define(DATA_SLEEPING, false);
        b.define(DATA_THROWER, -1);
    }

    public ItemStack getItem() {
        return entityData.get(DATA_ITEM);
    }

    public void setItem(ItemStack s) {
        entityData.set(DATA_ITEM, s);
    }

    public KomaPaint paint() {
        return getItem().getOrDefault(ModDataComponents.KOMA.get(), KomaPaint.DEFAULT);
    }

    public float omega() {
        return entityData.get(DATA_OMEGA);
    }

    void setOmega(float v) {
        entityData.set(DATA_OMEGA, Mth.clamp(v, 0f, OMEGA_MAX));
    }

    public float tilt() {
        return entityData.get(DATA_TILT);
    }

    void setTilt(float v) {
        entityData.set(DATA_TILT, Mth.clamp(v, 0f, REST_TILT));
    }

    /** Precession heading, wrapped to ±π. */
    public float psi() {
        return entityData.get(DATA_PSI);
    }

    void setPsi(float v) {
        // Wraps to ±π through degrees, so psi never grows without bound in synced data or saves.
        entityData.set(DATA_PSI, Mth.wrapDegrees(v * Mth.RAD_TO_DEG) * Mth.DEG_TO_RAD);
    }

    public State state() {
        // Clamped so that a bad synced byte cannot index outside the enum.
        return State.values()[Mth.clamp(entityData.get(DATA_STATE).intValue(), 0, 2)];
    }

    void setState(State s) {
        entityData.set(DATA_STATE, (byte) s.ordinal());
    }

    public boolean isSleeping() {
        return entityData.get(DATA_SLEEPING);
    }

    public int sleepTicks() {
        return sleepTicks;
    }

    public boolean isSpinning() {
        return state() == State.SPINNING;
    }

    /** The thrower while it's still loaded, or null. */
    @Nullable
    public Entity thrower() {
        int id = entityData.get(DATA_THROWER);
        return id < 0 ? null : level().getEntity(id);
    }

    public boolean isChildTop() {
        return childTop;
    }

    @Nullable
    public UUID owner() {
        return owner;
    }

    float mass() {
        return paint().iron() ? IRON_MASS : 1f;
    }

    // ── tick ──────────────────────────────────────────────────────────────────

    @Override
    public void tick() {
        super.tick();
        if (isRemoved()) return;
        switch (state()) {
            case FLYING -> tickFlight();
            case SPINNING -> { if (!level().isClientSide) tickSpin((ServerLevel) level()); }
            case FALLEN -> { if (!level().isClientSide) tickFallen((ServerLevel) level()); }
        }
        if (isRemoved()) return;
        if (level().isClientSide) {
            tickClientAngles();
        } else if ((isInWater() || isInLava()) && isAlive()) {
            washedAway();
        }
    }

    private void tickFlight() {
        // The client simulates the arc itself until it sees the landing.
        if (level().isClientSide && clientLandTick >= 0) return;
        Vec3 v = getDeltaMovement().scale(DRAG).add(0, -GRAVITY, 0);
        setDeltaMovement(v);
        move(MoverType.SELF, v);
        if (horizontalCollision) {
            // Bounce back off a wall on the blocked axis.
            Vec3 m = getDeltaMovement();
            // After move(), a zero component marks the blocked axis. It is reversed from the
            // pre-move velocity at 35%.
            setDeltaMovement(m.x == 0 ? -v.x * 0.35 : m.x, m.y, m.z == 0 ? -v.z * 0.35 : m.z);
        }
        // verticalCollision with downward speed also counts as landing, so a top that lands on a
        // ledge edge without onGround still settles.
        if (onGround() || (verticalCollision && v.y < 0)) {
            if (level().isClientSide) clientLandTick = tickCount; else land((ServerLevel) level());
        } else if (!level().isClientSide && (tickCount > 200 || getY() < level().getMinBuildHeight() - 16)) {
            if (childTop) discard(); else dropAsItem(); // flew too long or fell into the void
        }
    }

    private void land(ServerLevel level) {
        Vec3 v = getDeltaMovement();
        setState(State.SPINNING);
        landTick = tickCount;
        skidX = v.x * 0.32;
        skidZ = v.z * 0.32;
        setDeltaMovement(Vec3.ZERO);
        // A faster arrival lands more tilted.
        float speed = (float) Math.sqrt(v.x * v.x + v.z * v.z);
        // Horizontal speed 0.3 gives 0.06 + 0.135 = 0.195, plus up to 0.06 random, and setTilt
        // clamps the result to REST_TILT.
        setTilt(Mth.clamp(0.06f + speed * 0.45f, 0.06f, 0.3f) + random.nextFloat() * 0.06f);
        // The heading starts along the arrival direction.
        setPsi((float) Math.atan2(v.z, v.x));
        level.playSound(null, getX(), getY(), getZ(), ModSounds.KOMA_LAND.get(), SoundSource.PLAYERS, 0.8f,
                0.9f + random.nextFloat() * 0.2f);
        level.broadcastEntityEvent(this, EVENT_LAND);
        // A snap stored during flight is applied once, here, right after the top lands.
        if (pendingSnap != null) {
            int offset = pendingSnap;
            pendingSnap = null;
            applySnap(level, offset);
        }
        if (!childTop && owner != null && level.getPlayerByUUID(owner) instanceof ServerPlayer sp) {
            ModAdvancements.grant(sp, "koma");
        }
    }

    // ── spin ───────────────────────────────────────────────────────────────────

    private void tickSpin(ServerLevel level) {
        float omega = omega();
        float tilt = tilt();
        float psi = psi();
        BlockPos floor = floorPos();
        BlockState below = level.getBlockState(floor);
        float scrub = surface(below);
        boolean iron = paint().iron();
        // Per-tick spin loss, where 0.05 is DT. Example: scrub 1, tilt 0, omega 100 gives 0.05·(2
        // + 1) = 0.15 rad/s per tick. An iron top loses 1/1.15 of that.
        omega -= DT * (TIP_FRICTION * scrub * (1f + SKID_DAMP * tilt) + AIR * omega) / (iron ? 1.15f : 1f);
        if (omega > OMEGA_CRIT) {
            // Fast enough: the top rights itself.
            tilt -= 0.025f * Math.min(1.5f, scrub) * (omega - OMEGA_CRIT) / OMEGA_CRIT * (tilt + 0.015f);
        } else {
            // Too slow: it tips further.
            tilt += 0.05f * (0.35f + 1.8f * tilt);
        }
        tilt = Math.max(0f, tilt);
        // Omega is floored at 8, so the heading turns by at most 1 rad per tick. At omega 80 it
        // turns 0.1 rad per tick.
        psi += (8f / Math.max(omega, 8f)); // precession speeds up as the spin dies
        // The tilted tip walks the top along its precession heading.
        float wander = WANDER * tilt * Math.min(omega / 60f, 1.5f) * 0.05f;
        wanderX = -Mth.sin(psi) * wander;
        wanderZ = Mth.cos(psi) * wander;
        // Skid bleeds off faster on grippy floors.
        double skid = Math.exp(-0.125f * Math.max(0.35f, scrub));
        skidX *= skid;
        skidZ *= skid;

        // Perched on a post: too tilted, or the post is gone → shove it off along its heading.
        boolean posted = !Double.isNaN(perchY);
        // Must run before the gravity step below, so that an unseated top falls this same tick.
        if (posted && (tilt > 0.15f || !postStillThere())) {
            Vec3 out = new Vec3(Mth.cos(psi), 0, Mth.sin(psi));
            perchY = Double.NaN;
            posted = false;
            move(MoverType.SELF, out.scale(0.36));
            skidX = out.x * 0.04;
            skidZ = out.z * 0.04;
        }

        // Slime blocks bounce a spinning top every 9 ticks.
        if (below.is(Blocks.SLIME_BLOCK) && onGround() && tickCount % 9 == 0) {
            fallSpeed = 0.12;
        }

        // A perched top gets no gravity. Its Y is pinned to perchY instead.
        if (!posted) fallSpeed -= GRAVITY;
        Vec3 intended = posted ? Vec3.ZERO : new Vec3(skidX + wanderX, fallSpeed, skidZ + wanderZ);
        Vec3 before = position();
        if (posted) {
            skidX = skidZ = wanderX = wanderZ = 0;
            setPos(getX(), perchY, getZ());
        } else {
            move(MoverType.SELF, intended);
        }
        Vec3 actual = position().subtract(before);

        // Wall hit: bounce the blocked axis back and knock some spin out.
        if (horizontalCollision && !posted) {
            // An axis counts as blocked when less than half of its intended motion happened.
            boolean hitX = Math.abs(actual.x) < Math.abs(intended.x) * 0.5;
            boolean hitZ = Math.abs(actual.z) < Math.abs(intended.z) * 0.5;
            // The wander term is folded into the rebound, so the tip's own walk is reversed too.
            if (hitX) skidX = -(skidX + wanderX) * 0.5;
            if (hitZ) skidZ = -(skidZ + wanderZ) * 0.5;
            if (clashCooldown == 0) {
                omega -= 3f;
                tilt += 0.06f;
                clashCooldown = 4;
                level.playSound(null, getX(), getY(), getZ(), ModSounds.KOMA_CLASH.get(), SoundSource.PLAYERS,
                        0.5f, 1.3f);
                level.broadcastEntityEvent(this, EVENT_WALL);
            }
        }

        if (onGround()) {
            // Landing after a drop costs spin and tilts the top.
            if (!Float.isNaN(fallFrom)) {
                // fallFrom is the Y where the top left the ground. A drop of 0.2 blocks or less
                // costs nothing. A 1-block drop adds 0.2 tilt and costs 4 rad/s.
                float drop = (float) Math.max(0, fallFrom - getY());
                fallFrom = Float.NaN;
                if (drop > 0.2f) {
                    tilt += 0.08f + 0.12f * drop;
                    omega -= 4f * drop;
                    level.playSound(null, getX(), getY(), getZ(), ModSounds.KOMA_LAND.get(),
                            SoundSource.PLAYERS, 0.7f, 1.1f);
                    level.broadcastEntityEvent(this, EVENT_LAND);
                }
            }
            if (fallSpeed < 0) fallSpeed = 0;
            resetFallDistance();
        } else {
            // Records the start of a fall only once. A perched top never counts as falling.
            if (!posted && Float.isNaN(fallFrom)) fallFrom = (float) before.y;
        }
        if (clashCooldown > 0) clashCooldown--;

        // The setters clamp omega to [0, OMEGA_MAX] and tilt to [0, REST_TILT]. They must run
        // before collide(), which reads the synced values.
        setOmega(omega);
        setTilt(tilt);
        setPsi(psi);
        collide(level);

        // Sleeping: upright, not skidding, and resting on something.
        boolean asleepNow = tilt() < 0.02f && skidX * skidX + skidZ * skidZ < 1e-6 && (onGround() || posted);
        entityData.set(DATA_SLEEPING, asleepNow);
        sleepTicks = asleepNow ? sleepTicks + 1 : 0;
        if (sleepTicks > 0) {
            Koma.whileSleeping(level, this);
        }

        // Nearly dead and wobbling hard: rattle.
        if (tilt() > 0.3f && omega() < 36f && ++rattleTicks % 5 == 0) {
            level.playSound(null, getX(), getY(), getZ(), ModSounds.KOMA_RATTLE.get(), SoundSource.PLAYERS,
                    0.25f + tilt() * 0.4f, 0.9f + random.nextFloat() * 0.3f);
        }
        Koma.tick(level, this);

        // A spin under 4 rad/s also topples, so a top on a grippy floor that never reaches
        // REST_TILT still falls.
        if (tilt() >= REST_TILT - 0.01f || omega() < 4f) topple(level);
    }

    /** Separates overlapping tops. A top lying still is shoved and set rolling; two
     * spinning tops exchange skid weighted by mass and lose spin in a clash. */
    private void collide(ServerLevel level) {
        List<KomaEntity> others = level.getEntitiesOfClass(KomaEntity.class, getBoundingBox().inflate(0.15),
                o -> o != this && o.isAlive() && o.state() != State.FLYING);
        for (KomaEntity other : others) {
            boolean otherSpun = other.state() == State.SPINNING;
            // Both tops run collide() on their own tick. Only the lower id handles a spinning
            // pair, so the impulse is not applied twice. A fallen top has no tick-side collide of
            // its own, so it is always handled here.
            if (otherSpun && other.getId() < getId()) continue; // each spun pair settles once (lower id leads)
            double dx = other.getX() - getX(), dz = other.getZ() - getZ();
            if (Math.abs(other.getY() - getY()) > 0.3) continue;
            double dist = Math.sqrt(dx * dx + dz * dz);
            double min = RADIUS * 1.9;
            // Skips pairs that are apart, and also exactly stacked centres, where the normal below
            // would divide by zero.
            if (dist >= min || dist < 1e-4) continue;
            double nx = dx / dist, nz = dz / dist;
            // Each top takes half of the overlap. With min = 0.399 and dist = 0.3, each is moved
            // 0.0495.
            double push = (min - dist) / 2.0;
            move(MoverType.SELF, new Vec3(-nx * push, 0, -nz * push));
            if (!otherSpun) {
                // A fallen top takes the whole overlap (push·2) because this top's own half-move
                // already happened. It also gains up to 0.1 roll speed per contact, capped at 0.4.
                other.move(MoverType.SELF, new Vec3(nx * push * 2, 0, nz * push * 2));
                other.rollSpeed = Math.min(0.4f, other.rollSpeed + 0.1f);
                // Only the component of this top's velocity heading into the fallen top is
                // removed, at 1.4× so that it slightly rebounds.
                double closing = (skidX + wanderX) * nx + (skidZ + wanderZ) * nz;
                if (closing > 0) {
                    skidX -= nx * closing * 1.4;
                    skidZ -= nz * closing * 1.4;
                }
                continue;
            }
            other.move(MoverType.SELF, new Vec3(nx * push, 0, nz * push));
            double vax = skidX + wanderX, vaz = skidZ + wanderZ;
            double vbx = other.skidX + other.wanderX, vbz = other.skidZ + other.wanderZ;
            // Relative velocity of the other top along the normal. A negative value means they are
            // approaching, so only -closing feeds the impulse. The spin term adds a small push
            // even when both tops are at rest.
            double closing = (vbx - vax) * nx + (vbz - vaz) * nz; // <0 = closing along the line of centers
            float ma = mass(), mb = other.mass();
            // Reduced mass. Wood against iron gives 1·1.6/2.6 ≈ 0.615, and two wooden tops give
            // 0.5. Dividing by each top's own mass below makes the iron top move and lose less.
            double reduced = ma * mb / (ma + mb);
            double imp = (Math.max(0.0, -closing) * 1.7 + 0.00045 * (omega() + other.omega())) * reduced;
            skidX -= nx * imp / ma;    // mass resists the push
            skidZ -= nz * imp / ma;
            other.skidX += nx * imp / mb;
            other.skidZ += nz * imp / mb;
            // Perpendicular to the line of centres. Each top is flicked sideways by the other's
            // spin, in opposite directions.
            double tx = -nz, tz = nx;               // tangent
            skidX += tx * 0.00025 * other.omega();
            skidZ += tz * 0.00025 * other.omega();
            other.skidX -= tx * 0.00025 * omega();
            other.skidZ -= tz * 0.00025 * omega();
            // At most one clash per cooldown window for either top.
            if (clashCooldown == 0 && other.clashCooldown == 0) {
                float im = (float) imp;
                // Spin lost in a clash. With imp = 0.05 and mass 1, that is 5 + 5.5 = 10.5 rad/s.
                setOmega(omega() - (5f + 110f * im) / ma);
                other.setOmega(other.omega() - (5f + 110f * im) / mb);
                setTilt(tilt() + 1.1f * im / ma + 0.03f);
                other.setTilt(other.tilt() + 1.1f * im / mb + 0.03f);
                other.clashCooldown = 4;
                clashCooldown = 4;
                Vec3 spark = position().add(nx * RADIUS, 0.18, nz * RADIUS);
                boolean iron = paint().iron() || other.paint().iron();
                level.playSound(null, spark.x, spark.y, spark.z,
                        (iron ? ModSounds.KOMA_CLASH_IRON : ModSounds.KOMA_CLASH).get(), SoundSource.PLAYERS,
                        0.6f + Math.min(0.6f, im * 5f), 0.85f + random.nextFloat() * 0.3f);
                level.broadcastEntityEvent(this, iron ? EVENT_CLASH_IRON : EVENT_CLASH);
                Koma.onClash(level, this, other, im);
            }
        }
    }

    private void topple(ServerLevel level) {
        // Must run before setState, because after FALLEN tickSpin no longer clears perchY.
        if (!Double.isNaN(perchY)) {              // knocked off a post: it falls off along its heading
            perchY = Double.NaN;
            move(MoverType.SELF, new Vec3(Mth.cos(psi()) * 0.36, 0, Mth.sin(psi()) * 0.36));
        }
        setState(State.FALLEN);
        // Roll speed follows the spin at topple. Omega 30 gives 0.12, and the result is kept
        // within [0.06, 0.35] rad per tick.
        rollSpeed = Mth.clamp(omega() * 0.004f, 0.06f, 0.35f);
        setTilt(REST_TILT);
        entityData.set(DATA_SLEEPING, false);
        level.playSound(null, getX(), getY(), getZ(), ModSounds.KOMA_TOPPLE.get(), SoundSource.PLAYERS,
                0.8f, 0.9f + random.nextFloat() * 0.2f);
        level.broadcastEntityEvent(this, EVENT_TOPPLE);
        Koma.onFallen(level, this);
    }

    private void tickFallen(ServerLevel level) {
        // Rolls on its side, slowing down, then rests.
        if (rollSpeed > 0.004f) {
            setPsi(psi() + rollSpeed);
            // The synced omega mirrors the roll, so effects reading omega see a fallen top winding
            // down.
            setOmega(rollSpeed * 60f);
            // Decays 7% per tick. From 0.35 it takes about 62 ticks to drop under the 0.004
            // cutoff.
            rollSpeed *= 0.93f;
            if (tickCount % 6 == 0 && rollSpeed > 0.05f) {
                level.playSound(null, getX(), getY(), getZ(), ModSounds.KOMA_RATTLE.get(),
                        SoundSource.PLAYERS, 0.2f, 0.7f);
            }
        } else {
            rollSpeed = 0;
            setOmega(0);
            restTicks++;
        }
        fallSpeed -= GRAVITY;
        move(MoverType.SELF, new Vec3(0, fallSpeed, 0));
        if (onGround()) fallSpeed = 0;
        // A child's top vanishes 30 ticks after it stops rolling and is never dropped as an item.
        if (childTop && restTicks > 30) {
            level.sendParticles(ParticleTypes.POOF, getX(), getY() + 0.15, getZ(), 4, 0.1, 0.05, 0.1, 0.01);
            discard();
        }
    }

    /** Advances the render-only spin, heading and tilt. */
    private void tickClientAngles() {
        prevSpinAngle = spinAngle;
        prevRenderPsi = renderPsi;
        prevRenderTilt = renderTilt;
        float omega = omega();
        if (state() == State.FALLEN) {
            // Lying down, the body turns with the roll.
            spinAngle -= Mth.wrapDegrees((psi() - renderPsi) * Mth.RAD_TO_DEG) * Mth.DEG_TO_RAD * 2.2;
        } else {
            // omega is in rad/s and 0.05 is DT, so this is the per-tick angle.
            spinAngle += omega * DT;
        }
        // Follow psi the short way round.
        float target = psi();
        // Adds the wrapped difference to the previous angle, so renderPsi may leave ±π but
        // interpolation never jumps a full turn.
        renderPsi = prevRenderPsi
                + Mth.wrapDegrees((target - prevRenderPsi) * Mth.RAD_TO_DEG) * Mth.DEG_TO_RAD;
        renderTilt = state() == State.FLYING ? 0.12f : tilt();
        // Rebase by whole turns so the angles don't grow without bound.
        if (Math.abs(spinAngle) > 4096.0) {
            double cycles = Math.floor(spinAngle / Mth.TWO_PI) * Mth.TWO_PI;
            spinAngle -= cycles;
            prevSpinAngle -= cycles;
        }
        if (Math.abs(renderPsi) > 4096.0f) {
            float cycles = (float) (Math.floor(renderPsi / Mth.TWO_PI) * Mth.TWO_PI);
            renderPsi -= cycles;
            prevRenderPsi -= cycles;
        }
    }

    // ── client prediction ──────────────────────────────────────────────────────

    @Override
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int posRotationIncrements) {
        // In flight the client runs its own arc until it lands.
        if (state() == State.FLYING && clientLandTick < 0) {
            return;
        }
        super.lerpTo(x, y, z, yRot, xRot, posRotationIncrements);
    }

    @Override
    public void lerpMotion(double x, double y, double z) {
        // Server motion is ignored in flight for the same reason.
        if (state() != State.FLYING) super.lerpMotion(x, y, z);
    }

    // ── snapping (server) ──────────────────────────────────────────────────────

    /** The owner's snap, `offsetMs` signed against the landing. Before landing it is
     * re-timed against the predicted landing and applied when the top lands. */
    public void snap(ServerPlayer player, int offsetMs) {
        if (snapped || childTop || owner == null || !owner.equals(player.getUUID())) return;
        // Credit the player's latency.
        int latencyMs = Mth.clamp(player.connection.latency(), 0, 1000);
        if (state() == State.FLYING) {
            double ticksToLand = predictLanding(level(), position(), getDeltaMovement(), 12);
            // Ignores the snap if no landing is found within 12 ticks, or if the landing is
            // further off than 250 ms plus latency. With 50 ms latency, anything more than 6 ticks
            // out is dropped.
            if (ticksToLand < 0 || ticksToLand * 50 > 250 + latencyMs) return;
            // Stores the snap for land() to apply. The offset is floored at the predicted landing
            // time minus latency minus 150 ms. Example: 3 ticks to land (150 ms) with 50 ms
            // latency gives a floor of -150 - 50 - 150 = -350 ms, so a snap earlier than that is
            // scored as -350 and still misses every band. A second snap before landing overwrites
            // this one.
            pendingSnap = Math.max(offsetMs, (int) (-ticksToLand * 50) - latencyMs - 150);
            return;
        }
        if (state() == State.SPINNING && tickCount - landTick <= SNAP_WINDOW) {
            // Milliseconds since landing, at 50 ms per tick. The offset is raised to at least
            // fromLanding - latency - 150. Example: 4 ticks after landing with 50 ms latency gives
            // 200 - 50 - 150 = 0, so any offset at or below 0 scores as 0 (perfect). At 16 ticks
            // the floor is 800 - 50 - 150 = 600, which only makes a sound.
            int fromLanding = (tickCount - landTick) * 50;
            applySnap((ServerLevel) level(), Math.max(offsetMs, fromLanding - latencyMs - 150));
        }
    }

    /** |offset| ≤ 70 ms is perfect, ≤ 150 ms good; anything later only makes a sound. */
    private void applySnap(ServerLevel level, int offset) {
        if (snapped) return;
        // Set before any effect, so a top takes at most one snap, whether it comes from flight or
        // after landing.
        snapped = true;
        int off = Math.abs(offset);
        if (off <= 70) {
            // A perfect snap adds 35% spin. 100 rad/s becomes 135, while 120 would be capped at
            // OMEGA_MAX.
            setOmega(Math.min(OMEGA_MAX, omega() * 1.35f));
            setTilt(Math.min(tilt(), 0.04f));
            skidX *= 0.3;
            skidZ *= 0.3;
            level.broadcastEntityEvent(this, EVENT_SNAP_PERFECT);
            level.playSound(null, getX(), getY(), getZ(), ModSounds.KOMA_SNAP.get(),
                    SoundSource.PLAYERS, 1f, 1.1f);
        } else if (off <= 150) {
            setOmega(Math.min(OMEGA_MAX, omega() * 1.15f));
            setTilt(tilt() * 0.6f);
            skidX *= 0.6;
            skidZ *= 0.6;
            level.broadcastEntityEvent(this, EVENT_SNAP_GOOD);
            level.playSound(null, getX(), getY(), getZ(), ModSounds.KOMA_SNAP.get(),
                    SoundSource.PLAYERS, 0.7f, 0.9f);
        } else {
            level.playSound(null, getX(), getY(), getZ(), ModSounds.KOMA_SNAP.get(),
                    SoundSource.PLAYERS, 0.4f, 0.7f);
        }
    }

    /** Whether a snap can still count: in flight, or within {@link #SNAP_WINDOW} ticks of landing. */
    public boolean inSnapWindow() {
        return state() == State.FLYING
                || (state() == State.SPINNING && tickCount - landTick <= SNAP_WINDOW);
    }

    private boolean postStillThere() {
        BlockPos under = BlockPos.containing(getX(), perchY - 0.02, getZ());
        VoxelShape shape = level().getBlockState(under).getCollisionShape(level(), under);
        // The post counts as present if the block just under the tip still reaches within 0.05 of
        // perchY.
        return !shape.isEmpty() && under.getY() + shape.max(Direction.Axis.Y) >= perchY - 0.05;
    }

    /** The block under the tip. */
    BlockPos floorPos() {
        return BlockPos.containing(getX(), getY() - 0.06, getZ());
    }

    /** How hard the floor scrubs the spin: soft and grainy floors more, slippery ones less. */
    static float surface(BlockState below) {
        if (below.is(ModTags.Blocks.KOMA_SOFT)) return 2.6f;
        if (below.is(ModTags.Blocks.KOMA_GRAINY)) return 1.8f;
        float friction = below.getBlock().getFriction();
        // Very slippery blocks, with friction above 0.95, scrub the least. Ice is checked by tag
        // as well, in case its friction is lower.
        if (friction > 0.95f) return 0.12f;
        if (friction > 0.90f) return 0.2f;
        if (below.is(BlockTags.ICE)) return 0.2f;
        return 1.0f;
    }

    // ── interaction ────────────────────────────────────────────────────────────

    public InteractionResult interact(Player player, InteractionHand hand) {
        if (level().isClientSide) {
            // The child's top isn't yours to touch: let the click fall through.
            return childTop ? InteractionResult.PASS : InteractionResult.SUCCESS;
        }
        if (childTop) {
            PopPayload.send((ServerLevel) level(), position().add(0, 0.6, 0),
                    "message.melrodex.koma.pop_mine", 0xFFFFFF, 0.8f);
            return InteractionResult.CONSUME;
        }
        if (player.isShiftKeyDown() && state() == State.SPINNING && player.getMainHandItem().isEmpty()) {
            // Shift-click with an empty hand lifts the spinning top onto the palm, keeping its spin.
            ItemStack palmStack = getItem().copy();
            palmStack.set(ModDataComponents.KOMA_SPIN.get(), new KomaSpin(omega(), level().getGameTime()));
            player.setItemInHand(InteractionHand.MAIN_HAND, palmStack);
            level().playSound(null, getX(), getY(), getZ(), ModSounds.KOMA_TWIRL.get(), SoundSource.PLAYERS,
                    0.6f, 1.4f);
            PopPayload.send((ServerLevel) level(), position().add(0, 0.6, 0),
                    "message.melrodex.koma.pop_hyoi", 0xFFFFFF, 0.8f);
            if (player instanceof ServerPlayer sp) ModAdvancements.grant(sp, "tenori");
            discard();
            return InteractionResult.CONSUME;
        }
        pickUp(player);
        return InteractionResult.CONSUME;
    }

    public boolean skipAttackInteraction(Entity attacker) {
        if (!level().isClientSide && attacker instanceof Player player) {
            if (childTop) return true;
            if (state() == State.SPINNING) {
                // A punch nudges a spinning top along the player's facing.
                float strength = player.getAttackStrengthScale(0.5f);
                player.resetAttackStrengthTicker();
                // Punches within 3 ticks of each other, or below 0.15 attack strength, are
                // ignored. The attack ticker has already been reset at this point.
                if (tickCount - lastPunch < 3) return true;
                if (strength < 0.15f) return true;
                lastPunch = tickCount;
                Vec3 look = flat(player);
                skidX += look.x * 0.1 * strength;
                skidZ += look.z * 0.1 * strength;
                double skidSpeed = Math.sqrt(skidX * skidX + skidZ * skidZ);
                // Caps the skid speed at 0.6 blocks per tick, keeping its direction.
                if (skidSpeed > 0.6) {
                    skidX *= 0.6 / skidSpeed;
                    skidZ *= 0.6 / skidSpeed;
                }
                setTilt(tilt() + 0.08f * strength);
                setOmega(omega() - 3f * strength);
                level().playSound(null, getX(), getY(), getZ(), ModSounds.KOMA_CLASH.get(),
                        SoundSource.PLAYERS, 0.4f, 1.5f);
            } else if (state() == State.FALLEN && !childTop) {
                // Knocked over: a punch pockets it.
                pickUp(player);
            }
        }
        return true;
    }

    /** Puts the top's item into the player's inventory (or drops it at their feet) and removes the top. */
    private void pickUp(Player player) {
        ItemStack taken = getItem().copy();
        // If the inventory is full, the item is dropped at the player instead of being lost.
        if (!player.getInventory().add(taken)) player.drop(taken, false);
        level().playSound(null, getX(),
                getY(), getZ(), SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.4f, 1.4f);
        discard();
    }

    /** Walking over a top that has come to rest on its side picks it up. */
    public void playerTouch(Player player) {
        // A top must have rested for more than 20 ticks, so a top that has just stopped is not
        // scooped up by the thrower walking by.
        if (!level().isClientSide && state() == State.FALLEN && restTicks > 20 && !childTop && isAlive()) pickUp(player);
    }

    public boolean isPushable() {
        return state() == State.SPINNING;
    }

    public void push(double x, double y, double z) {
        if (!level().isClientSide && state() == State.SPINNING) {
            skidX += x * 0.6;
            skidZ += z * 0.6;
        }
    }

    public boolean isPickable() {
        return isAlive();
    }

    public float getPickRadius() {
        return 0.08f;
    }

    public boolean hurt(DamageSource source, float amount) {
        // Only explosions and fire affect a top: it turns back into an item.
        if (level().isClientSide || !isAlive()
                || !(source.is(DamageTypeTags.IS_EXPLOSION) || source.is(DamageTypeTags.IS_FIRE))) {
            return false;
        }
        if (childTop) discard(); else dropAsItem();
        return true;
    }

    private void washedAway() {
        if (childTop) discard(); else dropAsItem();
    }

    private void dropAsItem() {
        // Guards against dropping twice when two removal paths fire in the same tick.
        if (!isAlive()) return;
        ItemEntity drop = new ItemEntity(level(), getX(), getY() + 0.1, getZ(), getItem().copy());
        drop.setDefaultPickUpDelay();
        level().addFreshEntity(drop);
        discard();
    }

    @Override
    public void remove(RemovalReason reason) {
        if (!level().isClientSide && level() instanceof ServerLevel server) Koma.onRemoved(server, this);
        super.remove(reason);
    }

    @Override
    public void onRemovedFromLevel() {
        super.onRemovedFromLevel();
        if (level() instanceof ServerLevel server) Koma.onGone(server, this);
    }

    protected MovementEmission getMovementEmission() {
        return MovementEmission.NONE;
    }

    public boolean canChangeDimensions(Level from, Level to) {
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        return !childTop && super.shouldBeSaved();
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double d) {
        // Renders within 64 blocks.
        return d < 64.0 * 64.0;
    }

    // ── events ────────────────────────────────────────────────────────────────

    @Override
    public void handleEntityEvent(byte id) {
        Level level = level();
        switch (id) {
            case EVENT_LAND, EVENT_TOPPLE -> {
                // Dust in the colour of the floor block.
                BlockState floor = level.getBlockState(floorPos());
                if (!floor.isAir()) {
                    int n = id == EVENT_LAND ? 6 : 4;
                    for (int i = 0; i < n; i++) {
                        level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, floor),
                                getX(), getY() + 0.02, getZ(),
                                (random.nextDouble() - 0.5) * 0.15, 0.05, (random.nextDouble() - 0.5) * 0.15);
                    }
                }
            }
            case EVENT_CLASH, EVENT_CLASH_IRON, EVENT_WALL -> {
                boolean iron = id == EVENT_CLASH_IRON;
                Vec3 at = position().add(0, 0.18, 0);
                for (int i = 0; i < (iron ? 26 : 6); i++) {
                    double a = random.nextDouble() * Mth.TWO_PI;
                    double s = 0.1 + random.nextDouble() * (iron ? 0.26 : 0.08);
                    level.addParticle(iron ? ModParticles.KOMA_SPARK.get() : ModParticles.MOCHI_BIT.get(),
                            at.x, at.y, at.z, Math.cos(a) * s, 0.05 + random.nextDouble() * 0.1, Math.sin(a) * s);
                }
                if (id != EVENT_WALL) {
                    level.addParticle(ModParticles.IMPACT_RING.get(), at.x, at.y - 0.12, at.z,
                            iron ? 1.0 : 0.6, 0, 0);
                    if (iron) Fx.shake(at, 0.12f, 0);
                    Fx.popText(at.add(0, 0.45, 0),
                            iron ? "message.melrodex.koma.pop_kin" : "message.melrodex.koma.pop_kon",
                            iron ? 0xFFF2B0 : 0xF4E6C8, 0x2A1A10, 0.6f);
                }
            }
            case EVENT_SNAP_PERFECT -> {
                for (int i = 0; i < 12; i++) {
                    level.addParticle(ModParticles.GOLD_SPARKLE.get(), getX(), getY() + 0.25, getZ(),
                            (random.nextDouble() - 0.5) * 0.2, random.nextDouble() * 0.15, (random.nextDouble() - 0.5) * 0.2);
                }
                level.addParticle(ModParticles.IMPACT_RING.get(), getX(), getY() + 0.02, getZ(), 0.6, 0, 0);
                Fx.popText(position().add(0, 0.7, 0), "message.melrodex.koma.pop_bishi",
                        0xFFE08A, 0x5A2A00, 0.9f);
            }
            case EVENT_SNAP_GOOD -> Fx.popText(position().add(0, 0.6, 0),
                    "message.melrodex.koma.pop_shu", 0xF4E6C8, 0x2A1A10, 0.7f);
            default -> super.handleEntityEvent(id);
        }
    }

    // ── persistence ──────────────────────────────────────────────────────────

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.put("Item", getItem().saveOptional(registryAccess()));
        tag.putFloat("Omega", omega());
        tag.putFloat("Tilt", tilt());
        tag.putFloat("Psi", psi());
        tag.putByte("State", (byte) state().ordinal());
        tag.putDouble("SkidX", skidX);
        tag.putDouble("SkidZ", skidZ);
        if (owner != null) tag.putUUID("Owner", owner);
        if (!Double.isNaN(perchY)) tag.putDouble("PerchY", perchY);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        ItemStack item = ItemStack.parseOptional(registryAccess(), tag.getCompound("Item"));
        // An item-less top reads as the default top.
        setItem(item.isEmpty()
                ? new ItemStack(ModItems.KOMA.get())
                : item);
        setOmega(tag.getFloat("Omega"));
        setTilt(tag.getFloat("Tilt"));
        setPsi(tag.getFloat("Psi"));
        // Same clamp as state(), for a tampered or malformed save.
        setState(State.values()[Mth.clamp(tag.getByte("State"), 0, 2)]);
        skidX = tag.getDouble("SkidX");
        skidZ = tag.getDouble("SkidZ");
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        // A non-finite stored value is read as not perched.
        perchY = tag.contains("PerchY") && Double.isFinite(tag.getDouble("PerchY"))
                ? tag.getDouble("PerchY") : Double.NaN;
        // Snap state and landing time are not saved, so a reloaded top is treated as already
        // snapped.
        snapped = true; // a loaded top can no longer be snapped
    }

    // ── shared ────────────────────────────────────────────────────────────────

    /** Ticks until a koma flying from {@code pos} with {@code vel} first touches terrain,
     * following the flight integration ({@link #DRAG} then {@link #GRAVITY} each tick)
     * with a ray cast per tick. Fractional; -1 if nothing is hit within {@code maxTicks}. */
    public static double predictLanding(Level level, Vec3 pos, Vec3 vel, int maxTicks) {
        Vec3 at = pos, v = vel;
        for (int i = 0; i < maxTicks; i++) {
            v = v.scale(DRAG).add(0.0, -GRAVITY, 0.0);
            Vec3 next = at.add(v);
            BlockHitResult hit = level.clip(new ClipContext(at, next,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
            if (hit.getType() == HitResult.Type.BLOCK) {
                // The fraction of this tick's step that was covered before the hit. Example: a hit
                // at 40% of the segment on the third iteration returns 2.4.
                double into = hit.getLocation().distanceTo(at)
                        / Math.max(1.0e-6, next.distanceTo(at));
                return i + into;
            }
            at = next;
        }
        return -1.0;
    }
}
