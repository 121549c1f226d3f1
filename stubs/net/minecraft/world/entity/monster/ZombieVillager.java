// Stand-in for Minecraft's ZombieVillager: a cure that counts down (started by the private startConverting the mod reaches by reflection, or from save data) and turns it into a villager.
package net.minecraft.world.entity.monster;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.gossip.GossipType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingConversionEvent;
import org.jetbrains.annotations.Nullable;

public class ZombieVillager extends Monster {
    private int villagerConversionTime = -1;
    @Nullable
    private UUID conversionStarter;

    public ZombieVillager(EntityType<? extends ZombieVillager> type, Level level) {
        super(type, level);
    }

    public boolean isConverting() { return villagerConversionTime >= 0; }

    private void startConverting(@Nullable UUID starter, int time) {
        conversionStarter = starter;
        villagerConversionTime = time;
    }

    @Override
    public void tick() {
        super.tick();
        // The cure loses one tick at a time here; in Minecraft, nearby iron bars and beds speed it
        // up.
        if (!level().isClientSide && isAlive() && isConverting() && --villagerConversionTime < 0) {
            finishConversion((ServerLevel) level());
        }
    }

    /** Replaces this zombie with a villager in the same place; the curing player earns its gossip. */
    private void finishConversion(ServerLevel level) {
        Villager villager = EntityType.VILLAGER.create(level);
        if (villager == null) return;
        villager.moveTo(getX(), getY(), getZ(), getYRot(), getXRot());
        villager.setNoAi(isNoAi());
        if (hasCustomName()) villager.setCustomName(getCustomName());
        // Gossip goes to the starter even when that player is absent; Minecraft rewards only a
        // player in the level, with an advancement too.
        if (conversionStarter != null) {
            villager.getGossips().add(conversionStarter, GossipType.MAJOR_POSITIVE, 20);
            villager.getGossips().add(conversionStarter, GossipType.MINOR_POSITIVE, 25);
        }
        level.addFreshEntity(villager);
        NeoForge.EVENT_BUS.post(new LivingConversionEvent.Post(this, villager));
        discard();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("ConversionTime", isConverting() ? villagerConversionTime : -1);
        if (conversionStarter != null) tag.putUUID("ConversionPlayer", conversionStarter);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("ConversionTime") && tag.getInt("ConversionTime") > -1) {
            startConverting(tag.hasUUID("ConversionPlayer") ? tag.getUUID("ConversionPlayer") : null,
                    tag.getInt("ConversionTime"));
        }
    }
}
