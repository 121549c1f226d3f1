/*
 * A tamable rabbit mob that partners with a nearby UsuBlockEntity in the RICE state and reacts
 * when that block reports bonks. Three synced values (usu position, dizzy ticks, sulk ticks) are
 * changed only on the server and read on the client for sparkle particles. PartnerUsuGoal finds an
 * usu near the owner, walks the rabbit to it, snaps it onto a perch, and registers it as the
 * block's partner. The onBonked callback counts bonks, and the third bonk inside the decay window
 * starts a sulk that releases the usu and keeps the goal from running. The static befriend method
 * replaces a vanilla Rabbit with a tamed copy of this mob.
 */
package com.melrodex.entity;

import com.melrodex.block.entity.UsuBlockEntity;
import com.melrodex.mochitsuki.MochitsukiPartner;
import com.melrodex.registry.ModEntities;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModTags;

import java.util.EnumSet;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.SitWhenOrderedToGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class MochiUsagiEntity extends TamableAnimal implements MochitsukiPartner {
    /**
     * Position of the usu the rabbit is perched on. It is empty while the rabbit is approaching or
     * idle, and it is cleared by the goal's stop, by the sit toggle and by a sulk.
     */
    private static final EntityDataAccessor<Optional<BlockPos>> DATA_USU =
            SynchedEntityData.defineId(MochiUsagiEntity.class, EntityDataSerializers.OPTIONAL_BLOCK_POS);
    /**
     * Remaining dizzy ticks. Each bonk sets this to 50 and the server counts it down once per
     * tick; the client spawns sparkles while it is above zero.
     */
    private static final EntityDataAccessor<Integer> DATA_DIZZY =
            SynchedEntityData.defineId(MochiUsagiEntity.class, EntityDataSerializers.INT);
    /**
     * Remaining sulk ticks. The third bonk sets this to 600, and it is the only synced value
     * written to NBT.
     */
    private static final EntityDataAccessor<Integer> DATA_SULK =
            SynchedEntityData.defineId(MochiUsagiEntity.class, EntityDataSerializers.INT);

    /**
     * Server-only bonk counter. It is not synced or saved and is reset when it reaches 3 or when
     * bonkDecay runs out.
     */
    private int recentBonks;
    /**
     * Restarted at 600 on each bonk, so three bonks, each within 600 ticks of the one before,
     * trigger a sulk.
     */
    private int bonkDecay;
    /** Client-only walk phase driving the hop animation. */
    public float hopPhase;
    /**
     * Client-only ear animation value. It is set to 1.0 at random and drains by 0.1 per tick back
     * to zero or slightly below.
     */
    public float earTwitch;

    public MochiUsagiEntity(EntityType<? extends MochiUsagiEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 10.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.FOLLOW_RANGE, 20.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Defaults: not perched, not dizzy, not sulking.
        builder.define(DATA_USU, Optional.empty());
        builder.define(DATA_DIZZY, 0);
        builder.define(DATA_SULK, 0);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // The partner goal sits above sitting, tempting and following. It declines on its own when
        // the rabbit is ordered to sit, so SitWhenOrderedToGoal still wins in that case.
        goalSelector.addGoal(1, new PartnerUsuGoal(this));
        goalSelector.addGoal(2, new SitWhenOrderedToGoal(this));
        goalSelector.addGoal(3, new TemptGoal(this, 1.1, stack -> stack.is(ModTags.Items.STRETCHY_MOCHI), false));
        goalSelector.addGoal(4, new FollowOwnerGoal(this, 1.15, 6.0F, 2.0F));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 6.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }

    // -------------------------------------------------------------------------
    // Partner tracking
    // -------------------------------------------------------------------------

    @Nullable
    public BlockPos getUsuPos() {
        // Returns null when the rabbit is not perched on an usu.
        return entityData.get(DATA_USU).orElse(null);
    }

    /**
     * Package-private, so only this class and its nested goal move the perch marker.
     */
    void setUsuPos(@Nullable BlockPos pos) {
        entityData.set(DATA_USU, Optional.ofNullable(pos));
    }

    public int getDizzyTicks() {
        return entityData.get(DATA_DIZZY);
    }

    public boolean isSulking() {
        return entityData.get(DATA_SULK) > 0;
    }

    // -------------------------------------------------------------------------
    // MochitsukiPartner
    // -------------------------------------------------------------------------

    @Override
    public boolean isPartnerOf(BlockPos usuPos) {
        // True only while perched on exactly this position, not sulking and alive. An unperched
        // rabbit compares against null and gets false.
        return usuPos.equals(getUsuPos()) && !isSulking() && isAlive();
    }

    @Override
    public void onBonked(UsuBlockEntity usu) {
        // Overwrites any remaining dizziness rather than adding to it.
        entityData.set(DATA_DIZZY, 50);

        recentBonks++;
        bonkDecay = 600;
        playSound(SoundEvents.RABBIT_HURT, 0.8F, 1.5F);

        // Example: bonks at ticks 0, 300 and 800 each restart the 600-tick decay, so the count
        // reaches 3 and a sulk starts. Bonks at ticks 0 and 700 do not stack, because the decay
        // hits zero at tick 600 and resets the count.
        if (recentBonks >= 3) {
            entityData.set(DATA_SULK, 600);
            recentBonks = 0;

            // Unlinks both sides. While the sulk lasts, the goal's canUse and canContinueToUse
            // both return false, so the rabbit does not re-perch.
            usu.setRabbitPartner(null);
            setUsuPos(null);

            // The action-bar notice goes only to an owner who is a Player.
            if (getOwner() instanceof Player player) {
                player.displayClientMessage(
                        Component.translatable("message.melrodex.usagi.sulk", getDisplayName()), true);
            }
            if (level() instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.ANGRY_VILLAGER,
                        getX(), getY() + 0.7, getZ(), 3, 0.2, 0.1, 0.2, 0.0);
            }
        }
    }

    // -------------------------------------------------------------------------
    // Ticking
    // -------------------------------------------------------------------------

    @Override
    public void tick() {
        super.tick();

        if (!level().isClientSide) {
            int dizzy = entityData.get(DATA_DIZZY);
            if (dizzy > 0) {
                entityData.set(DATA_DIZZY, dizzy - 1);
            }

            int sulk = entityData.get(DATA_SULK);
            if (sulk > 0) {
                entityData.set(DATA_SULK, sulk - 1);
            }

            // The pre-decrement resets the counter only on the tick the decay reaches zero. Once
            // it is zero, the short-circuit stops it from going negative.
            if (bonkDecay > 0 && --bonkDecay == 0) {
                recentBonks = 0;
            }
        } else {
            // The phase advances only with horizontal speed, so a still rabbit holds its hop pose.
            hopPhase += (float) getDeltaMovement().horizontalDistance() * 2.4F;
            if (earTwitch > 0.0F) {
                earTwitch -= 0.1F;
            } else if (random.nextInt(80) == 0) {
                earTwitch = 1.0F;
            }

            // Fires every 4th tick. The angle advances 2.4 radians between particles, scattering
            // them around a 0.25-block circle at head height.
            if (getDizzyTicks() > 0 && tickCount % 4 == 0) {
                double angle = tickCount * 0.6;
                level().addParticle(ModParticles.GOLD_SPARKLE.get(),
                        getX() + Math.cos(angle) * 0.25, getY() + 0.75, getZ() + Math.sin(angle) * 0.25,
                        0.0, 0.01, 0.0);
            }
        }
    }

    // -------------------------------------------------------------------------
    // Interaction & taming
    // -------------------------------------------------------------------------

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        // Only the owner gets the heal and sit actions. Everyone else, and any other item, falls
        // through to the base handling.
        if (isOwnedBy(player)) {
            // Heals 4 health per item, and only when hurt. A rabbit at 7 of 10 health would go to
            // 10, since heal caps at max health. Event 7 is the byte TamableAnimal handles on
            // clients as heart particles.
            if (stack.is(ModTags.Items.STRETCHY_MOCHI) && getHealth() < getMaxHealth()) {
                if (!level().isClientSide) {
                    heal(4.0F);
                    usePlayerItem(player, hand, stack);
                    level().broadcastEntityEvent(this, (byte) 7);
                }
                // Reports success on both sides so the client swings the hand, while only the
                // server changes state.
                return InteractionResult.sidedSuccess(level().isClientSide);
            }
            // An empty, non-sneaking hand toggles sitting and drops the perch marker. Once
            // sitting, the goal's canContinueToUse fails and its stop releases the usu.
            if (stack.isEmpty() && !player.isSecondaryUseActive()) {
                if (!level().isClientSide) {
                    setOrderedToSit(!isOrderedToSit());
                    setUsuPos(null);
                    navigation.stop();
                    // The pitch is read after the toggle: 1.2 when the rabbit now sits, 1.5 when
                    // it stands.
                    playSound(SoundEvents.RABBIT_AMBIENT, 0.6F, isOrderedToSit() ? 1.2F : 1.5F);
                }
                return InteractionResult.sidedSuccess(level().isClientSide);
            }
        }

        return super.mobInteract(player, hand);
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return stack.is(ModItems.TSUKITATE_MOCHI.get());
    }

    @Override
    public boolean canMate(Animal other) {
        // With mating refused and no offspring type, items matching isFood never lead to breeding.
        return false;
    }

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob other) {
        return null;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (!level().isClientSide) {
            // Any damage stands the rabbit up before the base class applies it.
            setOrderedToSit(false);
        }
        return super.hurt(source, amount);
    }

    // -------------------------------------------------------------------------
    // Sound
    // -------------------------------------------------------------------------

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.RABBIT_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.RABBIT_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.RABBIT_DEATH;
    }

    @Override
    public float getVoicePitch() {
        // Voice pitch is 25% higher than the base pitch.
        return super.getVoicePitch() * 1.25F;
    }

    // -------------------------------------------------------------------------
    // Persistence
    // -------------------------------------------------------------------------

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only sulk is persisted, so dizziness, the perch and the bonk counters start fresh after
        // a reload.
        tag.putInt("Sulk", entityData.get(DATA_SULK));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A tag without the key reads as 0, so such an entity loads not sulking.
        entityData.set(DATA_SULK, tag.getInt("Sulk"));
    }

    // -------------------------------------------------------------------------
    // Befriending
    // -------------------------------------------------------------------------

    /** Converts a vanilla rabbit into a mochi usagi, tamed by the given player. */
    public static boolean befriend(Rabbit rabbit, Player player) {
        // Works only on the server; a client-side call returns false and changes nothing.
        if (!(rabbit.level() instanceof ServerLevel level)) {
            return false;
        }
        MochiUsagiEntity usagi = ModEntities.MOCHI_USAGI.get().create(level);
        if (usagi == null) {
            return false;
        }
        // Copies the rabbit's position, look and body rotation so the replacement appears in the
        // same pose.
        usagi.moveTo(rabbit.getX(), rabbit.getY(), rabbit.getZ(), rabbit.getYRot(), rabbit.getXRot());
        usagi.yHeadRot = rabbit.yHeadRot;
        usagi.yBodyRot = rabbit.yBodyRot;
        if (rabbit.hasCustomName()) {
            usagi.setCustomName(rabbit.getCustomName());
        }
        // Tamed and made persistent before it is added, so it enters the world already owned.
        usagi.tame(player);
        usagi.setPersistenceRequired();

        // The new mob is added before the rabbit is discarded, so the exchange happens within one
        // call.
        level.addFreshEntity(usagi);
        rabbit.discard();

        level.sendParticles(ParticleTypes.POOF,
                usagi.getX(), usagi.getY() + 0.3, usagi.getZ(), 12, 0.25, 0.2, 0.25, 0.02);
        level.sendParticles(ParticleTypes.HEART,
                usagi.getX(), usagi.getY() + 0.7, usagi.getZ(), 5, 0.3, 0.2, 0.3, 0.02);
        level.sendParticles(ModParticles.GOLD_SPARKLE.get(),
                usagi.getX(), usagi.getY() + 0.5, usagi.getZ(), 16, 0.3, 0.3, 0.3, 0.05);
        // A null player makes the sound play for everyone nearby.
        level.playSound(null, usagi.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.NEUTRAL, 1.0F, 1.4F);
        level.playSound(null, usagi.blockPosition(), SoundEvents.RABBIT_AMBIENT,
                SoundSource.NEUTRAL, 1.0F, 1.6F);
        player.displayClientMessage(
                Component.translatable("message.melrodex.usagi.befriended"), true);
        return true;
    }

    // -------------------------------------------------------------------------
    // AI: walk over to the player's usu and perch on it
    // -------------------------------------------------------------------------

    static class PartnerUsuGoal extends Goal {
        /**
         * The owning rabbit. The goal reads and writes its perch marker and navigation.
         */
        private final MochiUsagiEntity usagi;
        /**
         * Chosen usu position, or null when no usu is chosen. It is only read while the goal runs.
         */
        @Nullable
        private BlockPos target;
        /**
         * Throttles scanning. It starts at 0, so the first eligible canUse call scans at once, and
         * after that a scan runs on every 10th call.
         */
        private int searchCooldown;
        /**
         * Ticks until the next path request while approaching. start resets it so the first
         * approach tick asks for a path.
         */
        private int repathCooldown;

        PartnerUsuGoal(MochiUsagiEntity usagi) {
            this.usagi = usagi;
            // While running, this goal claims movement, looking and jumping from lower-priority
            // goals such as following and strolling.
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            if (usagi.isSulking() || usagi.isOrderedToSit() || !usagi.isTame()) {
                return false;
            }
            if (--searchCooldown > 0) {
                return false;
            }
            searchCooldown = 10;
            target = findUsu();
            return target != null;
        }

        @Override
        public boolean canContinueToUse() {
            // Stays active while the usu is in RICE state and the owner is within 10 blocks of it;
            // tameness is not rechecked here.
            return target != null
                    && !usagi.isSulking()
                    && !usagi.isOrderedToSit()
                    && usuWantsPartner(target);
        }

        @Override
        public void start() {
            repathCooldown = 0;
        }

        @Override
        public void stop() {
            // Clears the usu's partner only if it still names this rabbit, so a different partner
            // is left linked.
            if (target != null && usagi.level().getBlockEntity(target) instanceof UsuBlockEntity usu
                    && usu.getPartnerEntityId() == usagi.getId()) {
                usu.setRabbitPartner(null);
            }
            usagi.setUsuPos(null);
            target = null;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Runs every game tick so the perch snapping below does not visibly lag.
            return true;
        }

        @Override
        public void tick() {
            if (target == null) {
                return;
            }

            Vec3 centre = Vec3.atBottomCenterOf(target);
            Vec3 perch = perchPosition(centre);

            // Approach phase: no perch marker has been set yet.
            if (usagi.getUsuPos() == null) {
                double dist = usagi.position().distanceToSqr(centre);
                // The threshold is 2.6 squared. Beyond 2.6 blocks from the usu base the rabbit
                // walks; within it, the rabbit jumps onto the perch.
                if (dist > 6.760000000000001) {
                    if (--repathCooldown <= 0) {
                        repathCooldown = 10;
                        // The path is re-requested at most every 10 ticks, aiming at the perch
                        // point at the usu's block height.
                        usagi.getNavigation().moveTo(perch.x, target.getY(), perch.z, 1.25);
                    }
                    return;
                }

                usagi.getNavigation().stop();
                // Teleports to 0.75 above the usu base with a small upward push, then marks the
                // perch so later ticks skip the approach.
                usagi.moveTo(perch.x, target.getY() + 0.75, perch.z, usagi.getYRot(), 0.0F);
                usagi.setDeltaMovement(0.0, 0.25, 0.0);
                usagi.setUsuPos(target);
                usagi.playSound(SoundEvents.RABBIT_JUMP, 0.8F, 1.3F);
            }

            // Perched phase: navigation is stopped each tick, and the rabbit is pulled back if it
            // drifts more than about 0.55 blocks (the square root of 0.3) from the perch.
            usagi.getNavigation().stop();
            if (usagi.position().distanceToSqr(perch.x, target.getY() + 0.75, perch.z) > 0.3) {
                usagi.moveTo(perch.x, target.getY() + 0.75, perch.z, usagi.getYRot(), 0.0F);
            }
            usagi.getLookControl().setLookAt(centre.x, target.getY() + 0.8, centre.z);

            // Converts atan2 radians to degrees and subtracts 90 to get a yaw where 0 faces +Z.
            // Example: an usu straight at +Z gives atan2 = 90 degrees and a yaw of 0.
            float yaw = (float) (Mth.atan2(centre.z - usagi.getZ(), centre.x - usagi.getX()) * 57.2957763671875) - 90.0F;
            usagi.setYRot(yaw);
            usagi.yBodyRot = yaw;

            // Re-registers every tick whenever the usu names another partner or none.
            if (usagi.level().getBlockEntity(target) instanceof UsuBlockEntity usu
                    && usu.getPartnerEntityId() != usagi.getId()) {
                usu.setRabbitPartner(usagi);
            }
        }

        /** Perch on the side of the usu facing away from the owner. */
        private Vec3 perchPosition(Vec3 centre) {
            // Example: an owner 2 blocks west of the centre gives away = (2, 0, 0), normalised to
            // (1, 0, 0), so the perch is 0.36 east of the centre.
            LivingEntity owner = usagi.getOwner();
            Vec3 away = owner != null
                    ? centre.subtract(owner.position())
                    : new Vec3(0.0, 0.0, 1.0);
            away = new Vec3(away.x, 0.0, away.z);
            // An owner directly above or below leaves almost no horizontal direction, so the code
            // falls back to +Z rather than normalise a near-zero vector.
            if (away.lengthSqr() < 1.0E-4) {
                away = new Vec3(0.0, 0.0, 1.0);
            }
            away = away.normalize();
            return centre.add(away.scale(0.36));
        }

        private boolean usuWantsPartner(BlockPos pos) {
            if (!(usagi.level().getBlockEntity(pos) instanceof UsuBlockEntity usu)) {
                return false;
            }
            if (usu.getState() != UsuBlockEntity.State.RICE) {
                return false;
            }
            LivingEntity owner = usagi.getOwner();
            return owner != null && owner.distanceToSqr(Vec3.atCenterOf(pos)) < 10.0 * 10.0;
        }

        @Nullable
        private BlockPos findUsu() {
            LivingEntity owner = usagi.getOwner();
            if (!(owner instanceof Player player)) {
                return null;
            }
            // Holding KINE in the main hand lets any RICE usu qualify; otherwise the usu must also
            // report isActive.
            boolean ownerReady = player.getMainHandItem().is(ModItems.KINE.get());
            BlockPos origin = owner.blockPosition();
            BlockPos best = null;
            double bestDist = Double.MAX_VALUE;
            // Checks a 9×5×9 box of 405 positions around the owner's block. betweenClosed reuses
            // one mutable position, so a match is copied with immutable() before it is kept.
            for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-4, -2, -4), origin.offset(4, 2, 4))) {
                if (!(usagi.level().getBlockEntity(pos) instanceof UsuBlockEntity usu)) {
                    continue;
                }
                if (usu.getState() != UsuBlockEntity.State.RICE) {
                    continue;
                }
                if (!ownerReady && !usu.isActive()) {
                    continue;
                }
                // Keeps the usu nearest the owner. On a tie the first one found wins, because the
                // comparison is strict.
                double d = pos.distToCenterSqr(owner.position());
                if (d < bestDist) {
                    bestDist = d;
                    best = pos.immutable();
                }
            }
            return best;
        }
    }
}
