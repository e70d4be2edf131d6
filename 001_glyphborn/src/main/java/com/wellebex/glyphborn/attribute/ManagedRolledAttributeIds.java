/*
 * Collects the attribute ids that Glyphborn manages on an item from three sources: the rule's
 * attribute rolls, the keys of the stored glyphborn_attr roll compound, and the add and multiply
 * maps of the rune totals. One entry point sorts each id into a registry-attribute set or a
 * pseudo-id set for tooltip stripping. The other keeps only non-pseudo ids in the epicfight
 * namespace. Both only add to sets the caller owns, so an id named by several sources is stored
 * once.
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

/**
 * Roll rule, stored roll NBT ({@code glyphborn_attr}) aur rune totals se aane wale standard + pseudo
 * attribute ids collect karta hai.
 */
public final class ManagedRolledAttributeIds {
    private ManagedRolledAttributeIds() {
    }

    public static void fillTooltipStripSets(CompoundTag tag, ItemAttributeRule rule, RuneBonusUtil.RuneTotals totals, Set<Attribute> attrs, Set<ResourceLocation> pseudos) {
        for (AttributeRollRule rr : rule.attributeRolls()) addId(rr.attributeId(), attrs, pseudos);
        // The roll compound is read only when it is present as a compound, so a stack without
        // stored rolls still gets the rule and rune ids.
        if (tag.m_128425_("glyphborn_attr", Tag.TAG_COMPOUND)) {
            CompoundTag rolls = tag.m_128469_("glyphborn_attr");
            // Each key is parsed back into an id, and addId's null guard drops any key that yields
            // none.
            for (String k : rolls.m_128431_()) addId(ResourceLocation.m_135820_(k), attrs, pseudos);
        }
        for (ResourceLocation id : totals.adds().keySet()) addId(id, attrs, pseudos);
        for (ResourceLocation id : totals.mults().keySet()) addId(id, attrs, pseudos);
    }

    public static void fillEpicFightManagedResourceLocations(CompoundTag tag, ItemAttributeRule rule, RuneBonusUtil.RuneTotals totals, Set<ResourceLocation> out) {
        for (AttributeRollRule rr : rule.attributeRolls()) addEpicFightId(rr.attributeId(), out);
        if (tag.m_128425_("glyphborn_attr", Tag.TAG_COMPOUND)) {
            for (String k : tag.m_128469_("glyphborn_attr").m_128431_()) addEpicFightId(ResourceLocation.m_135820_(k), out);
        }
        for (ResourceLocation id : totals.adds().keySet()) addEpicFightId(id, out);
        for (ResourceLocation id : totals.mults().keySet()) addEpicFightId(id, out);
    }

    private static void addEpicFightId(ResourceLocation id, Set<ResourceLocation> out) {
        if (id == null) return;
        // An id passes only on its epicfight namespace, whether or not the attribute registry
        // holds it.
        if ("epicfight".equals(id.m_135827_()) && !PseudoAttributes.isPseudo(id)) out.add(id);
    }

    private static void addId(ResourceLocation id, Set<Attribute> attrs, Set<ResourceLocation> pseudos) {
        if (id == null) return;
        if (PseudoAttributes.isPseudo(id)) { pseudos.add(id); return; }
        Attribute attr = BuiltInRegistries.f_256951_.m_7745_(id);
        if (attr != null) attrs.add(attr);
    }
}
