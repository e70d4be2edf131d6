/*
 * Rolls random stat affixes onto rune items from their RunesConfig rules, and sums the affixes of
 * runes socketed in a host item into per-attribute totals. ensureRolledRune rolls each rune stack
 * once: it picks a weighted tier, then rolls the guaranteed affixes and a budget-limited set of
 * pool affixes, each stored as an affixTag compound, and then records the rule's grant types.
 * aggregateFor reads the sockets of a rolled, configured host. It widens the host's types with
 * grant types whose allowedOn types match its base types, keeps only the affixes whose types
 * match, and sums their values into additive or multiplicative maps. applyFormula combines those
 * totals with the item's own roll factors.
 */
package com.wellebex.glyphborn.rune;

import com.wellebex.glyphborn.attribute.durability.DurabilityManager;
import com.wellebex.glyphborn.config.ItemAttributeRule;
import com.wellebex.glyphborn.config.ItemsConfig;
import com.wellebex.glyphborn.config.RuleType;
import com.wellebex.glyphborn.config.RunesConfig;
import com.wellebex.glyphborn.itemroll.RollHelper;
import com.wellebex.glyphborn.util.ItemStackNbtUtil;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

public final class RuneBonusUtil {
    /**
     * Keys written on a rune stack: the rolled flag, the tier index, the affix list, and the
     * grant-type list, which aggregateFor also reads from socket compounds.
     */
    public static final String TAG_RUNE_ROLLED = "glyphborn_rune_rolled";
    public static final String TAG_RUNE_TIER = "glyphborn_rune_tier";
    public static final String TAG_RUNE_AFFIXES = "glyphborn_rune_affixes";
    public static final String TAG_GRANT_TYPES = "glyphborn_grant_types";

    /**
     * Keys inside one affix compound, written by affixTag and read back during aggregation.
     */
    private static final String AFFIX_ID = "Id";
    public static final String AFFIX_DESC_NAME = "DescName";
    private static final String AFFIX_MUL = "Mul";
    private static final String AFFIX_VAL = "V";
    private static final String AFFIX_TIER = "Tier";
    private static final String AFFIX_MIN = "Min";
    private static final String AFFIX_MAX = "Max";
    private static final String AFFIX_PERCENT = "Pct";
    private static final String AFFIX_TYPES = "Types";
    private static final String AFFIX_CURIOS_SLOTS = "CuriosSlots";

    /**
     * Keys inside one grant-type compound: the granted type id, and the list of base types, at
     * least one of which the host must have.
     */
    private static final String GT_TYPE = "T";
    private static final String GT_ON = "On";

    private RuneBonusUtil() {}

    /**
     * Summed rune affix values per attribute: additive values in {@code adds}, multiplicative values in
     * {@code mults} (see {@link #applyFormula}).
     */
    public record RuneTotals(Map<ResourceLocation, Double> adds, Map<ResourceLocation, Double> mults) {
        /**
         * With empty maps, add returns 0 and mult returns 1 for every id, so applyFormula leaves
         * the base unchanged.
         */
        public static RuneTotals empty() {
            return new RuneTotals(Map.of(), Map.of());
        }

        /** Summed additive value for {@code id}, or 0 if absent. */
        public double add(ResourceLocation id) {
            return adds.getOrDefault(id, 0.0d);
        }

        /** Final multiplier: {@code 1.0 + mults[id]}. */
        public double mult(ResourceLocation id) {
            // Multiplicative affixes are summed, not chained. For example, 0.1 and 0.15 give 1.25,
            // not 1.265.
            return 1.0d + mults.getOrDefault(id, 0.0d);
        }
    }

    /** Builds the NBT compound for one rolled rune affix. */
    public static CompoundTag affixTag(RunesConfig.RuneStatRule s, float value, int tierIndex, float rolledMin, float rolledMax) {
        CompoundTag t = new CompoundTag();
        t.putString(AFFIX_ID, s.attributeId().toString());
        t.putBoolean(AFFIX_MUL, s.multiplicative());
        t.putFloat(AFFIX_VAL, value);
        t.putInt(AFFIX_TIER, tierIndex);
        // The range is stored in order, so Min never exceeds Max whichever way round the caller
        // passes the bounds.
        t.putFloat(AFFIX_MIN, Math.min(rolledMin, rolledMax));
        t.putFloat(AFFIX_MAX, Math.max(rolledMin, rolledMax));
        t.putBoolean(AFFIX_PERCENT, s.itsPercent());
        // The description name is stored only when present and not blank, and it is trimmed.
        s.descName().filter(d -> d != null && !d.isBlank()).ifPresent(d -> t.putString(AFFIX_DESC_NAME, d.trim()));
        ListTag typeList = new ListTag();
        // Types are stored in normalized form. affixAppliesToEffectiveTypes normalizes them again
        // when reading.
        EnumSet<RuleType> normalizedTypes = RuleType.normalizeRuneAffixTypes(s.types());
        for (RuleType rt : normalizedTypes) {
            typeList.add(StringTag.valueOf(rt.id()));
        }
        t.put(AFFIX_TYPES, typeList);
        // Slot names are trimmed and lower-cased, and blank entries are dropped. If nothing
        // remains, the key is omitted, which curiosSlotsMatch treats as no slot restriction.
        if (!s.curiosSlots().isEmpty()) {
            ListTag slots = new ListTag();
            for (String slot : s.curiosSlots()) {
                if (slot != null && !slot.isBlank()) {
                    slots.add(StringTag.valueOf(slot.trim().toLowerCase()));
                }
            }
            if (!slots.isEmpty()) {
                t.put(AFFIX_CURIOS_SLOTS, slots);
            }
        }
        return t;
    }

    public static void ensureRolledRune(ItemStack runeStack, ResourceLocation runeId, RandomSource random) {
        ItemStackNbtUtil.mutate(runeStack, tag -> {
            // Once the stack is marked rolled it is never rerolled, so repeated calls keep the
            // same affixes.
            if (tag.getBoolean(TAG_RUNE_ROLLED)) {
                return;
            }
            // A stack that already carries an affix list keeps its affixes and tier. It is only
            // marked rolled, and given grant types if it has none.
            if (tag.contains(TAG_RUNE_AFFIXES, Tag.TAG_LIST)) {
                tag.putBoolean(TAG_RUNE_ROLLED, true);
                if (!tag.contains(TAG_GRANT_TYPES, Tag.TAG_LIST)) {
                    applyGrantTypesToTag(tag, runeId);
                }
                return;
            }
            // The tier is rolled first because both the affix ranges and the budget scale depend
            // on it.
            int tierIndex = rollRuneTierIndex(runeId, random);
            ListTag rolled = rollRuneAffixes(runeId, random, tierIndex);
            tag.putInt(TAG_RUNE_TIER, tierIndex);
            tag.put(TAG_RUNE_AFFIXES, rolled);
            tag.putBoolean(TAG_RUNE_ROLLED, true);
            applyGrantTypesToTag(tag, runeId);
        });
    }

    /** Writes the grant types of the rune's config rule into the rune stack's NBT. */
    public static void applyGrantTypesToTag(CompoundTag tag, ResourceLocation runeId) {
        // An unknown rune id or an empty grantTypes list leaves the tag untouched. Otherwise
        // TAG_GRANT_TYPES is overwritten, and Curios grants are skipped when the Curios mod is
        // absent. If every entry is skipped, an empty list is still written.
        RunesConfig.find(runeId).ifPresent(rule -> {
            if (rule.grantTypes().isEmpty()) {
                return;
            }
            ListTag list = new ListTag();
            for (RunesConfig.GrantTypeEntry entry : rule.grantTypes()) {
                if (entry.grantedType() == RuleType.CURIOS && !RuleType.isCuriosModLoaded()) {
                    continue;
                }
                CompoundTag gt = new CompoundTag();
                gt.putString(GT_TYPE, entry.grantedType().id());
                ListTag onList = new ListTag();
                for (RuleType on : entry.allowedOn()) {
                    onList.add(StringTag.valueOf(on.id()));
                }
                gt.put(GT_ON, onList);
                list.add(gt);
            }
            tag.put(TAG_GRANT_TYPES, list);
        });
    }

    public static ListTag rollRuneAffixes(ResourceLocation runeId, RandomSource random) {
        int tierIndex = rollRuneTierIndex(runeId, random);
        return rollRuneAffixes(runeId, random, tierIndex);
    }

    /**
     * An unconfigured rune always gets tier 0.
     */
    public static int rollRuneTierIndex(ResourceLocation runeId, RandomSource random) {
        RunesConfig.RuneRule rule = RunesConfig.find(runeId).orElse(null);
        if (rule == null) {
            return 0;
        }
        return weightedIndex(rule.tierWeights(), random);
    }

    public static ListTag rollRuneAffixes(ResourceLocation runeId, RandomSource random, int tierIndex) {
        RunesConfig.RuneRule rule = RunesConfig.find(runeId).orElse(null);
        ListTag out = new ListTag();
        // No rule, or a rule with no stat rules, yields an empty affix list and skips the rescue
        // step too.
        if (rule == null || rule.statRules().isEmpty()) {
            return out;
        }
        // Rules whose types all vanish without the Curios mod are dropped. The rest split into
        // guaranteed rules, which always roll, and a pool drawn from by budget.
        List<RunesConfig.RuneStatRule> guaranteed = new ArrayList<>();
        List<RunesConfig.RuneStatRule> pool = new ArrayList<>();
        for (RunesConfig.RuneStatRule s : rule.statRules()) {
            if (!runeStatRuleActiveWithoutCuriosMod(s)) {
                continue;
            }
            if (s.isGuaranteed()) {
                guaranteed.add(s);
            } else {
                pool.add(s);
            }
        }
        for (RunesConfig.RuneStatRule s : guaranteed) {
            // Guaranteed affixes scale with the rune's own tier and cost no budget. For example,
            // min 2 and max 4 at a tier multiplier of 1.5 give the range 3 to 6.
            float mn = s.min() * rule.tierMultiplier(tierIndex);
            float mx = s.max() * rule.tierMultiplier(tierIndex);
            out.add(affixTag(s, roll(random, mn, mx), tierIndex, mn, mx));
        }
        int maxTierIdx = rule.tiersCount() - 1;
        // The budget shrinks for lower tiers. With tier multipliers [1.0, 1.5, 2.0] and tierIndex
        // 1, the scale is 0.75, and a raw budget of 5 becomes round(3.75) = 4. A rune with a
        // single tier uses scale 1.
        float budgetScale = maxTierIdx > 0
                ? rule.tierMultiplier(tierIndex) / rule.tierMultiplier(maxTierIdx)
                : 1.0F;
        int rawBudget = rule.budgetMin();
        if (rule.budgetMax() > rule.budgetMin()) {
            // The bound is inclusive: budgetMin 4 and budgetMax 6 add 0, 1 or 2.
            rawBudget += random.nextInt(rule.budgetMax() - rule.budgetMin() + 1);
        }
        int remaining = Math.max(0, Math.round(rawBudget * budgetScale));
        // Each pass picks one pool rule and removes it, so no stat is rolled twice onto the same
        // rune.
        while (!pool.isEmpty() && remaining > 0) {
            int minCost = Integer.MAX_VALUE;
            for (RunesConfig.RuneStatRule s : pool) {
                if (s.cost() < minCost) {
                    minCost = s.cost();
                }
            }
            // The loop stops once even the cheapest remaining rule costs more than the budget
            // left.
            if (remaining < minCost) {
                break;
            }
            int totalWeight = 0;
            for (RunesConfig.RuneStatRule s : pool) {
                if (s.cost() <= remaining) {
                    totalWeight += s.weight();
                }
            }
            if (totalWeight <= 0) {
                break;
            }
            // r lies in [0, totalWeight), and the first affordable rule whose running weight
            // exceeds r wins. For example, with weights 3 and 1, r = 3 picks the second rule.
            int r = random.nextInt(totalWeight);
            int running = 0;
            RunesConfig.RuneStatRule chosen = null;
            for (RunesConfig.RuneStatRule s : pool) {
                if (s.cost() > remaining) {
                    continue;
                }
                running += s.weight();
                if (running > r) {
                    chosen = s;
                    break;
                }
            }
            if (chosen == null) {
                break;
            }
            pool.remove(chosen);
            int budgetAfterCost = remaining - chosen.cost();
            // Leftover budget can lift the stat's tier up to the rune's tier, at one point per
            // step. For example, remaining 5, cost 3 and tierIndex 2 give statTier 0, 1 or 2,
            // leaving 2, 1 or 0.
            int maxTierUpgrade = Math.min(tierIndex, budgetAfterCost);
            int statTier = maxTierUpgrade > 0
                    ? random.nextInt(maxTierUpgrade + 1)
                    : 0;
            remaining -= (chosen.cost() + statTier);
            // Here the range scales by the stat's own tier, not the rune's tier as with guaranteed
            // affixes.
            float mn = chosen.min() * rule.tierMultiplier(statTier);
            float mx = chosen.max() * rule.tierMultiplier(statTier);
            out.add(affixTag(chosen, roll(random, mn, mx), statTier, mn, mx));
        }
        // This rescue runs only when neither guaranteed nor pool affixes were rolled. It adds one
        // weighted non-guaranteed rule, costing no budget, at a random tier up to the rune's.
        if (out.isEmpty()) {
            List<RunesConfig.RuneStatRule> rescue = new ArrayList<>();
            for (RunesConfig.RuneStatRule s : rule.statRules()) {
                if (runeStatRuleActiveWithoutCuriosMod(s) && !s.isGuaranteed()) {
                    rescue.add(s);
                }
            }
            if (!rescue.isEmpty()) {
                RunesConfig.RuneStatRule one = pickRuneStatByWeight(rescue, random);
                int statTier = tierIndex > 0
                        ? random.nextInt(tierIndex + 1)
                        : 0;
                float mn = one.min() * rule.tierMultiplier(statTier);
                float mx = one.max() * rule.tierMultiplier(statTier);
                out.add(affixTag(one, roll(random, mn, mx), statTier, mn, mx));
            }
        }
        return out;
    }

    /**
     * Rules with non-positive weight are ignored. If no rule has positive weight, the pick is
     * uniform over the list.
     */
    private static RunesConfig.RuneStatRule pickRuneStatByWeight(List<RunesConfig.RuneStatRule> list, RandomSource random) {
        int totalW = 0;
        for (RunesConfig.RuneStatRule s : list) {
            if (s.weight() > 0) {
                totalW += s.weight();
            }
        }
        if (totalW <= 0) {
            return list.get(random.nextInt(list.size()));
        }
        int r = random.nextInt(totalW);
        int acc = 0;
        for (RunesConfig.RuneStatRule s : list) {
            int w = s.weight();
            if (w <= 0) {
                continue;
            }
            acc += w;
            if (r < acc) {
                return s;
            }
        }
        return list.get(list.size() - 1);
    }

    public static RuneTotals aggregateFor(ItemStack host) {
        // Unrolled or unconfigured hosts, hosts with no tag, and hosts with no matching rule all
        // get empty totals.
        if (!RollHelper.isRolled(host) || !ItemsConfig.appliesTo(host)) {
            return RuneTotals.empty();
        }
        CompoundTag tag = ItemStackNbtUtil.read(host);
        if (tag == null) {
            return RuneTotals.empty();
        }
        ItemAttributeRule hostRule = ItemsConfig.findRule(host).orElse(null);
        if (hostRule == null) {
            return RuneTotals.empty();
        }
        EnumSet<RuleType> effectiveTypes = collectEffectiveTypes(tag, hostRule);
        Map<ResourceLocation, Double> adds = new HashMap<>();
        Map<ResourceLocation, Double> mults = new HashMap<>();
        ListTag sockets = SocketUtil.getSocketListOrEmpty(tag);
        for (int i = 0; i < sockets.size(); i++) {
            CompoundTag slot = sockets.getCompound(i);
            if (SocketUtil.isSlotEmpty(slot)) {
                continue;
            }
            ResourceLocation runeId = SocketUtil.getRuneId(slot);
            // A socket whose rune no longer has a config rule adds nothing, even though its
            // affixes remain stored.
            if (runeId == null || RunesConfig.find(runeId).isEmpty()) {
                continue;
            }
            ListTag affixes = SocketUtil.getRuneAffixes(slot);
            for (int j = 0; j < affixes.size(); j++) {
                CompoundTag ax = affixes.getCompound(j);
                if (!affixAppliesToEffectiveTypes(ax, effectiveTypes, hostRule)) {
                    continue;
                }
                // Affixes with an id that cannot be parsed are skipped rather than failing the
                // whole sum.
                ResourceLocation aid = ResourceLocation.tryParse(ax.getString(AFFIX_ID));
                if (aid == null) {
                    continue;
                }
                boolean isMul = ax.getBoolean(AFFIX_MUL);
                double v = ax.getFloat(AFFIX_VAL);
                if (isMul) {
                    mults.merge(aid, v, Double::sum);
                } else {
                    adds.merge(aid, v, Double::sum);
                }
            }
        }
        return new RuneTotals(Map.copyOf(adds), Map.copyOf(mults));
    }

    /**
     * Computes the effective {@link RuleType} set for affix filtering.
     * Starts from the base item types and adds any {@code grantTypes} entries from sockets
     * whose {@code allowedOn} conditions are satisfied by the base types.
     */
    private static EnumSet<RuleType> collectEffectiveTypes(CompoundTag hostTag, ItemAttributeRule hostRule) {
        // baseTypes stays separate from effective, so allowedOn checks see only the host's own
        // types, not types granted by other sockets. This makes the result independent of socket
        // order.
        EnumSet<RuleType> baseTypes = hostRule.types().isEmpty()
                ? EnumSet.noneOf(RuleType.class)
                : EnumSet.copyOf(hostRule.types());
        EnumSet<RuleType> effective = baseTypes.isEmpty()
                ? EnumSet.noneOf(RuleType.class)
                : EnumSet.copyOf(baseTypes);

        ListTag sockets = SocketUtil.getSocketListOrEmpty(hostTag);
        for (int i = 0; i < sockets.size(); i++) {
            CompoundTag slot = sockets.getCompound(i);
            if (SocketUtil.isSlotEmpty(slot) || !slot.contains(TAG_GRANT_TYPES, Tag.TAG_LIST)) {
                continue;
            }
            ListTag grantList = slot.getList(TAG_GRANT_TYPES, Tag.TAG_COMPOUND);
            for (int j = 0; j < grantList.size(); j++) {
                CompoundTag gt = grantList.getCompound(j);
                String typeId = gt.getString(GT_TYPE);
                ListTag onList = gt.getList(GT_ON, Tag.TAG_STRING);
                boolean passes;
                // An empty On list grants the type to any host.
                if (onList.isEmpty()) {
                    passes = true;
                } else {
                    passes = false;
                    for (int k = 0; k < onList.size(); k++) {
                        RuleType onType = RuleType.parse(onList.getString(k)).orElse(null);
                        if (onType != null && baseTypes.contains(onType)) {
                            passes = true;
                            break;
                        }
                    }
                }
                if (passes) {
                    RuleType.parse(typeId).ifPresent(rt -> {
                        if (rt == RuleType.CURIOS && !RuleType.isCuriosModLoaded()) {
                            return;
                        }
                        effective.add(rt);
                    });
                }
            }
        }
        return RuleType.withoutUnavailableCurios(effective);
    }

    private static boolean affixAppliesToEffectiveTypes(CompoundTag ax, EnumSet<RuleType> effectiveTypes, ItemAttributeRule hostRule) {
        // An affix with no type list, an empty list, or no parseable types applies to every host.
        if (!ax.contains(AFFIX_TYPES, Tag.TAG_LIST)) {
            return true;
        }
        ListTag tl = ax.getList(AFFIX_TYPES, Tag.TAG_STRING);
        if (tl.isEmpty()) {
            return true;
        }
        EnumSet<RuleType> affixTypes = EnumSet.noneOf(RuleType.class);
        for (int i = 0; i < tl.size(); i++) {
            RuleType.parse(tl.getString(i)).ifPresent(affixTypes::add);
        }
        if (affixTypes.isEmpty()) {
            return true;
        }
        // When the Curios mod is loaded, a Curios affix with slot restrictions must match one of
        // the host's slots.
        if (RuleType.isCuriosModLoaded() && affixTypes.contains(RuleType.CURIOS) && !curiosSlotsMatch(ax, hostRule)) {
            return false;
        }
        EnumSet<RuleType> normalized = RuleType.normalizeRuneAffixTypes(EnumSet.copyOf(affixTypes));
        EnumSet<RuleType> forMatch = RuleType.withoutUnavailableCurios(EnumSet.copyOf(normalized));
        // An affix whose types all disappear once unavailable Curios types are removed applies
        // nowhere.
        if (!normalized.isEmpty() && forMatch.isEmpty()) {
            return false;
        }
        // One effective host type matching the affix types is enough.
        for (RuleType t : effectiveTypes) {
            if (RuleType.hostTypeMatchesAffixType(t, forMatch)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether a rune stat row can be rolled: true if it has no types, otherwise only if some of its
     * normalized types remain once unavailable Curios types are removed.
     */
    private static boolean runeStatRuleActiveWithoutCuriosMod(RunesConfig.RuneStatRule s) {
        EnumSet<RuleType> t = s.types();
        if (t.isEmpty()) {
            return true;
        }
        EnumSet<RuleType> norm = RuleType.normalizeRuneAffixTypes(EnumSet.copyOf(t));
        return !RuleType.withoutUnavailableCurios(norm).isEmpty();
    }

    private static boolean curiosSlotsMatch(CompoundTag ax, ItemAttributeRule hostRule) {
        if (!ax.contains(AFFIX_CURIOS_SLOTS, Tag.TAG_LIST)) {
            return true;
        }
        ListTag required = ax.getList(AFFIX_CURIOS_SLOTS, Tag.TAG_STRING);
        if (required.isEmpty()) {
            return true;
        }
        List<String> hostSlots = hostRule.curiosSlots();
        // A slot-restricted affix never applies to a host that lists no Curios slots.
        if (hostSlots.isEmpty()) {
            return false;
        }
        // Any required slot equal, ignoring case, to any host slot is a match.
        for (int i = 0; i < required.size(); i++) {
            String req = required.getString(i);
            for (String host : hostSlots) {
                if (host != null && host.equalsIgnoreCase(req)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Combines an attribute {@code base} with item roll and rune sums/mults. */
    public static double applyFormula(
            double base,
            float itemMul,
            float itemAdd,
            double runeAdd,
            double runeMult
    ) {
        // The rune add is applied after the multiplier, so it is not scaled. For example, base 10,
        // itemMul 1.2, itemAdd 2, runeMult 1.25 and runeAdd 3 give (12 + 2) × 1.25 + 3 = 20.5.
        return (base * itemMul + itemAdd) * runeMult + runeAdd;
    }

    /**
     * Ratio of the stack's effective max durability to its vanilla max durability;
     * 1.0 when the item has no max durability.
     */
    public static double effectiveDurabilityMultiplier(ItemStack stack) {
        int vm = stack.getMaxDamage();
        if (vm <= 0) {
            return 1.0d;
        }
        return DurabilityManager.cleanEffectiveMaxRaw(stack) / vm;
    }

    private static float roll(RandomSource random, float min, float max) {
        float lo = Math.min(min, max);
        float hi = Math.max(min, max);
        // The result is uniform in [lo, hi), whichever order the bounds come in.
        return lo + (random.nextFloat() * (hi - lo));
    }

    /**
     * An empty list gives index 0. Non-positive weights are skipped, and if none is positive the
     * index is uniform. For example, weights [0.6, 0.3, 0.1] with r = 0.75 return index 1.
     */
    private static int weightedIndex(List<Float> weights, RandomSource random) {
        if (weights.isEmpty()) {
            return 0;
        }
        double sum = 0.0d;
        for (float w : weights) {
            if (w > 0.0f) {
                sum += w;
            }
        }
        if (sum <= 0.0d) {
            return random.nextInt(weights.size());
        }
        double r = random.nextDouble() * sum;
        double acc = 0.0d;
        for (int i = 0; i < weights.size(); i++) {
            float w = weights.get(i);
            if (w <= 0.0f) {
                continue;
            }
            acc += w;
            if (r <= acc) {
                return i;
            }
        }
        return weights.size() - 1;
    }
}
