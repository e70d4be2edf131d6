/*
 * Plugs the Epic Fight reflection lookup into AttributeFallbackSource with a fixed priority of
 * 100. tryResolve passes on only stack and attr, so slot and attrId are ignored: the ID is
 * re-derived from the registry, and the result never depends on the requested slot.
 */
package com.wellebex.glyphborn.compat.epicfight;

import com.google.common.collect.Multimap;
import com.wellebex.glyphborn.compat.attribute.AttributeFallbackSource;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;

/**
 * Epic Fight の武器系属性フォールバックを {@link AttributeFallbackSource} として提供するアダプタ。
 */
public final class EpicFightWeaponFallbackSource implements AttributeFallbackSource {

    public static final int PRIORITY = 100;

    @Override
    public int priority() {
        return PRIORITY;
    }

    @Override
    @Nullable
    public Multimap<Attribute, AttributeModifier> tryResolve(
            ItemStack stack, EquipmentSlot slot, Attribute attr, ResourceLocation attrId) {
        return EpicFightWeaponAttributeFallback.multimapForEpicFightAttribute(stack, attr);
    }
}
