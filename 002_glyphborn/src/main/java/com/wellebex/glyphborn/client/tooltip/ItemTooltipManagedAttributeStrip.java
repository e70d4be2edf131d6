/*
 * Decides which tooltip lines show stats the mod rebuilds, removes them, finds where the rebuilt
 * block should go, and drops modifier headers left with no content. Both stripping entry points
 * build the same sets: registry attributes and pseudo ids from the rolled tag, the rule and the
 * rune totals, plus Epic Fight ids. They then test each line through one shared predicate. A line
 * matches on a rule's custom display name, through the matcher classes, on the client's localized
 * name text, or as an Epic Fight literal duplicate. Lines keyed glyphborn.tooltip. are never
 * stripped. Localized text is looked up through I18n by reflection, and only on the client dist.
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
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

/**
 * Strips vanilla {@code item.modifiers.*} and equipment-style {@code attribute.modifier.*} lines whose
 * stats this mod rebuilds from {@code roll_order} + runes. Used for layout (insert rebuilt block in place)
 * and to drop duplicate stat lines.
 */
public final class ItemTooltipManagedAttributeStrip {
    /** Effective durability line key; does not count as content of a modifier section. */
    private static final String TOOLTIP_EFFECTIVE_DURABILITY = "glyphborn.tooltip.effective_durability";

    private ItemTooltipManagedAttributeStrip() {}

    /**
     * Removes modifier headers (e.g. {@code item.modifiers.mainhand}) that no longer have attribute-modifier
     * lines in their section.
     */
    public static void removeEmptyModifierHeaders(List<Component> tip) {
        // The loop walks backward so that removing a header does not shift the lines still to be
        // checked. Once a later empty header is gone, the scan for an earlier header runs on past
        // the place where it stood.
        for (int i = tip.size() - 1; i >= 0; i--) {
            Component line = tip.get(i);
            if (!(line.getContents() instanceof TranslatableContents tc)) {
                continue;
            }
            if (!tc.getKey().startsWith("item.modifiers.")) {
                continue;
            }
            if (!modifierSectionHasVanillaAttrOrManagedBlock(tip, i + 1)) {
                tip.remove(i);
            }
        }
    }

    /** True if lines after {@code fromIndex} until the next {@code item.modifiers.} header contain vanilla modifiers or our managed block. */
    private static boolean modifierSectionHasVanillaAttrOrManagedBlock(List<Component> tip, int fromIndex) {
        // The section runs to the next item.modifiers. header or to the end of the tooltip.
        // Literal, non-translatable lines and the durability line never count as content, so a
        // header followed only by them is removed.
        for (int j = fromIndex; j < tip.size(); j++) {
            Component next = tip.get(j);
            // A shift placeholder line counts as content before any key check is made.
            if (ShiftAttrPlaceholder.parseSessionIndex(next) != null) {
                return true;
            }
            if (!(next.getContents() instanceof TranslatableContents ntc)) {
                continue;
            }
            String key = ntc.getKey();
            if (key.startsWith("item.modifiers.")) {
                return false;
            }
            if (TOOLTIP_EFFECTIVE_DURABILITY.equals(key)) {
                continue;
            }
            if (key.startsWith("attribute.modifier")) {
                return true;
            }
            // Lines of our rebuilt block.
            if (key.startsWith("glyphborn.tooltip.")) {
                return true;
            }
        }
        return false;
    }

    public static boolean shouldStripManagedTooltipLine(
            Component line, CompoundTag tag, ItemAttributeRule rule, RuneBonusUtil.RuneTotals totals, ItemStack stack) {
        // The id sets are rebuilt on every call from the current tag, rule and totals.
        Set<Attribute> attrs = new HashSet<>();
        Set<ResourceLocation> pseudos = new HashSet<>();
        ManagedRolledAttributeIds.fillTooltipStripSets(tag, rule, totals, attrs, pseudos);
        Set<ResourceLocation> epicIds = new HashSet<>();
        ManagedRolledAttributeIds.fillEpicFightManagedResourceLocations(tag, rule, totals, epicIds);
        mergeEpicFightTooltipStripIds(stack, rule, attrs, epicIds);
        return shouldStripLineForManagedStats(line, attrs, pseudos, true, rule, epicIds);
    }

    /**
     * Removes matching lines from {@code tip}. Returns the smallest index of a removed line, or empty.
     */
    public static OptionalInt stripManagedAttributeLines(
            List<Component> tip, CompoundTag tag, ItemAttributeRule rule,
            RuneBonusUtil.RuneTotals totals, ItemStack stack) {
        Set<Attribute> attrs = new HashSet<>();
        Set<ResourceLocation> pseudos = new HashSet<>();
        ManagedRolledAttributeIds.fillTooltipStripSets(tag, rule, totals, attrs, pseudos);
        Set<ResourceLocation> epicIds = new HashSet<>();
        ManagedRolledAttributeIds.fillEpicFightManagedResourceLocations(tag, rule, totals, epicIds);
        mergeEpicFightTooltipStripIds(stack, rule, attrs, epicIds);

        List<Integer> toRemove = new ArrayList<>();
        // Every line is tested, and matching indices are collected in ascending order before
        // anything is removed.
        for (int i = 0; i < tip.size(); i++) {
            Component line = tip.get(i);
            if (shouldStripLineForManagedStats(line, attrs, pseudos, true, rule, epicIds)) {
                toRemove.add(i);
            }
        }
        if (toRemove.isEmpty()) {
            return OptionalInt.empty();
        }
        int minRemoved = toRemove.stream().mapToInt(Integer::intValue).min().orElseThrow();
        for (int i = toRemove.size() - 1; i >= 0; i--) {
            // The cast selects remove by index. Without it, remove(Object) would look for an equal
            // Integer element.
            tip.remove((int) toRemove.get(i));
        }
        return OptionalInt.of(minRemoved);
    }

    /**
     * Merges Epic Fight attribute {@link ResourceLocation}s into {@code epicIds} so duplicate lines
     * (e.g. Impact) get stripped and only our rebuilt rolled block remains.
     * If none were found but {@link EpicFightItemTooltipCompat#isEpicFightLoaded()}, still strip
     * the well-known Epic Fight ids when this stack's rule includes {@link RuleType#MELEE} and the
     * stack has a non-empty Epic Fight capability.
     */
    private static void mergeEpicFightTooltipStripIds(
            ItemStack stack, ItemAttributeRule rule, Set<Attribute> attrs, Set<ResourceLocation> epicIds) {
        // Any managed registry attribute in the epicfight namespace is added as an Epic Fight id.
        for (Attribute attribute : attrs) {
            ResourceLocation id = BuiltInRegistries.ATTRIBUTE.getKey(attribute);
            if (id != null && "epicfight".equals(id.getNamespace())) {
                epicIds.add(id);
            }
        }
        // The fallback below is used only when neither the rolled data nor the attributes yielded
        // any Epic Fight id.
        if (!epicIds.isEmpty()) {
            return;
        }
        if (stack == null || stack.isEmpty() || rule == null) {
            return;
        }
        if (!EpicFightItemTooltipCompat.isEpicFightLoaded() || !rule.hasType(RuleType.MELEE)) {
            return;
        }
        if (!EpicFightItemTooltipCompat.itemStackHasNonEmptyEpicFightCapability(stack)) {
            return;
        }
        // Each of the three ids is added only if it parses, so a null from tryParse is skipped.
        ResourceLocation armorNegation = ResourceLocation.tryParse("epicfight:armor_negation");
        ResourceLocation impact = ResourceLocation.tryParse("epicfight:impact");
        ResourceLocation maxStrikes = ResourceLocation.tryParse("epicfight:max_strikes");
        if (armorNegation != null) {
            epicIds.add(armorNegation);
        }
        if (impact != null) {
            epicIds.add(impact);
        }
        if (maxStrikes != null) {
            epicIds.add(maxStrikes);
        }
    }

    private static boolean shouldStripLineForManagedStats(
            Component line,
            Set<Attribute> attrs,
            Set<ResourceLocation> pseudos,
            boolean matchPlainLocalizedName,
            ItemAttributeRule rule,
            Set<ResourceLocation> epicFightManagedIds) {
        // The mod's own rebuilt lines are exempt, so they survive any later stripping pass.
        if (line.getContents() instanceof TranslatableContents tooltipTc
                && tooltipTc.getKey().startsWith("glyphborn.tooltip.")) {
            return false;
        }
        // A rule's custom name matches as a plain substring of the line's text. For example, a
        // desc_name of "Fire Power" strips any line containing "Fire Power". Blank names are
        // skipped, and only registry attributes are checked here, not pseudo ids.
        if (rule != null) {
            String lineStr = line.getString();
            for (Attribute attribute : attrs) {
                ResourceLocation aid = BuiltInRegistries.ATTRIBUTE.getKey(attribute);
                if (aid == null) {
                    continue;
                }
                Optional<String> descName = rule.descNameFor(aid);
                if (descName.isEmpty()) {
                    continue;
                }
                String frag = descName.get().trim();
                if (!frag.isEmpty() && lineStr.contains(frag)) {
                    return true;
                }
            }
        }
        for (Attribute attribute : attrs) {
            if (TooltipLineAttributeMatcher.matchesRegistryAttributeTooltipLine(line, attribute)) {
                return true;
            }
            if (matchPlainLocalizedName && lineContainsClientLocalizedAttributeName(line, attribute)) {
                return true;
            }
        }
        for (ResourceLocation pseudo : pseudos) {
            if (TooltipLineAttributeMatcher.matchesPseudoAttributeTooltipLine(line, pseudo)) {
                return true;
            }
            if (matchPlainLocalizedName && lineContainsClientLocalizedKey(line, "glyphborn.attribute." + pseudo.getPath())) {
                return true;
            }
        }
        // The literal-duplicate check runs last, so it only decides lines that no managed
        // attribute or pseudo id has matched.
        if (EpicFightTooltipLiteralDuplicates.shouldStripLiteralDuplicate(line, epicFightManagedIds)) {
            return true;
        }
        return false;
    }

    private static boolean lineContainsClientLocalizedAttributeName(Component line, Attribute attr) {
        // This always returns false off the client dist, so only the matchers apply there.
        if (attr == null || FMLEnvironment.dist != Dist.CLIENT) {
            return false;
        }
        String loc = clientLocalizedString(attr.getDescriptionId());
        // Localized names shorter than 4 characters are ignored, so a short name cannot match
        // unrelated lines that merely contain those letters.
        if (loc == null || loc.length() < 4) {
            return false;
        }
        return line.getString().contains(loc);
    }

    private static boolean lineContainsClientLocalizedKey(Component line, String i18nKey) {
        String loc = clientLocalizedString(i18nKey);
        if (loc == null || loc.length() < 4) {
            return false;
        }
        return line.getString().contains(loc);
    }

    private static String clientLocalizedString(String key) {
        if (FMLEnvironment.dist != Dist.CLIENT || key == null) {
            return null;
        }
        try {
            // The client-only I18n class is reached by reflection, so this class does not link it
            // directly when loaded on another dist.
            Class<?> i18n = Class.forName("net.minecraft.client.resources.language.I18n");
            boolean exists = (Boolean) i18n.getMethod("exists", String.class).invoke(null, key);
            // A key with no translation returns null, so no text is matched for it.
            if (!exists) {
                return null;
            }
            return (String) i18n.getMethod("get", String.class, Object[].class).invoke(null, key, new Object[0]);
        } catch (Throwable ignored) {
            // Any failure, including a reflection error, counts as no localized text, and the
            // caller then reports no match.
            return null;
        }
    }

    /**
     * Returns the index of the first line whose translation key equals the given key exactly, or
     * -1 when there is none.
     */
    private static int findFirstTranslatableKeyIndex(List<Component> tip, String key) {
        for (int i = 0; i < tip.size(); i++) {
            if (!(tip.get(i).getContents() instanceof TranslatableContents tc)) {
                continue;
            }
            if (key.equals(tc.getKey())) {
                return i;
            }
        }
        return -1;
    }

    private static int findFirstAttributeModifierLineIndex(List<Component> tip) {
        for (int i = 0; i < tip.size(); i++) {
            if (isAnyAttributeModifierLine(tip.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Index after the header line of the modifier section we should insert before (or {@code tip.size()}).
     */
    public static int attributeBlockInsertIndex(List<Component> tip, ItemStack stack, ItemAttributeRule rule) {
        // For curios-only rules the block goes at index 3, or at the end when the tooltip has
        // fewer lines.
        if (appliesOnlyViaCurios(rule)) {
            return Math.min(3, tip.size());
        }
        // For armor the block goes right after the header for its own slot. Slots other than the
        // four armor ones look for the mainhand header. If the header is missing, the search falls
        // through to the general cases.
        if (stack.getItem() instanceof ArmorItem armor) {
            var slot = armor.getEquipmentSlot();
            String key =
                    switch (slot) {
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
        // Otherwise the block goes right after the first modifier header of any kind.
        for (int i = 0; i < tip.size(); i++) {
            if (!(tip.get(i).getContents() instanceof TranslatableContents tc)) {
                continue;
            }
            if (tc.getKey().startsWith("item.modifiers.")) {
                return i + 1;
            }
        }
        // With no header, the block goes before the first modifier line. With no modifier line
        // either, it goes at the end.
        int firstAttr = findFirstAttributeModifierLineIndex(tip);
        if (firstAttr >= 0) {
            return firstAttr;
        }
        return tip.size();
    }

    private static boolean isAnyAttributeModifierLine(Component line) {
        return line.getContents() instanceof TranslatableContents tc
                && tc.getKey().startsWith("attribute.modifier");
    }

    private static boolean appliesOnlyViaCurios(ItemAttributeRule rule) {
        // True only when CURIOS is the rule's single type. A rule that also has another type takes
        // the normal placement.
        return rule.types().size() == 1 && rule.types().contains(RuleType.CURIOS);
    }
}
