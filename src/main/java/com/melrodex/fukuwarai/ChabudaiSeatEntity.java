package com.melrodex.fukuwarai;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * An invisible seat at one side of a chabudai. The sitting player rides it; the seat keeps the
 * rider facing the table and clamps how far they can turn away.
 */
public class ChabudaiSeatEntity extends Entity {
    /** How far around the table block to search for its seats. */
    private static final double REACH = 1.5;
    /** How far a seated player may turn off the seat heading, in degrees. */
    private static final float TURN = 105.0F;

    private static final EntityDataAccessor<BlockPos> TABLE =
            SynchedEntityData.defineId(ChabudaiSeatEntity.class, EntityDataSerializers.BLOCK_POS);
    private static final EntityDataAccessor<Direction> SIDE =
            SynchedEntityData.defineId(ChabudaiSeatEntity.class, EntityDataSerializers.DIRECTION);

    public ChabudaiSeatEntity(EntityType<? extends ChabudaiSeatEntity> type, Level level) {
        super(type, level);
        // Block collision is skipped, so the seat keeps its placed spot even where it overlaps
        // blocks beside the table.
        this.noPhysics = true;
    }

    void setup(BlockPos table, Direction side) {
        this.entityData.set(TABLE, table.immutable());
        this.entityData.set(SIDE, side);
        // Face the table.
        Vec3 seat = Fukuwarai.seatPosition(table, side);
        // The seat stands on the given side and faces the opposite way. A seat on the south side
        // turns its yaw north, towards the table.
        moveTo(seat.x, seat.y, seat.z, side.getOpposite().toYRot(), 0.0F);
    }

    public BlockPos table() {
        return this.entityData.get(TABLE);
    }

    public Direction side() {
        return this.entityData.get(SIDE);
    }

    @Nullable
    public static ChabudaiSeatEntity at(Level level, BlockPos table, Direction side) {
        // A seat stands 0.78 blocks from the table's centre, well inside this box, which reaches
        // 2.0 blocks. Only a living seat with the same table and side matches; null means there is
        // none.
        return level.getEntitiesOfClass(ChabudaiSeatEntity.class, new AABB(table).inflate(REACH),
                        seat -> seat.isAlive() && seat.table().equals(table) && seat.side() == side)
                .stream().findFirst().orElse(null);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        b.define(TABLE, BlockPos.ZERO);
        b.define(SIDE, Direction.SOUTH);
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide) {
            return;
        }
        // Any seat without someone on it, or without a table to belong to, is dead weight. This is
        // also what makes breaking the table free: the entity goes with it, nothing to chase down.
        boolean ok = getFirstPassenger() != null && (level().getBlockEntity(table()) instanceof ChabudaiBlockEntity);
        if (!ok) {
            ejectPassengers();
            discard();
        }
    }

    @Override
    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dims, float partialTick) {
        return Vec3.ZERO; // rider sits at the seat
    }

    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        Vec3 seat = position();
        return new Vec3(seat.x, table().getY(), seat.z);
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        return getPassengers().isEmpty();
    }

    @Override
    protected void removePassenger(Entity passenger) {
        // The rider is already off when the table hears of it. Only server-side players notify the
        // table, and only while its block entity exists.
        super.removePassenger(passenger);
        if (!level().isClientSide && passenger instanceof ServerPlayer player
                && level().getBlockEntity(table()) instanceof ChabudaiBlockEntity chabudai) {
            chabudai.onStoodUp(player);
        }
    }

    @Override
    public void onPassengerTurned(Entity passenger) {
        clampRotation(passenger);
    }

    @Override
    protected void positionRider(Entity passenger, Entity.MoveFunction callback) {
        super.positionRider(passenger, callback);
        clampRotation(passenger);
    }

    private void clampRotation(Entity passenger) {
        float center = side().getOpposite().toYRot(); // heading towards the table
        passenger.setYBodyRot(center);
        // Adding the difference instead of setting the clamped value keeps the yaw's full turns.
        // With the centre at 0, a yaw of 510 has offset 150 and becomes 465. Shifting yRotO by the
        // same amount stops the view swinging back between frames.
        float offset = Mth.wrapDegrees(passenger.getYRot() - center);
        float clamped = Mth.clamp(offset, -TURN, TURN);
        passenger.yRotO += clamped - offset;
        passenger.setYRot(passenger.getYRot() + clamped - offset);
        passenger.setYHeadRot(passenger.getYRot());
    }

    @Override
    public boolean isPickable() {
        // Not pickable, so the crosshair passes through the seat to the table.
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    /**
     * Nothing is saved, so a loaded seat keeps the default table and side.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
