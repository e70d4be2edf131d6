/*
 * Tests the runic nail, which a button-0 click applies to gear: each nail appends one empty socket
 * and lowers the effective max durability by 8% of the clean max plus 20 points. Nails are refused
 * once the next one would take that max to zero or below, and each accepted nail uses one item
 * from the cursor stack. An unrolled sword is rolled before the nail goes in, while an item
 * without a rule, such as a stick, is swapped and left untouched.
 */
package com.wellebex.glyphborn.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellebex.glyphborn.TestGame;
import com.wellebex.glyphborn.attribute.durability.DurabilityManager;
import com.wellebex.glyphborn.itemroll.RollHelper;
import com.wellebex.glyphborn.rune.SocketUtil;

import net.minecraft.nbt.ListTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Runic Nail, left-clicked onto gear. */
class RunicNailTest {

    /**
     * Counts sockets and also checks that the stored socket count equals the list length, so every
     * call verifies the two stay in step.
     */
    private static int sockets(ItemStack s) {
        ListTag list = SocketUtil.getSocketListOrEmpty(Clicks.tag(s));
        assertEquals(list.size(), SocketUtil.getSocketCount(Clicks.tag(s)));
        return list.size();
    }

    @Test
    void nailAddsEmptySocketAndTakesPercentAndFlatDurability() {
        ItemStack sword = TestGame.rolled("minecraft:iron_sword", 4);
        int before = sockets(sword);
        double clean = DurabilityManager.cleanEffectiveMaxRaw(sword);
        Clicks c = new Clicks(4, sword);

        // A stack of three nails: one is used, so the cursor keeps 2.
        ItemStack cursor = c.click(Clicks.stack("glyphborn:runic_nail", 3), 0);

        assertSame(sword, c.slot());
        assertEquals(2, cursor.getCount());
        assertEquals(before + 1, sockets(sword));
        // The new socket is appended at index before, one past the old last socket, and starts
        // empty.
        assertTrue(SocketUtil.isSlotEmpty(SocketUtil.getSocketListOrEmpty(Clicks.tag(sword)).getCompound(before)));
        // The penalty is taken from the clean max: with a clean max of 250 this is 250 * 0.92 - 20
        // = 210.
        assertEquals((int) Math.round(clean * (1 - 0.08) - 20), DurabilityManager.effectiveMax(sword));
        assertTrue(c.played(SoundEvents.SMITHING_TABLE_USE));
    }

    @Test
    void nailsAreRefusedOnceTheNextWouldTakeTheMaxToZero() {
        ItemStack sword = TestGame.rolled("minecraft:iron_sword", 41);
        int sockets0 = sockets(sword);
        double clean = DurabilityManager.cleanEffectiveMaxRaw(sword);
        Clicks c = new Clicks(41, sword);
        int applied = 0;
        while (true) {
            // Puts the sword back into the slot each round before clicking, so every nail is
            // offered to the same sword.
            c.put(sword);
            ItemStack cursor = c.click(Clicks.stack("glyphborn:runic_nail", 1), 0);
            if (c.slot() != sword) {
                // refused: the plain click swapped the nail into the slot, the sword is on the cursor, unchanged
                assertSame(sword, cursor);
                assertEquals(1, c.slot().getCount());
                break;
            }
            assertTrue(cursor.isEmpty());
            applied++;
        }
        // Each nail takes 8% of the clean max, not of the current max, so the cost adds up
        // linearly: three nails on a clean 250 leave 250 * 0.76 - 60 = 130.
        double remaining = clean * (1 - 0.08 * applied) - 20 * applied;
        assertTrue(applied >= 2, "applied " + applied);
        // The remainder must still be positive but no larger than one more nail's cost, otherwise
        // the refused nail should have fitted.
        assertTrue(remaining > 0 && remaining <= clean * 0.08 + 20, "remaining " + remaining);
        // The effective max is the remainder rounded, with a floor of 1.
        assertEquals(Math.max(1, (int) Math.round(remaining)), DurabilityManager.effectiveMax(sword));
        assertEquals(sockets0 + applied, sockets(sword));
    }

    @Test
    void nailRollsAnUnrolledSwordFirstAndIgnoresItemsWithoutARule() {
        ItemStack fresh = Clicks.stack("minecraft:iron_sword", 1);
        Clicks c = new Clicks(7, fresh, false);
        // The nail is accepted on a sword that was never rolled; the sword ends up rolled and
        // carries the nail penalty.
        assertTrue(c.click(Clicks.stack("glyphborn:runic_nail", 1), 0).isEmpty());
        assertTrue(RollHelper.isRolled(fresh));
        // At least 2 sockets, because rolling gives 1 to 3 (as ItemRollerTest observes) and the
        // nail adds one more.
        assertTrue(sockets(fresh) >= 2 && DurabilityManager.hasNailPenalty(fresh));

        ItemStack stick = Clicks.stack("minecraft:stick", 1);
        Clicks d = new Clicks(7, stick);
        // A stick has no rule, so the nail is refused, the plain click swaps, and the stick's tag
        // stays empty.
        ItemStack cursor = d.click(Clicks.stack("glyphborn:runic_nail", 1), 0);
        assertSame(stick, cursor);
        assertTrue(Clicks.tag(stick).isEmpty());
    }
}
