/*
 * Runs only in the set tagged without-compat, where the Curios and Epic Fight mods are not loaded,
 * and checks that the code falls back without effect. Rules naming curios types lose those types,
 * so a rule left with none rolls nothing while a mixed rule still rolls. The Epic Fight helpers
 * report nothing and leave tooltips unchanged. Each test starts the host before querying ModList.
 */
package com.wellebex.glyphborn.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellebex.glyphborn.TestGame;
import com.wellebex.glyphborn.compat.epicfight.EpicFightItemTooltipCompat;
import com.wellebex.glyphborn.config.RuleType;
import com.wellebex.glyphborn.itemroll.RollHelper;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/** Curios modifiers and the Epic Fight compat without the Curios and Epic Fight stand-ins on the classpath. */
@Tag("without-compat")
class WithoutCompatTest {

    /**
     * The first test rewrites the items config, so the defaults are restored once after all tests.
     */
    @AfterAll
    static void restore() throws Exception {
        TestGame.restoreDefaultConfigs();
    }

    @Test
    void curiosTypeIsDroppedFromTheRules() throws Exception {
        TestGame.host();
        assertFalse(ModList.get().isLoaded("curios"));
        // The CURIOS type is removed while curios isn't loaded; a set holding only CURIOS becomes
        // empty.
        assertEquals(EnumSet.of(RuleType.MELEE), RuleType.withoutUnavailableCurios(EnumSet.of(RuleType.CURIOS, RuleType.MELEE)));
        assertTrue(RuleType.withoutUnavailableCurios(EnumSet.of(RuleType.CURIOS)).isEmpty());
        TestGame.writeConfig("glyphborn_items.json", "{\"rules\":["
                + "{\"items\":[\"minecraft:gold_nugget\"],\"types\":[\"curios:ring\"],\"attrs\":[{\"id\":\"minecraft:generic.max_health\",\"mult\":false,\"base_range\":[1,2]}]},"
                + "{\"items\":[\"minecraft:iron_sword\"],\"types\":[\"melee\",\"curios:belt\"],\"attrs\":[{\"id\":\"minecraft:generic.attack_damage\",\"mult\":true,\"base_range\":[0.1,0.2]}]}]}");
        // The nugget's rule has only curios:ring, so after filtering it has no type and the nugget
        // stays unrolled; the sword rule keeps melee and rolls.
        assertFalse(RollHelper.isRolled(TestGame.rolled("minecraft:gold_nugget", 1)));
        assertTrue(RollHelper.isRolled(TestGame.rolled("minecraft:iron_sword", 1)));
    }

    @Test
    void epicFightCompatDoesNothing() {
        TestGame.host();
        ItemStack sword = new ItemStack(TestGame.item("minecraft:iron_sword"));
        ItemStack shield = new ItemStack(TestGame.item("minecraft:shield"));
        assertFalse(EpicFightItemTooltipCompat.isEpicFightLoaded());
        assertFalse(EpicFightItemTooltipCompat.itemStackHasNonEmptyEpicFightCapability(sword));
        Screen.setShiftDown(false);
        List<Component> tip = new ArrayList<>(List.of(Component.literal("Shield"), Component.translatable("epicfight.gui.attribute")));
        // With Shift up and no Epic Fight, the header strip leaves both lines in place.
        EpicFightItemTooltipCompat.stripShieldGuiAttributeHeader(tip, shield);
        assertEquals(2, tip.size());
    }
}
