// Stand-in for Minecraft's Entity: id, position, rotation, motion, a box from the type's size, per-axis block collision, riding, synched data and NBT hooks.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private float yRot, xRot;
    public float yRotO, xRotO;
    public double xo, yo, zo;
    public int tickCount;
    public boolean hasImpulse, hurtMarked, horizontalCollision, verticalCollision;
    /** Moves straight through blocks. */
    public boolean noPhysics;
    private boolean noGravity;
    private boolean onGround;
    public float fallDistance;
    private int remainingFireTicks, ticksFrozen;
    @Nullable
    private RemovalReason removalReason;
    private final List<Entity> passengers = new ArrayList<>();
    @Nullable
    private Entity vehicle;
    private CompoundTag persistentData;
    @Nullable
    private Component customName;
    private boolean invisible, shiftKeyDown;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.bb = type.getDimensions().makeBoundingBox(position);
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    // ── identity ──

    public EntityType<?> getType() { return type; }

    public SynchedEntityData getEntityData() { return entityData; }

    public Level level() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public UUID getUUID() { return uuid; }

    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public RandomSource getRandom() { return random; }

    public HolderLookup.Provider registryAccess() { return level.registryAccess(); }

    /** NeoForge's per-entity custom data, saved under "NeoForgeData". */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public Component getName() {
        return customName != null ? customName : Component.translatable(type.getDescriptionId());
    }

    public Component getDisplayName() { return getName(); }

    public boolean hasCustomName() { return customName != null; }

    @Nullable
    public Component getCustomName() { return customName; }

    public void setCustomName(@Nullable Component name) { customName = name; }

    // ── position and rotation ──

    public double getX() { return position.x; }

    public double getY() { return position.y; }

    public double getZ() { return position.z; }

    public Vec3 position() { return position; }

    public BlockPos blockPosition() { return BlockPos.containing(position.x, position.y, position.z); }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        bb = getDimensions().makeBoundingBox(position);
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public void moveTo(double x, double y, double z) {
        setPos(x, y, z);
        setOldPosAndRot();
    }

    public void moveTo(Vec3 pos) { moveTo(pos.x, pos.y, pos.z); }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setYRot(yRot);
        setXRot(xRot);
        moveTo(x, y, z);
    }

    public void teleportTo(double x, double y, double z) { moveTo(x, y, z); }

    public void setOldPosAndRot() {
        xo = getX();
        yo = getY();
        zo = getZ();
        yRotO = yRot;
        xRotO = xRot;
    }

    /** Position between last tick's and this tick's. */
    public Vec3 getPosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xo, getX()), Mth.lerp(partialTick, yo, getY()),
                Mth.lerp(partialTick, zo, getZ()));
    }

    public float getYRot() { return yRot; }

    /** The horizontal direction the entity faces. */
    public Direction getDirection() { return Direction.fromYRot(yRot); }

    public void setYRot(float yRot) { this.yRot = Float.isFinite(yRot) ? yRot : 0; }

    public float getXRot() { return xRot; }

    public void setXRot(float xRot) { this.xRot = Float.isFinite(xRot) ? Mth.clamp(xRot % 360.0F, -90.0F, 90.0F) : 0; }

    public float getViewYRot(float partialTick) { return partialTick == 1.0F ? yRot : Mth.lerp(partialTick, yRotO, yRot); }

    public float getViewXRot(float partialTick) { return partialTick == 1.0F ? xRot : Mth.lerp(partialTick, xRotO, xRot); }

    public void setYBodyRot(float rot) {}

    public void setYHeadRot(float rot) {}

    /** Unit vector of a pitch and yaw in degrees. */
    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float pitch = xRot * Mth.DEG_TO_RAD;
        float yaw = -yRot * Mth.DEG_TO_RAD;
        double cos = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cos, -Math.sin(pitch), Math.cos(yaw) * cos);
    }

    public Vec3 getViewVector(float partialTick) {
        return calculateViewVector(getViewXRot(partialTick), getViewYRot(partialTick));
    }

    public Vec3 getLookAngle() { return calculateViewVector(xRot, yRot); }

    // ── size ──

    public EntityDimensions getDimensions() { return type.getDimensions(); }

    public float getBbWidth() { return getDimensions().width(); }

    public float getBbHeight() { return getDimensions().height(); }

    public float getEyeHeight() { return getDimensions().eyeHeight(); }

    public double getEyeY() { return getY() + getEyeHeight(); }

    public Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }

    public Vec3 getEyePosition(float partialTick) { return getPosition(partialTick).add(0, getEyeHeight(), 0); }

    public AABB getBoundingBox() { return bb; }

    public AABB getBoundingBoxForCulling() { return bb; }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x, dy = getY() - y, dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 v) { return distanceToSqr(v.x, v.y, v.z); }

    public double distanceToSqr(Entity other) { return distanceToSqr(other.position()); }

    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }

    // ── motion ──

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }

    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }

    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.add(x, y, z));
        hasImpulse = true;
    }

    public boolean onGround() { return onGround; }

    public boolean isNoGravity() { return noGravity; }

    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }

    public void resetFallDistance() { fallDistance = 0; }

    /**
     * Moves by {@code delta}, swept one axis at a time (y, then x, then z) against the
     * collision boxes of the blocks around; a blocked axis zeroes that part of the motion.
     */
    public void move(MoverType type, Vec3 delta) {
        if (noPhysics) {
            setPos(position.add(delta));
            horizontalCollision = verticalCollision = onGround = false;
            return;
        }
        // Only block collision shapes are gathered; Minecraft's move also collides with the boxes
        // of collidable entities and with the world border.
        AABB box = getBoundingBox();
        List<AABB> walls = new ArrayList<>();
        AABB reach = box.expandTowards(delta).inflate(1.0E-7);
        int x0 = Mth.floor(reach.minX), x1 = Mth.floor(reach.maxX);
        int y0 = Mth.floor(reach.minY) - 1, y1 = Mth.floor(reach.maxY);
        int z0 = Mth.floor(reach.minZ), z1 = Mth.floor(reach.maxZ);
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    if (state.isAir()) continue;
                    for (AABB part : state.getCollisionShape(level, pos).toAabbs()) walls.add(part.move(pos));
                }
            }
        }
        // The order is always y, x, z here, and nothing steps up onto ledges; Minecraft clips the
        // larger horizontal axis first and lets entities with a step height climb small rises.
        double dy = delta.y;
        for (AABB w : walls) dy = clipY(w, box, dy);
        box = box.move(0, dy, 0);
        double dx = delta.x;
        for (AABB w : walls) dx = clipX(w, box, dx);
        box = box.move(dx, 0, 0);
        double dz = delta.z;
        for (AABB w : walls) dz = clipZ(w, box, dz);
        box = box.move(0, 0, dz);

        boolean hitX = dx != delta.x, hitY = dy != delta.y, hitZ = dz != delta.z;
        horizontalCollision = hitX || hitZ;
        verticalCollision = hitY;
        onGround = hitY && delta.y < 0;
        bb = box;
        position = new Vec3((box.minX + box.maxX) / 2, box.minY, (box.minZ + box.maxZ) / 2);
        if (onGround) {
            if (fallDistance > 0) causeFallDamage(fallDistance, 1.0F, level.damageSources().fall());
            fallDistance = 0;
        } else if (dy < 0) {
            fallDistance -= (float) dy;
        }
        Vec3 v = deltaMovement;
        if (hitX || hitY || hitZ) setDeltaMovement(hitX ? 0 : v.x, hitY ? 0 : v.y, hitZ ? 0 : v.z);
    }

    private static double clipY(AABB w, AABB b, double d) {
        if (w.maxX <= b.minX || w.minX >= b.maxX || w.maxZ <= b.minZ || w.minZ >= b.maxZ) return d;
        if (d > 0 && w.minY >= b.maxY - 1.0E-7) return Math.min(d, w.minY - b.maxY);
        if (d < 0 && w.maxY <= b.minY + 1.0E-7) return Math.max(d, w.maxY - b.minY);
        return d;
    }

    private static double clipX(AABB w, AABB b, double d) {
        if (w.maxY <= b.minY || w.minY >= b.maxY || w.maxZ <= b.minZ || w.minZ >= b.maxZ) return d;
        if (d > 0 && w.minX >= b.maxX - 1.0E-7) return Math.min(d, w.minX - b.maxX);
        if (d < 0 && w.maxX <= b.minX + 1.0E-7) return Math.max(d, w.maxX - b.minX);
        return d;
    }

    private static double clipZ(AABB w, AABB b, double d) {
        if (w.maxY <= b.minY || w.minY >= b.maxY || w.maxX <= b.minX || w.minX >= b.maxX) return d;
        if (d > 0 && w.minZ >= b.maxZ - 1.0E-7) return Math.min(d, w.minZ - b.maxZ);
        if (d < 0 && w.maxZ <= b.minZ + 1.0E-7) return Math.max(d, w.maxZ - b.minZ);
        return d;
    }

    public boolean isInWater() {
        // Only the block holding the feet is read and any non-lava fluid counts; Minecraft checks
        // the water tag over the whole box, with fluid height.
        var fluid = level.getFluidState(blockPosition());
        return !fluid.isEmpty() && !fluid.is(FluidTags.LAVA);
    }

    public boolean isInLava() { return level.getFluidState(blockPosition()).is(FluidTags.LAVA); }

    // ── client sync hooks (no networking here) ──

    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    public void lerpMotion(double x, double y, double z) { setDeltaMovement(x, y, z); }

    public void handleEntityEvent(byte id) {}

    /**
     * A fixed limit of 64 blocks (4096 squared); Minecraft scales it by the box size and the view
     * scale.
     */
    public boolean shouldRenderAtSqrDistance(double distance) { return distance < 4096.0; }

    protected MovementEmission getMovementEmission() { return MovementEmission.ALL; }

    public boolean canChangeDimensions(Level from, Level to) { return true; }

    // ── ticking ──

    /** One game tick (the level counts tickCount, keeps the old position and places riders). */
    public void tick() {
        baseTick();
    }

    public void baseTick() {
        // Fire only counts down here; Minecraft's baseTick also hurts a burning entity every 20
        // ticks, lets water put it out, and handles lava and portals.
        if (remainingFireTicks > 0) remainingFireTicks--;
    }

    // ── life ──

    public boolean isAlive() { return !isRemoved(); }

    public boolean isRemoved() { return removalReason != null; }

    public void discard() { remove(RemovalReason.DISCARDED); }

    public void remove(RemovalReason reason) { setRemoved(reason); }

    /** Marks the entity removed once: riders get off, and {@link #onRemovedFromLevel} runs. */
    public void setRemoved(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        ejectPassengers();
        // Every reason unseats the entity here; in Minecraft only killed and discarded do.
        stopRiding();
        onRemovedFromLevel();
    }

    public void onRemovedFromLevel() {}

    public void onAddedToLevel() {}

    public boolean hurt(DamageSource source, float amount) { return false; }

    /** Landing after a fall; only living entities take damage. */
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) { return false; }

    public boolean skipAttackInteraction(Entity attacker) { return false; }

    /** A player's box met this entity during the player's tick. */
    public void playerTouch(Player player) {}

    /** A player's right click on this entity. */
    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    /**
     * Plays nothing in this stub, unlike Minecraft, which plays the sound unless the entity is
     * silent.
     */
    public void playSound(SoundEvent sound, float volume, float pitch) {}

    /** Game events (vibrations) are not simulated. */
    public void gameEvent(Holder<GameEvent> event) {}

    public boolean isPickable() { return false; }

    public boolean isPushable() { return false; }

    public float getPickRadius() { return 0.0F; }

    public boolean isIgnoringBlockTriggers() { return false; }

    public boolean fireImmune() { return type.fireImmune(); }

    public void igniteForSeconds(float seconds) {
        if (!fireImmune()) remainingFireTicks = Math.max(remainingFireTicks, Mth.floor(seconds * 20.0F));
    }

    public boolean isOnFire() { return remainingFireTicks > 0; }

    public int getTicksFrozen() { return ticksFrozen; }

    public void setTicksFrozen(int ticks) { ticksFrozen = ticks; }

    /**
     * Nothing here sets this flag, so it stays false; Minecraft keeps it in synched shared flags
     * set by setInvisible.
     */
    public boolean isInvisible() { return invisible; }

    public boolean isSpectator() { return false; }

    public boolean isShiftKeyDown() { return shiftKeyDown; }

    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }

    /**
     * Reads the shift key here; Minecraft checks for the crouching pose.
     */
    public boolean isCrouching() { return shiftKeyDown; }

    /** Drops the stack as an item entity at the feet (server only). */
    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack) {
        if (stack.isEmpty() || level.isClientSide) return null;
        ItemEntity item = new ItemEntity(level, getX(), getY(), getZ(), stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
        return item;
    }

    // ── riding ──

    public List<Entity> getPassengers() { return List.copyOf(passengers); }

    @Nullable
    public Entity getFirstPassenger() { return passengers.isEmpty() ? null : passengers.get(0); }

    @Nullable
    public Entity getVehicle() { return vehicle; }

    public boolean isPassenger() { return vehicle != null; }

    public boolean startRiding(Entity vehicle) { return startRiding(vehicle, false); }

    public boolean startRiding(Entity vehicle, boolean force) {
        if (vehicle == this || vehicle == this.vehicle || vehicle.isRemoved()) return false;
        for (Entity v = vehicle.vehicle; v != null; v = v.vehicle) if (v == this) return false;
        if (!force && !vehicle.canAddPassenger(this)) return false;
        if (isPassenger()) stopRiding();
        this.vehicle = vehicle;
        vehicle.addPassenger(this);
        vehicle.positionRider(this);
        return true;
    }

    public void stopRiding() {
        Entity old = vehicle;
        if (old == null) return;
        vehicle = null;
        old.removePassenger(this);
        if (this instanceof LivingEntity living) {
            setPos(old.getDismountLocationForPassenger(living));
        }
    }

    public void ejectPassengers() {
        for (Entity passenger : List.copyOf(passengers)) passenger.stopRiding();
    }

    protected void addPassenger(Entity passenger) { passengers.add(passenger); }

    protected void removePassenger(Entity passenger) { passengers.remove(passenger); }

    protected boolean canAddPassenger(Entity passenger) { return passengers.isEmpty(); }

    public void positionRider(Entity passenger) { positionRider(passenger, Entity::setPos); }

    protected void positionRider(Entity passenger, MoveFunction callback) {
        if (!passengers.contains(passenger)) return;
        Vec3 at = getPassengerAttachmentPoint(passenger, getDimensions(), 1.0F);
        callback.accept(passenger, getX() + at.x, getY() + at.y, getZ() + at.z);
    }

    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float partialTick) {
        return new Vec3(0, dimensions.height(), 0);
    }

    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        return new Vec3(getX(), getBoundingBox().maxY, getZ());
    }

    public void onPassengerTurned(Entity passenger) {}

    // ── saving ──

    public boolean shouldBeSaved() { return !isRemoved() && !isPassenger() && type.canSerialize(); }

    /** Writes position, motion, rotation, UUID, custom data and the subclass's own data. */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Separate X, Y, Z, Motion and Yaw keys are used; Minecraft writes Pos, Motion and
        // Rotation lists plus fields such as Fire, FallDistance and CustomName, so the tags do not
        // match.
        tag.putDouble("X", getX());
        tag.putDouble("Y", getY());
        tag.putDouble("Z", getZ());
        tag.putDouble("MotionX", deltaMovement.x);
        tag.putDouble("MotionY", deltaMovement.y);
        tag.putDouble("MotionZ", deltaMovement.z);
        tag.putFloat("Yaw", yRot);
        tag.putFloat("Pitch", xRot);
        tag.putBoolean("OnGround", onGround);
        tag.putUUID("UUID", uuid);
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        setPos(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"));
        setDeltaMovement(tag.getDouble("MotionX"), tag.getDouble("MotionY"), tag.getDouble("MotionZ"));
        setYRot(tag.getFloat("Yaw"));
        setXRot(tag.getFloat("Pitch"));
        setOldPosAndRot();
        onGround = tag.getBoolean("OnGround");
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        if (tag.contains("NeoForgeData")) persistentData = tag.getCompound("NeoForgeData");
        readAdditionalSaveData(tag);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + " @ " + position + "]";
    }

    @FunctionalInterface
    public interface MoveFunction {
        void accept(Entity entity, double x, double y, double z);
    }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION
    }

    public enum MovementEmission {
        NONE, SOUNDS, EVENTS, ALL
    }
}
