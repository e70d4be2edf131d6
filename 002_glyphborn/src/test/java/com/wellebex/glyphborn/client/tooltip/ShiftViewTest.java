/*
 * Checks the stat lines of a rolled iron sword with and without Shift held. The test sockets a
 * rolled rune and locks the attack damage affix, then renders the tooltip twice through
 * TooltipRun, plain and shifted. Each shifted line is parsed with DETAIL and compared against the
 * sword's and the rune's NBT. Shift is a global flag on Screen, so the after-each hook clears it
 * for later tests.
 */
package com.wellebex.glyphborn.client.tooltip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellebex.glyphborn.TestGame;
import com.wellebex.glyphborn.item.Clicks;
import com.wellebex.glyphborn.attribute.AttributeNbt;
import com.wellebex.glyphborn.util.ItemStackNbtUtil;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/** The Shift detail view of a rolled item's stat lines. */
class ShiftViewTest {
    /**
     * Groups: 1 value, 2 and 3 the roll range, 4 an optional percent sign, 5 a rune multiplier
     * bonus marked ᵐ, 6 a rune flat bonus marked ⁺, 7 the tier digit, 8 a star for a locked affix;
     * e.g. " Attack Damage: 6.5(6.0-7.0) +4.6%ᵐ T3*" matches with groups 6.5, 6.0, 7.0, empty, "
     * +4.6%ᵐ", null, 3, "*".
     */
    private static final Pattern DETAIL = Pattern.compile(
            " [A-Za-z ]+: ([\\d.]+)\\(([\\d.]+)-([\\d.]+)\\)(%?)( [+-][\\d.]+%ᵐ)?( [+-][\\d.]+%?⁺)? T(\\d)(\\*?)");

    @AfterEach
    void releaseShift() {
        Screen.setShiftDown(false);
    }

    @Test
    void shiftShowsRollRangeRuneBonusesAndAffixTiers() {
        ItemStack sword = TestGame.rolled("minecraft:iron_sword", 11);
        ItemStack rune = Clicks.rolledRune("rune_p", 4);
        // Copied before the click so the expected bonuses come from the rune as it was before
        // socketing.
        ListTag runeAffixes = ItemStackNbtUtil.read(rune).getList("glyphborn_rune_affixes", 10).copy();
        new Clicks(3, sword).click(rune, 0);
        ResourceLocation damage = ResourceLocation.parse("minecraft:generic.attack_damage");
        // Only attack damage is locked, so only its detail line may end in a star.
        ItemStackNbtUtil.mutate(sword, t -> AttributeNbt.setAffixLocked(t, damage));
        // Read after the lock so the tiers below come from the sword's final NBT.
        CompoundTag tag = ItemStackNbtUtil.read(sword);

        TooltipRun plain = TooltipRun.of(sword);
        Screen.setShiftDown(true);
        TooltipRun shift = TooltipRun.of(sword);

        // Each of the four stats leaves one placeholder line starting with the private-use
        // character after ItemTooltipEvent; GatherComponents must replace every one.
        assertEquals(4, shift.eventLines.stream().filter(l -> l.startsWith("\uF8FFglyphbornShiftAttr:")).count(),
                "ItemTooltipEvent leaves placeholders");
        assertTrue(shift.shown.stream().noneMatch(l -> l.contains("\uF8FF")), "gather replaces them");
        assertFalse(shift.shown.contains("When in Main Hand:"), "header left empty is removed");

        Map<String, String> ids = Map.of("Attack Damage", "minecraft:generic.attack_damage",
                "Attack Speed", "minecraft:generic.attack_speed",
                "Critical Chance", "glyphborn:crit_chance", "Critical Damage", "glyphborn:crit_multiplier");
        int bonusLines = 0;
        for (Map.Entry<String, String> e : ids.entrySet()) {
            ResourceLocation id = ResourceLocation.parse(e.getValue());
            String line = shift.line(e.getKey());
            Matcher m = DETAIL.matcher(line);
            assertTrue(m.matches(), line);
            double value = Double.parseDouble(m.group(1));
            assertTrue(Double.parseDouble(m.group(2)) <= value && value <= Double.parseDouble(m.group(3)), line);
            // Stats in the glyphborn namespace are shown with a percent sign, the vanilla ones
            // without.
            assertEquals(e.getValue().startsWith("glyphborn:"), !m.group(4).isEmpty(), "percent sign: " + line);
            boolean runeMul = false;
            boolean runeAdd = false;
            // The flags are OR-ed over every rune affix with this stat's id, so a rune carrying
            // both a Mul and a flat affix for one stat expects both the ᵐ and the ⁺ part.
            for (int i = 0; i < runeAffixes.size(); i++) {
                CompoundTag a = runeAffixes.getCompound(i);
                if (a.getString("Id").equals(e.getValue())) {
                    runeMul |= a.getBoolean("Mul");
                    runeAdd |= !a.getBoolean("Mul");
                }
            }
            assertEquals(runeMul, m.group(5) != null, "ᵐ part: " + line);
            assertEquals(runeAdd, m.group(6) != null, "⁺ part: " + line);
            bonusLines += runeMul || runeAdd ? 1 : 0;
            // The shown tier is 4 minus the stored tier: stored 0 shows T4, stored 3 shows T1.
            assertEquals(4 - AttributeNbt.getAffixTier(tag, id), Integer.parseInt(m.group(7)), line);
            assertEquals(id.equals(damage), m.group(8).equals("*"), "locked mark: " + line);

            String plainLine = plain.line(e.getKey());
            // Without Shift the same stat shows only label, value and an optional percent sign,
            // with no range, bonus or tier.
            assertTrue(plainLine.matches(" [A-Za-z ]+: [\\d.]+%?"), plainLine);
        }
        // Ensures the rune hit at least one of the four stats, otherwise the bonus checks above
        // would pass with nothing to check.
        assertTrue(bonusLines > 0, "the socketed rune adds to a stat");
    }

    @Test
    @Tag("without-compat")
    void withoutEpicFightTheDetailLinesStayUnderTheModifierHeader() {
        // In the without-compat set the detail line must sit directly below the main-hand header,
        // not replace it.
        Screen.setShiftDown(true);
        TooltipRun run = TooltipRun.of(TestGame.rolled("minecraft:iron_sword", 11));
        int header = run.shown.indexOf("When in Main Hand:");
        assertTrue(header > 0, run.shown.toString());
        assertTrue(DETAIL.matcher(run.shown.get(header + 1)).matches(), run.shown.toString());
    }
}
