// Stand-in for Minecraft's Mob: goals (run by a plain selector), straight-line navigation, look and jump controls, gravity, drop chances and persistence.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    protected PathNavigation navigation;
    protected LookControl lookControl;
    protected JumpControl jumpControl;
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private boolean persistenceRequired, noAi;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.navigation = new PathNavigation(this);
        this.lookControl = new LookControl(this);
        this.jumpControl = new JumpControl(this);
        if (level != null && !level.isClientSide) registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
    }

    protected void registerGoals() {}

    public PathNavigation getNavigation() { return navigation; }

    public LookControl getLookControl() { return lookControl; }

    public JumpControl getJumpControl() { return jumpControl; }

    public boolean isNoAi() { return noAi; }

    public void setNoAi(boolean noAi) { this.noAi = noAi; }

    public void setPersistenceRequired() { persistenceRequired = true; }

    /**
     * Chances are only stored here: nothing in this stub reads or saves them, while Minecraft uses
     * them when the mob drops its equipment and saves them with the mob.
     */
    public void setDropChance(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }

    /**
     * Always false in this stub, while Minecraft reports whether a leash holds the mob.
     */
    public boolean isLeashed() { return false; }

    @Nullable
    protected SoundEvent getAmbientSound() { return null; }

    @Nullable
    protected SoundEvent getHurtSound(DamageSource source) { return null; }

    @Nullable
    protected SoundEvent getDeathSound() { return null; }

    public float getVoicePitch() {
        return isBaby() ? (random.nextFloat() - random.nextFloat()) * 0.2F + 1.5F
                : (random.nextFloat() - random.nextFloat()) * 0.2F + 1.0F;
    }

    /** A player's right click: the mob's own reaction. */
    @Override
    public final InteractionResult interact(Player player, InteractionHand hand) {
        // Only the alive check runs before mobInteract here, while Minecraft's interact first
        // handles leashing and name tags.
        if (!isAlive()) return InteractionResult.PASS;
        return mobInteract(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** Server AI: goals, brain, then walking along the navigation, jumping and falling. */
    @Override
    public void aiStep() {
        if (!level().isClientSide && !noAi) {
            // Only goalSelector ticks in this stub, while Minecraft also ticks targetSelector, so
            // target goals added here never run.
            goalSelector.tick();
            customServerAiStep();
        }
        if (isPassenger()) return;
        Vec3 v = getDeltaMovement();
        if (jumpControl.consume() && onGround()) {
            v = new Vec3(v.x, 0.42, v.z);
            setDeltaMovement(v);
        }
        Vec3 walk = noAi ? Vec3.ZERO : navigation.step(getAttributeValue(Attributes.MOVEMENT_SPEED));
        if (walk.lengthSqr() > 0) {
            setYRot((float) (Math.atan2(walk.z, walk.x) * 180.0 / Math.PI) - 90.0F);
            yBodyRot = getYRot();
        }
        move(MoverType.SELF, new Vec3(v.x + walk.x, v.y, v.z + walk.z));
        navigation.afterMove();
        Vec3 after = getDeltaMovement();
        double f = onGround() ? 0.546 : 0.91;
        setDeltaMovement(after.x * f, isNoGravity() ? after.y * 0.98 : (after.y - 0.08) * 0.98, after.z * f);
        lookControl.tick();
    }

    protected void customServerAiStep() {}

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("PersistenceRequired", persistenceRequired);
        if (noAi) tag.putBoolean("NoAI", true);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        persistenceRequired = tag.getBoolean("PersistenceRequired");
        noAi = tag.getBoolean("NoAI");
    }
}
