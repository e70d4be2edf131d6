/*
 * With the Curios mod present, checks that a gold nugget rolled under a ring-only rule adds its
 * rolled max health to a player only while worn in a ring slot. RING_RULE is written once before
 * the tests and the defaults are restored after. Max health is read before equipping, after
 * equipping in ring slot 0 and after moving the ring to a necklace slot; the vanilla attribute
 * modifier event is then posted to show a curios-only rule adds nothing there.
 */
package com.wellebex.glyphborn.compat.curios;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellebex.glyphborn.TestGame;
import com.wellebex.glyphborn.attribute.AttributeNbt;
import com.wellebex.glyphborn.util.ItemStackNbtUtil;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.standin.CuriosStandIn;

/** With the Curios stand-in, a rolled curio gets its modifiers in the slots its rule allows. */
class CuriosAttributeHandlerTest {

    /**
     * One rule: a gold nugget as a curios ring with socket range 1 to 1 and a flat max health roll
     * from 1.0 to 2.0.
     */
    static final String RING_RULE = "{\"rules\":[{\"items\":[\"minecraft:gold_nugget\"],\"types\":[\"curios:ring\"],"
            + "\"socket\":[1,1],\"attrs\":[{\"id\":\"minecraft:generic.max_health\",\"mult\":false,\"base_range\":[1.0,2.0]}]}]}";

    @BeforeAll
    static void ringRule() throws Exception {
        TestGame.writeConfig("glyphborn_items.json", RING_RULE);
    }

    @AfterAll
    static void restore() throws Exception {
        TestGame.restoreDefaultConfigs();
    }

    @Test
    void allowedSlotGetsTheRolledModifierOtherSlotsAndTheVanillaPathGetNone() {
        ItemStack ring = TestGame.rolled("minecraft:gold_nugget", 12);
        ResourceLocation health = BuiltInRegistries.ATTRIBUTE.getKey(Attributes.MAX_HEALTH.value());
        // The rolled amount is rounded to three decimals to match what the player gets, e.g.
        // 1.23456 becomes 1.235.
        double add = Math.round(AttributeNbt.getRollAdd(ItemStackNbtUtil.read(ring), health) * 1000d) / 1000d;
        ServerPlayer player = TestGame.player(12);
        AttributeInstance maxHealth = player.getAttribute(Attributes.MAX_HEALTH);
        double base = maxHealth.getValue();

        CuriosStandIn.setCurio(player, "ring", 0, ring);
        assertEquals(base + add, maxHealth.getValue(), 1e-9);
        // The modifier id is built from slot type, attribute namespace and path, slot type again
        // and slot index.
        assertTrue(maxHealth.hasModifier(ResourceLocation.parse("glyphborn:curios/ring/minecraft/generic.max_health/ring/0")));

        // Emptying the ring slot first removes the modifier, so the value returns to base and the
        // necklace slot adds nothing.
        CuriosStandIn.setCurio(player, "ring", 0, ItemStack.EMPTY);
        CuriosStandIn.setCurio(player, "necklace", 0, ring);
        assertEquals(base, maxHealth.getValue(), 1e-9);

        // A curios-only rule is not applied through the vanilla ItemAttributeModifierEvent.
        assertTrue(TestGame.post(new ItemAttributeModifierEvent(ring, ring.getItem().getDefaultAttributeModifiers(ring)))
                .getModifiers().isEmpty());
    }
}
