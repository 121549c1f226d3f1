// Stand-in for Minecraft's Villager: profession and level, experience, gossips, a brain whose walk and look targets drive it, and the delayed level-up.
package net.minecraft.world.entity.npc;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.gossip.GossipContainer;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class Villager extends AbstractVillager {
    private final Brain<Villager> brain = new Brain<>();
    private final GossipContainer gossips = new GossipContainer();
    private VillagerData villagerData = new VillagerData(VillagerProfession.NONE, 1);
    private int villagerXp;
    /** Ticks until a pending level-up (reached by reflection from the mod). */
    private int updateMerchantTimer;
    /** Whether the timer's end raises the level (reached by reflection from the mod). */
    private boolean increaseProfessionLevelOnUpdate;

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    public Brain<Villager> getBrain() { return brain; }

    public GossipContainer getGossips() { return gossips; }

    public VillagerData getVillagerData() { return villagerData; }

    /** A new profession forgets the old offers. */
    public void setVillagerData(VillagerData data) {
        if (data.getProfession() != villagerData.getProfession()) offers = null;
        villagerData = data;
    }

    public int getVillagerXp() { return villagerXp; }

    public void setVillagerXp(int xp) { villagerXp = xp; }

    /**
     * Walks to the brain's walk target (forgotten once reached),
     * looks at its look target, and runs the merchant timer: when it ends a pending level-up
     * raises the level (with that level's offers) and the villager regenerates.
     */
    @Override
    protected void customServerAiStep() {
        brain.getMemory(MemoryModuleType.WALK_TARGET).ifPresent(this::walkTo);
        brain.getMemory(MemoryModuleType.LOOK_TARGET).ifPresent(t -> getLookControl().setLookAt(t.currentPosition()));
        if (!isTrading() && updateMerchantTimer > 0 && --updateMerchantTimer <= 0) {
            if (increaseProfessionLevelOnUpdate) {
                villagerData = villagerData.setLevel(villagerData.getLevel() + 1);
                updateTrades();
                increaseProfessionLevelOnUpdate = false;
            }
            addEffect(new MobEffectInstance(MobEffects.REGENERATION, 200, 0));
        }
    }

    /** Reached when the block positions' Manhattan distance is within the close-enough distance, as Minecraft's walk does. */
    private void walkTo(WalkTarget target) {
        Vec3 at = target.getTarget().currentPosition();
        BlockPos to = BlockPos.containing(at), here = blockPosition();
        int manhattan = Math.abs(to.getX() - here.getX()) + Math.abs(to.getY() - here.getY()) + Math.abs(to.getZ() - here.getZ());
        if (manhattan <= target.getCloseEnoughDist()) {
            brain.eraseMemory(MemoryModuleType.WALK_TARGET);
            getNavigation().stop();
        } else {
            getNavigation().moveTo(at.x, at.y, at.z, target.getSpeedModifier());
        }
    }

    /** Two offers from the listings of its profession at its level. */
    @Override
    protected void updateTrades() {
        var byLevel = VillagerTrades.TRADES.get(villagerData.getProfession());
        if (byLevel != null && byLevel.containsKey(villagerData.getLevel())) {
            addOffersFromItemListings(getOffers(), byLevel.get(villagerData.getLevel()), 2);
        }
    }

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob other) {
        return EntityType.VILLAGER.create(level);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Offers are not saved here, unlike Minecraft, so a reloaded villager draws new ones on
        // first asking.
        CompoundTag data = new CompoundTag();
        data.putString("profession", BuiltInRegistries.VILLAGER_PROFESSION.getKey(villagerData.getProfession()).toString());
        data.putInt("level", villagerData.getLevel());
        tag.put("VillagerData", data);
        tag.putInt("Xp", villagerXp);
        tag.put("Gossips", gossips.save());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("VillagerData")) {
            CompoundTag data = tag.getCompound("VillagerData");
            VillagerProfession p = BuiltInRegistries.VILLAGER_PROFESSION.get(ResourceLocation.parse(data.getString("profession")));
            villagerData = new VillagerData(p == null ? VillagerProfession.NONE : p, data.getInt("level"));
        }
        villagerXp = tag.getInt("Xp");
        gossips.load(tag.getList("Gossips", Tag.TAG_COMPOUND));
    }
}
