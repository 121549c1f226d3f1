package com.melrodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrodex.registry.ModItems;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.village.VillagerTradesEvent;
import net.neoforged.neoforge.event.village.WandererTradesEvent;

import org.junit.jupiter.api.Test;

/** Job 29: the trades the mod adds when the host gathers each profession's and the wandering trader's trades. */
class TradesTest {
    final Object booted = TestHost.SERVER;

    /** The host's trade tables for a profession, levels 1 to 5, as the mod's listeners leave them. */
    static Int2ObjectOpenHashMap<List<VillagerTrades.ItemListing>> trades(VillagerProfession profession) {
        var trades = new Int2ObjectOpenHashMap<List<VillagerTrades.ItemListing>>();
        for (int level = 1; level <= 5; level++) trades.put(level, new ArrayList<>());
        NeoForge.EVENT_BUS.post(new VillagerTradesEvent(trades, profession));
        return trades;
    }

    static MerchantOffer offer(VillagerTrades.ItemListing listing) {
        var trader = TestHost.area().spawn(EntityType.VILLAGER, BlockPos.ZERO);
        return listing.getOffer(trader, trader.getRandom());
    }

    @Test
    void clericsSellWishDarumaAndTheWandererSellsDarumaToys() {
        var cleric = trades(VillagerProfession.CLERIC);
        assertEquals(1, cleric.get(1).size());
        MerchantOffer offer = offer(cleric.get(1).get(0));
        assertTrue(offer.getCostA().is(Items.EMERALD) && offer.getCostA().getCount() == 2);
        assertTrue(offer.getResult().is(ModItems.WISH_DARUMA.get()));
        assertEquals(8, offer.getMaxUses());

        var generic = new ArrayList<VillagerTrades.ItemListing>();
        NeoForge.EVENT_BUS.post(new WandererTradesEvent(generic, new ArrayList<>()));
        assertEquals(List.of(ModItems.DARUMA_OTOSHI.get(), ModItems.KOZUCHI.get(), ModItems.WISH_DARUMA.get()),
                generic.stream().map(l -> offer(l).getResult().getItem()).toList());
    }

    @Test
    void otherProfessionsAndLevelsGetNothing() {
        var farmer = trades(VillagerProfession.FARMER);
        assertTrue(farmer.values().stream().allMatch(List::isEmpty));
        var cleric = trades(VillagerProfession.CLERIC);
        for (int level = 2; level <= 5; level++) assertTrue(cleric.get(level).isEmpty());
    }
}
