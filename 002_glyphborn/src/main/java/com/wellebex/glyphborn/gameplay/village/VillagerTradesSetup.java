/*
 * Adds mod items to vanilla villager trade lists each time the game raises the trade event for a
 * profession. Weaponsmiths gain a master trade of 64 emeralds plus one netherite scrap for a runic
 * nail, and a journeyman trade for a field repair kit. Clerics gain a master trade for four ash
 * pouches. Armorers gain the same repair-kit trade as weaponsmiths.
 */
package com.wellebex.glyphborn.gameplay.village;

import com.wellebex.glyphborn.item.ModItems;

import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.BasicItemListing;
import net.neoforged.neoforge.event.village.VillagerTradesEvent;

@EventBusSubscriber(modid = "glyphborn", bus = EventBusSubscriber.Bus.GAME)
public final class VillagerTradesSetup {
  /**
   * Keys into the event's per-level trade map, where vanilla levels run 1 to 5, so 3 is journeyman
   * and 5 is master.
   */
  private static final int LEVEL_JOURNEYMAN = 3;
  private static final int LEVEL_MASTER = 5;

  private VillagerTradesSetup() {}

  @SubscribeEvent
  public static void onVillagerTrades(VillagerTradesEvent event) {
    // The event fires once per profession, so at most one of the branches below matches per call.
    VillagerProfession profession = event.getType();

    if (profession == VillagerProfession.WEAPONSMITH) {
      // Arguments are two price stacks, the result, then 2 uses before restock, 30 villager XP and
      // a 0.05 price multiplier.
      event.getTrades().get(LEVEL_MASTER).add(new BasicItemListing(
        new ItemStack(Items.EMERALD, 64),
        new ItemStack(Items.NETHERITE_SCRAP, 1),
        new ItemStack(ModItems.RUNIC_NAIL.get(), 1),
        2,
        30,
        0.05f
      ));
      // Costs 17 emeralds for one kit, with 12 uses, 20 XP and a 0.05 multiplier; the armorer
      // branch repeats these exact values.
      event.getTrades().get(LEVEL_JOURNEYMAN).add(new BasicItemListing(
        17,
        new ItemStack(ModItems.FIELD_REPAIR_KIT.get(), 1),
        12,
        20,
        0.05f
      ));
    }

    if (profession == VillagerProfession.CLERIC) {
      // 44 emeralds buy a stack of four pouches, 8 times before restock.
      event.getTrades().get(LEVEL_MASTER).add(new BasicItemListing(
        44,
        new ItemStack(ModItems.ASH_POUCH.get(), 4),
        8,
        30,
        0.05f
      ));
    }

    if (profession == VillagerProfession.ARMORER) {
      event.getTrades().get(LEVEL_JOURNEYMAN).add(new BasicItemListing(
        17,
        new ItemStack(ModItems.FIELD_REPAIR_KIT.get(), 1),
        12,
        20,
        0.05f
      ));
    }
  }

}
