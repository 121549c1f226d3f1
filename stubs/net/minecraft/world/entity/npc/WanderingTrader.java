// Stand-in for Minecraft's WanderingTrader: a merchant offering five generic trades and one rare one.
package net.minecraft.world.entity.npc;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public class WanderingTrader extends AbstractVillager {
    public WanderingTrader(EntityType<? extends WanderingTrader> type, Level level) {
        super(type, level);
    }

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob other) { return null; }

    @Override
    protected void updateTrades() {
        // Missing levels become empty arrays; Minecraft adds nothing unless both levels are
        // present.
        addOffersFromItemListings(getOffers(), VillagerTrades.WANDERING_TRADER_TRADES.getOrDefault(1, new VillagerTrades.ItemListing[0]), 5);
        addOffersFromItemListings(getOffers(), VillagerTrades.WANDERING_TRADER_TRADES.getOrDefault(2, new VillagerTrades.ItemListing[0]), 1);
    }
}
