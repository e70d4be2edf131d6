/*
 * Checks the custom tooltip components by drawing them through TooltipRun and reading back the
 * recorded GuiGraphics calls: a sword's socket row, a rune's affix row with and without Shift, and
 * a reagent's slots. A second test writes a runes config with single-point ranges so each affix
 * value, its rounding and its color are exact. Shift and the configs are global, so the after-each
 * hook resets both.
 */
package com.wellebex.glyphborn.client.tooltip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellebex.glyphborn.TestGame;
import com.wellebex.glyphborn.item.Clicks;
import com.wellebex.glyphborn.rune.SocketUtil;
import com.wellebex.glyphborn.util.ItemStackNbtUtil;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Socket rows, rune affix rows and reagent slots, created by the registered factories and drawn. */
class TooltipComponentsTest {

    @AfterEach
    void restore() throws Exception {
        Screen.setShiftDown(false);
        TestGame.restoreDefaultConfigs();
    }

    @Test
    void socketsRuneAffixesAndReagentSlotsAreDrawn() {
        // Seeds are tried from 0 upward until a rolled sword has exactly two sockets; the loop
        // does not end if no seed gives two.
        long seed = 0;
        ItemStack sword;
        do {
            sword = TestGame.rolled("minecraft:iron_sword", seed++);
        } while (SocketUtil.getSocketCount(ItemStackNbtUtil.read(sword)) != 2);
        ItemStack rune = Clicks.rolledRune("rune_a", 7);
        int runeTier = ItemStackNbtUtil.read(rune).getInt("glyphborn_rune_tier");
        // One rune in a two-socket sword leaves the second socket empty, so the row draws the rune
        // label then "Empty socket", the rune icon as the first item and the socket texture as the
        // first blit.
        new Clicks(2, sword).click(rune, 0);
        TooltipRun swordRun = TooltipRun.of(sword);
        assertEquals("Rune A (T" + (5 - runeTier) + ")|Empty socket", swordRun.shown.get(swordRun.shown.size() - 1));
        assertEquals("glyphborn:rune_a", BuiltInRegistries.ITEM.getKey(swordRun.graphics.items.get(0).stack().getItem()).toString());
        assertTrue(swordRun.graphics.blits.get(0).texture().getPath().endsWith("socket.png"));

        ItemStack runeK = Clicks.rolledRune("rune_k", 7);
        CompoundTag affix = ItemStackNbtUtil.read(runeK).getList("glyphborn_rune_affixes", 10).getCompound(0);
        // Entry 1 is the affix row: its drawn strings joined by "|" give label, colon, signed
        // value, percent, ᵐ, then the granted type.
        String plain = TooltipRun.of(runeK).shown.get(1);
        assertTrue(plain.matches("Mining Speed\\|:\\|\\+[\\d.]+\\|%\\|ᵐ\\|Grants type\\|: \\|Melee"), plain);
        Screen.setShiftDown(true);
        // With Shift the row adds the roll range after the value, and " T" with 5 minus the affix
        // tier after the marker.
        String shift = TooltipRun.of(runeK).shown.get(1);
        assertTrue(shift.matches("Mining Speed\\|:\\|\\+[\\d.]+\\|\\([\\d.]+-[\\d.]+\\)\\|%\\|ᵐ\\| T"
                + (5 - affix.getInt("Tier")) + "\\|Grants type\\|: \\|Melee"), shift);
        Screen.setShiftDown(false);

        ItemStack reagent = new ItemStack(TestGame.item("glyphborn:reagent"));
        // Two ingot stacks clicked in fill two slots in order; with the default four reagent
        // slots, two empty-slot textures remain.
        Clicks reagentClicks = new Clicks(2, reagent);
        reagentClicks.click(Clicks.stack("minecraft:iron_ingot", 3), 0);
        reagentClicks.click(Clicks.stack("minecraft:gold_ingot", 1), 0);
        GuiGraphics drawn = TooltipRun.of(reagent).graphics;
        assertEquals(List.of("minecraft:iron_ingot", "minecraft:gold_ingot"), drawn.items.stream()
                .map(i -> BuiltInRegistries.ITEM.getKey(i.stack().getItem()).toString()).toList());
        assertEquals(2, drawn.blits.stream().filter(b -> b.texture().getPath().endsWith("reagent_empty_slot.png")).count());
    }

    @Test
    void runeAffixValuesArePercentOrPlainRoundedAndSigned() throws Exception {
        // Every range is a single point, so each value is fixed: 0.0456 as a multiplier shows
        // +4.6%ᵐ, flat armor 1.2345 shows +1.23⁺, crit chance -0.0123 marked itspercent shows
        // -1.2%⁺, and movement speed 0.0234 shows +2.3%⁺.
        TestGame.writeConfig("glyphborn_runes.json", """
                {"tiers_count": 1, "tier_multipliers": [1.0], "tier_weights": [1], "budget": [0, 0],
                 "runes": [{"id": "rune_a", "unic": true, "stats": [
                  {"id": "minecraft:generic.attack_damage", "mult": true, "base_range": [0.0456, 0.0456], "weight": 0, "cost": 1},
                  {"id": "minecraft:generic.armor", "mult": false, "base_range": [1.2345, 1.2345], "weight": 0, "cost": 1},
                  {"id": "glyphborn:crit_chance", "mult": false, "itspercent": true, "base_range": [-0.0123, -0.0123], "weight": 0, "cost": 1},
                  {"id": "minecraft:generic.movement_speed", "mult": false, "base_range": [0.0234, 0.0234], "weight": 0, "cost": 1}]}]}
                """);
        TooltipRun run = TooltipRun.of(Clicks.rolledRune("rune_a", 1));
        assertEquals(List.of("Rune A (Unique)",
                "Critical Chance|:|-1.2|%|⁺|Armor|:|+1.23|⁺|Attack Damage|:|+4.6|%|ᵐ|Speed|:|+2.3|%|⁺"), run.shown);
        // Drawn texts start at the affix row since the name is a plain line: index 2 is "-1.2"
        // after "Critical Chance" and ":", index 7 is "+1.23" after "%", "⁺", "Armor" and ":".
        assertEquals(0xFF5555, run.graphics.texts.get(2).color(), "negative value in red");
        assertEquals(0x55FF55, run.graphics.texts.get(7).color(), "positive value in green");
    }
}
