/*
 * Supplies the item's default modifier multimap for a slot as a fallback answer, used only when it
 * covers the requested attribute.
 */
package com.wellebex.glyphborn.compat.attribute;

import com.google.common.collect.Multimap;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;

/**
 * Delegates to the item's own {@code Item#m_7167_(EquipmentSlot)} implementation. Priority 0
 * puts item-defined defaults ahead of sources with higher priority values.
 */
public final class ItemDefaultSlotFallbackSource implements AttributeFallbackSource {

	public static final int PRIORITY = 0;

	@Override
	public int priority() {
		return PRIORITY;
	}

	@Override
	@Nullable
	public Multimap<Attribute, AttributeModifier> tryResolve(
			ItemStack stack, EquipmentSlot slot, Attribute attr, ResourceLocation attrId) {
		Multimap<Attribute, AttributeModifier> def =
				stack.m_41720_().m_7167_(slot);
		// Returns the full multimap with every attribute, not a filtered view; null when attr has
		// no entries lets the registry move to the next source.
		return def.get(attr).isEmpty() ? null : def;
	}
}
