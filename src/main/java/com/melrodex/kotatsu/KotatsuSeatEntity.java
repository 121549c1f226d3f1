/*
 * Keeps a rider seated at a kotatsu. setup stores the kotatsu position and side in synced data and
 * places the seat facing across the table. On the server, each tick hands control to
 * Kotatsu.tickSeat. Rider events clamp how far the head can turn and report when a player stands
 * up. COZY and DOZE are synced so that clients can read them through cozyTicks and dozeTicks.
 */
package com.melrodex.kotatsu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The invisible seat a player rides while sitting at a kotatsu.
 *
 * Seat logic runs server-side in {@link Kotatsu#tickSeat}.
 */
public class KotatsuSeatEntity extends Entity {
    /**
     * Synced to clients; setup writes it and kotatsu() and side() read it back.
     */
    private static final EntityDataAccessor<BlockPos> KOTATSU =
            SynchedEntityData.defineId(KotatsuSeatEntity.class, EntityDataSerializers.BLOCK_POS);
    private static final EntityDataAccessor<Direction> SIDE =
            SynchedEntityData.defineId(KotatsuSeatEntity.class, EntityDataSerializers.DIRECTION);
    /**
     * After the defaults, only syncState changes this.
     */
    private static final EntityDataAccessor<Integer> COZY =
            SynchedEntityData.defineId(KotatsuSeatEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DOZE =
            SynchedEntityData.defineId(KotatsuSeatEntity.class, EntityDataSerializers.INT);

    /** Height of the rider's attachment point above the seat. */
    static final double SEAT_HEIGHT = 0.10;

    int idle;

    float lastYaw;
    float lastPitch;

    int cozy;

    boolean sleeping;

    public KotatsuSeatEntity(EntityType<? extends KotatsuSeatEntity> type, Level level) {
        super(type, level);
        // Block collision does not stop or push the seat.
        this.noPhysics = true;
    }

    void setup(BlockPos kotatsu, Direction side) {
        this.entityData.set(KOTATSU, kotatsu.immutable());
        this.entityData.set(SIDE, side);
        Vec3 seat = Kotatsu.seatPosition(kotatsu, side);
        // The seat faces opposite to side. For side NORTH that is SOUTH, yaw 0. Pitch is level.
        moveTo(seat.x, seat.y, seat.z, side.getOpposite().toYRot(), 0);
    }

    public BlockPos kotatsu() {
        return entityData.get(KOTATSU);
    }

    public Direction side() {
        return entityData.get(SIDE);
    }

    public int cozyTicks() {
        return entityData.get(COZY);
    }

    public int dozeTicks() {
        return entityData.get(DOZE);
    }

    void syncState(int cozy, int doze) {
        // Only written when the value changes, so unchanged data is not resent.
        if (entityData.get(COZY) != cozy) entityData.set(COZY, cozy);
        if (entityData.get(DOZE) != doze) entityData.set(DOZE, doze);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Placeholders until setup runs.
        builder.define(KOTATSU, BlockPos.ZERO);
        builder.define(SIDE, Direction.NORTH);
        builder.define(COZY, 0);
        builder.define(DOZE, 0);
    }

    @Override
    public void tick() {
        super.tick();

        // Clients run only the base tick; seat logic is server-side.
        if (level().isClientSide) return;

        Kotatsu.tickSeat(this);
    }

    @Override
    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float partialTick) {
        return new Vec3(0, SEAT_HEIGHT, 0);
    }

    /** Riders get off where the seat is, at the kotatsu's block height. */
    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        return new Vec3(getX(), kotatsu().getY(), getZ());
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        // Holds at most one rider.
        return getPassengers().isEmpty();
    }

    @Override
    protected void removePassenger(Entity passenger) {
        super.removePassenger(passenger);

        // super has already taken the rider off, so onStoodUp runs after removal. Non-player
        // riders and clients skip it.
        if (!level().isClientSide && passenger instanceof Player player) {
            Kotatsu.onStoodUp(this, player);
        }
    }

    @Override
    public void onPassengerTurned(Entity passenger) {
        clampRotation(passenger);
    }

    @Override
    protected void positionRider(Entity passenger, MoveFunction callback) {
        super.positionRider(passenger, callback);
        // Clamping again after each repositioning stops the rider's yaw from drifting past the
        // limit between turns.
        clampRotation(passenger);
    }

    private void clampRotation(Entity passenger) {
        float center = side().getOpposite().toYRot();

        // The body faces the table; the head may turn up to 110 degrees either way.
        passenger.setYBodyRot(center);

        // Example: center 0 and yaw 150 give offset 150 and limited 110, so yaw and yRotO both
        // drop by 40. Moving yRotO as well stops the interpolation from sweeping back through the
        // removed 40 degrees.
        float offset = Mth.wrapDegrees(passenger.getYRot() - center);
        float limited = Mth.clamp(offset, -110.0F, 110.0F);
        passenger.yRotO += limited - offset;
        passenger.setYRot(passenger.getYRot() + limited - offset);
        // The head follows the clamped yaw while the body stays on center.
        passenger.setYHeadRot(passenger.getYRot());
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    /**
     * No extra fields are saved; the kotatsu position and side exist only in synced data.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
