/*
 * Decides which rune item stacks a killed mob yields. calculateDrop filters the mob, then looks it
 * up in the blacklist and the whitelist. It derives a drop budget and a drop chance from
 * normalized max health and bounding-box size through configurable curves, then scales them by a
 * per-dimension multiplier and by looting. One random roll against the chance gates everything.
 * Normal runes are drawn as weighted tiers that fit the budget and are paid for strongest first,
 * and whitelisted mobs may add separately rolled unique runes.
 */
package com.wellebex.glyphborn.runedrop;

import com.wellebex.glyphborn.config.RunesConfig;
import com.wellebex.glyphborn.rune.RuneBonusUtil;
import com.wellebex.glyphborn.util.ItemStackNbtUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 몹 처치 시 룬 드롭 계산 로직.
 */
public final class RuneDropLogic {

    private static final Logger LOGGER = LogManager.getLogger();

    // 드롭 티어 인덱스 수.
    private static final int NORMAL_TIERS = 5;

    // 티어별 드롭 가중치.
    private static final float[] DROP_TIER_WEIGHTS = { 50f, 25f, 14f, 8f, 3f };

    /** 스포너 킬 판정용 NBT 키. */
    public static final String NBT_FROM_SPAWNER = "glyphborn_from_spawner";

    private RuneDropLogic() {}

    // ── 메인 진입점 ───────────────────────────────────────────────────────────

    public static List<ItemStack> calculateDrop(LivingEntity mob, DamageSource source,
            int lootingLevel, RandomSource random) {
        // 기본 필터
        if (!passesFilters(mob, source)) return List.of();

        // blacklist
        if (isBlacklisted(mob)) return List.of();

        // The blacklist is checked first, so a blacklisted mob never drops even when it is
        // whitelisted; a null entry means the mob uses plain formula values.
        DropConfig.WhitelistEntry wl = findWhitelistEntry(mob);

        // minimum health (whitelist ignoreFormula 면 건너뜀)
        float maxHealth = mob.getMaxHealth();
        // Only ignoreFormula whitelist entries bypass the health floor, so those mobs can drop
        // even below it.
        if (wl == null || !wl.ignoreFormula()) {
            if (maxHealth < DropConfig.dropHealthFloor()) return List.of();
        }

        // Both values are clamped to 0..1 before they feed the budget and chance curves.
        float normHealth = normalizeHealth(maxHealth);
        float sizeNorm   = sizeNormalized(mob);

        // budget/chance 계산
        float budget;
        float chance;
        // With ignoreFormula the budget is exactly budgetAdd, and a negative chanceOverride means
        // "not set", so the formula chance is used instead.
        if (wl != null && wl.ignoreFormula()) {
            budget = wl.budgetAdd();
            chance = wl.chanceOverride() >= 0f ? wl.chanceOverride() : computeChance(normHealth, sizeNorm);
        } else {
            // Otherwise budgetAdd stacks on the formula: a formula budget of 10 with budgetAdd 5
            // gives 15.
            budget = computeBudget(normHealth, sizeNorm);
            if (wl != null) budget += wl.budgetAdd();
            chance = (wl != null && wl.chanceOverride() >= 0f)
                    ? wl.chanceOverride()
                    : computeChance(normHealth, sizeNorm);
        }

        // 차원 배율
        DropConfig.DimMultiplier dim = getDimMultiplier(mob);
        // Dimension scaling comes after whitelist overrides, so overrides are scaled too; the
        // looting step then caps chance at 1.
        chance *= dim.chance();
        budget *= dim.budget();

        // 루팅 보너스
        chance = Math.min(1f, chance + lootingLevel * DropConfig.lootingBonusPerLevel());

        // 최종 chance 판정
        if (random.nextFloat() >= chance) return List.of();

        // Normal runes come first, in strongest-tier order, followed by unique runes.
        List<ItemStack> result = new ArrayList<>();

        // 일반 룬 드롭
        if (budget >= DropConfig.runeTierCostMin()) {
            // runeTierCostMin is the tier 0 cost under linear and SQRT curves, so a budget below
            // it cannot afford any tier.
            result.addAll(rollNormalDrops(budget, wl, random));
        }

        // 유니크 룬 드롭
        if (wl != null && wl.uniqueRunes().isPresent()) {
            // Unique drops ignore the budget but apply the dimension chance multiplier a second
            // time on top of the overall gate.
            result.addAll(rollUniqueDrops(wl.uniqueRunes().get(), dim, random));
        }

        return result;
    }

    // ── 일반 룬 드롭 ─────────────────────────────────────────────────────────

    private static List<ItemStack> rollNormalDrops(float budget, DropConfig.WhitelistEntry wl, RandomSource random) {
        // maxDrops sets how many candidate tiers are rolled, not how many runes are guaranteed.
        int maxDrops   = DropConfig.maxDropsPerKill();
        int extraRolls = wl != null ? wl.extraRolls() : 0;
        if (maxDrops <= 0) return List.of();

        List<ResourceLocation> normalPool = getNormalRunePool();
        if (normalPool.isEmpty()) return List.of();

        // 후보 티어 풀 생성
        List<Integer> candidates = new ArrayList<>(maxDrops);
        // Each roll is independent; a roll is dropped only when no tier fits the budget.
        for (int i = 0; i < maxDrops; i++) {
            int tier = rollAffordableTierIndex(budget, random);
            if (tier >= 0) candidates.add(tier);
        }
        if (candidates.isEmpty()) return List.of();

        // extraRolls: 현재 최약 티어보다 더 좋은 새 티어로 교체
        for (int e = 0; e < extraRolls; e++) {
            // An extra roll replaces the weakest candidate only if it is strictly higher. Example:
            // candidates [1,3] and a new roll of 2 give [2,3].
            int weakestIdx = findWeakestCandidateIndex(candidates);
            int newTier    = rollAffordableTierIndex(budget, random);
            if (newTier > candidates.get(weakestIdx)) {
                candidates.set(weakestIdx, newTier);
            }
        }

        // 강한 순 정렬 후 budget 소모
        candidates.sort(Collections.reverseOrder());

        List<ItemStack> drops = new ArrayList<>();
        float remaining = budget;
        for (int tierIdx : candidates) {
            float cost = tierCostForIndex(tierIdx);
            // Skipping instead of stopping lets a cheaper later candidate still fit. Example:
            // budget 12 with costs 8,8,3 pays 8, skips 8, then pays 3.
            if (remaining < cost) continue;
            remaining -= cost;

            // The rune id is uniform over the pool and independent of the tier, so the same id can
            // appear more than once.
            ResourceLocation runeId = normalPool.get(random.nextInt(normalPool.size()));
            ItemStack rune = createRolledRune(runeId, tierIdx, random);
            // The cost is already deducted even when the id yields an empty stack.
            if (!rune.isEmpty()) drops.add(rune);
        }
        return drops;
    }

    // ── 유니크 룬 드롭 ───────────────────────────────────────────────────────

    private static List<ItemStack> rollUniqueDrops(DropConfig.UniqueRuneConfig cfg, DropConfig.DimMultiplier dim,
            RandomSource random) {
        List<ResourceLocation> pool = resolveUniquePool(cfg);
        if (pool.isEmpty()) return List.of();

        // Capped at 1 because the dimension multiplier can push the configured chance past
        // certainty.
        float effectiveChance = Math.min(1f, cfg.chance() * dim.chance());

        // Shared mode rolls once and yields at most one rune; otherwise each pool entry rolls on
        // its own, giving zero up to the pool size.
        if (cfg.sharedChance()) {
            // 공통 기회 — 하나 선정
            if (random.nextFloat() >= effectiveChance) return List.of();
            ResourceLocation runeId = pool.get(random.nextInt(pool.size()));
            ItemStack rune = createRolledRune(runeId, 0, random);  // 유니크는 티어 인덱스 0
            return rune.isEmpty() ? List.of() : List.of(rune);
        } else {
            // 개별 기회 — 각 후보 독립 판정
            List<ItemStack> drops = new ArrayList<>();
            for (ResourceLocation runeId : pool) {
                if (random.nextFloat() < effectiveChance) {
                    ItemStack rune = createRolledRune(runeId, 0, random);
                    if (!rune.isEmpty()) drops.add(rune);
                }
            }
            return drops;
        }
    }

    // ── 아이템 생성 ──────────────────────────────────────────────────────────

    /**
     * 롤된 affix와 티어를 NBT에 기록한 ItemStack 반환.
     */
    private static ItemStack createRolledRune(ResourceLocation runeId, int tierIndex, RandomSource random) {
        // The containsKey check rejects ids the item registry does not hold; the empty stack tells
        // callers to skip the result.
        Item item = BuiltInRegistries.ITEM.get(runeId);
        if (item == null || !BuiltInRegistries.ITEM.containsKey(runeId)) {
            LOGGER.warn("RuneDropLogic: unknown rune item {}", runeId);
            return ItemStack.EMPTY;
        }
        ItemStack stack = new ItemStack(item);
        // Writes the tier index, the affixes rolled for that tier and a rolled flag, then applies
        // the rune's grant types to the same tag.
        ItemStackNbtUtil.mutate(stack, tag -> {
            ListTag affixes = RuneBonusUtil.rollRuneAffixes(runeId, random, tierIndex);
            tag.putInt("glyphborn_rune_tier", tierIndex);
            tag.put("glyphborn_rune_affixes", affixes);
            tag.putBoolean("glyphborn_rune_rolled", true);
            RuneBonusUtil.applyGrantTypesToTag(tag, runeId);
        });
        return stack;
    }

    // ── 풀 검색 ──────────────────────────────────────────────────────────────

    private static List<ResourceLocation> getNormalRunePool() {
        // Rebuilt on every call from the current rules, keeping only those whose unic flag is
        // false, in rule order.
        List<ResourceLocation> list = new ArrayList<>();
        for (RunesConfig.RuneRule rule : RunesConfig.allRules()) {
            if (!rule.unic()) list.add(rule.id());
        }
        return list;
    }

    private static List<ResourceLocation> resolveUniquePool(DropConfig.UniqueRuneConfig cfg) {
        // A configured pool is used as given; an empty one falls back to every rule whose unic
        // flag is true.
        if (!cfg.pool().isEmpty()) return cfg.pool();
        List<ResourceLocation> auto = new ArrayList<>();
        for (RunesConfig.RuneRule rule : RunesConfig.allRules()) {
            if (rule.unic()) auto.add(rule.id());
        }
        return auto;
    }

    // ── 티어 선택 ────────────────────────────────────────────────────────────

    private static int rollAffordableTierIndex(float budget, RandomSource random) {
        // 예산 내 비용 티어만 후보
        float totalW = 0f;
        // The first pass sums the weights of affordable tiers. If none fit, the method returns -1
        // and callers drop that roll.
        for (int i = 0; i < NORMAL_TIERS; i++) {
            if (tierCostForIndex(i) <= budget) totalW += DROP_TIER_WEIGHTS[i];
        }
        if (totalW <= 0f) return -1;

        // Example: with tiers 0 to 2 affordable, r lies in [0,89); r=60 passes 50, reaches 75 and
        // returns tier 1.
        double r = random.nextDouble() * totalW;
        double acc = 0;
        for (int i = 0; i < NORMAL_TIERS; i++) {
            if (tierCostForIndex(i) > budget) continue;
            acc += DROP_TIER_WEIGHTS[i];
            if (r <= acc) return i;
        }
        // fallback: 예산 내 가장 높은 티어
        for (int i = NORMAL_TIERS - 1; i >= 0; i--) {
            if (tierCostForIndex(i) <= budget) return i;
        }
        return -1;
    }

    /**
     * 티어 인덱스 → budget 비용 (곡선 보간).
     * 인덱스 0 ~ 4 → costMin ~ costMax.
     */
    static float tierCostForIndex(int idx) {
        // t takes the values 0, 0.25, 0.5, 0.75 and 1. With a linear curve, min 1 and max 9, the
        // costs are 1, 3, 5, 7 and 9.
        float t = (float) idx / (NORMAL_TIERS - 1);  // 5개 티어 기준 균등 분포
        return applyCurve(DropConfig.runeTierCostMin(), DropConfig.runeTierCostMax(),
                t, DropConfig.runeTierCostCurve());
    }

    /**
     * Requires a non-empty list, which the caller guarantees; on ties the first index is kept.
     */
    private static int findWeakestCandidateIndex(List<Integer> candidates) {
        int minIdx = 0;
        int minVal = candidates.get(0);
        for (int i = 1; i < candidates.size(); i++) {
            if (candidates.get(i) < minVal) { minVal = candidates.get(i); minIdx = i; }
        }
        return minIdx;
    }

    // ── 정규화 & 곡선 ────────────────────────────────────────────────────────

    private static float normalizeHealth(float maxHealth) {
        float floor   = DropConfig.dropHealthFloor();
        float ceiling = DropConfig.dropHealthCeiling();
        // Maps the floor to 0 and the ceiling to 1, clamped. Example: floor 10, ceiling 110 and
        // health 60 give 0.5.
        return Math.min(1f, Math.max(0f, (maxHealth - floor) / (ceiling - floor)));
    }

    /**
     * 크기 정규화 — 바운딩 박스 부피 0.702 ~ 3000 범위를 0~1로 정규화.
     * log 스케일 기준.
     */
    private static float sizeNormalized(LivingEntity mob) {
        float w = mob.getBbWidth();
        float h = mob.getBbHeight();
        // Volume is width squared times height; anything at or under the reference volume counts
        // as size 0.
        float volume = w * w * h;
        float refVol = 0.702f;
        if (volume <= refVol) return 0f;
        // Logarithmic scale between the reference volume and 3000, so a volume of about 45.9
        // (their geometric mean) maps to 0.5.
        float logRatio = (float)(Math.log(volume / refVol) / Math.log(3000.0 / refVol));
        return Math.min(1f, Math.max(0f, logRatio));
    }

    private static float computeBudget(float normHealth, float sizeNorm) {
        float base  = DropConfig.baseDropBudget();
        float cap   = DropConfig.dropBudgetCap();
        float formula = applyCurve(base, cap, normHealth, DropConfig.dropBudgetCurve());
        // 크기 가중치 — formula 기반 곱셈
        float sizeBonus = formula * sizeNorm * DropConfig.sizeBudgetBonusMax();
        return formula + sizeBonus;
    }

    private static float computeChance(float normHealth, float sizeNorm) {
        float min = DropConfig.dropChanceMin();
        float max = DropConfig.dropChanceMax();
        float formula = applyCurve(min, max, normHealth, DropConfig.dropChanceCurve());
        // Unlike the budget, the size bonus to chance is additive and the total is capped at 1.
        float sizeBonus = sizeNorm * DropConfig.sizeChanceBonusMax();
        return Math.min(1f, formula + sizeBonus);
    }

    private static float applyCurve(float from, float to, float t, DropConfig.DropCurve curve) {
        t = Math.min(1f, Math.max(0f, t));
        // SQRT rises fastest near 0 and LOGISTIC is an S-curve centred on 0.5; its ends reach
        // about 0.0067 and 0.9933, not exactly 0 and 1. Any other curve is linear.
        float curved = switch (curve) {
            case SQRT     -> (float) Math.sqrt(t);
            case LOGISTIC -> (float)(1.0 / (1.0 + Math.exp(-10 * (t - 0.5))));
            default       -> t;
        };
        return from + (to - from) * curved;
    }

    // ── 필터 ─────────────────────────────────────────────────────────────────

    private static boolean passesFilters(LivingEntity mob, DamageSource source) {
        // Hostility means being a Monster subclass.
        if (DropConfig.onlyHostile() && !(mob instanceof Monster)) return false;
        if (DropConfig.ignoreSpawner() && mob.getPersistentData().getBoolean(NBT_FROM_SPAWNER)) return false;
        // Only the damage source's causing entity counts; a tamed pet's kill is accepted only when
        // allowTamedKill is enabled.
        if (DropConfig.requirePlayerKill()) {
            boolean byPlayer = source.getEntity() instanceof Player;
            boolean byTame   = DropConfig.allowTamedKill() && isKilledByTamedMob(source);
            if (!byPlayer && !byTame) return false;
        }
        return true;
    }

    private static boolean isKilledByTamedMob(DamageSource source) {
        // The pet must be tame and its owner must be a Player.
        if (source.getEntity() instanceof TamableAnimal tamed) {
            return tamed.isTame() && tamed.getOwner() instanceof Player;
        }
        return false;
    }

    private static boolean isBlacklisted(LivingEntity mob) {
        for (String entry : DropConfig.blacklist()) {
            if (matchesEntityEntry(mob, entry)) return true;
        }
        return false;
    }

    private static DropConfig.WhitelistEntry findWhitelistEntry(LivingEntity mob) {
        // Returns the first match in configured order, so earlier entries shadow later ones.
        for (DropConfig.WhitelistEntry entry : DropConfig.whitelist()) {
            if (matchesEntityEntry(mob, entry.id())) return entry;
        }
        return null;
    }

    private static boolean matchesEntityEntry(LivingEntity mob, String entry) {
        if (entry == null || entry.isBlank()) return false;
        // Entries are trimmed and lowercased. A "#" prefix names an entity type tag, and an
        // unparseable tag id never matches. Otherwise the entry must equal the full registry id
        // string.
        String normalized = entry.trim().toLowerCase(Locale.ROOT);
        if (normalized.startsWith("#")) {
            ResourceLocation tagId = ResourceLocation.tryParse(normalized.substring(1));
            if (tagId == null) return false;
            TagKey<EntityType<?>> tag =
                    TagKey.create(Registries.ENTITY_TYPE, tagId);
            return mob.getType().is(tag);
        }
        ResourceLocation entityId = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType());
        return entityId != null && entityId.toString().equals(normalized);
    }

    private static DropConfig.DimMultiplier getDimMultiplier(LivingEntity mob) {
        // Dimensions without an entry use neutral multipliers of 1 for both chance and budget.
        ResourceLocation dimId = mob.level().dimension().location();
        return DropConfig.dimensionMultipliers()
                .getOrDefault(dimId, new DropConfig.DimMultiplier(1f, 1f));
    }
}
