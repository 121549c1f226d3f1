/*
 * Checks the trades the mod adds. A level-1 cleric has exactly one offer: a wish daruma for two
 * emeralds, with eight uses. A wandering trader's offers are exactly the mod's three items. A
 * level-1 farmer and clerics above level 1 have none. Each case spawns a fresh entity at the
 * origin of TestHost's area and reads its offers.
 */
package com.melrodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrodex.registry.ModItems;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;

import org.junit.jupiter.api.Test;

/** The trades the mod adds when the host gathers each profession's and the wandering trader's trades at server start. */
class TradesTest {
    /**
     * Returns the villager with its profession and level already set, so a getOffers call made
     * after it sees them.
     */
    static Villager villager(VillagerProfession profession, int level) {
        Villager villager = TestHost.area().spawn(EntityType.VILLAGER, BlockPos.ZERO);
        villager.setVillagerData(new VillagerData(profession, level));
        return villager;
    }

    @Test
    void clericsSellWishDarumaAndTheWandererSellsDarumaToys() {
        List<MerchantOffer> cleric = villager(VillagerProfession.CLERIC, 1).getOffers();
        assertEquals(1, cleric.size());
        MerchantOffer offer = cleric.get(0);
        assertTrue(offer.getCostA().is(Items.EMERALD) && offer.getCostA().getCount() == 2);
        assertTrue(offer.getResult().is(ModItems.WISH_DARUMA.get()));
        assertEquals(8, offer.getMaxUses());

        var trader = TestHost.area().spawn(EntityType.WANDERING_TRADER, BlockPos.ZERO);
        assertEquals(List.of(ModItems.DARUMA_OTOSHI.get(), ModItems.KOZUCHI.get(), ModItems.WISH_DARUMA.get()),
                trader.getOffers().stream().map(o -> o.getResult().getItem())
                        .sorted(Comparator.comparing((Item i) -> BuiltInRegistries.ITEM.getKey(i).getPath())).toList());
    }

    @Test
    void otherProfessionsAndLevelsGetNothing() {
        assertTrue(villager(VillagerProfession.FARMER, 1).getOffers().isEmpty());
        // Levels run from one above the minimum up to the maximum inclusive, so every cleric level
        // except the lowest must have no offers.
        for (int level = VillagerData.MIN_VILLAGER_LEVEL + 1; level <= VillagerData.MAX_VILLAGER_LEVEL; level++) assertTrue(villager(VillagerProfession.CLERIC, level).getOffers().isEmpty());
    }
}
