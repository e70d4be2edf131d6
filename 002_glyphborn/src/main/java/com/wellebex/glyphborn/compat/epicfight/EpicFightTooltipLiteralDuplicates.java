/*
 * Decides whether a client tooltip line duplicates an Epic Fight attribute line, so a caller can
 * drop it. Only ids in the epicfight namespace are considered. It first looks for a structural
 * match: a translatable `attribute.name.epicfight.<path>.value` key anywhere in the line's
 * component tree. Failing that, it compares the line's text against the client translations of the
 * base and `.value` keys. Translations come from `I18n`, reached by reflection. A translation with
 * format placeholders matches when the text contains every fixed chunk of it.
 */
package com.wellebex.glyphborn.compat.epicfight;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

/** Epic Fight 속성 줄 중 리터럴·혼합 구조로 된 중복 행 판별. */
public final class EpicFightTooltipLiteralDuplicates {

	private EpicFightTooltipLiteralDuplicates() {
	}

	public static boolean shouldStripLiteralDuplicate(Component line, Iterable<ResourceLocation> epicFightManagedIds) {
		// Returns false fast when Epic Fight is absent, on a dedicated server, or given null
		// inputs.
		if (!EpicFightItemTooltipCompat.isEpicFightLoaded()
				|| FMLEnvironment.dist != Dist.CLIENT
				|| line == null
				|| epicFightManagedIds == null) {
			return false;
		}
		if (line.getContents() instanceof TranslatableContents tc) {
			String k = tc.getKey();
			// Lines whose top-level key carries one of these prefixes are never stripped, whatever
			// ids are given. Nested keys are not checked here.
			if (k.startsWith("glyphborn.tooltip.")
					|| k.startsWith("item.modifiers.")
					|| k.startsWith("attribute.modifier")
					|| k.startsWith("enchantment.")) {
				return false;
			}
		}
		// Rebuilt on each call from the caller's ids. Nulls and ids outside the epicfight
		// namespace are dropped. If none remain, nothing is stripped.
		Set<ResourceLocation> idSet = new HashSet<>();
		for (ResourceLocation id : epicFightManagedIds) {
			if (id != null && "epicfight".equals(id.getNamespace())) {
				idSet.add(id);
			}
		}
		if (idSet.isEmpty()) {
			return false;
		}
		if (containsManagedEpicFightValueTranslatable(line, idSet)) {
			return true;
		}
		String text = line.getString();
		// Blank text can't contain a translated chunk, so the text comparison is skipped.
		if (text.isBlank()) {
			return false;
		}
		for (ResourceLocation id : idSet) {
			String path = id.getPath();
			// For example, the id `epicfight:abc` tests `attribute.name.epicfight.abc` and
			// `attribute.name.epicfight.abc.value`.
			String baseKey = "attribute.name.epicfight." + path;
			String valueKey = baseKey + ".value";
			if (lineMatchesEpicFightLangKey(text, baseKey) || lineMatchesEpicFightLangKey(text, valueKey)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Depth-first search over the contents key, the component arguments of a translatable, and all
	 * siblings, at any depth. It stops at the first match.
	 */
	private static boolean containsManagedEpicFightValueTranslatable(Component root, Set<ResourceLocation> ids) {
		if (root == null || ids.isEmpty()) {
			return false;
		}
		if (root.getContents() instanceof TranslatableContents tc) {
			if (epicFightValueKeyMatchesManagedIds(tc.getKey(), ids)) {
				return true;
			}
			for (Object arg : tc.getArgs()) {
				if (arg instanceof Component ac && containsManagedEpicFightValueTranslatable(ac, ids)) {
					return true;
				}
			}
		}
		for (Component sib : root.getSiblings()) {
			if (containsManagedEpicFightValueTranslatable(sib, ids)) {
				return true;
			}
		}
		return false;
	}

	private static boolean epicFightValueKeyMatchesManagedIds(String key, Set<ResourceLocation> ids) {
		if (key == null) {
			return false;
		}
		final String prefix = "attribute.name.epicfight.";
		final String suffix = ".value";
		// The length guard rejects a key that is just prefix plus suffix, whose path would be
		// empty. For example, `attribute.name.epicfight.impact.value` (prefix 25 chars, suffix 6)
		// gives the path `impact`.
		if (!key.startsWith(prefix) || !key.endsWith(suffix) || key.length() <= prefix.length() + suffix.length()) {
			return false;
		}
		String path = key.substring(prefix.length(), key.length() - suffix.length());
		// `tryParse` returns null for a path with characters invalid in a ResourceLocation, so
		// such a key never matches.
		ResourceLocation id = ResourceLocation.tryParse("epicfight:" + path);
		return id != null && ids.contains(id);
	}

	/** 번역 결과에 포맷이 없을 때만 전체 문자열 포함, 있을 때는 고정 청크 전부 포함 */
	private static boolean lineMatchesEpicFightLangKey(String text, String key) {
		String pat = clientI18nGet(key);
		if (pat == null || pat.isEmpty()) {
			return false;
		}
		// A pattern without `%` must appear whole inside the text.
		if (!pat.contains("%")) {
			return text.contains(pat);
		}
		return textContainsAllStaticChunks(text, pat);
	}

	private static boolean textContainsAllStaticChunks(String text, String translatedPattern) {
		// `%%` is first swapped for a private-use character, so a literal percent is not read as a
		// placeholder. Only `%s` and `%d` become split points.
		String s = translatedPattern.replace("%%", "\uF5FF");
		s = s.replace("%s", "\uF6A0");
		s = s.replace("%d", "\uF6A0");
		// A limit of -1 keeps trailing empty pieces. They are dropped later by the length check.
		String[] pieces = s.split("\uF6A0", -1);
		boolean any = false;
		for (String piece : pieces) {
			String c = piece.replace("\uF5FF", "%").trim();
			// Pieces shorter than 2 characters after trimming are ignored. For example, `%s
			// Impact` yields "" and " Impact", so only "Impact" must appear. `+%s` yields "+" and
			// "", so nothing qualifies.
			if (c.length() < 2) {
				continue;
			}
			any = true;
			if (!text.contains(c)) {
				return false;
			}
		}
		// False when no piece qualified, so a pattern made only of placeholders and punctuation
		// never matches.
		return any;
	}

	private static String clientI18nGet(String key) {
		if (key == null || FMLEnvironment.dist != Dist.CLIENT) {
			return null;
		}
		try {
			// Reached by reflection and only on the client dist, so this class holds no direct
			// reference to the client-only `I18n`.
			Class<?> i18n = Class.forName("net.minecraft.client.resources.language.I18n");
			Method m = i18n.getMethod("get", String.class, Object[].class);
			String v = (String) m.invoke(null, key, new Object[0]);
			// A translation equal to the key means no translation exists, and is treated as
			// missing.
			if (v == null || v.equals(key)) {
				return null;
			}
			return v;
		} catch (Throwable ignored) {
			return null;
		}
	}
}
