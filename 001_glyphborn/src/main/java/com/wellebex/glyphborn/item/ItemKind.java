/*
 * Sorts a stack into a coarse kind by its item class and tells whether that kind uses hand combat
 * attributes.
 */
package com.wellebex.glyphborn.item;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;

public enum ItemKind {
    RANGED_BOW,
    THROWN_WEAPON,
    MELEE_WEAPON,
    ARMOR,
    TOOL_MINING,
    OTHER;

    /**
     * Checks run in order and the first match wins. Empty or unmatched stacks give OTHER.
     * Crossbows count as RANGED_BOW, axes as MELEE_WEAPON and hoes as TOOL_MINING.
     */
    public static ItemKind from(ItemStack stack) {
        if (stack.m_41619_()) {
            return OTHER;
        }

        Item item = stack.m_41720_();
        if (item instanceof BowItem || item instanceof CrossbowItem) {
            return RANGED_BOW;
        }
        if (item instanceof TridentItem) {
            return THROWN_WEAPON;
        }
        if (item instanceof ArmorItem) {
            return ARMOR;
        }
        if (item instanceof PickaxeItem || item instanceof ShovelItem || item instanceof HoeItem) {
            return TOOL_MINING;
        }
        if (item instanceof SwordItem || item instanceof AxeItem) {
            return MELEE_WEAPON;
        }
        return OTHER;
    }

    /**
     * True for every kind except ARMOR and OTHER, so mining tools count too.
     */
    public static boolean usesHandCombatAttributes(ItemStack stack) {
        ItemKind kind = from(stack);
        return kind == RANGED_BOW
                || kind == THROWN_WEAPON
                || kind == MELEE_WEAPON
                || kind == TOOL_MINING;
    }
}
