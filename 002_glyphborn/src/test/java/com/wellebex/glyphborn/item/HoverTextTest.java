/*
 * Checks the plain-string tooltip lines of the three consumables and of reagents built from
 * different modifier lists. A consumable shows its name, then its description split into one line
 * per newline. A reagent's lines summarize its effects, and repeating or adding modifier items
 * changes the counts and adds targeting, tier, corruption or whole-item lines.
 */
package com.wellebex.glyphborn.item;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.wellebex.glyphborn.TestGame;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import org.junit.jupiter.api.Test;

/** Hover texts of the consumables and the reagent, as the tooltip is built. */
class HoverTextTest {

    static List<String> lines(ItemStack stack) {
        // The EMPTY context and the NORMAL flag give the plain tooltip without the advanced lines.
        return stack.getTooltipLines(Item.TooltipContext.EMPTY, TestGame.player(11), TooltipFlag.NORMAL)
                .stream().map(Component::getString).toList();
    }

    @Test
    void consumablesShowTheirDescOneLinePerNewline() {
        assertEquals(List.of("Runic Nail", "Click it onto a rolled item to add an empty socket.",
                "Costs part of the item's maximum durability."), lines(Clicks.stack("glyphborn:runic_nail", 1)));
        assertEquals(List.of("Field Repair Kit", "Click it onto a damaged item to repair part of the missing durability.",
                "Each repair also costs a little durability."), lines(Clicks.stack("glyphborn:field_repair_kit", 1)));
        assertEquals(List.of("Ash Pouch", "Click it onto a rune to re-roll the rune's affixes.",
                "The rune keeps its tier."), lines(Clicks.stack("glyphborn:ash_pouch", 1)));
    }

    @Test
    void reagentSummarisesItsStoredEffects() {
        // With no modifiers, one affix is rerolled. Gold and copper raise the count to 2 and add a
        // line for targeting the weakest affix.
        assertEquals(List.of("Reagent", "Re-rolls the value of 1 affix(es)"), lines(ReagentLoadTest.reagent()));
        assertEquals(List.of("Reagent", "Re-rolls the value of 2 affix(es)", "  Targets the 1 weakest affix(es) first"),
                lines(ReagentLoadTest.reagent("gold_ingot", "copper_ingot")));
        // Two iron ingots and gold give a tier shift of up to 2 on 2 affixes, and the ghast tear
        // adds the corruption line. No value-reroll line appears in this case.
        assertEquals(List.of("Reagent", "Shifts the tier by up to 2 on 2 affix(es)",
                        "Corrupts one affix: changes its value by 5 to 10 percent and locks it"),
                lines(ReagentLoadTest.reagent("iron_ingot", "iron_ingot", "gold_ingot", "ghast_tear")));
        // The targeting line comes before the item-tier line. Netherite alone shows only the
        // whole-item reroll.
        assertEquals(List.of("Reagent", "  Targets the 1 strongest affix(es) first", "Shifts the item tier by up to 2"),
                lines(ReagentLoadTest.reagent("emerald", "diamond", "emerald")));
        assertEquals(List.of("Reagent", "Re-rolls the whole item"), lines(ReagentLoadTest.reagent("netherite_ingot")));
    }
}
