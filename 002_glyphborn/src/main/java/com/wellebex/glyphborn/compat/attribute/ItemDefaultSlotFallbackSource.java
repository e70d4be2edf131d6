/*
 * Fallback source with priority 0 that reads the item's default attribute modifiers, keeps those
 * whose slot group accepts the given slot, and maps each attribute to its modifiers. It yields
 * that map only when the requested attribute has at least one entry, and null otherwise.
 */
package com.wellebex.glyphborn.compat.attribute;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/**
 * アイテムの既定属性修飾子のうち、指定スロットに該当するものを Attribute → 修飾子 の対応へ写す。
 * 対象の属性に修飾子が無ければ null を返す。
 */
public final class ItemDefaultSlotFallbackSource implements AttributeFallbackSource {

    /** このソースの優先度。 */
    public static final int PRIORITY = 0;

    @Override
    public int priority() {
        return PRIORITY;
    }

    @Override
    @Nullable
    public Multimap<Attribute, AttributeModifier> tryResolve(
        ItemStack stack, EquipmentSlot slot, Attribute attr, ResourceLocation attrId
    ) {
        ItemAttributeModifiers itemMods = stack.getItem().getDefaultAttributeModifiers(stack);
        ArrayListMultimap<Attribute, AttributeModifier> multimap = ArrayListMultimap.create();
        for (var e : itemMods.modifiers()) {
            // The slot group decides membership, so a group covering several slots, such as armor
            // or any, matches each slot it covers.
            if (e.slot().test(slot)) {
                multimap.put(e.attribute().value(), e.modifier());
            }
        }
        // ArrayListMultimap.get returns an empty collection rather than null for unknown keys.
        // When attr has an entry, the whole map is returned, including other attributes for the
        // same slot.
        return multimap.get(attr).isEmpty() ? null : multimap;
    }
}
