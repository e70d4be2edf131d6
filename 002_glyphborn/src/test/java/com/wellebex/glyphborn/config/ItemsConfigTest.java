/*
 * Checks how the items config is parsed and matched. One test writes a glyphborn_items.json full
 * of out-of-range and invalid entries, then reads the tier settings back and looks up the rule for
 * single-item stacks. The other test parses rule-type tokens directly. The written file stays in
 * place after the test, so the class restores the default configs once all its tests have run. An
 * item that no valid rule covers gets an empty Optional from the lookup.
 */
package com.wellebex.glyphborn.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellebex.glyphborn.TestGame;

import java.util.EnumSet;
import java.util.List;
import java.util.Optional;

import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** The items-config rules a roll rests on, and the rule types that gate a rule. */
class ItemsConfigTest {

    /**
     * A valid additive attack-damage roll. Several rules below share it, so they differ only in
     * their items and types.
     */
    static final String ATTR = "\"attrs\":[{\"id\":\"minecraft:generic.attack_damage\",\"mult\":false,\"base_range\":[1,2]}]";

    /**
     * Runs after every test here, because writeConfig replaces the config that other test classes
     * read.
     */
    @AfterAll
    static void restore() throws Exception {
        TestGame.restoreDefaultConfigs();
    }

    /**
     * Looks the rule up for a fresh one-item stack of the given id, so no stored roll or tag on
     * the stack affects which rule is found.
     */
    static Optional<ItemAttributeRule> rule(String item) {
        return ItemsConfig.findRule(new ItemStack(TestGame.item(item)));
    }

    @Test
    void weightsSocketsRangesAndRuleMatching() throws Exception {
        // The weights mix a negative, a string and a zero with two good values. The socket pair
        // [3,1] is reversed, and the damage range [0.5,-2] runs backwards. The bow rule has only
        // an unknown type, and the diamond rule's only roll is a zero-range multiplier.
        TestGame.writeConfig("glyphborn_items.json", "{\"item_tier_weights\":[10,-5,\"x\",0,30],"
                + "\"item_tier_width_growth\":0.5,\"item_tier_overlap\":3,\"rules\":["
                + "{\"items\":[\"#minecraft:swords\"],\"types\":[\"melee\"],\"socket\":[3,1],"
                + "\"attrs\":[{\"id\":\"minecraft:generic.attack_damage\",\"mult\":true,\"base_range\":[0.5,-2]}]},"
                + "{\"items\":[\"minecraft:iron_sword\"],\"types\":[\"MELEE\",\"curios:ring\"],\"socket\":[2,2]," + ATTR + "},"
                + "{\"items\":[\"minecraft:stick\"]," + ATTR + "},"
                + "{\"items\":[\"minecraft:bow\"],\"types\":[\"bogus\"]," + ATTR + "},"
                + "{\"items\":[\"minecraft:diamond\"],\"types\":[\"tools\"],"
                + "\"attrs\":[{\"id\":\"minecraft:generic.armor\",\"mult\":true,\"base_range\":[0,0]}]}]}");
        // Of [10,-5,"x",0,30] only 10 and 30 survive; the negative, non-numeric and zero entries
        // are dropped.
        assertEquals(List.of(10F, 30F), ItemsConfig.itemTierWeights());
        // The configured 0.5 is read back as 1.01.
        assertEquals(1.01F, ItemsConfig.itemTierWidthGrowth());
        // The configured 3 is read back as 0.99.
        assertEquals(0.99F, ItemsConfig.itemTierOverlap());

        // The golden sword is matched only through the #minecraft:swords tag rule.
        ItemAttributeRule golden = rule("minecraft:golden_sword").orElseThrow();
        // The socket pair [3,1] comes back ordered as min 1 and max 3.
        assertEquals(1, golden.socketMin);
        assertEquals(3, golden.socketMax);
        AttributeRollRule dmg = golden.attributeRolls().get(0);
        // For this multiplier roll, the range [0.5,-2] comes back as 0.01 to 1.5: ordered, with
        // the lower end kept positive.
        assertEquals(0.01F, dmg.rollMin());
        assertEquals(1.5F, dmg.rollMax());

        ItemAttributeRule iron = rule("minecraft:iron_sword").orElseThrow(); // exact id beats the tag rule
        assertEquals(2, iron.socketMax);
        // "MELEE" in upper case and the slot token "curios:ring" parse to MELEE and CURIOS, so
        // type tokens ignore case and a curios slot token yields the CURIOS type.
        assertEquals(EnumSet.of(RuleType.MELEE, RuleType.CURIOS), iron.types());
        // Slot names compare without case: the rule stores "ring" and "RING" matches it.
        assertTrue(iron.allowsCurioSlot("RING"));
        assertFalse(iron.allowsCurioSlot("necklace"));
        // The tag rule names no curios slot, so any slot name is allowed.
        assertTrue(golden.allowsCurioSlot("anything"));

        assertTrue(rule("minecraft:stick").isEmpty()); // no types
        assertTrue(rule("minecraft:bow").isEmpty()); // no valid type
        assertTrue(rule("minecraft:diamond").isEmpty()); // only a disabled roll
    }

    @Test
    void ruleTypeTokens() {
        TestGame.host();
        EnumSet<RuleType> all = EnumSet.noneOf(RuleType.class);
        // The token "all" adds every RuleType at once.
        RuleType.parseToken("all", all);
        assertEquals(EnumSet.allOf(RuleType.class), all);
        EnumSet<RuleType> parsed = EnumSet.noneOf(RuleType.class);
        // Leading and trailing spaces and the mixed case are accepted, while the unknown "bogus"
        // adds nothing, so the set ends as just CURIOS.
        RuleType.parseToken(" Curios:Ring ", parsed);
        RuleType.parseToken("bogus", parsed);
        assertEquals(EnumSet.of(RuleType.CURIOS), parsed);
        // The slot part after "curios:" comes back trimmed and lower-cased, and an empty slot part
        // gives no slot at all.
        assertEquals(Optional.of("ring"), RuleType.parseCuriosSlotToken(" Curios:Ring "));
        assertEquals(Optional.empty(), RuleType.parseCuriosSlotToken("curios:"));
        // When MELEE is present, MELEE_SECOND is folded into it, leaving {MELEE}.
        assertEquals(EnumSet.of(RuleType.MELEE), RuleType.normalizeRuneAffixTypes(EnumSet.of(RuleType.MELEE, RuleType.MELEE_SECOND)));
        // Curios stand-in loaded: CURIOS stays.
        assertEquals(EnumSet.of(RuleType.CURIOS), RuleType.withoutUnavailableCurios(EnumSet.of(RuleType.CURIOS)));
    }
}
