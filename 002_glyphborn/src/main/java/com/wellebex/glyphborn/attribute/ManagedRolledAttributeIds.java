/*
 * Gathers the attribute ids an item's Glyphborn data touches from four sources in turn: the rule's
 * configured attribute rolls, the keys of the stored roll compound, and the ids in the rune
 * totals' add and multiplier maps. fillTooltipStripSets splits them into registered attributes and
 * glyphborn-namespace pseudo ids. fillEpicFightManagedResourceLocations keeps only
 * epicfight-namespace ids. Both add into sets supplied by the caller, so ids repeated across
 * sources collapse into one entry and the sets' existing contents are kept.
 */
package com.wellebex.glyphborn.attribute;

import com.wellebex.glyphborn.config.AttributeRollRule;
import com.wellebex.glyphborn.config.ItemAttributeRule;
import com.wellebex.glyphborn.rune.RuneBonusUtil;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;

/** Collects the attribute ids managed by Glyphborn from item rules, stored rolls and rune totals. */
public final class ManagedRolledAttributeIds {
    private ManagedRolledAttributeIds() {}

    public static void fillTooltipStripSets(
            CompoundTag tag,
            ItemAttributeRule rule,
            RuneBonusUtil.RuneTotals totals,
            Set<Attribute> attrs,
            Set<ResourceLocation> pseudos) {
        for (AttributeRollRule rr : rule.attributeRolls()) {
            addId(rr.attributeId(), attrs, pseudos);
        }
        if (tag.contains(AttributeNbt.TAG_ATTR_ROLLS, Tag.TAG_COMPOUND)) {
            CompoundTag rolls = tag.getCompound(AttributeNbt.TAG_ATTR_ROLLS);
            for (String k : rolls.getAllKeys()) {
                // tryParse returns null for a key that is not a valid resource location, and addId
                // skips null.
                addId(ResourceLocation.tryParse(k), attrs, pseudos);
            }
        }
        for (ResourceLocation id : totals.adds().keySet()) {
            addId(id, attrs, pseudos);
        }
        for (ResourceLocation id : totals.mults().keySet()) {
            addId(id, attrs, pseudos);
        }
    }

    /** Collects the managed ids in the {@code epicfight:} namespace. */
    public static void fillEpicFightManagedResourceLocations(
            CompoundTag tag,
            ItemAttributeRule rule,
            RuneBonusUtil.RuneTotals totals,
            Set<ResourceLocation> out) {
        for (AttributeRollRule rr : rule.attributeRolls()) {
            addEpicFightId(rr.attributeId(), out);
        }
        if (tag.contains(AttributeNbt.TAG_ATTR_ROLLS, Tag.TAG_COMPOUND)) {
            for (String k : tag.getCompound(AttributeNbt.TAG_ATTR_ROLLS).getAllKeys()) {
                addEpicFightId(ResourceLocation.tryParse(k), out);
            }
        }
        for (ResourceLocation id : totals.adds().keySet()) {
            addEpicFightId(id, out);
        }
        for (ResourceLocation id : totals.mults().keySet()) {
            addEpicFightId(id, out);
        }
    }

    /**
     * Accepts null so unparseable roll keys can be passed straight through.
     */
    private static void addEpicFightId(ResourceLocation id, Set<ResourceLocation> out) {
        if (id != null && "epicfight".equals(id.getNamespace()) && !PseudoAttributes.isPseudo(id)) {
            out.add(id);
        }
    }

    private static void addId(ResourceLocation id, Set<Attribute> attrs, Set<ResourceLocation> pseudos) {
        if (id == null) {
            return;
        }
        // Pseudo ids are checked first, so they never reach the registry lookup.
        if (PseudoAttributes.isPseudo(id)) {
            pseudos.add(id);
            return;
        }
        // Ids with no entry in the attribute registry are dropped rather than added to either set.
        Attribute attr = BuiltInRegistries.ATTRIBUTE.get(id);
        if (attr != null) {
            attrs.add(attr);
        }
    }
}
