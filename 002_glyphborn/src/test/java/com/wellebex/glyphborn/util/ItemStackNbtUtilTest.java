/*
 * Tests ItemStackNbtUtil.mutate when a second mutate runs on the same stack inside the first one's
 * callback. The inner write, here a full roll, must already be visible in the outer tag during the
 * callback and must survive the outer write-back. The second case reaches the same nesting through
 * an ItemAttributeModifierEvent on a sword flagged rolled but lacking an item tier. That sword
 * must gain a tier without losing its stored roll.
 */
package com.wellebex.glyphborn.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellebex.glyphborn.TestGame;
import com.wellebex.glyphborn.attribute.AttributeNbt;
import com.wellebex.glyphborn.itemroll.ItemRoller;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;
import org.junit.jupiter.api.Test;

class ItemStackNbtUtilTest {

    @Test
    void nestedMutateOnTheSameStackKeepsTheInnerWrites() {
        ItemStack sword = new ItemStack(TestGame.item("minecraft:iron_sword"));
        // The roll below writes through its own mutate on the same sword before this outer
        // callback returns.
        ItemStackNbtUtil.mutate(sword, outer -> {
            outer.putString("glyphborn_outer", "x");
            ItemRoller.ensureRolled(sword, RandomSource.create(9)); // mutates the same stack again
            // The roll's flag already shows in the outer tag, so the inner writes reach the tag
            // the outer callback holds.
            assertTrue(outer.getBoolean(ItemRoller.TAG_ROLLED));
        });
        CompoundTag tag = ItemStackNbtUtil.read(sword);
        // After the outer mutate finishes, both its own key and the roller's item tier are
        // present, so neither write overwrote the other.
        assertEquals("x", tag.getString("glyphborn_outer"));
        assertTrue(tag.contains(ItemRoller.TAG_ITEM_TIER, Tag.TAG_INT));

        // AttributeApplication's path: a sword rolled before item tiers existed gets its tier inside a nested mutate.
        ResourceLocation dmg = BuiltInRegistries.ATTRIBUTE.getKey(Attributes.ATTACK_DAMAGE.value());
        ItemStack legacy = new ItemStack(TestGame.item("minecraft:iron_sword"));
        ItemStackNbtUtil.mutate(legacy, t -> {
            // Flags the sword as rolled and stores a damage roll whose multiplier reads back as
            // 1.2, but writes no item tier.
            t.putBoolean(ItemRoller.TAG_ROLLED, true);
            AttributeNbt.putRoll(t, dmg, 1.2F, 0F, 0.9F, 1.25F, 0F, 0F);
        });
        // Posting the event is what adds the missing tier here.
        TestGame.post(new ItemAttributeModifierEvent(legacy, legacy.getItem().getDefaultAttributeModifiers(legacy)));
        CompoundTag migrated = ItemStackNbtUtil.read(legacy);
        assertTrue(migrated.contains(ItemRoller.TAG_ITEM_TIER, Tag.TAG_INT));
        // The stored multiplier is unchanged; only tier data is added.
        assertEquals(1.2F, AttributeNbt.getRollMul(migrated, dmg));
        assertTrue(AttributeNbt.getAffixTier(migrated, dmg) >= 0);
    }
}
