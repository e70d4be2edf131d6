/*
 * Checks the trades added per villager profession by posting VillagerTradesEvent through TestGame
 * and building each listing into a concrete offer. Trades are looked up by villager level, 3 and 5
 * here. offer uses a new villager in a test level and a random with seed 1, so any random part of
 * an offer repeats. assertOffer checks the emerald cost and the result item and count. Second
 * costs are checked separately where they matter.
 */
package com.wellebex.glyphborn.gameplay.village;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellebex.glyphborn.TestGame;

import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.neoforged.neoforge.event.village.VillagerTradesEvent;
import org.junit.jupiter.api.Test;

class VillagerTradesTest {

    private static VillagerTradesEvent trades(VillagerProfession profession) {
        return TestGame.post(new VillagerTradesEvent(profession));
    }

    private static MerchantOffer offer(VillagerTrades.ItemListing listing) {
        // Building an offer needs an entity and a random source. Seed 1 makes any random choice
        // the same on every run.
        return listing.getOffer(new Villager(TestGame.level(1)), RandomSource.create(1));
    }

    private static void assertOffer(MerchantOffer offer, int emeralds, String result, int count) {
        assertEquals(Items.EMERALD, offer.getCostA().getItem());
        assertEquals(emeralds, offer.getCostA().getCount());
        assertEquals(TestGame.item(result), offer.getResult().getItem());
        assertEquals(count, offer.getResult().getCount());
    }

    @Test
    void weaponsmithSellsTheRunicNailAndTheRepairKit() {
        VillagerTradesEvent event = trades(VillagerProfession.WEAPONSMITH);
        // Level 5 is the master level, and its list must hold exactly one listing, the nail.
        List<VillagerTrades.ItemListing> master = event.getTrades().get(5);
        assertEquals(1, master.size());
        MerchantOffer nail = offer(master.get(0));
        assertOffer(nail, 64, "glyphborn:runic_nail", 1);
        // Besides the 64 emeralds, the nail also costs one netherite scrap.
        assertEquals(Items.NETHERITE_SCRAP, nail.getCostB().getItem());
        assertEquals(1, nail.getCostB().getCount());
        // At level 3 the weaponsmith has exactly one listing: the repair kit for 17 emeralds.
        assertEquals(1, event.getTrades().get(3).size());
        assertOffer(offer(event.getTrades().get(3).get(0)), 17, "glyphborn:field_repair_kit", 1);
    }

    @Test
    void armorerAndClericGetTheirTradesOthersNone() {
        VillagerTradesEvent armorer = trades(VillagerProfession.ARMORER);
        assertOffer(offer(armorer.getTrades().get(3).get(0)), 17, "glyphborn:field_repair_kit", 1);
        // The armorer gets only the level 3 kit and nothing at level 5.
        assertTrue(armorer.getTrades().get(5).isEmpty());

        VillagerTradesEvent cleric = trades(VillagerProfession.CLERIC);
        MerchantOffer ash = offer(cleric.getTrades().get(5).get(0));
        assertOffer(ash, 44, "glyphborn:ash_pouch", 4);
        // The cleric's trade gives 4 pouches for 44 emeralds and has no second cost.
        assertTrue(ash.getCostB().isEmpty());
        assertTrue(cleric.getTrades().get(3).isEmpty());

        VillagerTradesEvent farmer = trades(VillagerProfession.FARMER);
        // A profession with no additions: the lists for levels 1 to 5 must all be empty.
        for (int level = 1; level <= 5; level++) {
            assertTrue(farmer.getTrades().get(level).isEmpty());
        }
    }
}
