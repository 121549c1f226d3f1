// Stand-in for Minecraft's LivingEntity: health and damage, effects that tick, attributes from the type's supplier (with effects and the main-hand item), equipment, hands, item use and sleep in a bed block.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import org.jetbrains.annotations.Nullable;

public abstract class LivingEntity extends Entity {
    private final AttributeSupplier attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private ItemAttributeModifiers handModifiers = ItemAttributeModifiers.EMPTY;
    private float health;
    public int deathTime, hurtTime, invulnerableTime;
    private float lastHurt;
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    public float xxa, yya, zza;
    public boolean swinging;
    public int swingTime;
    public InteractionHand swingingArm = InteractionHand.MAIN_HAND;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    @Nullable
    private BlockPos sleepingPos;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = DefaultAttributes.getSupplier(type);
        this.health = getMaxHealth();
        this.yHeadRot = getYRot();
    }

    @Override
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {}

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ATTACK_DAMAGE).add(Attributes.ATTACK_SPEED).add(Attributes.FOLLOW_RANGE);
    }

    // ── attributes ──

    /**
     * The supplier's base value, then the modifiers of active effects (amount × (amplifier + 1))
     * and of the main-hand item (its ATTRIBUTE_MODIFIERS, taken up as the equipment changes).
     */
    public double getAttributeValue(Holder<Attribute> attribute) {
        double base = attributes.hasAttribute(attribute) ? attributes.getBaseValue(attribute)
                : attribute.value().getDefaultValue();
        List<AttributeModifier> modifiers = new ArrayList<>();
        for (MobEffectInstance inst : activeEffects.values()) {
            modifiers.addAll(inst.getEffect().value().getAttributeModifiers(attribute, inst.getAmplifier()));
        }
        // Only the main-hand item's modifiers count here; Minecraft also applies those of the
        // offhand and the armour slots.
        handModifiers.forEach(EquipmentSlot.MAINHAND, (a, m) -> {
            if (a.value() == attribute.value()) modifiers.add(m);
        });
        double add = 0, multBase = 0, multTotal = 1;
        for (AttributeModifier e : modifiers) {
            switch (e.operation()) {
                case ADD_VALUE -> add += e.amount();
                case ADD_MULTIPLIED_BASE -> multBase += e.amount();
                case ADD_MULTIPLIED_TOTAL -> multTotal *= 1 + e.amount();
            }
        }
        double v = (base + add) * (1 + multBase) * multTotal;
        return attribute.value().sanitizeValue(v);
    }

    // ── health ──

    public float getHealth() { return health; }

    public void setHealth(float health) { this.health = Math.max(0, Math.min(health, getMaxHealth())); }

    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }

    public void heal(float amount) {
        // No LivingHealEvent is posted here, unlike NeoForge, which lets a listener change or
        // cancel the healing.
        if (health > 0) setHealth(health + amount);
    }

    public boolean isDeadOrDying() { return health <= 0; }

    @Override
    public boolean isAlive() { return !isRemoved() && health > 0; }

    /** The crosshair can land on a living entity. */
    @Override
    public boolean isPickable() { return !isRemoved(); }

    /**
     * Takes damage on the server: a short cooldown after a hit lets only a bigger hit through
     * (for the difference), and at zero health the entity dies.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || isRemoved() || isDeadOrDying() || amount <= 0) return false;
        LivingIncomingDamageEvent event = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (event.isCanceled()) return false;
        amount = event.getAmount();
        if (amount <= 0) return false;
        float dealt = amount;
        // Armour, absorption and the damage types that bypass this cooldown are not taken into
        // account, unlike Minecraft.
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            dealt = amount - lastHurt;
        } else {
            invulnerableTime = 20;
            hurtTime = 10;
        }
        lastHurt = amount;
        setHealth(health - dealt);
        hurtMarked = true;
        if (isDeadOrDying()) die(source);
        return true;
    }

    /** Posts LivingDeathEvent; a cancelled death leaves the entity to whoever cancelled it. */
    public void die(DamageSource source) {
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        // Only the event is posted: no drops, experience or kill credit follow, unlike Minecraft's
        // death.
        deathTime = 0;
    }

    /** Three blocks fall free, then a point per block (scaled by LivingFallEvent). */
    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        LivingFallEvent event = NeoForge.EVENT_BUS.post(new LivingFallEvent(this, distance, multiplier));
        if (event.isCanceled()) return false;
        // The free distance is fixed at 3 here; Minecraft reads it and a multiplier from fall
        // attributes.
        int damage = (int) Math.ceil((event.getDistance() - 3.0F) * event.getDamageMultiplier());
        return damage > 0 && hurt(source, damage);
    }

    /** Pushes away from (x, z) as vanilla does: half the old motion plus the push, and a hop on the ground. */
    public void knockback(double strength, double x, double z) {
        if (strength <= 0) return;
        // Knockback resistance and NeoForge's LivingKnockBackEvent are not applied here, unlike
        // NeoForge.
        hasImpulse = true;
        Vec3 v = getDeltaMovement();
        Vec3 push = new Vec3(x, 0, z).normalize().scale(strength);
        setDeltaMovement(v.x / 2 - push.x, onGround() ? Math.min(0.4, v.y / 2 + strength) : v.y, v.z / 2 - push.z);
    }

    // ── effects ──

    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }

    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect.value()); }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect.value()); }

    /**
     * Always true here; Minecraft refuses some effects to some entity types.
     */
    public boolean canBeAffected(MobEffectInstance instance) { return true; }

    public boolean addEffect(MobEffectInstance instance) { return addEffect(instance, null); }

    /** Adds the effect, or merges it into the one already there (stronger or longer wins). */
    public boolean addEffect(MobEffectInstance instance, @Nullable Entity source) {
        if (!NeoForge.EVENT_BUS.post(new MobEffectEvent.Applicable(this, instance)).getApplicationResult()) return false;
        MobEffect effect = instance.getEffect().value();
        MobEffectInstance old = activeEffects.get(effect);
        if (old == null) {
            activeEffects.put(effect, instance);
            if (health > getMaxHealth()) setHealth(health);
            return true;
        }
        return old.update(instance);
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        boolean had = activeEffects.remove(effect.value()) != null;
        if (had && health > getMaxHealth()) setHealth(health);
        return had;
    }

    public boolean removeAllEffects() {
        boolean any = !activeEffects.isEmpty();
        activeEffects.clear();
        if (health > getMaxHealth()) setHealth(health);
        return any;
    }

    protected void tickEffects() {
        for (MobEffectInstance inst : new ArrayList<>(activeEffects.values())) {
            if (!inst.tick(this)) removeEffect(inst.getEffect());
        }
    }

    // ── equipment and hands ──

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }

    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }

    /**
     * Always the right arm here; in Minecraft mobs can be left-handed and players choose.
     */
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    public void swing(InteractionHand hand) { swing(hand, false); }

    public void swing(InteractionHand hand, boolean updateSelf) {
        // Each call restarts the swing and updateSelf is ignored; Minecraft lets the first half of
        // a swing finish and sends the animation to watching players.
        swinging = true;
        swingTime = 0;
        swingingArm = hand;
    }

    // ── item use ──

    public boolean isUsingItem() { return !useItem.isEmpty(); }

    public ItemStack getUseItem() { return useItem; }

    public InteractionHand getUsedItemHand() { return usedHand; }

    public int getUseItemRemainingTicks() { return useItemRemaining; }

    public int getTicksUsingItem() { return isUsingItem() ? useItem.getItem().getUseDuration(useItem, this) - useItemRemaining : 0; }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        int duration = stack.getItem().getUseDuration(stack, this);
        LivingEntityUseItemEvent.Start start = NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Start(this, stack, duration));
        if (start.isCanceled() || start.getDuration() <= 0) return;
        useItem = stack;
        usedHand = hand;
        useItemRemaining = start.getDuration();
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    public void releaseUsingItem() {
        // No LivingEntityUseItemEvent.Stop is posted first here, so unlike NeoForge nothing can
        // cancel the release.
        if (isUsingItem()) useItem.getItem().releaseUsing(useItem, level(), this, useItemRemaining);
        stopUsingItem();
    }

    /** Counts down the item in use (the stack in hand, while it is the same item); at zero the item finishes (eating) and its result goes to the hand. */
    protected void updateUsingItem() {
        if (!isUsingItem()) return;
        if (!ItemStack.isSameItem(getItemInHand(usedHand), useItem)) {
            stopUsingItem();
            return;
        }
        useItem = getItemInHand(usedHand);
        // No LivingEntityUseItemEvent.Tick is posted here, unlike NeoForge.
        useItem.getItem().onUseTick(level(), this, useItem, useItemRemaining);
        if (--useItemRemaining <= 0 && !level().isClientSide) completeUsingItem();
    }

    protected void completeUsingItem() {
        ItemStack eaten = useItem.copy();
        ItemStack result = useItem.getItem().finishUsingItem(useItem, level(), this);
        result = NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(this, eaten, useItemRemaining, result))
                .getResultStack();
        if (result != useItem) setItemInHand(usedHand, result);
        stopUsingItem();
    }

    /** Applies the food's effects by their chances and uses one of the stack. */
    public ItemStack eat(Level level, ItemStack stack, FoodProperties food) {
        if (!level.isClientSide) {
            for (FoodProperties.PossibleEffect e : food.effects()) {
                if (random.nextFloat() < e.probability()) addEffect(e.effect());
            }
        }
        stack.consume(1, this);
        return stack;
    }

    // ── body ──

    @Override
    public void setYBodyRot(float rot) { yBodyRot = rot; }

    @Override
    public void setYHeadRot(float rot) { yHeadRot = rot; }

    public boolean isBaby() { return false; }

    /**
     * The scale attribute Minecraft multiplies in is ignored here.
     */
    public float getScale() { return isBaby() ? 0.5F : 1.0F; }

    @Override
    public EntityDimensions getDimensions() { return super.getDimensions().scale(getScale()); }

    /** True when no block's collision box crosses the line between the two eyes. */
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = getEyePosition();
        Vec3 to = other.getEyePosition();
        if (to.distanceTo(from) > 128.0) return false;
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .getType() == HitResult.Type.MISS;
    }

    // ── sleep ──

    public Optional<BlockPos> getSleepingPos() { return Optional.ofNullable(sleepingPos); }

    public boolean isSleeping() { return sleepingPos != null; }

    /** Lies down on the bed block, which is told it is occupied. */
    public void startSleeping(BlockPos pos) {
        if (isPassenger()) stopRiding();
        BlockState state = level().getBlockState(pos);
        state.getBlock().setBedOccupied(state, level(), pos, this, true);
        sleepingPos = pos;
        // Minecraft also sets the sleeping pose here; this stub does not.
        setPos(pos.getX() + 0.5, pos.getY() + 0.6875, pos.getZ() + 0.5);
        setDeltaMovement(Vec3.ZERO);
    }

    /** Gets up; a bed still there is told it is free. */
    public void stopSleeping() {
        if (sleepingPos != null) {
            BlockState state = level().getBlockState(sleepingPos);
            if (state.getBlock().isBed(state, level(), sleepingPos, this)) {
                state.getBlock().setBedOccupied(state, level(), sleepingPos, this, false);
            }
        }
        sleepingPos = null;
    }

    // ── ticking ──

    @Override
    public void tick() {
        super.tick();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        if (invulnerableTime > 0) invulnerableTime--;
        if (hurtTime > 0) hurtTime--;
        // A fixed six ticks here; in Minecraft Haste and Mining Fatigue change the swing length.
        if (swinging && ++swingTime >= 6) {
            swinging = false;
            swingTime = 0;
        }
        updateUsingItem();
        if (!level().isClientSide) {
            detectEquipmentUpdates();
            tickEffects();
        }
        if (isDeadOrDying()) tickDeath();
        else aiStep();
    }

    /** Movement of the living body; mobs walk here. */
    public void aiStep() {}

    /** Posts LivingEquipmentChangeEvent for each slot whose stack changed since the last tick. */
    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack from = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            ItemStack to = getItemBySlot(slot);
            if (!ItemStack.matches(from, to)) {
                NeoForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(this, slot, from, to));
                lastEquipment.put(slot, to.copy());
                if (slot == EquipmentSlot.MAINHAND) {
                    handModifiers = to.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
                }
            }
        }
    }

    protected void tickDeath() {
        if (++deathTime >= 20 && !level().isClientSide && !isRemoved()) remove(RemovalReason.KILLED);
    }

    // ── saving ──

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", health);
        ListTag effects = new ListTag();
        for (MobEffectInstance inst : activeEffects.values()) effects.add(inst.save());
        if (!effects.isEmpty()) tag.put("active_effects", effects);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        activeEffects.clear();
        ListTag effects = tag.getList("active_effects", Tag.TAG_COMPOUND);
        for (int i = 0; i < effects.size(); i++) {
            MobEffectInstance inst = MobEffectInstance.load(effects.getCompound(i));
            if (inst != null) activeEffects.put(inst.getEffect().value(), inst);
        }
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
    }
}
