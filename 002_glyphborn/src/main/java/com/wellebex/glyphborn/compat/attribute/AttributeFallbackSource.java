package com.wellebex.glyphborn.compat.attribute;

import com.google.common.collect.Multimap;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;

/**
 * Extensible source of attribute modifiers. Registered via {@link AttributeFallbackRegistry}
 * in priority order.
 */
public interface AttributeFallbackSource {

	/**
	 * Lower numbers are tried first. {@link ItemDefaultSlotFallbackSource} uses priority 0.
	 */
	int priority();

	/**
	 * @return multimap for the given slot/attribute on {@code stack}, or {@code null} when this
	 *         source has no answer (the registry then tries the next source).
	 */
	@Nullable
	Multimap<Attribute, AttributeModifier> tryResolve(
			ItemStack stack, EquipmentSlot slot, Attribute attr, ResourceLocation attrId);
}
