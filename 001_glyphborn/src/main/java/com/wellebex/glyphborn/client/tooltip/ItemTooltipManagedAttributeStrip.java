/*
 * Finds tooltip lines that show attributes this mod manages, removes them, and tidies the modifier
 * sections they leave behind. Both public strip entry points build the same id sets from the item
 * NBT, the rule and the rune totals: resolved registry attributes, pseudo-attribute ids and Epic
 * Fight ids. Each line is then tested by one shared matcher that tries configured display names,
 * registry tooltip forms, client-localized names and Epic Fight literal duplicates in turn.
 * stripManagedAttributeLines reports the smallest removed index, attributeBlockInsertIndex picks
 * where a replacement block goes, and removeEmptyModifierHeaders drops headings left with nothing
 * under them.
 */
package com.wellebex.glyphborn.client.tooltip;

import com.wellebex.glyphborn.attribute.ManagedRolledAttributeIds;
import com.wellebex.glyphborn.compat.epicfight.EpicFightItemTooltipCompat;
import com.wellebex.glyphborn.compat.epicfight.EpicFightTooltipLiteralDuplicates;
import com.wellebex.glyphborn.config.ItemAttributeRule;
import com.wellebex.glyphborn.config.RuleType;
import com.wellebex.glyphborn.rune.RuneBonusUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * 本モッド管理属性のツールチップ行除去ロジック。
 */
public final class ItemTooltipManagedAttributeStrip {

    /**
     * Translation key of the effective-durability line; a heading whose section holds only this
     * line still counts as empty.
     */
    private static final String TOOLTIP_EFFECTIVE_DURABILITY = "glyphborn.tooltip.effective_durability";

    private ItemTooltipManagedAttributeStrip() {
    }

    /**
     * 下に属性行が続かない {@code item.modifiers.*} 見出しを削除する。
     */
    public static void removeEmptyModifierHeaders(List<Component> tip) {
        // Walks backwards so removing the heading at i never shifts the indices still to be
        // visited, which are all lower than i.
        for (int i = tip.size() - 1; i >= 0; i--) {
            Component line = tip.get(i);
            if (!(line.m_214077_() instanceof TranslatableContents tc)) {
                continue;
            }
            if (!tc.m_237508_().startsWith("item.modifiers.")) {
                continue;
            }
            // Checks the section starting on the line just after the heading; a heading that ends
            // the list has an empty section and is removed.
            if (!modifierSectionHasVanillaAttrOrManagedBlock(tip, i + 1)) {
                tip.remove(i);
            }
        }
    }

    /**
     * {@code fromIndex} 以降に次のモディファイア見出しが現れるまでの間に、1 行でもバニラ属性・本モッドブロックがあるか。
     * 実効耐久行は数えない。
     *
     * @param tip         現在の tooltip 行リスト
     * @param fromIndex   走査開始（見出しの次の行）
     * @return 属性や本モッドブロックの行が 1 つでもあれば true
     */
    private static boolean modifierSectionHasVanillaAttrOrManagedBlock(List<Component> tip, int fromIndex) {
        // A section runs until the next item.modifiers heading or the end of the list, and
        // reaching the end with no match means empty. A line for which
        // ShiftAttrPlaceholder.parseSessionIndex returns non-null counts as content, and plain
        // non-translatable lines are skipped.
        for (int j = fromIndex; j < tip.size(); j++) {
            Component next = tip.get(j);
            if (ShiftAttrPlaceholder.parseSessionIndex(next) != null) {
                return true;
            }
            if (!(next.m_214077_() instanceof TranslatableContents ntc)) {
                continue;
            }
            String key = ntc.m_237508_();
            if (key.startsWith("item.modifiers.")) {
                return false;
            }
            // This test must come before the glyphborn.tooltip. prefix test, because the
            // effective-durability key also starts with that prefix and would otherwise keep the
            // heading.
            if (TOOLTIP_EFFECTIVE_DURABILITY.equals(key)) {
                continue;
            }
            if (key.startsWith("attribute.modifier")) {
                return true;
            }
            if (key.startsWith("glyphborn.tooltip.")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 除去対象行の判定。
     *
     * @param line         判定する行
     * @param tag          アイテム NBT
     * @param rule         設定ルール
     * @param runeTotals   Runes 合計ボーナス
     * @param stack        Epic Fight capability 判定用のアイテム
     * @return 除去すべき行なら true
     */
    public static boolean shouldStripManagedTooltipLine(
            Component line,
            CompoundTag tag,
            ItemAttributeRule rule,
            RuneBonusUtil.RuneTotals runeTotals,
            ItemStack stack) {
        // Builds fresh id sets on every call, so calling this once per line repeats the whole set
        // construction for each line.
        Set<Attribute> attrs = new HashSet<>();
        Set<ResourceLocation> pseudos = new HashSet<>();
        ManagedRolledAttributeIds.fillTooltipStripSets(tag, rule, runeTotals, attrs, pseudos);
        Set<ResourceLocation> epicIds = new HashSet<>();
        ManagedRolledAttributeIds.fillEpicFightManagedResourceLocations(tag, rule, runeTotals, epicIds);
        // Runs after both fills so the Epic Fight defaults are added only when neither the
        // resolved attributes nor the NBT-derived ids contain an Epic Fight id.
        mergeEpicFightTooltipStripIds(stack, rule, attrs, epicIds);
        return shouldStripLineForManagedStats(line, attrs, pseudos, true, rule, epicIds);
    }

    /**
     * 本モッド管理分のモディファイア行をツールチップから除去する。
     *
     * @param tip        行リスト
     * @param tag        NBT
     * @param rule       設定ルール
     * @param runeTotals Runes 合計
     * @param stack      Epic Fight capability 判定用のアイテム
     * @return 除去した行の最小 index、何も除去しなければ empty
     */
    public static OptionalInt stripManagedAttributeLines(List<Component> tip, CompoundTag tag,
            ItemAttributeRule rule, RuneBonusUtil.RuneTotals runeTotals, ItemStack stack) {
        Set<Attribute> attrs = new HashSet<>();
        Set<ResourceLocation> pseudos = new HashSet<>();
        ManagedRolledAttributeIds.fillTooltipStripSets(tag, rule, runeTotals, attrs, pseudos);
        Set<ResourceLocation> epicIds = new HashSet<>();
        ManagedRolledAttributeIds.fillEpicFightManagedResourceLocations(tag, rule, runeTotals, epicIds);
        mergeEpicFightTooltipStripIds(stack, rule, attrs, epicIds);
        // Collects indices first and removes afterwards, so the matcher sees the list unchanged
        // while scanning.
        List<Integer> toRemove = new ArrayList<>();
        for (int i = 0; i < tip.size(); i++) {
            Component line = tip.get(i);
            if (shouldStripLineForManagedStats(line, attrs, pseudos, true, rule, epicIds)) {
                toRemove.add(i);
            }
        }
        if (toRemove.isEmpty()) {
            return OptionalInt.empty();
        }
        // Indices are gathered in ascending order, so this equals the first entry; for removals at
        // 3 and 7 the result is 3, where the earliest removed line stood.
        int minRemoved = toRemove.stream().mapToInt(Integer::intValue).min().orElseThrow();
        // Removes from the highest index down so earlier indices stay valid; removing 3 first
        // would move the line at 7 to 6.
        for (int i = toRemove.size() - 1; i >= 0; i--) {
            // The cast selects remove by index; removing by an Integer object would look for an
            // equal element and remove nothing.
            tip.remove((int) toRemove.get(i));
        }
        return OptionalInt.of(minRemoved);
    }

    /**
     * 属性セット内の Epic Fight 属性を strip セットに含める。
     * 1 つもなければ、近接ルールかつ Epic Fight capability を持つアイテムに限り既定の Epic Fight 属性 ID を加える。
     *
     * @param stack Epic capability 判定
     * @param rule  Epic 範囲適用判定
     * @param attrs registry で解決済み属性
     * @param epicIds strip 用 ResourceLocation（追加先）
     */
    private static void mergeEpicFightTooltipStripIds(
            ItemStack stack,
            ItemAttributeRule rule,
            Set<Attribute> attrs,
            Set<ResourceLocation> epicIds) {
        // Any resolved attribute whose registry namespace is epicfight is copied into the Epic
        // Fight strip set.
        for (Attribute a : attrs) {
            ResourceLocation id = BuiltInRegistries.f_256951_.m_7981_(a);
            if (id != null && "epicfight".equals(id.m_135827_())) {
                epicIds.add(id);
            }
        }
        // Default ids are added only when no Epic Fight id was found and the stack and rule are
        // both present and non-empty.
        if (!epicIds.isEmpty() || stack == null || stack.m_41619_() || rule == null) {
            return;
        }
        // Defaults also need Epic Fight loaded and a rule that includes the MELEE type.
        if (!EpicFightItemTooltipCompat.isEpicFightLoaded() || !rule.hasType(RuleType.MELEE)) {
            return;
        }
        // このアイテムが空でない Epic Fight capability を持つときだけ strip 対象に加える
        if (!EpicFightItemTooltipCompat.itemStackHasNonEmptyEpicFightCapability(stack)) {
            return;
        }
        ResourceLocation armorNegationId = ResourceLocation.m_135820_("epicfight:armor_negation");
        ResourceLocation impactId = ResourceLocation.m_135820_("epicfight:impact");
        ResourceLocation maxStrikesId = ResourceLocation.m_135820_("epicfight:max_strikes");
        if (armorNegationId != null) {
            epicIds.add(armorNegationId);
        }
        if (impactId != null) {
            epicIds.add(impactId);
        }
        if (maxStrikesId != null) {
            epicIds.add(maxStrikesId);
        }
    }

    /**
     * 本モッド管理の属性・仮想属性・Epic Fight 属性に該当する行か判定する。{@code glyphborn.tooltip.*} 行は除去しない。
     * 設定の表示名、登録属性の tooltip 行、クライアントのローカライズ名、Epic Fight の重複行を順に試す。
     *
     * @param line                    行
     * @param attrs                   本モッドが書き換えた登録属性
     * @param pseudos                 本モッド仮想属性
     * @param matchPlainLocalizedName true ならローカライズ名との contains を許可
     * @param rule                    設定（辞書値）
     * @param epicFightManagedIds     本モッド管理の Epic Fight 属性 ID
     * @return strip すべきなら true
     */
    private static boolean shouldStripLineForManagedStats(
            Component line,
            Set<Attribute> attrs,
            Set<ResourceLocation> pseudos,
            boolean matchPlainLocalizedName,
            ItemAttributeRule rule,
            Set<ResourceLocation> epicFightManagedIds) {
        // Checked first so this mod's own glyphborn.tooltip. lines are never removed, whatever
        // later test they might match.
        if (line.m_214077_() instanceof TranslatableContents tooltipTc
                && tooltipTc.m_237508_().startsWith("glyphborn.tooltip.")) {
            return false;
        }
        // 設定の表示名が行に含まれていれば strip
        if (rule != null) {
            // The rendered text of the line is computed once and reused for every configured
            // display name.
            String lineStr = line.getString();
            for (Attribute a : attrs) {
                ResourceLocation aid = BuiltInRegistries.f_256951_.m_7981_(a);
                if (aid == null) {
                    continue;
                }
                Optional<String> descOpt = rule.descNameFor(aid);
                if (descOpt.isEmpty()) {
                    continue;
                }
                // The display name is trimmed, and an empty name is skipped because an empty
                // string is contained in every line and would strip everything.
                String frag = descOpt.get().trim();
                if (!frag.isEmpty() && lineStr.contains(frag)) {
                    return true;
                }
            }
        }
        // For each registry attribute, the exact registry tooltip form is tried before the looser
        // test for the localized name inside the text.
        for (Attribute attr : attrs) {
            if (TooltipLineAttributeMatcher.matchesRegistryAttributeTooltipLine(line, attr)) {
                return true;
            }
            if (matchPlainLocalizedName && lineContainsClientLocalizedAttributeName(line, attr)) {
                return true;
            }
        }
        for (ResourceLocation id : pseudos) {
            if (TooltipLineAttributeMatcher.matchesPseudoAttributeTooltipLine(line, id)) {
                return true;
            }
            // A pseudo id's localized name comes from the key glyphborn.attribute. plus the id
            // path, so a path of x uses glyphborn.attribute.x.
            if (matchPlainLocalizedName
                    && lineContainsClientLocalizedKey(line, "glyphborn.attribute." + id.m_135815_())) {
                return true;
            }
        }
        // Reached only when no attribute or pseudo id matched; the Epic Fight literal-duplicate
        // check is the last fallback.
        if (EpicFightTooltipLiteralDuplicates.shouldStripLiteralDuplicate(line, epicFightManagedIds)) {
            return true;
        }
        return false;
    }

    /**
     * クライアントでの {@link Attribute#m_22087_()} の訳文が行に含まれるか
     *
     * @param line  表示行
     * @param attr  登録属性
     * @return 部分一致なら true（短すぎる訳は除外）
     */
    private static boolean lineContainsClientLocalizedAttributeName(Component line, Attribute attr) {
        // Always false off the client, where no localized text is available.
        if (attr == null || FMLEnvironment.dist != Dist.CLIENT) {
            return false;
        }
        String loc = clientLocalizedString(attr.m_22087_());
        // Translations shorter than four characters are rejected, so a three-letter name cannot
        // match inside unrelated words.
        if (loc == null || loc.length() < 4) {
            return false;
        }
        return line.getString().contains(loc);
    }

    /**
     * 指定 i18n キーの訳文が行に含まれるか（クライアント専用、辞書キーの平文スキャン）。
     *
     * @param line     表示行
     * @param i18nKey  {@code glyphborn.attribute.*} 等
     * @return 部分一致なら true
     */
    private static boolean lineContainsClientLocalizedKey(Component line, String i18nKey) {
        String loc = clientLocalizedString(i18nKey);
        // Applies the same four-character minimum as the attribute-name test.
        if (loc == null || loc.length() < 4) {
            return false;
        }
        return line.getString().contains(loc);
    }

    /**
     * {@code net.minecraft.client.resources.language.I18n} を Dist.CLIENT 時のみ呼ぶ
     *
     * @param key 翻訳キー
     * @return 訳文、解決できなければ null
     */
    private static String clientLocalizedString(String key) {
        // Returns null off the client or for a null key, so both text-scan tests fail there.
        if (FMLEnvironment.dist != Dist.CLIENT || key == null) {
            return null;
        }
        try {
            // Reflection keeps the client-only I18n class from being loaded unless the code
            // actually runs on the client.
            Class<?> i18n = Class.forName("net.minecraft.client.resources.language.I18n");
            String v = (String) i18n.getMethod("m_118938_", String.class, Object[].class).invoke(null, key, new Object[0]);
            // I18n returns the key itself when no translation exists, so that case is treated as
            // unresolved.
            if (v == null || v.equals(key)) {
                return null;
            }
            return v;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * @param list 走査行
     * @param key  キー
     * @return 最初の一致 index
     */
    private static int findFirstTranslatableKeyIndex(List<Component> list, String key) {
        for (int i = 0; i < list.size(); i++) {
            Component c = list.get(i);
            // Matches only on exact key equality and returns -1 when no line has the key.
            if (c.m_214077_() instanceof TranslatableContents tc && key.equals(tc.m_237508_())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 最初の {@code attribute.modifier*} 行の index を返す。
     *
     * @param list 走査行
     * @return 最初の一致 index
     */
    private static int findFirstAttributeModifierLineIndex(List<Component> list) {
        for (int i = 0; i < list.size(); i++) {
            if (isAnyAttributeModifierLine(list.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * strip 後に属性行を差し込む {@code insertAt} index。
     *
     * @param tip   行リスト
     * @param stack 当該アイテム
     * @param rule  設定（CURIOS のみ特判）
     * @return 0 以上 list.size() 以下の index
     */
    public static int attributeBlockInsertIndex(List<Component> tip, ItemStack stack, ItemAttributeRule rule) {
        // A rule whose only type is CURIOS always inserts at position 3, clamped to the list size,
        // so a two-line tooltip gives 2.
        if (appliesOnlyViaCurios(rule)) {
            return Math.min(3, tip.size());
        }
        // Armor inserts directly after the heading for its own slot; any other slot value falls
        // back to the main-hand heading key.
        if (stack.m_41720_() instanceof ArmorItem armor) {
            String key = switch (armor.m_40402_()) {
                case HEAD -> "item.modifiers.head";
                case CHEST -> "item.modifiers.chest";
                case LEGS -> "item.modifiers.legs";
                case FEET -> "item.modifiers.feet";
                default -> "item.modifiers.mainhand";
            };
            int idx = findFirstTranslatableKeyIndex(tip, key);
            if (idx >= 0) {
                return idx + 1;
            }
        }
        // With no slot-specific heading found, inserts after the first item.modifiers heading of
        // any kind.
        for (int i = 0; i < tip.size(); i++) {
            Component line = tip.get(i);
            if (line.m_214077_() instanceof TranslatableContents tc) {
                String k = tc.m_237508_();
                if (k.startsWith("item.modifiers.")) {
                    return i + 1;
                }
            }
        }
        // Without any heading, inserts before the first attribute modifier line, and otherwise at
        // the end of the list.
        int firstAttr = findFirstAttributeModifierLineIndex(tip);
        if (firstAttr >= 0) {
            return firstAttr;
        }
        return tip.size();
    }

    private static boolean isAnyAttributeModifierLine(Component line) {
        if (line.m_214077_() instanceof TranslatableContents tc) {
            return tc.m_237508_().startsWith("attribute.modifier");
        }
        return false;
    }

    private static boolean appliesOnlyViaCurios(ItemAttributeRule rule) {
        // True only when the rule has exactly one type and that type is CURIOS; rule must not be
        // null here.
        return rule.types().size() == 1 && rule.types().contains(RuleType.CURIOS);
    }
}
