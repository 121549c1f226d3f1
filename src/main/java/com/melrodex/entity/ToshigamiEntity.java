/*
 * An entity that flies a scripted route worked out from game time, not from motion: each tick it
 * sets its position to pathAt of the elapsed fraction of its flight. An arrival flight curves in
 * to a gate, loops, glides over the target and settles onto it. A departure flight spirals up and
 * outward from a pyre. Target, gate, start time and mode are synched, so client and server compute
 * the same path. The client only draws the trail; the server plays sounds, takes servings from
 * offered Jubako boxes, makes sure the blessing has arrived, and removes the entity when the
 * flight ends.
 */
package com.melrodex.entity;

import com.melrodex.block.entity.JubakoBlockEntity;
import com.melrodex.newyear.NewYearData;
import com.melrodex.newyear.NewYearManager;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Toshigami: the New Year's deities, flying along a scripted path either
 * to a household (arrival) or up and away from a pyre (departure).
 */
public class ToshigamiEntity extends Entity {

    /** Total flight ticks; everything is measured on this clock. */
    public static final int FLIGHT = 240;
    /** Fraction of the flight at which the deities enter the gate. */
    public static final float GATE_T = 0.50f;
    /** Fraction at which the spiral loop begins. */
    public static final float LOOP_T = 0.64f;
    /** Fraction at which the slow pass over the roof begins. */
    public static final float HOVER_T = 0.86f;

    /**
     * Synched so the client can trace the same path; for a departure it holds the pyre.
     */
    private static final EntityDataAccessor<BlockPos> DATA_TARGET =
            SynchedEntityData.defineId(ToshigamiEntity.class, EntityDataSerializers.BLOCK_POS);
    private static final EntityDataAccessor<BlockPos> DATA_GATE =
            SynchedEntityData.defineId(ToshigamiEntity.class, EntityDataSerializers.BLOCK_POS);
    /**
     * Game time at which the flight begins; flightAge counts from it, so the entity can be spawned
     * early and wait.
     */
    private static final EntityDataAccessor<Long> DATA_START =
            SynchedEntityData.defineId(ToshigamiEntity.class, EntityDataSerializers.LONG);
    /** 0 = arrival flight; 1+n = the departure sweep with index n. */
    private static final EntityDataAccessor<Integer> DATA_MODE =
            SynchedEntityData.defineId(ToshigamiEntity.class, EntityDataSerializers.INT);

    /** Length of a departure flight in ticks. */
    public static final int DEPART_FLIGHT = 300;

    /**
     * These server-side flags are not written to save data, so after a reload they start false
     * again and their one-time effects fire on the next tick whose age or t passes the threshold.
     */
    private boolean announced;
    private boolean passedGate;
    // Offering-share cursor and box list (lazily gathered during the hover).
    private List<BlockPos> offerings;
    /**
     * offeringBox indexes offerings; offeringSlot is the value the last offerServing returned,
     * passed back on the next call to resume there.
     */
    private int offeringBox;
    private int offeringSlot;

    public ToshigamiEntity(EntityType<? extends ToshigamiEntity> type, Level level) {
        super(type, level);
        // Collision and gravity are off because tick sets the position directly from the path.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_TARGET, BlockPos.ZERO);
        builder.define(DATA_GATE, BlockPos.ZERO);
        builder.define(DATA_START, 0L);
        builder.define(DATA_MODE, 0);
    }

    /** Configures arrival and teleports to the path start. */
    public void setup(BlockPos target, BlockPos gate, long startTime) {
        // Target and gate are set before pathAt(0) because the path reads them from synched data;
        // mode stays at its default 0, which selects the arrival path.
        this.entityData.set(DATA_TARGET, target);
        this.entityData.set(DATA_GATE, gate);
        this.entityData.set(DATA_START, startTime);
        Vec3 start = this.pathAt(0);
        this.moveTo(start.x, start.y, start.z, 0, 0);
    }

    /**
     * Configures a departure spiral from the pyre: mode = 1 + index, where
     * the index offsets the spiral's starting angle.
     */
    public void setupDeparture(BlockPos pyre, long startTime, int ordinal) {
        // The gate is set to the pyre as well, so it always holds a real position; mode is set
        // before pathAt(0) so that call already takes departPath.
        this.entityData.set(DATA_TARGET, pyre);
        this.entityData.set(DATA_GATE, pyre);
        this.entityData.set(DATA_START, startTime);
        this.entityData.set(DATA_MODE, 1 + ordinal);
        Vec3 start = this.pathAt(0);
        this.moveTo(start.x, start.y, start.z, 0, 0);
    }

    public boolean isDeparting() {
        return this.entityData.get(DATA_MODE) > 0;
    }

    public int flightTicks() {
        return isDeparting() ? DEPART_FLIGHT : FLIGHT;
    }

    public BlockPos target() {
        return this.entityData.get(DATA_TARGET);
    }

    /** Game-time age of the flight, negative before the start time. */
    public float flightAge(float partialTick) {
        // For example, start 1000 and game time 990 give -10, so t clamps to 0 and the entity
        // holds at the path start.
        return (this.level().getGameTime() - this.entityData.get(DATA_START)) + partialTick;
    }

    private Vec3 targetPoint() {
        return Vec3.atBottomCenterOf(this.target()).add(0, 0.95, 0);
    }

    private Vec3 gatePoint() {
        return Vec3.atBottomCenterOf(this.entityData.get(DATA_GATE)).add(0, 2.55, 0);
    }

    private Vec3 hoverPoint() {
        return this.targetPoint().add(0, 2.4, 0);
    }

    /** Horizontal unit vector from the gate to the target. */
    private Vec3 inward() {
        Vec3 d = this.targetPoint().subtract(this.gatePoint()).multiply(1, 0, 1);
        // When the target is straight above or below the gate the horizontal difference is near
        // zero and cannot be normalised, so a fixed -X direction is used.
        return d.lengthSqr() < 1.0e-4 ? new Vec3(-1, 0, 0) : d.normalize();
    }

    // ── The flight: approach to the gate, a loop, a glide to the hover
    //    point, then the descent onto the target ──

    public Vec3 pathAt(float t) {
        if (this.isDeparting()) {
            return departPath(t);
        }
        Vec3 gate = gatePoint();
        // First half of the flight: an eased cubic Bezier from a point 44, 36, 6 blocks off the
        // target down to the gate.
        if (t < GATE_T) {
            float u = ease(t / GATE_T);
            Vec3 start = targetPoint().add(44, 36, 6);
            return bezier(start, start.add(-18, 4, -2),
                    gate.add(9, 8, 0), gate, u);
        }
        if (t < LOOP_T) {
            float u = ease((t - GATE_T) / (LOOP_T - GATE_T));
            double r = 1.1;
            Vec3 in = inward();
            // The circle's centre lies one radius inward from the gate; at a = 0 cos is -1, so the
            // point is centre minus in·r, the gate itself, and at a = 2π it returns there.
            Vec3 centre = gate.add(in.scale(r));
            double a = u * Math.PI * 2;
            double cos = -Math.cos(a);
            double sin = -Math.sin(a);
            Vec3 side = new Vec3(-in.z, 0, in.x);
            // The vertical term is 0 at the start and 0.15 at the end (sin 2π is 0), which is why
            // loopEnd below sits 0.15 above the gate and the next segment joins without a jump.
            return centre.add(in.scale(cos * r)).add(side.scale(sin * r))
                    .add(0, Math.sin(a) * 0.35 + u * 0.15, 0); // it also climbs as it turns
        }
        Vec3 loopEnd = gate.add(0, 0.15, 0);
        Vec3 hover = hoverPoint();
        if (t < HOVER_T) {
            float u = (t - LOOP_T) / (HOVER_T - LOOP_T);
            // The glide reaches the hover point once u hits 0.55; for the rest of the segment
            // glide stays at 1 and only the bob moves it.
            float glide = ease(Math.min(1.0f, u / 0.55f));
            Vec3 p = bezier(loopEnd, loopEnd.add(0, 1.6, 0), hover.add(0, 1.2, 0), hover, glide);
            // sin(3πu) is 0 at u = 0 and u = 1, so the bob starts and ends at rest and the descent
            // starts exactly at hover.
            return p.add(0, Math.sin(u * Math.PI * 3) * 0.08, 0); // a slow bob
        }
        float u = (t - HOVER_T) / (1 - HOVER_T);
        // A smoothstep without clamping; t never exceeds 1 here because tick clamps it, so at t =
        // 1 the point is exactly targetPoint.
        float e = u * u * (3 - 2 * u);
        return hover.lerp(targetPoint(), e); // smooth descent onto the target
    }

    /**
     * The departure sweep: an outward spiral above the pyre that widens
     * and climbs as it goes.
     */
    private Vec3 departPath(float t) {
        int ord = this.entityData.get(DATA_MODE) - 1;
        Vec3 base = Vec3.atBottomCenterOf(this.target()).add(0, 3.2, 0);
        // Offsetting by 2.1 radians per ordinal sends several departures out at different angles.
        double turn = ord * 2.1;                      // each departure sweeps its own way
        double a = turn + t * Math.PI * 2 * 2.4;
        // The radius grows from 0.35 to 3.55 while the angle sweeps 2.4 turns.
        double r = 0.35 + t * 3.2;
        // A gentle lift at first, then an ever steeper climb.
        double y = 1.4 * t * 8 + 46.0 * Math.pow(t, 1.8);
        // At t = 0.5 the rise is 5.6 + 46·0.5^1.8 ≈ 18.8 blocks; at t = 1 it is 11.2 + 46 = 57.2
        // blocks above the base.
        return base.add(Math.cos(a) * r, y, Math.sin(a) * r);
    }

    private static float ease(float t) {
        // Clamping lets callers pass raw fractions without checking their range.
        t = Mth.clamp(t, 0, 1);
        return t * t * (3 - 2 * t);
    }

    private static Vec3 bezier(Vec3 a, Vec3 b, Vec3 c, Vec3 d, float t) {
        // Bernstein form of a cubic Bezier: t = 0 gives a, t = 1 gives d.
        float s = 1 - t;
        return a.scale(s * s * s).add(b.scale(3 * s * s * t))
                .add(c.scale(3 * s * t * t)).add(d.scale(t * t * t));
    }

    @Override
    public void tick() {
        super.tick();
        float age = flightAge(0);
        // Once age passes the flight length t stays 1, so the entity rests at the path end until
        // the server discards it.
        float t = Mth.clamp(age / this.flightTicks(), 0, 1);
        Vec3 p = pathAt(t);
        this.setPos(p.x, p.y, p.z);

        // The client draws the trail and stops; sounds, offerings and removal happen only on the
        // server.
        if (this.level().isClientSide) {
            if (age >= 0) {
                this.trail(t);
            }
            return;
        }

        ServerLevel server = (ServerLevel) this.level();
        if (this.isDeparting()) {
            if (age >= 0 && !announced) {
                announced = true;
                server.playSound(null, p.x, p.y, p.z,
                        ModSounds.TOSHIGAMI_DEPART.get(),
                        SoundSource.AMBIENT, 6.0f, 1.0f);
                server.playSound(null, p.x, p.y, p.z,
                        ModSounds.TOSHIGAMI_CHIME.get(),
                        SoundSource.AMBIENT, 4.0f, 0.8f);
            }
            // Departures end at DEPART_FLIGHT with no blessing check.
            if (age >= DEPART_FLIGHT) {
                this.discard();
            }
            return;
        }
        if (age >= 0 && !announced) {
            announced = true;
            server.playSound(null, p.x, p.y, p.z,
                    ModSounds.TOSHIGAMI_CHIME.get(),
                    SoundSource.AMBIENT, 6.0f, 0.9f);
        }

        // With FLIGHT 240 this first holds at age 120.
        if (t >= GATE_T && !passedGate) {
            passedGate = true;
            BlockPos gate = this.entityData.get(DATA_GATE);
            server.playSound(null, gate,
                    ModSounds.TOSHIGAMI_CHIME.get(),
                    SoundSource.AMBIENT, 2.5f, 1.15f);
            server.sendParticles(ModParticles.GOLD_SPARKLE.get(),
                    gate.getX() + 0.5, gate.getY() + 1.9, gate.getZ() + 0.5,
                    30, 0.3, 0.35, 0.3, 0.06);
        }
        // Over the roof: take servings from each offered Jubako in turn.
        if (t >= 0.70f && t < HOVER_T) {
            // t from 0.70 up to 0.86 spans ages 168 to 206, about 39 ticks, at most one serving
            // each.
            shareOffering(server);
        }
        // Arrival ends at FLIGHT; if the blessing record for the target exists but is not yet
        // marked arrived, arrive is called before removal.
        if (age >= FLIGHT) {
            // Make sure the blessing has arrived before leaving.
            NewYearData.HomeBlessing blessing = NewYearData.get(server).blessings().get(this.target());
            if (blessing != null && !blessing.arrived()) {
                NewYearManager.arrive(server, this.target());
            }
            this.discard();
        }
    }

    /**
     * One serving per tick, box by box; moves on to the next box once
     * the current one has nothing more to offer.
     */
    private void shareOffering(ServerLevel server) {
        if (this.offerings == null) {
            // Gathered once, on the first hover tick, into a copy; not saved, so after a reload it
            // is gathered again with the cursor back at the first box.
            this.offerings = new ArrayList<>(
                    NewYearManager.offeredJubako(server, this.target()));
        }
        // Each call takes at most one serving; a box that returns a negative value, or a position
        // that no longer holds a Jubako, moves the cursor to the next box in the same call with
        // the slot reset to 0.
        while (this.offeringBox < this.offerings.size()) {
            if (server.getBlockEntity(this.offerings.get(this.offeringBox))
                    instanceof JubakoBlockEntity box) {
                int next = box.offerServing(this, this.offeringSlot);
                if (next >= 0) {
                    this.offeringSlot = next;
                    // A chime on about one serving in three.
                    if (this.random.nextInt(3) == 0) {
                        server.playSound(null, this.offerings.get(this.offeringBox),
                                SoundEvents.AMETHYST_BLOCK_CHIME,
                                SoundSource.BLOCKS, 0.5f, 1.4f + this.random.nextFloat() * 0.4f);
                    }
                    return;
                }
            }
            this.offeringBox++;
            this.offeringSlot = 0;
        }
    }

    private void trail(float t) {
        Level level = this.level();
        // Five sparks during the final descent, four on departures, three otherwise.
        int sparks = this.isDeparting() ? 4 : (t > HOVER_T ? 5 : 3);
        for (int i = 0; i < sparks; i++) {
            level.addParticle(ModParticles.GOLD_SPARKLE.get(),
                    this.getX() + (this.random.nextDouble() - 0.5) * 0.9,
                    this.getY() + (this.random.nextDouble() - 0.5) * 0.9,
                    this.getZ() + (this.random.nextDouble() - 0.5) * 0.9,
                    (this.random.nextDouble() - 0.5) * 0.02,
                    -0.025, // drifts slightly downward
                    (this.random.nextDouble() - 0.5) * 0.02);
        }
        // A plum petal on about one client tick in three.
        if (this.random.nextInt(3) == 0) {
            level.addParticle(ModParticles.UME_PETAL.get(),
                    this.getX() + (this.random.nextDouble() - 0.5) * 1.4,
                    this.getY() - 0.2,
                    this.getZ() + (this.random.nextDouble() - 0.5) * 1.4,
                    (this.random.nextDouble() - 0.5) * 0.04, -0.03,
                    (this.random.nextDouble() - 0.5) * 0.04);
        }
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // The culling box reaches four blocks beyond the hitbox on each side.
        return this.getBoundingBox().inflate(4.0);
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // The distance arrives squared, so this keeps rendering out to 256 blocks.
        return distance < 256.0 * 256.0;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean isIgnoringBlockTriggers() {
        return true;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // An absent position key leaves the value already held; absent Start and Mode read as 0,
        // which gives an arrival flight.
        NbtUtils.readBlockPos(tag, "Target").ifPresent(p -> this.entityData.set(DATA_TARGET, p));
        NbtUtils.readBlockPos(tag, "Gate").ifPresent(p -> this.entityData.set(DATA_GATE, p));
        this.entityData.set(DATA_START, tag.getLong("Start"));
        this.entityData.set(DATA_MODE, tag.getInt("Mode"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.put("Target", NbtUtils.writeBlockPos(this.target()));
        tag.put("Gate", NbtUtils.writeBlockPos(this.entityData.get(DATA_GATE)));
        tag.putLong("Start", this.entityData.get(DATA_START));
        tag.putInt("Mode", this.entityData.get(DATA_MODE));
    }
}
