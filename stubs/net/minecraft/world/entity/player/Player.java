// Stand-in for Minecraft's Player: profile, inventory as hands and armour, abilities, food, experience, stats, cooldowns, attack strength, sleeping, chat that prints, and a tick that gets a sneaking rider off, ticks the inventory and touches entities.
package net.minecraft.world.entity.player;

import java.util.HashMap;
import java.util.Map;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.stats.Stat;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.entity.player.PlayerWakeUpEvent;
import net.neoforged.neoforge.event.entity.player.PlayerXpEvent;
import org.jetbrains.annotations.Nullable;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final Map<Stat<?>, Integer> stats = new HashMap<>();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;
    protected int attackStrengthTicker;
    private int sleepCounter;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide, this);
        this.containerMenu = inventoryMenu;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.LUCK);
    }

    public GameProfile getGameProfile() { return gameProfile; }

    @Override
    public Component getName() { return Component.literal(gameProfile.getName()); }

    public Inventory getInventory() { return inventory; }

    public Abilities getAbilities() { return abilities; }

    public FoodData getFoodData() { return foodData; }

    public ItemCooldowns getCooldowns() { return cooldowns; }

    /**
     * Read from the instabuild flag; in Minecraft's Player this method is abstract and the game
     * mode decides.
     */
    public boolean isCreative() { return abilities.instabuild; }

    /**
     * Always false here; in Minecraft's Player this is abstract and depends on the game mode.
     */
    @Override
    public boolean isSpectator() { return false; }

    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }

    public boolean isScoping() { return isUsingItem() && getUseItem().getUseAnimation() == UseAnim.SPYGLASS; }

    /** Within the 4.5-block reach (plus {@code extra}) from the eyes to the block's box. */
    public boolean canInteractWithBlock(BlockPos pos, double extra) {
        // Fixed at 4.5; Minecraft reads the block interaction range attribute, whose default is
        // 4.5.
        double reach = 4.5 + extra;
        Vec3 eye = getEyePosition();
        double dx = Math.max(Math.max(pos.getX() - eye.x, eye.x - (pos.getX() + 1)), 0);
        double dy = Math.max(Math.max(pos.getY() - eye.y, eye.y - (pos.getY() + 1)), 0);
        double dz = Math.max(Math.max(pos.getZ() - eye.z, eye.z - (pos.getZ() + 1)), 0);
        return dx * dx + dy * dy + dz * dz < reach * reach;
    }


    // ── hands and armour live in the inventory ──

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case BODY -> ItemStack.EMPTY;
            default -> inventory.armor.get(slot.getIndex());
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        // No onEquipItem call here, so none of Minecraft's equip sounds or change handling follow.
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case BODY -> { }
            default -> inventory.armor.set(slot.getIndex(), stack);
        }
    }

    /** Throws the stack from the eyes along the look; the player is its thrower. */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        // No random spread here; Minecraft adds a small random offset to the throw's velocity.
        Vec3 look = getLookAngle().scale(0.3);
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack, look.x, look.y + 0.1, look.z);
        item.setPickUpDelay(40);
        if (includeThrowerName) item.setThrower(this);
        level().addFreshEntity(item);
        return item;
    }

    // ── food ──

    public boolean canEat(boolean canAlwaysEat) {
        return abilities.invulnerable || canAlwaysEat || foodData.needsFood();
    }

    @Override
    public ItemStack eat(Level level, ItemStack stack, FoodProperties food) {
        // No burp sound, item-use stat or consume trigger here, unlike Minecraft's version.
        foodData.eat(food);
        return super.eat(level, stack, food);
    }

    // ── experience ──

    public int getXpNeededForNextLevel() {
        return experienceLevel >= 30 ? 112 + (experienceLevel - 30) * 9
                : experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    /** Adds experience after PlayerXpEvent.XpChange, levelling up or down as the points cross levels. */
    public void giveExperiencePoints(int amount) {
        PlayerXpEvent.XpChange event = NeoForge.EVENT_BUS.post(new PlayerXpEvent.XpChange(this, amount));
        if (event.isCanceled()) return;
        amount = event.getAmount();
        experienceProgress += (float) amount / getXpNeededForNextLevel();
        totalExperience = Math.max(0, totalExperience + amount);
        while (experienceProgress < 0.0F) {
            float f = experienceProgress * getXpNeededForNextLevel();
            if (experienceLevel > 0) {
                experienceLevel--;
                experienceProgress = 1.0F + f / getXpNeededForNextLevel();
            } else {
                experienceProgress = 0.0F;
            }
        }
        // Levels rise directly here, skipping giveExperienceLevels, which in Minecraft posts the
        // level change event.
        while (experienceProgress >= 1.0F) {
            experienceProgress = (experienceProgress - 1.0F) * getXpNeededForNextLevel();
            experienceLevel++;
            experienceProgress /= getXpNeededForNextLevel();
        }
    }

    public float getLuck() { return (float) getAttributeValue(Attributes.LUCK); }

    // ── stats ──

    public void awardStat(Stat<?> stat) { awardStat(stat, 1); }

    /**
     * Counted in a map here; Minecraft's Player ignores stats and the server player keeps them.
     */
    public void awardStat(Stat<?> stat, int amount) { stats.merge(stat, amount, Integer::sum); }

    public void resetStat(Stat<?> stat) { stats.remove(stat); }

    public int getStat(Stat<?> stat) { return stats.getOrDefault(stat, 0); }

    // ── attack strength ──

    /**
     * A melee hit: unless the target skips the attack (as a hane does), it takes the attack damage,
     * scaled by how far the swing has recharged; the recharge starts over.
     */
    public void attack(Entity target) {
        if (target.skipAttackInteraction(this)) return;
        float scale = getAttackStrengthScale(0.5F);
        resetAttackStrengthTicker();
        // Only base damage scaled by recharge; Minecraft also posts AttackEntityEvent and adds
        // critical hits, sweeps, knockback and enchantment damage.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * (0.2F + scale * scale * 0.8F);
        if (damage > 0) target.hurt(level().damageSources().playerAttack(this), damage);
    }

    /** A right click on an entity: EntityInteract first, then the entity's own interact unless a listener took it. */
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        var event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(this, hand, target));
        if (event.isCanceled()) return event.getCancellationResult();
        return target.interact(this, hand);
    }

    public float getCurrentItemAttackStrengthDelay() {
        return (float) (1.0 / getAttributeValue(Attributes.ATTACK_SPEED) * 20.0);
    }

    /** 0 right after a swing, 1 once the weapon has recharged. */
    public float getAttackStrengthScale(float partialTick) {
        return Math.max(0.0F, Math.min(1.0F, (attackStrengthTicker + partialTick) / getCurrentItemAttackStrengthDelay()));
    }

    public void resetAttackStrengthTicker() { attackStrengthTicker = 0; }

    // ── sleep ──

    public int getSleepTimer() { return sleepCounter; }

    @Override
    public void startSleeping(BlockPos pos) {
        super.startSleeping(pos);
        sleepCounter = 0;
    }

    /** Wakes the player up (PlayerWakeUpEvent). */
    public void stopSleepInBed(boolean wakeImmediately, boolean updateLevelForSleepingPlayers) {
        NeoForge.EVENT_BUS.post(new PlayerWakeUpEvent(this, wakeImmediately, updateLevelForSleepingPlayers));
        stopSleeping();
        sleepCounter = wakeImmediately ? 0 : 100;
    }

    // ── chat ──

    /** Prints the message (an action-bar overlay is marked). */
    public void displayClientMessage(Component message, boolean overlay) {
        // Prints to standard output; in Minecraft's Player this does nothing and the server player
        // sends it to the client.
        System.out.println("[" + gameProfile.getName() + (overlay ? " | actionbar] " : "] ") + message.getString());
    }

    public void sendSystemMessage(Component message) { displayClientMessage(message, false); }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Blocks every source; Minecraft lets damage types tagged to bypass invulnerability
        // through.
        if (abilities.invulnerable) return false;
        return super.hurt(source, amount);
    }

    /** Sneaking gets a rider off; wakes on the server once the bed is gone or it is day. */
    @Override
    public void tick() {
        if (!level().isClientSide && isShiftKeyDown() && isPassenger()) {
            stopRiding();
            setShiftKeyDown(false);
        }
        if (isSleeping() && !level().isClientSide) {
            BlockPos bed = getSleepingPos().get();
            BlockState state = level().getBlockState(bed);
            if (!state.getBlock().isBed(state, level(), bed, this) || level().isDay()) stopSleepInBed(false, true);
        }
        attackStrengthTicker++;
        if (isSleeping() && sleepCounter < 100) sleepCounter++;
        if (!isSleeping() && sleepCounter > 0 && ++sleepCounter >= 110) sleepCounter = 0;
        // Food data is never ticked here, so hunger never drains; Minecraft ticks it on the
        // server.
        cooldowns.tick();
        super.tick();
    }

    /** Every inventory stack ticks, then the entities the player's box meets are touched. */
    @Override
    public void aiStep() {
        super.aiStep();
        inventory.tick();
        if (isSpectator()) return;
        for (Entity e : level().getEntities(this, getBoundingBox().inflate(1.0, 0.5, 1.0), e -> true)) {
            if (!e.isRemoved()) e.playerTouch(this);
        }
    }

    /** Players die but stay in the level (respawning is not simulated). */
    @Override
    protected void tickDeath() { deathTime++; }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only these four values; Minecraft also saves the inventory, abilities, food data and
        // score.
        tag.putInt("SelectedItemSlot", inventory.selected);
        tag.putInt("XpLevel", experienceLevel);
        tag.putInt("XpTotal", totalExperience);
        tag.putFloat("XpP", experienceProgress);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inventory.selected = tag.getInt("SelectedItemSlot");
        experienceLevel = tag.getInt("XpLevel");
        totalExperience = tag.getInt("XpTotal");
        experienceProgress = tag.getFloat("XpP");
    }
}
