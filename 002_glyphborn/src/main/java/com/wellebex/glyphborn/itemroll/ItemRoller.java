/*
 * Gives items randomized attribute rolls stored in their NBT, arranged by an item tier and a
 * per-affix tier. ensureRolled does the first roll. It picks an item tier from the configured
 * weights, gives each affix a tier capped by that item tier, and draws a value inside that tier's
 * window from ItemTierUtil. Items already flagged as rolled but lacking an item tier get tiers
 * inferred from their stored values instead. The other entry points work on rolled items: they
 * reroll one affix inside its tier, shift one affix tier, or pull every affix down to an item
 * tier. Each method reads tier settings from ItemsConfig on every call and writes through
 * ItemStackNbtUtil.mutate.
 */
package com.wellebex.glyphborn.itemroll;

import com.wellebex.glyphborn.attribute.AttributeNbt;
import com.wellebex.glyphborn.attribute.PseudoAttributes;
import com.wellebex.glyphborn.config.AttributeRollRule;
import com.wellebex.glyphborn.config.ItemAttributeRule;
import com.wellebex.glyphborn.config.ItemsConfig;
import com.wellebex.glyphborn.rune.SocketUtil;
import com.wellebex.glyphborn.util.ItemStackNbtUtil;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

public final class ItemRoller {

    /**
     * Boolean flag set by ensureRolled on a first roll. When it is already true, later calls only
     * run migration. RollHelper compares it before and after a roll to detect a new roll.
     */
    public static final String TAG_ROLLED = "glyphborn_rolled";
    /**
     * Int item tier index. It caps affix tiers in rollAffixTierIndex and shiftAffixTier. Rolled
     * items without it get one written by migrateItemTiersIfNeeded.
     */
    public static final String TAG_ITEM_TIER = "glyphborn_item_tier";

    private ItemRoller() {}

    public static boolean appliesTo(ItemStack stack) {
        return ItemsConfig.appliesTo(stack);
    }

    /**
     * Reads the attack-speed roll multiplier from the item tag. An item with no tag gives the
     * neutral factor 1.0.
     */
    public static float effectiveAttackSpeedFactor(ItemStack stack) {
        CompoundTag tag = ItemStackNbtUtil.read(stack);
        if (tag == null) {
            return 1.0F;
        }
        return effectiveAttackSpeedFactorFromRaw(
                AttributeNbt.getRollMul(tag, BuiltInRegistries.ATTRIBUTE.getKey(Attributes.ATTACK_SPEED.value()))
        );
    }

    /**
     * Any non-positive raw multiplier falls back to 1.0 and positive values pass through
     * unchanged, so 0.0 gives 1.0 and 1.15 stays 1.15.
     */
    public static float effectiveAttackSpeedFactorFromRaw(float raw) {
        return raw <= 0.0F ? 1.0F : raw;
    }

    /**
     * Does nothing when no ItemAttributeRule matches the stack. Otherwise it either performs the
     * one-time roll or, if the item was already rolled, only migrates missing tier data, so
     * calling it repeatedly does not reroll values.
     */
    public static void ensureRolled(ItemStack stack, RandomSource random) {
        ItemAttributeRule rule = ItemsConfig.findRule(stack).orElse(null);
        if (rule == null) {
            return;
        }
        // Tier settings are read once, before the mutation, so every affix on this item is laid
        // out against the same tier count, width growth and overlap.
        List<Float> tierWeights = ItemsConfig.itemTierWeights();
        int tierCount = tierWeights.size();
        float widthGrowth = ItemsConfig.itemTierWidthGrowth();
        float overlap = ItemsConfig.itemTierOverlap();

        ItemStackNbtUtil.mutate(stack, tag -> {
            if (tag.getBoolean(TAG_ROLLED)) {
                migrateItemTiersIfNeeded(tag, rule, tierWeights, tierCount, widthGrowth, overlap, random);
                return;
            }
            // The flag is set before any affix is rolled, inside the same mutation, so the item
            // counts as rolled together with its tier, affixes and sockets.
            tag.putBoolean(TAG_ROLLED, true);
            // The item tier is drawn first because each affix tier below is capped by it.
            int itemTierIndex = ItemTierUtil.rollTierIndex(tierWeights, random);
            tag.putInt(TAG_ITEM_TIER, itemTierIndex);

            for (AttributeRollRule ar : rule.attributeRolls()) {
                if (ar.isDisabled()) {
                    continue;
                }
                ResourceLocation attrId = ar.attributeId();
                // Ids that are neither pseudo attributes nor registered attributes get no roll
                // entry, so an unknown id in the config is skipped silently.
                if (!PseudoAttributes.isPseudo(attrId)
                        && !BuiltInRegistries.ATTRIBUTE.containsKey(attrId)) {
                    continue;
                }
                rollAffixWithTier(tag, ar, itemTierIndex, tierWeights, tierCount, widthGrowth, overlap, random);
            }
            // Sockets are rolled only on this first-roll path; the migration branch returns before
            // reaching it.
            SocketUtil.rollSocketsIntoTag(tag, random, rule);
        });
    }

    /**
     * Rolls one affix: it picks an affix tier no higher than itemTierIndex, computes that tier's
     * window over the rule's range, and stores a uniform draw from the window together with the
     * window bounds and the tier.
     */
    private static void rollAffixWithTier(
            CompoundTag tag,
            AttributeRollRule ar,
            int itemTierIndex,
            List<Float> tierWeights,
            int tierCount,
            float widthGrowth,
            float overlap,
            RandomSource random
    ) {
        int affixTier = ItemTierUtil.rollAffixTierIndex(tierWeights, itemTierIndex, random);
        // A rule is multiplicative when either roll bound differs from 1.0 by more than 1e-6. For
        // example, 1.0 to 1.2 is multiplicative, while 1.0 to 1.0 falls to the additive range.
        boolean isMult = Math.abs(ar.rollMin() - 1.0F) > 1e-6F || Math.abs(ar.rollMax() - 1.0F) > 1e-6F;

        if (isMult) {
            // Multiplicative bounds are moved to an offset around zero before the tier layout is
            // computed and shifted back by +1 when stored. For example, 0.9 to 1.2 becomes -0.1 to
            // 0.2, and a draw of 0.05 is stored as multiplier 1.05 with additive 0.
            float lo = Math.min(ar.rollMin(), ar.rollMax()) - 1.0F;
            float hi = Math.max(ar.rollMin(), ar.rollMax()) - 1.0F;
            float[] window = ItemTierUtil.tierWindow(lo, hi, affixTier, tierCount, widthGrowth, overlap);
            float raw = ItemTierUtil.rollInWindow(window, random);
            AttributeNbt.putRollWithTier(tag, ar.attributeId(),
                    raw + 1.0F, 0.0F,
                    window[0] + 1.0F, window[1] + 1.0F,
                    0.0F, 0.0F, affixTier);
        } else {
            // Additive affixes keep the multiplier and its window at 1.0 and store the drawn value
            // and window in the additive fields.
            float[] window = ItemTierUtil.tierWindow(ar.additiveMin(), ar.additiveMax(), affixTier, tierCount, widthGrowth, overlap);
            float additive = ItemTierUtil.rollInWindow(window, random);
            AttributeNbt.putRollWithTier(tag, ar.attributeId(),
                    1.0F, additive,
                    1.0F, 1.0F,
                    window[0], window[1], affixTier);
        }
    }

    /**
     * Runs only for items already flagged as rolled that lack TAG_ITEM_TIER. For each enabled rule
     * with an entry under glyphborn_attr, it infers a tier from the stored value and rewrites the
     * entry with that tier's window. The item tier becomes the rounded average of those affix
     * tiers.
     */
    private static void migrateItemTiersIfNeeded(
            CompoundTag tag,
            ItemAttributeRule rule,
            List<Float> tierWeights,
            int tierCount,
            float widthGrowth,
            float overlap,
            RandomSource random
    ) {
        if (tag.contains(TAG_ITEM_TIER, Tag.TAG_INT)) {
            return;
        }
        // With no matching affix entries, the item tier defaults to the highest tier index.
        int inferredItemTier = tierCount - 1;
        CompoundTag attrRolls = tag.contains("glyphborn_attr", Tag.TAG_COMPOUND)
                ? tag.getCompound("glyphborn_attr")
                : new CompoundTag();
        int totalAffixes = 0;
        int tierSum = 0;

        for (AttributeRollRule ar : rule.attributeRolls()) {
            if (ar.isDisabled()) {
                continue;
            }
            ResourceLocation id = ar.attributeId();
            if (!attrRolls.contains(id.toString(), Tag.TAG_COMPOUND)) {
                continue;
            }
            boolean isMult = Math.abs(ar.rollMin() - 1.0F) > 1e-6F || Math.abs(ar.rollMax() - 1.0F) > 1e-6F;
            int tier;
            if (isMult) {
                float currentVal = AttributeNbt.getRollMul(tag, id) - 1.0F;
                float lo = Math.min(ar.rollMin(), ar.rollMax()) - 1.0F;
                float hi = Math.max(ar.rollMin(), ar.rollMax()) - 1.0F;
                tier = ItemTierUtil.inferTierIndex(currentVal, lo, hi, tierCount, widthGrowth, overlap);
                float[] window = ItemTierUtil.tierWindow(lo, hi, tier, tierCount, widthGrowth, overlap);
                // The stored value is written back unchanged; only the window bounds and the tier
                // index are added.
                AttributeNbt.putRollWithTier(tag, id,
                        currentVal + 1.0F, 0.0F,
                        window[0] + 1.0F, window[1] + 1.0F,
                        0.0F, 0.0F, tier);
            } else {
                float currentVal = AttributeNbt.getRollAdd(tag, id);
                tier = ItemTierUtil.inferTierIndex(currentVal, ar.additiveMin(), ar.additiveMax(), tierCount, widthGrowth, overlap);
                float[] window = ItemTierUtil.tierWindow(ar.additiveMin(), ar.additiveMax(), tier, tierCount, widthGrowth, overlap);
                AttributeNbt.putRollWithTier(tag, id,
                        1.0F, currentVal,
                        1.0F, 1.0F,
                        window[0], window[1], tier);
            }
            tierSum += tier;
            totalAffixes++;
        }
        if (totalAffixes > 0) {
            // Tiers 1, 2 and 2 average to 5/3, about 1.67, which rounds to item tier 2. The clamp
            // keeps the result inside 0 to tierCount - 1.
            inferredItemTier = Math.round((float) tierSum / totalAffixes);
            inferredItemTier = Math.max(0, Math.min(tierCount - 1, inferredItemTier));
        }
        tag.putInt(TAG_ITEM_TIER, inferredItemTier);
    }

    /**
     * Rerolls one affix value inside its current tier and returns the id that was rerolled. It
     * returns null when no rule matches, no candidate exists, or the target is unknown, disabled
     * or locked.
     */
    public static ResourceLocation rerollOneAffix(ItemStack stack, RandomSource random, ResourceLocation attrId) {
        ItemAttributeRule rule = ItemsConfig.findRule(stack).orElse(null);
        if (rule == null) {
            return null;
        }
        List<Float> tierWeights = ItemsConfig.itemTierWeights();
        int tierCount = tierWeights.size();
        float widthGrowth = ItemsConfig.itemTierWidthGrowth();
        float overlap = ItemsConfig.itemTierOverlap();

        // A one-element array carries the chosen id out of the mutation lambda, because a lambda
        // cannot assign to a local variable.
        ResourceLocation[] result = {null};
        ItemStackNbtUtil.mutate(stack, tag -> {
            // A null attrId means a random pick among enabled affixes that have a stored entry and
            // are not locked. A given attrId is used as is, subject only to the checks below.
            ResourceLocation target = attrId;
            if (target == null) {
                List<ResourceLocation> candidates = new ArrayList<>();
                for (AttributeRollRule ar : rule.attributeRolls()) {
                    if (ar.isDisabled()) continue;
                    ResourceLocation id = ar.attributeId();
                    CompoundTag attrRolls = tag.contains("glyphborn_attr", Tag.TAG_COMPOUND)
                            ? tag.getCompound("glyphborn_attr") : new CompoundTag();
                    if (!attrRolls.contains(id.toString(), Tag.TAG_COMPOUND)) continue;
                    if (AttributeNbt.isAffixLocked(tag, id)) continue;
                    candidates.add(id);
                }
                if (candidates.isEmpty()) return;
                target = candidates.get(random.nextInt(candidates.size()));
            }
            // The first rule whose attribute id equals the target supplies the roll range.
            AttributeRollRule ar = null;
            for (AttributeRollRule r : rule.attributeRolls()) {
                if (r.attributeId().equals(target)) {
                    ar = r;
                    break;
                }
            }
            if (ar == null || ar.isDisabled()) return;
            if (AttributeNbt.isAffixLocked(tag, target)) return;
            // The stored affix tier is kept, so only the value moves inside the same window. A
            // negative stored tier is treated as tier 0.
            int affixTier = AttributeNbt.getAffixTier(tag, target);
            if (affixTier < 0) affixTier = 0;
            boolean isMult = Math.abs(ar.rollMin() - 1.0F) > 1e-6F || Math.abs(ar.rollMax() - 1.0F) > 1e-6F;
             if (isMult) {
                 float lo = Math.min(ar.rollMin(), ar.rollMax()) - 1.0F;
                 float hi = Math.max(ar.rollMin(), ar.rollMax()) - 1.0F;
                 float[] window = ItemTierUtil.tierWindow(lo, hi, affixTier, tierCount, widthGrowth, overlap);
                 float raw = ItemTierUtil.rollInWindow(window, random);
                 AttributeNbt.putRollWithTier(tag, target,
                         raw + 1.0F, 0.0F,
                         window[0] + 1.0F, window[1] + 1.0F,
                         0.0F, 0.0F, affixTier);
             } else {
                 float[] window = ItemTierUtil.tierWindow(ar.additiveMin(), ar.additiveMax(), affixTier, tierCount, widthGrowth, overlap);
                 float additive = ItemTierUtil.rollInWindow(window, random);
                 AttributeNbt.putRollWithTier(tag, target,
                         1.0F, additive,
                         1.0F, 1.0F,
                         window[0], window[1], affixTier);
             }
             result[0] = target;
        });
        return result[0];
    }

    /**
     * Moves one affix up or down by delta tiers, bounded by 0 and the item tier, and rerolls its
     * value in the new tier's window. It returns true only if the tier actually changed and was
     * rewritten.
     */
    public static boolean shiftAffixTier(ItemStack stack, ResourceLocation attrId, int delta, RandomSource random) {
        ItemAttributeRule rule = ItemsConfig.findRule(stack).orElse(null);
        if (rule == null) {
            return false;
        }
        List<Float> tierWeights = ItemsConfig.itemTierWeights();
        int tierCount = tierWeights.size();
        float widthGrowth = ItemsConfig.itemTierWidthGrowth();
        float overlap = ItemsConfig.itemTierOverlap();

        boolean[] changed = {false};
        ItemStackNbtUtil.mutate(stack, tag -> {
            if (AttributeNbt.isAffixLocked(tag, attrId)) return;
            // An item without a stored item tier lets affixes shift up to the highest tier index.
            int itemTier = tag.contains(TAG_ITEM_TIER, Tag.TAG_INT) ? tag.getInt(TAG_ITEM_TIER) : tierCount - 1;
            int current = AttributeNbt.getAffixTier(tag, attrId);
            if (current < 0) current = 0;
            // With item tier 2 and current tier 2, delta +1 gives min(2, 3) = 2, which is
            // unchanged, so false is returned. With current tier 0, delta -1 stays at 0.
            int newTier = Math.max(0, Math.min(itemTier, current + delta));
            if (newTier == current) return;
            AttributeRollRule ar = null;
            for (AttributeRollRule r : rule.attributeRolls()) {
                if (r.attributeId().equals(attrId)) {
                    ar = r;
                    break;
                }
            }
            if (ar == null || ar.isDisabled()) return;
            boolean isMult = Math.abs(ar.rollMin() - 1.0F) > 1e-6F || Math.abs(ar.rollMax() - 1.0F) > 1e-6F;
             if (isMult) {
                 float lo = Math.min(ar.rollMin(), ar.rollMax()) - 1.0F;
                 float hi = Math.max(ar.rollMin(), ar.rollMax()) - 1.0F;
                 float[] window = ItemTierUtil.tierWindow(lo, hi, newTier, tierCount, widthGrowth, overlap);
                 float raw = ItemTierUtil.rollInWindow(window, random);
                 AttributeNbt.putRollWithTier(tag, attrId,
                         raw + 1.0F, 0.0F,
                         window[0] + 1.0F, window[1] + 1.0F,
                         0.0F, 0.0F, newTier);
             } else {
                 float[] window = ItemTierUtil.tierWindow(ar.additiveMin(), ar.additiveMax(), newTier, tierCount, widthGrowth, overlap);
                 float additive = ItemTierUtil.rollInWindow(window, random);
                 AttributeNbt.putRollWithTier(tag, attrId,
                         1.0F, additive,
                         1.0F, 1.0F,
                         window[0], window[1], newTier);
             }
             changed[0] = true;
        });
        return changed[0];
    }

    /**
     * Rerolls every enabled affix whose stored tier is above itemTier so that it lands exactly at
     * itemTier. Affix locks are not consulted here, and TAG_ITEM_TIER itself is not written.
     */
    public static void clampAffixTiersToItemTier(ItemStack stack, int itemTier, RandomSource random) {
        ItemAttributeRule rule = ItemsConfig.findRule(stack).orElse(null);
        if (rule == null) {
            return;
        }
        List<Float> tierWeights = ItemsConfig.itemTierWeights();
        int tierCount = tierWeights.size();
        float widthGrowth = ItemsConfig.itemTierWidthGrowth();
        float overlap = ItemsConfig.itemTierOverlap();

        ItemStackNbtUtil.mutate(stack, tag -> {
            for (AttributeRollRule ar : rule.attributeRolls()) {
                if (ar.isDisabled()) continue;
                ResourceLocation id = ar.attributeId();
                int tier = AttributeNbt.getAffixTier(tag, id);
                // Affixes already at or below the cap keep both their value and their tier.
                if (tier <= itemTier) continue;
                boolean isMult = Math.abs(ar.rollMin() - 1.0F) > 1e-6F || Math.abs(ar.rollMax() - 1.0F) > 1e-6F;
                 if (isMult) {
                     float lo = Math.min(ar.rollMin(), ar.rollMax()) - 1.0F;
                     float hi = Math.max(ar.rollMin(), ar.rollMax()) - 1.0F;
                     float[] window = ItemTierUtil.tierWindow(lo, hi, itemTier, tierCount, widthGrowth, overlap);
                     float raw = ItemTierUtil.rollInWindow(window, random);
                     AttributeNbt.putRollWithTier(tag, id,
                             raw + 1.0F, 0.0F,
                             window[0] + 1.0F, window[1] + 1.0F,
                             0.0F, 0.0F, itemTier);
                 } else {
                     float[] window = ItemTierUtil.tierWindow(ar.additiveMin(), ar.additiveMax(), itemTier, tierCount, widthGrowth, overlap);
                     float additive = ItemTierUtil.rollInWindow(window, random);
                     AttributeNbt.putRollWithTier(tag, id,
                             1.0F, additive,
                             1.0F, 1.0F,
                             window[0], window[1], itemTier);
                 }
            }
        });
    }
}
