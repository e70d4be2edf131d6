/*
 * Checks the field repair kit clicked onto damaged gear. It repairs 35 percent of the effective
 * damage, at least 1, and then adds a flat 12 back. It is refused when the sword would not end up
 * less damaged. Damage is always read as effective damage through DurabilityManager.
 */
package com.wellebex.glyphborn.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellebex.glyphborn.TestGame;
import com.wellebex.glyphborn.attribute.durability.DurabilityManager;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Field Repair Kit, left-clicked onto damaged gear. */
class FieldRepairKitTest {

    @Test
    void kitRepairsPartOfTheMissingDurabilityLessTheFlatPenalty() {
        ItemStack sword = TestGame.rolled("minecraft:iron_sword", 5);
        sword.setDamageValue(150);
        // The expected value is derived from this effective damage, not from the raw 150 that was
        // set.
        int dmg = DurabilityManager.effectiveDamage(sword);
        Clicks c = new Clicks(5, sword);

        ItemStack cursor = c.click(Clicks.stack("glyphborn:field_repair_kit", 2), 0);

        assertSame(sword, c.slot());
        assertEquals(1, cursor.getCount());
        // Expected damage is dmg - max(1, round(0.35 * dmg)) + 12. For dmg 100 that is 100 - 35 +
        // 12 = 77.
        assertEquals(dmg - Math.max(1, Math.round(dmg * 0.35f)) + 12, DurabilityManager.effectiveDamage(sword));
        assertTrue(c.played(SoundEvents.ANVIL_USE));
    }

    /** Applied only when the sword ends up better: round(35% of 37) = 13 > 12 repairs, 35 -> 12 does not, 0 never. */
    @Test
    void kitIsRefusedUnlessTheSwordEndsUpBetter() {
        // Each pair is {damage before, expected after}. For 35, round(12.25) = 12 exactly cancels
        // the +12, so a refusal means no net gain, not a loss.
        int[][] cases = {{37, 36}, {35, 35}, {0, 0}};
        for (int[] k : cases) {
            ItemStack sword = TestGame.rolled("minecraft:iron_sword", 50);
            DurabilityManager.setEffectiveDamage(sword, k[0]);
            Clicks c = new Clicks(50, sword);
            ItemStack cursor = c.click(Clicks.stack("glyphborn:field_repair_kit", 2), 0);
            assertEquals(k[1], DurabilityManager.effectiveDamage(sword), "damage " + k[0]);
            if (k[0] == k[1]) {
                // On refusal, the cursor holds the sword and the slot holds both kits.
                assertSame(sword, cursor, "refused kit falls through to a plain swap");
                assertEquals(2, c.slot().getCount());
            } else {
                assertEquals(1, cursor.getCount());
            }
        }
    }
}
