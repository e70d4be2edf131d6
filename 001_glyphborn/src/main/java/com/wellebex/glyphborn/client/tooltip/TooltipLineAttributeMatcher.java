package com.wellebex.glyphborn.client.tooltip;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;

/**
 * Matching helpers for tooltip lines that refer to attributes: we either match vanilla
 * {@code attribute.modifier} lines tied to {@link Attribute#m_22087_()}, a deep translatable equality
 * to that same key, or our pseudo id key. String content is never scanned.
 */
public final class TooltipLineAttributeMatcher {

	private TooltipLineAttributeMatcher() {}

	/**
	 * @param attr registry attribute from modifiers
	 * @return true if {@code line} refers to {@link Attribute#m_22087_()} (translatable only)
	 */
	public static boolean matchesRegistryAttributeTooltipLine(Component line, Attribute attr) {
		if (attr == null || line == null) return false;
		String descId = attr.m_22087_();
		if (isVanillaAttributeModifierLineFor(line, attr)) return true;
		return containsDeepTranslatableKey(line, descId);
	}

	/** Synthetic / no-registry id, matched via {@code glyphborn.attribute.<path>}. */
	public static boolean matchesPseudoAttributeTooltipLine(Component line, ResourceLocation pseudoId) {
		if (pseudoId == null || line == null) return false;
		// For example, an id whose path is "crit_chance" gives the key
		// "glyphborn.attribute.crit_chance".
		String key = "glyphborn.attribute." + pseudoId.m_135815_();
		return containsDeepTranslatableKey(line, key);
	}

	/**
	 * Walks the translatable tree: exact {@code translationKey} match at this node or any nested
	 * {@link TranslatableContents} argument, or any {@link MutableComponent} sibling.
	 * Plain literal text is never compared.
	 */
	public static boolean containsDeepTranslatableKey(Component component, String translationKey) {
		if (translationKey == null || component == null) return false;
		if (component.m_214077_() instanceof TranslatableContents tc) {
			if (translationKey.equals(tc.m_237508_())) return true;
			Object[] args = tc.m_237523_();
			// A null argument array counts as having no arguments.
			for (Object arg : args != null ? args : new Object[0]) {
				// Only Component arguments are searched. Strings and numbers among the arguments
				// are skipped.
				if (arg instanceof Component ac && containsDeepTranslatableKey(ac, translationKey)) return true;
			}
		}
		// Siblings are visited only when the component is a MutableComponent. The search depth
		// follows how deeply the component is nested.
		if (component instanceof MutableComponent mc) {
			for (Component sibling : mc.m_7360_()) {
				if (containsDeepTranslatableKey(sibling, translationKey)) return true;
			}
		}
		return false;
	}

	private static boolean isVanillaAttributeModifierLineFor(Component line, Attribute attr) {
		if (!(line.m_214077_() instanceof TranslatableContents tc)) return false;
		// This is a prefix match, so every key that begins with "attribute.modifier" counts as a
		// vanilla modifier line.
		if (!tc.m_237508_().startsWith("attribute.modifier")) return false;
		return containsDeepTranslatableKey(line, attr.m_22087_());
	}
}
