// Stand-in for Minecraft's AbstractVillager: a merchant whose offers are drawn from the host's trade listings; trading is not simulated, so it never trades.
package net.minecraft.world.entity.npc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractVillager extends AgeableMob {
    @Nullable
    protected MerchantOffers offers;

    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
    }

    /**
     * Minecraft's is true while a player has its trade screen open.
     */
    public boolean isTrading() { return false; }

    /** The offers, drawn on first asking. */
    public MerchantOffers getOffers() {
        if (offers == null) {
            offers = new MerchantOffers();
            updateTrades();
        }
        return offers;
    }

    protected abstract void updateTrades();

    /** Up to {@code max} different listings picked at random, each giving its offer. */
    protected void addOffersFromItemListings(MerchantOffers to, VillagerTrades.ItemListing[] listings, int max) {
        List<VillagerTrades.ItemListing> left = new ArrayList<>(Arrays.asList(listings));
        for (int added = 0; added < max && !left.isEmpty(); ) {
            MerchantOffer offer = left.remove(random.nextInt(left.size())).getOffer(this, random);
            if (offer != null) {
                to.add(offer);
                added++;
            }
        }
    }
}
