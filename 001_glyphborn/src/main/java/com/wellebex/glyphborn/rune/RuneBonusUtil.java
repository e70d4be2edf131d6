package com.wellebex.glyphborn.rune;

import com.wellebex.glyphborn.attribute.durability.DurabilityManager;
import com.wellebex.glyphborn.config.ItemAttributeRule;
import com.wellebex.glyphborn.config.ItemsConfig;
import com.wellebex.glyphborn.config.RuleType;
import com.wellebex.glyphborn.config.RunesConfig;
import com.wellebex.glyphborn.itemroll.RollHelper;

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

/**
 * Schema and aggregation for runes socketed on host items.
 *
 * <h3>Contribution formula</h3>
 * <pre>
 *   final = (base * itemMul + itemAdd) * runeMult + runeAdd
 * </pre>
 * where {@code runeMult} is {@code 1 + sum(multiplicative rune affixes)} and {@code runeAdd} is
 * {@code sum(additive rune affixes)}, both taken from {@link #aggregateFor(ItemStack)}.
 *
 * <h3>Affix-vs-rule-types gating</h3>
 * A rune affix with no rule-type is always active. A rune affix with rule-type constraints
 * applies only when one of the host's effective types (its rule types plus the types granted by
 * its socketed runes) matches it. Curios affix types stay inactive without the Curios API mod, and
 * curios affixes with slot requirements need a host rule using one of those slots.
 *
 * <h3>Affix tag schema (NBT ListTag of CompoundTags)</h3>
 * <pre>
 * Id           : String  — attribute ResourceLocation
 * Mul          : byte    — 1 if multiplicative, else additive
 * V            : float   — bonus value (can be negative)
 * Tier         : int     — stat tier index
 * Min          : float   — tier-scaled min (when the affix was generated)
 * Max          : float   — tier-scaled max
 * Pct          : byte    — 1 if the rolled value is a percentage-style contribution
 * DescName     : String  — optional display name
 * Types        : ListTag<String> — affix rule-types (empty / omitted = unrestricted)
 * CuriosSlots  : ListTag<String> — optional; required host curios slots for curios affix fit
 * </pre>
 * The rolled affix list is stored on the rune item under {@link #TAG_RUNE_AFFIXES}.
 */
public final class RuneBonusUtil {

    // Tags written on the rune item.
    public static final String TAG_RUNE_ROLLED = "glyphborn_rune_rolled";
    public static final String TAG_RUNE_TIER = "glyphborn_rune_tier";
    /** ListTag of affix CompoundTags. */
    public static final String TAG_RUNE_AFFIXES = "glyphborn_rune_affixes";
    /** Copied from the rune catalog: each entry holds a granted type (T) and the host types it applies on (On). */
    public static final String TAG_GRANT_TYPES = "glyphborn_grant_types";

    // Affix sub-tag keys.
    private static final String AFFIX_ID = "Id";
    /** Optional display name for the affix. */
    public static final String AFFIX_DESC_NAME = "DescName";
    private static final String AFFIX_MUL = "Mul";
    private static final String AFFIX_VAL = "V";
    private static final String AFFIX_TIER = "Tier";
    private static final String AFFIX_MIN = "Min";
    private static final String AFFIX_MAX = "Max";
    private static final String AFFIX_PERCENT = "Pct";
    private static final String AFFIX_TYPES = "Types";
    /** Optional. Curios slot ids the host rule must use for a curios affix to apply. */
    private static final String AFFIX_CURIOS_SLOTS = "CuriosSlots";

    private static final String GT_TYPE = "T";
    private static final String GT_ON = "On";

    private RuneBonusUtil() {}

    /** Build an affix compound tag for a freshly-rolled rune affix. */
    public static CompoundTag affixTag(RunesConfig.RuneStatRule s, float value, int tierIndex,
                                       float rolledMin, float rolledMax) {
        CompoundTag t = new CompoundTag();
        t.m_128359_(AFFIX_ID, s.attributeId().toString());
        t.m_128379_(AFFIX_MUL, s.multiplicative());
        t.m_128350_(AFFIX_VAL, value);
        t.m_128405_(AFFIX_TIER, tierIndex);
        // Min and Max are stored in order, so a negative tier multiplier still leaves Min <= Max
        // (range 2..5 at multiplier -1 is stored as Min -5, Max -2).
        t.m_128350_(AFFIX_MIN, Math.min(rolledMin, rolledMax));
        t.m_128350_(AFFIX_MAX, Math.max(rolledMin, rolledMax));
        t.m_128379_(AFFIX_PERCENT, s.itsPercent());
        // Blank display names are not written.
        s.descName()
                .filter(d -> d != null && !d.isBlank())
                .ifPresent(d -> t.m_128359_(AFFIX_DESC_NAME, d.trim()));
        ListTag typeList = new ListTag();
        // Types are stored normalized. The list is always written, and an empty list means the
        // affix is unrestricted.
        EnumSet<RuleType> normalizedTypes = RuleType.normalizeRuneAffixTypes(s.types());
        for (RuleType rt : normalizedTypes) {
            typeList.add(StringTag.m_129297_(rt.id()));
        }
        t.m_128365_(AFFIX_TYPES, typeList);
        // Slot ids are trimmed and lower-cased, and blank ones are dropped. The tag is omitted if
        // nothing remains, which means the affix fits any host.
        if (!s.curiosSlots().isEmpty()) {
            ListTag slots = new ListTag();
            for (String slot : s.curiosSlots()) {
                if (slot != null && !slot.isBlank()) {
                    slots.add(StringTag.m_129297_(slot.trim().toLowerCase()));
                }
            }
            if (!slots.isEmpty()) {
                t.m_128365_(AFFIX_CURIOS_SLOTS, slots);
            }
        }
        return t;
    }

    /**
     * Rolls affixes for a rune once and stores them in the given item's NBT as
     * {@link #TAG_RUNE_AFFIXES}. No-op if already rolled.
     */
    public static void ensureRolledRune(ItemStack runeStack, ResourceLocation runeId, RandomSource random) {
        CompoundTag tag = runeStack.m_41784_();
        // The flag alone stops any further rolling, even if the affix list was later removed.
        if (tag.m_128471_(TAG_RUNE_ROLLED)) return;
        // Affixes already present without the rolled flag are kept as they are: the stack is only
        // marked rolled and given grant types it lacks, never re-rolled.
        if (tag.m_128425_(TAG_RUNE_AFFIXES, Tag.TAG_LIST)) {
            tag.m_128379_(TAG_RUNE_ROLLED, true);
            if (!tag.m_128425_(TAG_GRANT_TYPES, Tag.TAG_LIST)) {
                applyGrantTypesToTag(tag, runeId);
            }
            return;
        }
        // The tier is rolled first because the affix ranges and the budget both depend on it.
        int tierIndex = rollRuneTierIndex(runeId, random);
        ListTag rolled = rollRuneAffixes(runeId, random, tierIndex);
        tag.m_128405_(TAG_RUNE_TIER, tierIndex);
        tag.m_128365_(TAG_RUNE_AFFIXES, rolled);
        tag.m_128379_(TAG_RUNE_ROLLED, true);
        applyGrantTypesToTag(tag, runeId);
    }

    /** Writes {@link #TAG_GRANT_TYPES} from the rune catalog rule, if present. */
    public static void applyGrantTypesToTag(CompoundTag tag, ResourceLocation runeId) {
        RunesConfig.find(runeId).ifPresent(rule -> {
            // An empty grant list writes no tag at all.
            if (rule.grantTypes().isEmpty()) {
                return;
            }
            ListTag list = new ListTag();
            for (RunesConfig.GrantTypeEntry entry : rule.grantTypes()) {
                // A Curios grant is dropped when it is written while the mod is absent. Reads
                // re-check the mod as well.
                if (entry.grantedType() == RuleType.CURIOS && !RuleType.isCuriosModLoaded()) {
                    continue;
                }
                CompoundTag gt = new CompoundTag();
                gt.m_128359_(GT_TYPE, entry.grantedType().id());
                ListTag onList = new ListTag();
                for (RuleType on : entry.allowedOn()) {
                    onList.add(StringTag.m_129297_(on.id()));
                }
                gt.m_128365_(GT_ON, onList);
                list.add(gt);
            }
            tag.m_128365_(TAG_GRANT_TYPES, list);
        });
    }

    /** Rolls a rune's affix list with a random tier — wrapper around {@link #rollRuneAffixes(ResourceLocation, RandomSource, int)}. */
    public static ListTag rollRuneAffixes(ResourceLocation runeId, RandomSource random) {
        int tierIndex = rollRuneTierIndex(runeId, random);
        return rollRuneAffixes(runeId, random, tierIndex);
    }

    /** Rolls a tier index for the rune via the rule's {@link RunesConfig.RuneRule#tierWeights()}. */
    public static int rollRuneTierIndex(ResourceLocation runeId, RandomSource random) {
        RunesConfig.RuneRule rule = RunesConfig.find(runeId).orElse(null);
        // Unknown runes always roll tier 0.
        if (rule == null) return 0;
        return weightedIndex(rule.tierWeights(), random);
    }

    /**
     * Rolls a rune's affix list at a given tier, spending a cost budget on the non-guaranteed stats.
     */
    public static ListTag rollRuneAffixes(ResourceLocation runeId, RandomSource random, int tierIndex) {
        RunesConfig.RuneRule rule = RunesConfig.find(runeId).orElse(null);
        ListTag out = new ListTag();
        // Unknown runes and runes without stat rules get an empty list, with no rescue affix.
        if (rule == null || rule.statRules().isEmpty()) return out;

        // 1) Split active stats into guaranteed ones and the budgeted pool.
        List<RunesConfig.RuneStatRule> guaranteed = new ArrayList<>();
        List<RunesConfig.RuneStatRule> pool = new ArrayList<>();
        for (RunesConfig.RuneStatRule s : rule.statRules()) {
            // Stats usable only with Curios while the mod is absent are left out of the guaranteed
            // set, the pool and the rescue list.
            if (!runeStatRuleActiveWithoutCuriosMod(s)) continue;
            if (s.isGuaranteed()) guaranteed.add(s);
            else pool.add(s);
        }
        // Guaranteed affixes: always added, at the rolled tier, without spending budget.
        for (RunesConfig.RuneStatRule s : guaranteed) {
            float mn = s.min() * rule.tierMultiplier(tierIndex);
            float mx = s.max() * rule.tierMultiplier(tierIndex);
            out.add(affixTag(s, roll(random, mn, mx), tierIndex, mn, mx));
        }

        // 2) `budgetScale = tier_mult(rolled) / tier_mult(max_tier)`. At the max tier this is a no-op;
        //    for lower tiers it shrinks the budget proportionally so weaker tiers fit fewer affixes.
        int maxTierIdx = rule.tiersCount() - 1;
        // With only one tier there is no max tier to scale against, so the budget is used
        // unscaled. Example: tier multipliers 1.0, 1.5, 2.0 with rolled tier 1 give 1.5 / 2.0 =
        // 0.75, and a raw budget of 8 becomes round(6.0) = 6.
        float budgetScale = maxTierIdx > 0
                ? rule.tierMultiplier(tierIndex) / rule.tierMultiplier(maxTierIdx)
                : 1f;
        int rawBudget = rule.budgetMin();
        if (rule.budgetMax() > rule.budgetMin()) {
            // The bound is exclusive, so the +1 makes budgetMax reachable. The guard keeps the
            // bound positive when min and max are equal.
            rawBudget += random.m_188503_(rule.budgetMax() - rule.budgetMin() + 1);
        }
        // Clamped so a negative scale or budget can only mean no budgeted affixes.
        int remaining = Math.max(0, Math.round(rawBudget * budgetScale));
        // Greedy cost-weighted picker: each iteration, pick one stat whose cost fits in `remaining`,
        // weighted by the rule's `weight`, deduct `cost + stat_tier`, remove it from the pool, repeat.
        while (!pool.isEmpty() && remaining > 0) {
            int minCost = Integer.MAX_VALUE;
            for (RunesConfig.RuneStatRule s : pool) {
                if (s.cost() < minCost) minCost = s.cost();
            }
            // Stop as soon as even the cheapest remaining stat no longer fits.
            if (remaining < minCost) break;
            // Sum weights of stats that *could* still fit this iteration.
            int totalWeight = 0;
            for (RunesConfig.RuneStatRule s : pool) {
                if (s.cost() <= remaining) totalWeight += s.weight();
            }
            // If every fitting stat has a non-positive weight, picking stops even though budget
            // remains.
            if (totalWeight <= 0) break;
            int r = random.m_188503_(totalWeight);
            int running = 0;
            RunesConfig.RuneStatRule chosen = null;
            for (RunesConfig.RuneStatRule s : pool) {
                if (s.cost() > remaining) continue;
                running += s.weight();
                // Cumulative pick: a stat is chosen when r falls within its weight span, so a stat
                // with zero weight is never chosen.
                if (running > r) { chosen = s; break; }
            }
            if (chosen == null) break;
            pool.remove(chosen);
            // Stat tier is random up to the rolled tier, capped by the budget left after the cost
            // (each tier step costs one budget point).
            int budgetAfterCost = remaining - chosen.cost();
            // Capping by budgetAfterCost keeps remaining from going negative. Example: remaining
            // 5, cost 3, rolled tier 4 gives a cap of 2, so statTier is 0..2 and remaining ends at
            // 2..0.
            int maxTierUpgrade = Math.min(tierIndex, budgetAfterCost);
            int statTier = maxTierUpgrade > 0 ? random.m_188503_(maxTierUpgrade + 1) : 0;
            remaining -= chosen.cost() + statTier;
            // Budgeted affixes scale by their own statTier, while guaranteed affixes scale by the
            // rolled tier.
            float mn = chosen.min() * rule.tierMultiplier(statTier);
            float mx = chosen.max() * rule.tierMultiplier(statTier);
            out.add(affixTag(chosen, roll(random, mn, mx), statTier, mn, mx));
        }

        // If nothing was rolled (no guaranteed stats and nothing fit the budget), add one
        // non-guaranteed active stat picked by weight so the rune is never empty.
        if (out.isEmpty()) {
            List<RunesConfig.RuneStatRule> rescue = new ArrayList<>();
            for (RunesConfig.RuneStatRule s : rule.statRules()) {
                if (runeStatRuleActiveWithoutCuriosMod(s) && !s.isGuaranteed()) {
                    rescue.add(s);
                }
            }
            if (!rescue.isEmpty()) {
                RunesConfig.RuneStatRule one = pickRuneStatByWeight(rescue, random);
                int statTier = tierIndex > 0 ? random.m_188503_(tierIndex + 1) : 0;
                float mn = one.min() * rule.tierMultiplier(statTier);
                float mx = one.max() * rule.tierMultiplier(statTier);
                out.add(affixTag(one, roll(random, mn, mx), statTier, mn, mx));
            }
        }

        return out;
    }

    /**
     * Among stats with a positive {@link RunesConfig.RuneStatRule#weight()}, sample one by weight;
     * picks uniformly over the list if no weight is positive.
     */
    private static RunesConfig.RuneStatRule pickRuneStatByWeight(List<RunesConfig.RuneStatRule> list,
                                                                  RandomSource random) {
        int totalW = 0;
        for (RunesConfig.RuneStatRule s : list) {
            if (s.weight() > 0) totalW += s.weight();
        }
        // The list must be non-empty: the caller guarantees this by checking rescue first.
        if (totalW <= 0) {
            return list.get(random.m_188503_(list.size()));
        }
        int r = random.m_188503_(totalW);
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
        // Fallback for when no weighted stat was reached in the loop.
        return list.get(list.size() - 1);
    }

    /**
     * Walks the host's sockets and sums the affixes of socketed runes that match the host's
     * effective types. Additive and multiplicative affixes are summed separately.
     */
    public static RuneTotals aggregateFor(ItemStack host) {
        if (!RollHelper.isRolled(host) || !ItemsConfig.appliesTo(host)) return RuneTotals.empty();
        CompoundTag tag = host.m_41783_();
        if (tag == null) return RuneTotals.empty();

        ItemAttributeRule hostRule = ItemsConfig.findRule(host).orElse(null);
        if (hostRule == null) return RuneTotals.empty();

        EnumSet<RuleType> effectiveTypes = collectEffectiveTypes(tag, hostRule);

        Map<ResourceLocation, Double> adds = new HashMap<>();
        Map<ResourceLocation, Double> mults = new HashMap<>();
        ListTag sockets = SocketUtil.getSocketListOrEmpty(tag);

        for (int i = 0; i < sockets.size(); i++) {
            CompoundTag slot = sockets.m_128728_(i);
            if (SocketUtil.isSlotEmpty(slot)) continue;
            ResourceLocation runeId = SocketUtil.getRuneId(slot);
            // Runes whose id is no longer in the catalog contribute nothing, even though their
            // affixes are still stored.
            if (runeId == null || RunesConfig.find(runeId).isEmpty()) continue;

            ListTag affixes = SocketUtil.getRuneAffixes(slot);
            for (int j = 0; j < affixes.size(); j++) {
                CompoundTag ax = affixes.m_128728_(j);
                if (!affixAppliesToEffectiveTypes(ax, effectiveTypes, hostRule)) continue;
                ResourceLocation aid = ResourceLocation.m_135820_(ax.m_128461_(AFFIX_ID));
                // Ids that do not parse are skipped.
                if (aid == null) continue;
                boolean isMul = ax.m_128471_(AFFIX_MUL);
                double v = ax.m_128457_(AFFIX_VAL);
                if (isMul) {
                    // Values for the same attribute from several runes or affixes are summed into
                    // one entry.
                    mults.merge(aid, v, Double::sum);
                } else {
                    adds.merge(aid, v, Double::sum);
                }
            }
        }
        // The returned maps are immutable copies.
        return new RuneTotals(Map.copyOf(adds), Map.copyOf(mults));
    }

    /**
     * Computes the item's effective types for affix matching. Base types always apply. A grant type
     * from a socketed rune is additive-only: it can add types, but never removes the base rule types.
     * An &quot;On&quot; list, when present, requires the host's base types to contain at least one of
     * its types for the grant to apply.
     */
    private static EnumSet<RuleType> collectEffectiveTypes(CompoundTag hostTag, ItemAttributeRule hostRule) {
        // Base types are kept apart from the effective set so that On checks test only the host
        // rule's own types. A type granted by one rune never unlocks another rune's grant, and
        // socket order does not matter.
        EnumSet<RuleType> baseTypes = hostRule.types().isEmpty()
                ? EnumSet.noneOf(RuleType.class)
                : EnumSet.copyOf(hostRule.types());
        EnumSet<RuleType> effective = baseTypes.isEmpty()
                ? EnumSet.noneOf(RuleType.class)
                : EnumSet.copyOf(baseTypes);

        ListTag sockets = SocketUtil.getSocketListOrEmpty(hostTag);
        for (int i = 0; i < sockets.size(); i++) {
            CompoundTag slot = sockets.m_128728_(i);
            if (SocketUtil.isSlotEmpty(slot)) continue;
            if (!slot.m_128425_(TAG_GRANT_TYPES, Tag.TAG_LIST)) continue;
            ListTag grantList = slot.m_128437_(TAG_GRANT_TYPES, Tag.TAG_COMPOUND);
            for (int j = 0; j < grantList.size(); j++) {
                CompoundTag gt = grantList.m_128728_(j);
                String typeId = gt.m_128461_(GT_TYPE);
                ListTag onList = gt.m_128437_(GT_ON, Tag.TAG_STRING);
                boolean passes;
                // An empty or missing On list makes the grant unconditional.
                if (!onList.isEmpty()) {
                    passes = false;
                    for (int k = 0; k < onList.size(); k++) {
                        RuleType onType = RuleType.parse(onList.m_128778_(k)).orElse(null);
                        if (onType != null && baseTypes.contains(onType)) {
                            passes = true;
                            break;
                        }
                    }
                } else {
                    passes = true;
                }
                if (passes) {
                    // Unparsable grant ids are skipped.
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

    /**
     * True if at least one of the item's effective types matches the rune affix's allowed types.
     * No parseable types = always. Curios affixes must also fit the host's curios slots.
     */
    private static boolean affixAppliesToEffectiveTypes(CompoundTag ax, EnumSet<RuleType> effectiveTypes, ItemAttributeRule hostRule) {
        if (!ax.m_128425_(AFFIX_TYPES, Tag.TAG_LIST)) return true;
        ListTag tl = ax.m_128437_(AFFIX_TYPES, Tag.TAG_STRING);
        // No Types tag, an empty list, or only unparsable ids all count as unrestricted.
        if (tl.isEmpty()) return true;
        EnumSet<RuleType> affixTypes = EnumSet.noneOf(RuleType.class);
        for (int i = 0; i < tl.size(); i++) {
            RuleType.parse(tl.m_128778_(i)).ifPresent(affixTypes::add);
        }
        if (affixTypes.isEmpty()) return true;
        // If the affix lists Curios and fails the slot check, the whole affix is rejected, even
        // when another of its types would match.
        if (RuleType.isCuriosModLoaded() && affixTypes.contains(RuleType.CURIOS)) {
            if (!curiosSlotsMatch(ax, hostRule)) {
                return false;
            }
        }
        EnumSet<RuleType> normalized = RuleType.normalizeRuneAffixTypes(EnumSet.copyOf(affixTypes));
        EnumSet<RuleType> forMatch = RuleType.withoutUnavailableCurios(EnumSet.copyOf(normalized));
        if (!normalized.isEmpty() && forMatch.isEmpty()) {
            // Affix type is only Curios but the mod is not loaded — never fit anything.
            return false;
        }
        // A host with no effective types matches no typed affix.
        for (RuleType t : effectiveTypes) {
            if (RuleType.hostTypeMatchesAffixType(t, forMatch)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Generation pool: stats without types always stay; stats whose types are only unavailable
     * Curios types (Curios API mod missing) are dropped.
     */
    private static boolean runeStatRuleActiveWithoutCuriosMod(RunesConfig.RuneStatRule s) {
        EnumSet<RuleType> t = s.types();
        if (t.isEmpty()) {
            return true;
        }
        EnumSet<RuleType> norm = RuleType.normalizeRuneAffixTypes(EnumSet.copyOf(t));
        return !RuleType.withoutUnavailableCurios(norm).isEmpty();
    }

    /**
     * Per-affix gate for curios slots. If the affix lists {@code CuriosSlots} (e.g. [necklace]),
     * the host rule's curios slots must include at least one of them (case-insensitive).
     * Absent/empty {@code CuriosSlots} = fits any host.
     */
    private static boolean curiosSlotsMatch(CompoundTag ax, ItemAttributeRule hostRule) {
        if (!ax.m_128425_(AFFIX_CURIOS_SLOTS, Tag.TAG_LIST)) return true;
        ListTag required = ax.m_128437_(AFFIX_CURIOS_SLOTS, Tag.TAG_STRING);
        if (required.isEmpty()) return true;
        List<String> hostSlots = hostRule.curiosSlots();
        // A host rule without curios slots fails every affix that names slots.
        if (hostSlots.isEmpty()) return false;
        for (int i = 0; i < required.size(); i++) {
            String req = required.m_128778_(i);
            for (String host : hostSlots) {
                if (host != null && host.equalsIgnoreCase(req)) return true;
            }
        }
        return false;
    }

    /**
     * Host-side formula: {@code (base * itemMul + itemAdd) * runeMult + runeAdd}. {@code runeMult} is
     * the full rune multiplier (see {@link RuneTotals#mult}), {@code runeAdd} the additive rune sum.
     */
    public static double applyFormula(double base,
                                      float itemMul,
                                      float itemAdd,
                                      double runeAdd,
                                      double runeMult) {
        // Example: base 10, itemMul 1.2, itemAdd 2 gives 14. With runeMult 1.5 (multiplicative sum
        // 0.5) and runeAdd 3 the result is 14 * 1.5 + 3 = 24.
        double step = base * itemMul + itemAdd;
        return step * runeMult + runeAdd;
    }

    /**
     * Ratio of the item's clean effective max durability to its max damage; 1.0 when the item has
     * no durability.
     */
    public static double effectiveDurabilityMultiplier(ItemStack stack) {
        int vm = stack.m_41776_();
        // Items without max damage return 1.0, which also avoids dividing by zero.
        if (vm <= 0) return 1.0;
        return DurabilityManager.cleanEffectiveMaxRaw(stack) / vm;
    }

    private static float roll(RandomSource random, float min, float max) {
        // Bounds may be given in either order.
        float lo = Math.min(min, max), hi = Math.max(min, max);
        return lo + random.m_188501_() * (hi - lo);
    }

    /** Picks an index by its positive weight; uniform over all indices if no weight is positive. */
    private static int weightedIndex(List<Float> weights, RandomSource random) {
        if (weights.isEmpty()) return 0;
        double sum = 0;
        for (float w : weights) if (w > 0) sum += w;
        // With no positive weight, every index is equally likely. This is safe only because the
        // list is non-empty here.
        if (sum <= 0) return random.m_188503_(weights.size());
        // Example: weights 3, 0, 1 give sum 4. r = 2.5 picks index 0 and r = 3.5 picks index 2.
        // Index 1 is never picked.
        double r = random.m_188500_() * sum;
        double acc = 0;
        for (int i = 0; i < weights.size(); i++) {
            float w = weights.get(i);
            if (w <= 0) continue;
            acc += w;
            if (r <= acc) return i;
        }
        // Reached only if rounding leaves r just above the final sum.
        return weights.size() - 1;
    }

    /**
     * Sums of rune-provided affixes. Additive and multiplicative channels are kept separate so
     * {@link #applyFormula} can place each where it belongs; {@link #mult} returns
     * {@code 1 + sum} of the multiplicative affixes.
     */
    public record RuneTotals(Map<ResourceLocation, Double> adds, Map<ResourceLocation, Double> mults) {
        public static RuneTotals empty() { return new RuneTotals(Map.of(), Map.of()); }
        public double add(ResourceLocation id) { return adds.getOrDefault(id, 0.0); }
        /**
         * A missing id gives 1.0 here and 0.0 from add, so both leave the formula unchanged.
         */
        public double mult(ResourceLocation id) { return 1.0 + mults.getOrDefault(id, 0.0); }
    }
}
