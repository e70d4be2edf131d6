/*
 * Adds extra villager trades when trade tables are built, for three professions compared by
 * identity. The event's trade map is keyed by villager level. Each listing is appended to the
 * level 3 or level 5 list, so the existing trades stay in place.
 */
package com.wellebex.glyphborn.gameplay.village;

import com.wellebex.glyphborn.item.ModItems;

import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.BasicItemListing;
import net.minecraftforge.event.village.VillagerTradesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "glyphborn", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VillagerTradesSetup {
    /**
     * Keys into the event's trade map, where villager levels run from 1 to 5.
     */
    private static final int LEVEL_JOURNEYMAN = 3;
    private static final int LEVEL_MASTER = 5;

    private VillagerTradesSetup() {
    }

    @SubscribeEvent
    public static void onVillagerTrades(VillagerTradesEvent event) {
        VillagerProfession profession = event.getType();
        if (profession == VillagerProfession.f_35599_) {
            // Two-cost form: 64 of one item plus 1 of another buy one runic nail, twice before
            // restock, for 30 experience and a 0.05 price multiplier.
            event.getTrades().get(LEVEL_MASTER).add(new BasicItemListing(
                    new ItemStack(Items.f_42616_, 64),
                    new ItemStack(Items.f_42419_, 1),
                    new ItemStack(ModItems.RUNIC_NAIL.get(), 1),
                    2,
                    30,
                    0.05F));

            // Single-cost form, where the int is an emerald price: 17 emeralds buy one repair kit,
            // up to 12 times, for 20 experience. The third profession below gets the same listing.
            event.getTrades().get(LEVEL_JOURNEYMAN).add(new BasicItemListing(
                    17,
                    new ItemStack(ModItems.FIELD_REPAIR_KIT.get(), 1),
                    12,
                    20,
                    0.05F));
        }

        if (profession == VillagerProfession.f_35589_) {
            event.getTrades().get(LEVEL_MASTER).add(new BasicItemListing(
                    44,
                    new ItemStack(ModItems.ASH_POUCH.get(), 4),
                    8,
                    30,
                    0.05F));
        }

        if (profession == VillagerProfession.f_35586_) {
            event.getTrades().get(LEVEL_JOURNEYMAN).add(new BasicItemListing(
                    17,
                    new ItemStack(ModItems.FIELD_REPAIR_KIT.get(), 1),
                    12,
                    20,
                    0.05F));
        }
    }
}
