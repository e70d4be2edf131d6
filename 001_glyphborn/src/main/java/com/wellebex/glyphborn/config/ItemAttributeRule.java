package com.wellebex.glyphborn.config;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Item-based affix rule derived from {@code items} entries.
 * <p>
 * Entry kinds:
 * <ul>
 * <li>{@code minecraft:diamond_sword} — item registry id</li>
 * <li>{@code #minecraft:sword} — item tag (lower specificity than an exact ID)</li>
 * </ul>
 */
public final class ItemAttributeRule {
    private final List<String> itemEntries;
    private final EnumSet<RuleType> types;
    public final int socketMin;
    public final int socketMax;
    private final List<AttributeRollRule> attributeRolls;
    private final List<String> curiosTypeSlots;

    // Cached percent/flat classification per attribute (populated at construction)
    private final Map<ResourceLocation, Boolean> percentByAttribute;

    public ItemAttributeRule(List<String> itemEntries, EnumSet<RuleType> types, int socketMin, int socketMax,
                             List<AttributeRollRule> attributeRolls, List<String> curiosTypeSlots) {
        // List.copyOf rejects null lists and null elements, so every list argument must be
        // non-null and hold no nulls.
        this.itemEntries = List.copyOf(itemEntries);
        // Copied so later changes to the caller's set don't reach this rule.
        this.types = types.isEmpty() ? EnumSet.noneOf(RuleType.class) : EnumSet.copyOf(types);
        this.socketMin = socketMin;
        this.socketMax = socketMax;
        this.attributeRolls = List.copyOf(attributeRolls);
        this.curiosTypeSlots = List.copyOf(curiosTypeSlots);
        // Map.copyOf in buildPercentMap rejects null keys, so every roll needs a non-null
        // attribute id.
        this.percentByAttribute = buildPercentMap(attributeRolls);
    }

    public List<AttributeRollRule> attributeRolls() { return attributeRolls; }
    public List<String> curiosSlots() { return curiosTypeSlots; }

    public boolean allowsCurioSlot(String identifier) {
        // An empty slot list allows every slot. Otherwise names match case-insensitively.
        if (curiosTypeSlots.isEmpty()) return true;
        for (String s : curiosTypeSlots) {
            if (s != null && s.equalsIgnoreCase(identifier)) return true;
        }
        return false;
    }

    public boolean matches(ItemStack stack) {
        return matchSpecificity(stack) >= 0;
    }

    /**
     * Returns match priority: 2 = exact item ID, 1 = tag, -1 = no match.
     * When multiple entries match, the most specific (highest score) wins.
     */
    public int matchSpecificity(ItemStack stack) {
        // Empty stacks never match.
        if (stack.m_41619_()) return -1;
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        boolean tagMatch = false;
        for (String entry : itemEntries) {
            if (entry == null || entry.isBlank()) continue;
            // A tag hit only records the match and keeps scanning, because a later exact id still
            // outranks it. Entries are re-parsed on every call.
            if (entry.startsWith("#")) {
                ResourceLocation tagId = ResourceLocation.m_135820_(entry.substring(1));
                if (tagId != null) {
                    TagKey<Item> tag = TagKey.m_203882_(Registries.f_256913_, tagId);
                    if (stack.m_204117_(tag)) tagMatch = true;
                }
            } else {
                ResourceLocation entryId = ResourceLocation.m_135820_(entry);
                // Returns at the first exact id, even if a tag entry came earlier.
                if (entryId != null && entryId.equals(id)) return 2;
            }
        }
        return tagMatch ? 1 : -1;
    }

    public boolean hasType(RuleType type) {
        return types.contains(type);
    }

    public boolean hasAnyType(RuleType... requested) {
        for (RuleType t : requested) {
            if (types.contains(t)) return true;
        }
        return false;
    }

    /**
     * True when at least one declared type can run with currently loaded mods.
     * Empty rules are always considered active.
     */
    public boolean isActiveForLoadedMods() {
        if (types.isEmpty()) {
            return true;
        }
        // Works on a copy, so the rule's own set is never passed on.
        return !RuleType.withoutUnavailableCurios(EnumSet.copyOf(types)).isEmpty();
    }

    public EnumSet<RuleType> types() {
        // Returns a fresh copy that callers may modify.
        return types.isEmpty() ? EnumSet.noneOf(RuleType.class) : EnumSet.copyOf(types);
    }

    /**
     * True if this rule declares the given attribute as percent-type, false otherwise
     * (including attributes not present in this rule).
     */
    public boolean isPercentAttribute(ResourceLocation id) {
        if (id == null) return false;
        return percentByAttribute.getOrDefault(id, false);
    }

    /**
     * True if the rule explicitly declared {@code its_percent} for this attribute.
     */
    public boolean hasPercentOverride(ResourceLocation id) {
        // True for every attribute listed in the rolls, whether its flag is true or false.
        return id != null && percentByAttribute.containsKey(id);
    }

    public Optional<String> descNameFor(ResourceLocation attrId) {
        if (attrId == null) return Optional.empty();
        for (AttributeRollRule ar : attributeRolls) {
            // The first roll for the attribute decides, even if its description is empty.
            if (ar.attributeId().equals(attrId)) return ar.descName();
        }
        return Optional.empty();
    }

    public static TagKey<Item> parseTag(String s) {
        String t = s.trim();
        // Surrounding whitespace and one optional '#' are stripped, so " #minecraft:swords" and
        // "minecraft:swords" give the same tag.
        if (t.startsWith("#")) t = t.substring(1);
        ResourceLocation rl = ResourceLocationParser.parse(t);
        return TagKey.m_203882_(Registries.f_256913_, rl);
    }

    /**
     * Builds the percent/flat classification map from this rule's attribute roll entries.
     * First declaration wins on conflict.
     */
    private static Map<ResourceLocation, Boolean> buildPercentMap(List<AttributeRollRule> attrs) {
        Map<ResourceLocation, Boolean> map = new HashMap<>();
        for (AttributeRollRule attr : attrs) {
            map.putIfAbsent(attr.attributeId(), attr.itsPercent());
        }
        return Map.copyOf(map);
    }
}
