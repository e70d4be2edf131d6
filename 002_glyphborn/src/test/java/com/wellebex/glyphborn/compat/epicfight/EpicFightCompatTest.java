/*
 * With Epic Fight present, checks two things. A rolled sword's multiplier on epicfight:impact,
 * absent from the item's default modifiers, is turned into an added modifier against a fallback
 * base. The tooltip compat hides Epic Fight's attribute header on a rolled shield unless Shift is
 * held, while an unrolled shield keeps it. RULES is written once before all tests; Shift and the
 * configs are reset after all.
 */
package com.wellebex.glyphborn.compat.epicfight;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellebex.glyphborn.TestGame;
import com.wellebex.glyphborn.attribute.AttributeNbt;
import com.wellebex.glyphborn.util.ItemStackNbtUtil;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Epic Fight fallback source (priority 100) and the tooltip compat, with the Epic Fight stand-in. */
class EpicFightCompatTest {

    /**
     * Two rules: a sword with an impact multiplier roll and a shield with a flat armor roll.
     */
    static final String RULES = "{\"rules\":["
            + "{\"items\":[\"minecraft:iron_sword\"],\"types\":[\"melee\"],\"attrs\":[{\"id\":\"epicfight:impact\",\"mult\":true,\"base_range\":[0.2,0.4]}]},"
            + "{\"items\":[\"minecraft:shield\"],\"types\":[\"melee_second\"],\"attrs\":[{\"id\":\"minecraft:generic.armor\",\"mult\":false,\"base_range\":[1.0,3.0]}]}]}";

    @BeforeAll
    static void rules() throws Exception {
        TestGame.writeConfig("glyphborn_items.json", RULES);
    }

    @AfterAll
    static void restore() throws Exception {
        Screen.setShiftDown(false);
        TestGame.restoreDefaultConfigs();
    }

    /**
     * True when any tooltip line is the translatable key epicfight.gui.attribute.
     */
    static boolean hasEpicFightHeader(ItemStack stack) {
        List<Component> tip = stack.getTooltipLines(Item.TooltipContext.EMPTY, TestGame.player(22), TooltipFlag.NORMAL);
        return tip.stream().anyMatch(l -> l.getContents() instanceof TranslatableContents tc && tc.getKey().equals("epicfight.gui.attribute"));
    }

    @Test
    void fallbackSourceGivesTheBaseTheItemDefaultsLack() {
        ItemStack sword = TestGame.rolled("minecraft:iron_sword", 21);
        float mul = AttributeNbt.getRollMul(ItemStackNbtUtil.read(sword), ResourceLocation.parse("epicfight:impact"));
        // The multiplier scales a base of 0.5, rounded to three decimals, and only the excess over
        // the base is added; e.g. mul 1.3 gives 0.65, so 0.15 is expected.
        double want = Math.round(0.5 * mul * 1000d) / 1000d - 0.5; // stand-in sword impact is 0.5
        double got = 0;
        // Amounts of every entry with the impact id are summed before comparing.
        for (ItemAttributeModifiers.Entry e : TestGame.post(
                new ItemAttributeModifierEvent(sword, sword.getItem().getDefaultAttributeModifiers(sword))).getModifiers()) {
            if (e.modifier().id().toString().equals("glyphborn:vanilla/mainhand/epicfight/impact")) {
                got += e.modifier().amount();
            }
        }
        // Guards against a tiny roll so the equality below checks a real amount.
        assertTrue(want > 0.09);
        assertEquals(want, got, 1e-9);
    }

    @Test
    void tooltipCompatStripsEpicFightsAttributeHeaderFromARolledShieldWithoutShift() {
        ItemStack shield = TestGame.rolled("minecraft:shield", 22);
        ItemStack plain = new ItemStack(TestGame.item("minecraft:shield"));
        Screen.setShiftDown(false);
        assertFalse(hasEpicFightHeader(shield));
        // Only rolled shields lose the header; an unrolled one keeps it.
        assertTrue(hasEpicFightHeader(plain));
        Screen.setShiftDown(true);
        assertTrue(hasEpicFightHeader(shield));
        Screen.setShiftDown(false);
    }
}
