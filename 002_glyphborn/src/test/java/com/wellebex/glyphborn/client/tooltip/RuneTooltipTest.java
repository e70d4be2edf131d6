/*
 * Checks the first tooltip lines of rune items through TooltipRun. A rolled rune's name carries a
 * tier label or "(Unique)", an unrolled rune gets a "Not rolled yet" line, and a rune whose config
 * lists no stats shows "No stats". One test rewrites the runes config, so the after-each hook
 * restores the defaults before another test reads them.
 */
package com.wellebex.glyphborn.client.tooltip;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.wellebex.glyphborn.TestGame;
import com.wellebex.glyphborn.item.Clicks;
import com.wellebex.glyphborn.util.ItemStackNbtUtil;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The rune tooltip (name suffix, unique label, unrolled and no-stats lines). */
class RuneTooltipTest {

    @AfterEach
    void restore() throws Exception {
        TestGame.restoreDefaultConfigs();
    }

    @Test
    void rolledRuneGetsTierUniqueRuneItsLabelUnrolledRuneSaysSo() {
        ItemStack rolled = Clicks.rolledRune("rune_a", 7);
        int tier = ItemStackNbtUtil.read(rolled).getInt("glyphborn_rune_tier");
        TooltipRun run = TooltipRun.of(rolled);
        assertEquals("Rune A (T" + (5 - tier) + ")", run.shown.get(0));  // 5 tiers: index 0 shows T5
        // Exactly two entries means the name line plus the one joined line from the affix table
        // component, with no unrolled or no-stats line.
        assertEquals(2, run.shown.size(), "name and the affix table only: " + run.shown);

        assertEquals("Rune U (Unique)", TooltipRun.of(Clicks.rolledRune("rune_u", 7)).shown.get(0));
        assertEquals(List.of("Rune A", "Not rolled yet"),
                TooltipRun.of(new ItemStack(TestGame.item("glyphborn:rune_a"))).shown);
    }

    @Test
    void runeRolledWithoutStatsSaysNoStats() throws Exception {
        // One tier with weight 1 and an empty stats list, so rolling rune_b can only give T1 with
        // nothing to list.
        TestGame.writeConfig("glyphborn_runes.json", """
                {"tiers_count": 1, "tier_multipliers": [1.0], "tier_weights": [1], "budget": [4, 4],
                 "runes": [{"id": "rune_b", "stats": []}]}
                """);
        assertEquals(List.of("Rune B (T1)", "No stats"), TooltipRun.of(Clicks.rolledRune("rune_b", 1)).shown);
    }
}
