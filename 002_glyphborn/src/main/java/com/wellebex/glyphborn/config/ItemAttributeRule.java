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
 * A single type-scoped ruleset: which items it targets, which rule types it
 * governs, the socket count range, and the attribute rolls it allows.
 *
 * <ul>
 *   <li>{@link #attributeRolls()} lists the attributes this rule covers.</li>
 *   <li>{@link #curiosSlots()} restricts the accepted curio slot identifiers.
 *       Empty means any slot is accepted.</li>
 * </ul>
 */
public final class ItemAttributeRule {

    private final List<String> itemEntries;
    private final EnumSet<RuleType> types;
    public final int socketMin;
    public final int socketMax;
    private final List<AttributeRollRule> attributeRolls;
    private final List<String> curiosTypeSlots;
    /**
     * Percent flag per attribute id, built from the attribute rolls only.
     * Absence means the attribute has no roll entry in this rule.
     */
    private final Map<ResourceLocation, Boolean> percentByAttribute;

    public ItemAttributeRule(
            List<String> itemEntries,
            EnumSet<RuleType> types,
            int socketMin,
            int socketMax,
            List<AttributeRollRule> attributeRolls,
            List<String> curiosTypeSlots) {
        // List.copyOf throws NullPointerException on any null element and detaches the rule from
        // later changes to the caller's lists.
        this.itemEntries = List.copyOf(itemEntries);
        this.types = types.isEmpty() ? EnumSet.noneOf(RuleType.class) : EnumSet.copyOf(types);
        // The socket range is stored as given, with no check that socketMin is at most socketMax.
        this.socketMin = socketMin;
        this.socketMax = socketMax;
        this.attributeRolls = List.copyOf(attributeRolls);
        this.curiosTypeSlots = List.copyOf(curiosTypeSlots);
        this.percentByAttribute = buildPercentMap(attributeRolls);
    }

    /** The attribute rolls this rule allows. */
    public List<AttributeRollRule> attributeRolls() {
        return attributeRolls;
    }

    public List<String> curiosSlots() {
        return curiosTypeSlots;
    }

    public boolean allowsCurioSlot(String identifier) {
        // An empty list accepts any identifier, null included; otherwise matching ignores case and
        // a null identifier is rejected.
        if (curiosTypeSlots.isEmpty()) {
            return true;
        }
        for (String s : curiosTypeSlots) {
            if (s != null && s.equalsIgnoreCase(identifier)) {
                return true;
            }
        }
        return false;
    }

    public boolean matches(ItemStack stack) {
        return matchSpecificity(stack) >= 0;
    }

    /**
     * Returns 2 for an exact item-id entry, 1 for a tag match and -1 for no
     * match, so exact item-id entries outrank tag entries.
     */
    public int matchSpecificity(ItemStack stack) {
        if (stack.isEmpty()) {
            return -1;
        }
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        boolean tagMatch = false;
        // An exact id returns immediately, but a tag hit keeps scanning, so a later exact entry
        // still wins; for an iron sword, ["#minecraft:swords", "minecraft:iron_sword"] gives 2.
        for (String entry : itemEntries) {
            if (entry == null || entry.isBlank()) {
                continue;
            }
            if (entry.startsWith("#")) {
                // Entries that do not parse as a resource location are skipped silently.
                ResourceLocation tagId = ResourceLocation.tryParse(entry.substring(1));
                if (tagId != null) {
                    TagKey<Item> tag = TagKey.create(Registries.ITEM, tagId);
                    if (stack.is(tag)) {
                        tagMatch = true;
                    }
                }
                continue;
            }
            ResourceLocation entryId = ResourceLocation.tryParse(entry);
            if (entryId != null && entryId.equals(id)) {
                return 2;
            }
        }
        return tagMatch ? 1 : -1;
    }

    public boolean hasType(RuleType type) {
        return types.contains(type);
    }

    public boolean hasAnyType(RuleType... requested) {
        for (RuleType t : requested) {
            if (types.contains(t)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if the rule has no types or governs at least one type usable on this
     * install (CURIOS without Curios loaded does not count).
     */
    public boolean isActiveForLoadedMods() {
        if (types.isEmpty()) {
            return true;
        }
        // A copy is passed so the stored type set is never handed to other code.
        return !RuleType.withoutUnavailableCurios(EnumSet.copyOf(types)).isEmpty();
    }

    public EnumSet<RuleType> types() {
        // Returns a copy so callers cannot change this rule's types.
        return types.isEmpty() ? EnumSet.noneOf(RuleType.class) : EnumSet.copyOf(types);
    }

    /** True only when a roll entry for this attribute declares it as percent. */
    public boolean isPercentAttribute(ResourceLocation id) {
        // False for an attribute with no roll entry and for one whose first entry is not percent.
        return id != null && percentByAttribute.getOrDefault(id, false);
    }

    /** True when {@code id} has a roll entry in this rule. */
    public boolean hasPercentOverride(ResourceLocation id) {
        return id != null && percentByAttribute.containsKey(id);
    }

    /** Optional item-local attribute label from the first matching roll entry. */
    public Optional<String> descNameFor(ResourceLocation attrId) {
        if (attrId == null) {
            return Optional.empty();
        }
        for (AttributeRollRule ar : attributeRolls) {
            if (ar.attributeId().equals(attrId)) {
                // The first entry for the attribute decides, even if its label is empty; later
                // entries are not consulted.
                return ar.descName();
            }
        }
        return Optional.empty();
    }

    /** Parse an entry of the form {@code modid:name}, with or without a leading '#', into an item TagKey. */
    public static TagKey<Item> parseTag(String s) {
        // Only one leading '#' is stripped, after trimming; a null argument throws here.
        String t = s.trim();
        if (t.startsWith("#")) {
            t = t.substring(1);
        }
        ResourceLocation rl = ResourceLocationParser.parse(t);
        return TagKey.create(Registries.ITEM, rl);
    }

    /**
     * Build the percent-display map from the attribute rolls only.
     * The first entry for an attribute wins.
     */
    private static Map<ResourceLocation, Boolean> buildPercentMap(List<AttributeRollRule> attrs) {
        Map<ResourceLocation, Boolean> map = new HashMap<>();
        for (AttributeRollRule ar : attrs) {
            // putIfAbsent keeps the first entry, the same one descNameFor uses for labels.
            map.putIfAbsent(ar.attributeId(), ar.itsPercent());
        }
        return Map.copyOf(map);
    }
}
