/*
 * Decides whether a tooltip line comes from one of the given epicfight attributes, so the caller
 * may drop it as a duplicate. The IDs are first narrowed to the epicfight namespace. Two tests
 * then run in order: a recursive search of the component tree for an
 * attribute.name.epicfight.<path>.value key, then a text match of getString() against the client
 * translation of the base and .value keys. Translation goes through I18n by reflection and only on
 * the client.
 */
package com.wellebex.glyphborn.compat.epicfight;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * Epic Fight が付ける属性行と、グリフボーンのテンプレ行を照合し二重表示を防ぐ。
 * 判定は {@link TranslatableContents} の key、および翻訳文字列との照合で、{@code epicfight:} 名前空間の属性 ID のみを対象にする。
 */
public final class EpicFightTooltipLiteralDuplicates {

    private EpicFightTooltipLiteralDuplicates() {
    }

    /**
     * {@code line} が、管理対象のいずれかの {@code epicfight:foo} に由来する行と判定されるとき除去してよい。
     *
     * @param line                元ツールチップの行
     * @param epicFightManagedIds 管理対象の属性 ID（{@code epicfight:*} 以外は無視される）
     */
    public static boolean shouldStripLiteralDuplicate(
            Component line, Iterable<ResourceLocation> epicFightManagedIds) {
        if (!EpicFightItemTooltipCompat.isEpicFightLoaded()
                || FMLEnvironment.dist != Dist.CLIENT
                || line == null
                || epicFightManagedIds == null) {
            return false;
        }
        // グリフボーン／バニラの修飾子・エンチャント系の Translatable は削らない。
        if (line.m_214077_() instanceof TranslatableContents tc) {
            // Only the line's top-level contents are checked against these prefixes; a protected
            // key inside a sibling does not stop the tests below.
            String k = tc.m_237508_();
            if (k.startsWith("glyphborn.tooltip.")
                    || k.startsWith("item.modifiers.")
                    || k.startsWith("attribute.modifier")
                    || k.startsWith("enchantment.")) {
                return false;
            }
        }

        // The set drops nulls, other namespaces and duplicates, and gives the recursive search a
        // fast contains; the Iterable is walked only here.
        Set<ResourceLocation> idSet = new HashSet<>();
        for (ResourceLocation id : epicFightManagedIds) {
            if (id != null && "epicfight".equals(id.m_135827_())) {
                idSet.add(id);
            }
        }

        if (idSet.isEmpty()) {
            return false;
        }

        if (containsManagedEpicFightValueTranslatable(line, idSet)) {
            return true;
        }

        // 生文字列が翻訳済みの属性名と一致する場合（例: Literal として "Water Buff" と getString() が一致）
        String text = line.getString();
        // Blank lines such as spacers are kept without consulting any translation.
        if (text.isBlank()) {
            return false;
        }

        // Example: for epicfight:fire the keys are attribute.name.epicfight.fire and
        // attribute.name.epicfight.fire.value; a match on either translation marks the line.
        for (ResourceLocation id : idSet) {
            String path = id.m_135815_();
            String baseKey = "attribute.name.epicfight." + path;
            String valueKey = baseKey + ".value";

            if (lineMatchesEpicFightLangKey(text, baseKey) || lineMatchesEpicFightLangKey(text, valueKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * {@code attribute.name.epicfight.<path>.value} のような Epic Fight 動的属性名の Translatable を再帰的にたずねる。
     */
    private static boolean containsManagedEpicFightValueTranslatable(Component root, Set<ResourceLocation> ids) {
        if (root == null || ids.isEmpty()) {
            return false;
        }
        // Searches depth-first through Component translation arguments and then siblings, so a
        // value key at any depth is found; non-Component arguments such as numbers are skipped.
        if (root.m_214077_() instanceof TranslatableContents tc) {
            if (epicFightValueKeyMatchesManagedIds(tc.m_237508_(), ids)) {
                return true;
            }
            for (Object arg : tc.m_237523_()) {
                if (arg instanceof Component ac && containsManagedEpicFightValueTranslatable(ac, ids)) {
                    return true;
                }
            }
        }
        for (Component sib : root.m_7360_()) {
            if (containsManagedEpicFightValueTranslatable(sib, ids)) {
                return true;
            }
        }
        return false;
    }

    /** {@code attribute.name.epicfight.fire.value} → {@code epicfight:fire} ∈ ids なら true */
    private static boolean epicFightValueKeyMatchesManagedIds(String key, Set<ResourceLocation> ids) {
        if (key == null) {
            return false;
        }
        String prefix = "attribute.name.epicfight.";
        String suffix = ".value";
        // The prefix is 25 characters and the suffix 6, so a key needs at least 32 characters.
        // This rejects attribute.name.epicfight.value, where prefix and suffix overlap and
        // substring would get a start past its end. Example: attribute.name.epicfight.fire.value
        // gives path fire.
        if (!key.startsWith(prefix) || !key.endsWith(suffix) || key.length() <= prefix.length() + suffix.length()) {
            return false;
        }
        String path = key.substring(prefix.length(), key.length() - suffix.length());
        ResourceLocation id =
                ResourceLocation.m_135820_("epicfight:" + path);
        return id != null && ids.contains(id);
    }

    private static boolean lineMatchesEpicFightLangKey(String text, String key) {
        String pat = clientI18nGet(key);
        if (pat == null || pat.isEmpty()) {
            return false;
        }
        // Lang に % が無い場合は、翻訳文字列がそのまま含まれるかで判定する
        if (!pat.contains("%")) {
            return text.contains(pat);
        }
        // Patterns with placeholders are compared by their fixed pieces, because the line holds
        // the substituted values instead.
        return textContainsAllStaticChunks(text, pat);
    }

    /**
     * {@code %s} / {@code %d} で挟まれた定数断片（2 文字以上）がすべて {@code text} に含まれるか。
     */
    private static boolean textContainsAllStaticChunks(String text, String translatedPattern) {
        // %% is parked in a private-use character so its % is not read as a placeholder, then
        // restored per piece. Example: "+%s Fire Damage" splits into "+" and " Fire Damage"; "+"
        // trims to one character and is skipped, so only "Fire Damage" must appear in the text.
        String s = translatedPattern.replace("%%", "\uf5ff");
        s = s.replace("%s", "\uf6a0");
        s = s.replace("%d", "\uf6a0");
        String[] pieces = s.split("\uf6a0", -1);
        boolean any = false;
        for (String piece : pieces) {
            String c = piece.replace("\uf5ff", "%").trim();
            if (c.length() < 2) {
                continue;
            }
            any = true;
            if (!text.contains(c)) {
                return false;
            }
        }
        // A pattern whose pieces are all shorter than two characters gives no evidence, so it
        // reports no match.
        return any;
    }

    /**
     * クライアントの I18n でキーを翻訳する。翻訳が無い（キー自身が返る）場合や取得失敗時は null。
     */
    private static String clientI18nGet(String key) {
        if (key == null || FMLEnvironment.dist != Dist.CLIENT) {
            return null;
        }
        try {
            Class<?> i18n = Class.forName("net.minecraft.client.resources.language.I18n");
            // Loading I18n by name keeps a direct reference to the client-only class out of this
            // class; any reflection failure becomes null.
            String v = (String) i18n.getMethod("m_118938_", String.class, Object[].class).invoke(null, key, new Object[0]);
            if (v == null || v.equals(key)) {
                return null;
            }
            return v;
        } catch (Throwable ignored) {
            return null;
        }
    }
}
