package com.wellebex.glyphborn.compat.attribute;

import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;

/**
 * Ordered fallback chain for resolving an {@link Attribute}'s modifier multimap from the
 * registered {@link AttributeFallbackSource}s.
 */
public final class AttributeFallbackRegistry {

	/**
	 * Copy-on-write, so a register call made while resolve is iterating cannot disturb that
	 * iteration.
	 */
	private static final List<AttributeFallbackSource> SOURCES = new CopyOnWriteArrayList<>();

	private AttributeFallbackRegistry() {}

	public static void register(AttributeFallbackSource source) {
		SOURCES.add(source);
		// Re-sorted after every add. The sort is stable, so sources with equal priority keep their
		// registration order.
		SOURCES.sort(Comparator.comparingInt(AttributeFallbackSource::priority));
	}

	/**
	 * Queries sources in priority order and returns the first result that has modifiers for
	 * {@code attr}, or {@code null} when none of them knows the answer.
	 */
	@Nullable
	public static Multimap<Attribute, AttributeModifier> resolve(
			ItemStack stack, EquipmentSlot slot, Attribute attr, ResourceLocation attrId) {
		// A null id returns null without asking any source.
		if (attrId == null) return null;
		for (AttributeFallbackSource src : new ArrayList<>(SOURCES)) {
			Multimap<Attribute, AttributeModifier> mm = src.tryResolve(stack, slot, attr, attrId);
			// A non-null map that holds nothing for attr does not stop the chain. The next source
			// is tried.
			if (mm != null && !mm.get(attr).isEmpty()) return mm;
		}
		return null;
	}
}
