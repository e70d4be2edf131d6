/*
 * Tests that removing a max-health item brings the entity's health down to its new maximum. This
 * happens on the server only, and only when health sits above that maximum. The helper equips a
 * chestplate worth +4 max health, sets health, removes the chestplate and returns the health left.
 * It also asserts that max health moves from 24 to 20.
 */
package com.wellebex.glyphborn.gameplay;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.wellebex.glyphborn.TestGame;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

class EquipmentHealthClampHandlerTest {

    /** An iron chestplate with +4 max health in the chest slot. */
    private static ItemStack healthChestplate() {
        // An ADD_VALUE modifier of 4.0 in the CHEST group, which lifts the base 20 to 24 while
        // worn.
        ItemStack chest = new ItemStack(TestGame.item("minecraft:iron_chestplate"));
        chest.set(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.builder()
                .add(Attributes.MAX_HEALTH, new AttributeModifier(ResourceLocation.fromNamespaceAndPath("test", "chest_health"),
                        4.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.CHEST)
                .build());
        return chest;
    }

    /** Equips the chestplate, sets the health, takes the chestplate off; returns the health after. */
    private static float unequipAt(LivingEntity entity, float health) {
        entity.setItemSlot(EquipmentSlot.CHEST, healthChestplate());
        // Checks that the modifier applied before health is set, since health above 20 is only
        // possible while it is worn.
        assertEquals(24.0F, entity.getMaxHealth());
        entity.setHealth(health);
        entity.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        assertEquals(20.0F, entity.getMaxHealth());
        return entity.getHealth();
    }

    @Test
    void takingOffAMaxHealthChestplateClampsHealth() {
        // Health of 24 is over the new maximum of 20 and is brought down to it.
        assertEquals(20.0F, unequipAt(TestGame.player(1), 24.0F));
    }

    @Test
    void healthBelowTheNewMaxAndClientEntitiesAreLeftAlone() {
        // Health of 10 is already below 20, so it stays 10.
        assertEquals(10.0F, unequipAt(TestGame.player(2), 10.0F));
        // On a client-side player, health of 24 is kept even though the maximum is now 20.
        assertEquals(24.0F, unequipAt(new Player(new Level(Level.OVERWORLD, true)), 24.0F));
    }
}
