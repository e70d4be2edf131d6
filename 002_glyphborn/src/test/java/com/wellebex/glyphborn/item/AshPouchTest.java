/*
 * Checks the ash pouch clicked with the left button onto a rune. On a rolled rune it replaces the
 * affixes at the stored tier and uses up one pouch. On an unrolled rune it does the first roll,
 * and on rolled gear it is declined. Each test compares the item's stored tag before and after the
 * click, read through Clicks.tag.
 */
package com.wellebex.glyphborn.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellebex.glyphborn.TestGame;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Ash Pouch, left-clicked onto a rune. */
class AshPouchTest {

    @Test
    void pouchRerollsTheRuneAffixesAtItsStoredTier() {
        ItemStack rune = Clicks.rolledRune("rune_a", 6);
        int tier = Clicks.tag(rune).getInt("glyphborn_rune_tier");
        ListTag before = Clicks.tag(rune).getList("glyphborn_rune_affixes", 10);
        // The two-argument constructor puts the rune in a chest slot.
        Clicks c = new Clicks(6, rune);

        ItemStack cursor = c.click(Clicks.stack("glyphborn:ash_pouch", 2), 0);

        CompoundTag after = Clicks.tag(rune);
        // Only one of the two pouches is used, and the other stays on the cursor.
        assertEquals(1, cursor.getCount());
        assertEquals(tier, after.getInt("glyphborn_rune_tier"));
        ListTag affixes = after.getList("glyphborn_rune_affixes", 10);
        assertFalse(affixes.isEmpty());
        // With seed 6 the new list must differ from the old one.
        assertNotEquals(before, affixes);
        for (int i = 0; i < affixes.size(); i++) {
            // Each affix's Tier may be below the rune tier but never above it.
            assertTrue(affixes.getCompound(i).getInt("Tier") <= tier, "affix tiers are rolled up to the rune tier");
        }
        assertTrue(c.played(SoundEvents.SOUL_SAND_PLACE));
    }

    @Test
    void pouchRollsAnUnrolledRuneAndIsRefusedOnGear() {
        ItemStack rune = Clicks.stack("glyphborn:rune_c", 1);
        // false places the rune in the player's inventory menu, so no chest is opened and the rune
        // stays unrolled until the pouch click.
        Clicks c = new Clicks(61, rune, false);
        assertTrue(c.click(Clicks.stack("glyphborn:ash_pouch", 1), 0).isEmpty());
        assertTrue(Clicks.tag(rune).getBoolean("glyphborn_rune_rolled"));
        assertFalse(Clicks.tag(rune).getList("glyphborn_rune_affixes", 10).isEmpty());

        ItemStack sword = TestGame.rolled("minecraft:iron_sword", 62);
        CompoundTag swordTag = Clicks.tag(sword).copy();
        Clicks d = new Clicks(62, sword);
        // The pouch is declined on a sword, so the click is a plain swap: the sword returns on the
        // cursor with an unchanged tag and the pouch lands in the slot.
        assertSame(sword, d.click(Clicks.stack("glyphborn:ash_pouch", 1), 0));
        assertEquals(swordTag, Clicks.tag(sword));
        assertEquals(1, d.slot().getCount());
    }
}
