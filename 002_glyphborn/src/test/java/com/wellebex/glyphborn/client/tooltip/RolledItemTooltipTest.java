/*
 * Checks the tooltip of rolled gear by building it through TooltipRun and reading the shown lines
 * as plain strings. It covers the tier suffix on the name, one stat line per rule attribute in the
 * rule's order, a separate durability line, and the removal of later lines that repeat stats the
 * mod shows itself. A plain sword gives the vanilla lines for comparison. Tests that write a
 * config rely on the restore after each test so that later tests see the shipped defaults.
 */
package com.wellebex.glyphborn.client.tooltip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellebex.glyphborn.TestGame;
import com.wellebex.glyphborn.attribute.AttributeNbt;
import com.wellebex.glyphborn.attribute.PseudoAttributes;
import com.wellebex.glyphborn.util.ItemStackNbtUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The rolled item tooltip (ItemTooltipEvent, then GatherComponents). */
class RolledItemTooltipTest {

    @AfterEach
    void restore() throws Exception {
        // Runs after every test, so a config written by one test never reaches the next.
        TestGame.restoreDefaultConfigs();
    }

    private static List<String> statLabels(TooltipRun run) {
        // A stat line is a space, a label of letters and spaces, a colon and a value, so " Attack
        // Damage: 7.2" yields "Attack Damage". Vanilla lines such as " 6 Attack Damage" start with
        // a digit and have no colon, so they are skipped.
        return run.shown.stream().filter(l -> l.matches(" [A-Za-z ]+: .*")).map(l -> l.substring(1, l.indexOf(':'))).toList();
    }

    @Test
    void rolledSwordShowsTierStatLinesInConfigOrderAndDurability() {
        ItemStack sword = TestGame.rolled("minecraft:iron_sword", 5);
        CompoundTag tag = ItemStackNbtUtil.read(sword);
        TooltipRun run = TooltipRun.of(sword);

        // The shown tier is 4 minus the stored one, so a stored tier of 1 shows as T3.
        assertEquals("Iron Sword (T" + (4 - tag.getInt("glyphborn_item_tier")) + ")", run.shown.get(0));
        // default rule: attack_damage, attack_speed, crit_chance, crit_multiplier (durability has its own line)
        assertEquals(List.of("Attack Damage", "Attack Speed", "Critical Chance", "Critical Damage"), statLabels(run));
        // The vanilla attribute lines give way to the mod's stat lines, while the slot header
        // stays.
        assertFalse(run.shown.contains(" 6 Attack Damage"), run.shown.toString());
        assertFalse(run.shown.contains(" 1.6 Attack Speed"), run.shown.toString());
        assertTrue(run.shown.contains("When in Main Hand:"), "header kept while it has stat lines");

        // Durability is shown as current / max. A fresh stack shows equal values, and the max is
        // 250 times the rolled multiplier, within one point for rounding.
        Matcher m = Pattern.compile("Durability: (\\d+) / (\\d+)").matcher(String.join("\n", run.shown));
        assertTrue(m.find(), run.shown.toString());
        float mul = AttributeNbt.getRollMul(tag, PseudoAttributes.DURABILITY);
        assertEquals(m.group(1), m.group(2));
        assertEquals(250 * mul, Integer.parseInt(m.group(2)), 1.0);

        TooltipRun plain = TooltipRun.of(new ItemStack(TestGame.item("minecraft:iron_sword")));
        // An unrolled sword shows the vanilla lines untouched, with no tier suffix and none of the
        // mod's stat or durability lines.
        assertEquals(List.of("Iron Sword", "", "When in Main Hand:", " 6 Attack Damage", " 1.6 Attack Speed",
                "Epic Fight Attributes"), plain.shown);
    }

    @Test
    void rolledItemWithoutATierGetsOneWhenShown() {
        ItemStack old = new ItemStack(TestGame.item("minecraft:iron_sword"));
        CompoundTag damage = new CompoundTag();
        damage.putFloat("m", 1.2f);
        // Marks the stack rolled with only an attack damage multiplier of 1.2 and no tier.
        ItemStackNbtUtil.mutate(old, t -> {
            t.putBoolean("glyphborn_rolled", true);
            t.put("glyphborn_attr", new CompoundTag());
            t.getCompound("glyphborn_attr").put("minecraft:generic.attack_damage", damage);
        });
        // Building the tooltip writes the missing tier into the stack's tag, so the read below
        // finds one.
        TooltipRun run = TooltipRun.of(old);
        CompoundTag tag = ItemStackNbtUtil.read(old);
        assertTrue(tag.contains("glyphborn_item_tier"), tag.toString());
        assertEquals("Iron Sword (T" + (4 - tag.getInt("glyphborn_item_tier")) + ")", run.shown.get(0));
        // The line shows the total 6 × 1.2 = 7.2, not a value based on the item's 5.
        assertEquals(" Attack Damage: 7.2", run.line("Attack Damage"));
    }

    @Test
    void valuesFollowTheRuleInItsOrderPercentPlainAndRounded() throws Exception {
        // A single-tier rule with fixed ranges makes every value known, and the order of its attrs
        // is the order the stat lines must follow.
        TestGame.writeConfig("glyphborn_items.json", """
                {"item_tier_weights": [1], "rules": [{"items": ["minecraft:iron_sword"], "types": ["melee"], "socket": [0, 0],
                 "attrs": [
                  {"id": "glyphborn:crit_chance", "mult": false, "base_range": [0.0234, 0.0234], "itspercent": true},
                  {"id": "minecraft:generic.max_health", "mult": false, "base_range": [2.3456, 2.3456], "descName": "Vigor"},
                  {"id": "minecraft:generic.attack_damage", "mult": true, "base_range": [0.5, 0.5]},
                  {"id": "glyphborn:crit_multiplier", "mult": false, "base_range": [0.25, 0.25]},
                  {"id": "minecraft:generic.movement_speed", "mult": false, "base_range": [0.0234, 0.0234]},
                  {"id": "minecraft:generic.attack_speed", "mult": true, "base_range": [-0.25, -0.25]},
                  {"id": "glyphborn:durability", "mult": true, "base_range": [0.5, 0.5]}]}]}
                """);
        // The extra literal is passed as a late tooltip line; it uses the rule's descName, so it
        // must be dropped.
        TooltipRun run = TooltipRun.of(TestGame.rolled("minecraft:iron_sword", 1), Component.literal("Vigor +1"));

        assertEquals("Iron Sword (T1)", run.shown.get(0));
        assertEquals(List.of("Critical Chance", "Vigor", "Attack Damage", "Critical Damage", "Speed", "Attack Speed"),
                statLabels(run));
        // 0.0234 stored to 0.001 is 0.023, which shows as 2.3%.
        assertEquals(" Critical Chance: 2.3%", run.line("Critical Chance"));   // percent, stored to 0.001
        assertEquals(" Vigor: 2.35", run.line("Vigor"));                       // plain, 2 decimals
        assertEquals(" Attack Damage: 9", run.line("Attack Damage"));          // 6 x 1.5, no trailing zero
        assertEquals(" Critical Damage: 0.25", run.line("Critical Damage"));   // rule without itspercent: plain
        assertEquals(" Speed: 0.02", run.line("Speed"));                      // rule overrides the auto percent
        assertEquals(" Attack Speed: 1.2", run.line("Attack Speed"));          // 1.6 x 0.75
        // Multiplier rolls act as a factor of 1 + value, so durability is 250 × 1.5 = 375, shown
        // full on a new stack.
        assertTrue(run.shown.contains("Durability: 375 / 375"), run.shown.toString());
        assertFalse(run.shown.contains("Vigor +1"), "a late line with the rule's desc name is stripped");
    }

    @Test
    void lateDuplicatesOfManagedStatsAreStrippedOthersKept() {
        ItemStack sword = TestGame.rolled("minecraft:iron_sword", 5);
        // The late lines copy other sources listing the same stats. Any line naming a stat the
        // rule manages is dropped whatever its format, while unrelated lore stays.
        TooltipRun run = TooltipRun.of(sword,
                Component.literal(" +2 Attack Damage"),      // vanilla attribute under its translated name
                Component.literal("Critical Chance +1%"),    // pseudo attribute under its translated name
                Component.literal(" 0.5 Impact"),            // Epic Fight literal duplicate
                Component.literal("Forged in the north"));
        assertFalse(run.shown.contains(" +2 Attack Damage"), run.shown.toString());
        assertFalse(run.shown.contains("Critical Chance +1%"), run.shown.toString());
        assertFalse(run.shown.contains(" 0.5 Impact"), run.shown.toString());
        assertTrue(run.shown.contains("Forged in the north"));
        // The mod's own line for the same stat survives the stripping.
        assertTrue(run.line("Attack Damage").startsWith(" Attack Damage: "), "own stat line kept");

        // a pickaxe's rule manages mining speed only: its vanilla attack lines stay
        TooltipRun pick = TooltipRun.of(TestGame.rolled("minecraft:iron_pickaxe", 5));
        // The pickaxe's rule does not manage the attack stats, so their vanilla lines remain, and
        // its mining speed line is shown as a percent.
        assertTrue(pick.shown.containsAll(List.of(" 4 Attack Damage", " 1.2 Attack Speed")), pick.shown.toString());
        assertTrue(pick.line("Mining Speed").endsWith("%"));
    }
}
