/*
 * Sorts item stacks into coarse equipment kinds by the item's class, and reports whether a stack's
 * kind uses hand combat attributes.
 */
package com.wellebex.glyphborn.item;

import net.minecraft.world.item.ItemStack;

public enum ItemKind {
  RANGED_BOW,
  THROWN_WEAPON,
  MELEE_WEAPON,
  ARMOR,
  TOOL_MINING,
  OTHER;

  /**
   * Checks run in order and the first match wins; empty stacks and unmatched classes give OTHER.
   * Axes count as melee, hoes and shovels as mining tools.
   */
  public static ItemKind from(ItemStack stack) {
    if (stack.isEmpty()) return OTHER;
    var item = stack.getItem();
    if (item instanceof net.minecraft.world.item.BowItem
      || item instanceof net.minecraft.world.item.CrossbowItem) {
      return RANGED_BOW;
    }
    if (item instanceof net.minecraft.world.item.TridentItem) {
      return THROWN_WEAPON;
    }
    if (item instanceof net.minecraft.world.item.ArmorItem) {
      return ARMOR;
    }
    if (item instanceof net.minecraft.world.item.PickaxeItem
      || item instanceof net.minecraft.world.item.ShovelItem
      || item instanceof net.minecraft.world.item.HoeItem) {
      return TOOL_MINING;
    }
    if (item instanceof net.minecraft.world.item.SwordItem
      || item instanceof net.minecraft.world.item.AxeItem) {
      return MELEE_WEAPON;
    }
    return OTHER;
  }

  /**
   * Armor and OTHER are the only kinds excluded.
   */
  public static boolean usesHandCombatAttributes(ItemStack stack) {
    ItemKind k = from(stack);
    return k == RANGED_BOW || k == THROWN_WEAPON || k == MELEE_WEAPON || k == TOOL_MINING;
  }
}
