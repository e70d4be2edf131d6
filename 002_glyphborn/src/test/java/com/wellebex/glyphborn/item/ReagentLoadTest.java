/*
 * Tests the reagent item through the Clicks helper, which holds a stack in a slot and clicks a
 * cursor stack onto it with a given button, returning what is left on the cursor. Button 0 with a
 * modifier item on the cursor stores one item of it inside the reagent, and button 1 with an empty
 * cursor hands the most recently stored item back. The helpers below read and write the reagent's
 * stored list directly, so each click's effect can be checked against that list.
 */
package com.wellebex.glyphborn.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Loading modifier items into a reagent (left click) and taking them out (right click, ReagentExtractHandler). */
class ReagentLoadTest {

    /**
     * Keeps only the registry path of each stored item, dropping the namespace, so
     * "minecraft:diamond" compares as "diamond".
     */
    static List<String> stored(ItemStack reagent) {
        return ReagentItem.getStoredItems(reagent).stream()
                .map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).getPath()).toList();
    }

    /**
     * Builds a reagent already holding one item of each named minecraft item, in argument order;
     * with no arguments the stored list is empty.
     */
    static ItemStack reagent(String... modifiers) {
        ItemStack r = Clicks.stack("glyphborn:reagent", 1);
        ReagentItem.setStoredItems(r, java.util.Arrays.stream(modifiers).map(m -> Clicks.stack("minecraft:" + m, 1)).toList());
        return r;
    }

    @Test
    void loadsModifiersUpToTheSlotsAndARightClickGivesTheLastOneBack() {
        ItemStack reagent = Clicks.stack("glyphborn:reagent", 1);
        Clicks c = new Clicks(7, reagent);

        // Only one ingot of the stack of three goes in, so the cursor keeps 3 - 1 = 2.
        assertEquals(2, c.click(Clicks.stack("minecraft:iron_ingot", 3), 0).getCount());
        assertTrue(c.played(SoundEvents.BUNDLE_INSERT));
        // These three plus the iron ingot make four stored entries; each single item is taken
        // whole, leaving an empty cursor.
        for (String m : new String[]{"gold_ingot", "copper_ingot", "diamond"}) {
            assertTrue(c.click(Clicks.stack("minecraft:" + m, 1), 0).isEmpty(), m);
        }
        // The reagent stays in the slot and is changed in place, not replaced by another stack.
        assertSame(reagent, c.slot());
        assertEquals(List.of("iron_ingot", "gold_ingot", "copper_ingot", "diamond"), stored(reagent));

        // Button 1 with an empty cursor takes out the last item stored, the diamond, and leaves
        // the other three in order.
        ItemStack out = c.click(ItemStack.EMPTY, 1);

        assertEquals("diamond", BuiltInRegistries.ITEM.getKey(out.getItem()).getPath());
        assertEquals(1, out.getCount());
        assertSame(reagent, c.slot());
        assertEquals(List.of("iron_ingot", "gold_ingot", "copper_ingot"), stored(reagent));
        assertTrue(c.played(SoundEvents.BUNDLE_REMOVE_ONE));
    }

    /** A refused item falls through to the plain click, which swaps it with the reagent. */
    @Test
    void refusesPastTheSlotsNonModifiersAndRedefinitionMixedWithOthers() {
        // Each row is the reagent, the item clicked onto it and whether it is accepted: a reagent
        // already holding four items, a stick, netherite beside iron, iron beside netherite, and
        // netherite into an empty reagent, the only accepted row.
        Object[][] cases = {
                {reagent("iron_ingot", "gold_ingot", "copper_ingot", "diamond"), "emerald", false},
                {reagent(), "stick", false},
                {reagent("iron_ingot"), "netherite_ingot", false},
                {reagent("netherite_ingot"), "iron_ingot", false},
                {reagent(), "netherite_ingot", true},
        };
        for (Object[] k : cases) {
            ItemStack r = (ItemStack) k[0];
            List<String> before = stored(r);
            Clicks c = new Clicks(8, r);
            ItemStack cursor = c.click(Clicks.stack("minecraft:" + k[1], 1), 0);
            // Accepted: the cursor empties and the clicked item becomes the only stored entry.
            if ((Boolean) k[2]) {
                assertTrue(cursor.isEmpty());
                assertEquals(List.of(k[1]), stored(r));
            } else {
                // Refused: the plain click swaps, so the cursor holds this very reagent and its
                // stored list matches the copy taken before the click.
                assertSame(r, cursor, "refused " + k[1]);
                assertEquals(before, stored(r));
            }
        }
        // an empty reagent gives nothing back: the right click just picks the reagent up
        Clicks c = new Clicks(9, reagent());
        assertTrue(c.click(ItemStack.EMPTY, 1).getItem() instanceof ReagentItem);
        assertTrue(c.slot().isEmpty());
    }
}
