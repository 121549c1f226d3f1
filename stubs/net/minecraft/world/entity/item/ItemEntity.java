// Stand-in for Minecraft's ItemEntity: a dropped stack that falls, ages, despawns, and is picked up by a touching player once its delay is over.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private int age;
    private int pickupDelay;
    @Nullable
    private UUID thrower;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    /** At the position with a small random toss, as block drops get. */
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, level.random.nextDouble() * 0.2 - 0.1, 0.2, level.random.nextDouble() * 0.2 - 0.1);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setDeltaMovement(dx, dy, dz);
        setItem(stack);
    }

    public ItemStack getItem() { return item; }

    public void setItem(ItemStack stack) { item = stack; }

    public int getAge() { return age; }

    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }

    public void setDefaultPickUpDelay() { pickupDelay = 10; }

    public void setThrower(Entity entity) { thrower = entity.getUUID(); }

    /** The player who threw it, when in this level. */
    @Nullable
    public Entity getOwner() { return thrower == null ? null : level().getPlayerByUUID(thrower); }

    @Override
    public void tick() {
        super.tick();
        if (item.isEmpty()) {
            discard();
            return;
        }
        if (pickupDelay > 0) pickupDelay--;
        // Water is ignored here; Minecraft's items float up in water rather than fall.
        Vec3 v = getDeltaMovement().add(0, isNoGravity() ? 0 : -0.04, 0);
        move(MoverType.SELF, v);
        Vec3 after = getDeltaMovement();
        // Ground friction is fixed at 0.6 here, while Minecraft uses the block below, so items
        // slide further on ice there.
        double f = onGround() ? 0.6 * 0.98 : 0.98;
        setDeltaMovement(after.x * f, after.y * 0.98, after.z * f);
        // Nearby stacks of the same item never merge here, unlike Minecraft.
        if (!level().isClientSide && ++age >= 6000) discard();
    }

    /** A player who touches it (Player.aiStep) takes what fits in their inventory. */
    public void playerTouch(Player player) {
        if (level().isClientSide || pickupDelay > 0 || !player.isAlive() || player.isSpectator()) return;
        player.getInventory().add(item);
        if (item.isEmpty()) discard();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("Age", age);
        tag.putInt("PickupDelay", pickupDelay);
        if (thrower != null) tag.putUUID("Thrower", thrower);
        if (!item.isEmpty()) tag.put("Item", item.saveOptional(registryAccess()));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        age = tag.getInt("Age");
        pickupDelay = tag.getInt("PickupDelay");
        thrower = tag.hasUUID("Thrower") ? tag.getUUID("Thrower") : null;
        setItem(tag.contains("Item") ? ItemStack.parseOptional(registryAccess(), tag.getCompound("Item")) : ItemStack.EMPTY);
    }
}
