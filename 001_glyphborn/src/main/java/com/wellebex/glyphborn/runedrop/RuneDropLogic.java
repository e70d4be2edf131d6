/*
 * Decides which rune item stacks a dying mob drops, or none. calculateDrop runs the entity and
 * killer filters, the blacklist and the health floor, then derives a budget and a chance from max
 * health and body volume, applies any whitelist entry, dimension multiplier and looting bonus, and
 * makes one chance roll. After a successful roll, rollNormalDrops turns the budget into tiered
 * runes and rollUniqueDrops rolls the whitelist's unique pool separately. Both build stacks
 * through createRolledRune, which writes tier, affixes and a rolled flag into the stack tag.
 */
package com.wellebex.glyphborn.runedrop;

import com.wellebex.glyphborn.config.RunesConfig;
import com.wellebex.glyphborn.rune.RuneBonusUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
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
import net.minecraftforge.registries.ForgeRegistries;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 룬 드롭 확률 계산 및 실제 드롭 로직.
 *
 * === 파이프라인 ===
 *   1) 사망 엔티티/킬러 1차 필터
 *   2) 블랙리스트 차단
 *   3) 체력 하한 (실제 체력 &lt; dropHealthFloor 시 formula 무시 항목 제외 전부 탈락)
 *   4) 정규화 &rarr; 예산/chance 계산
 *   5) 차원별 배율
 *   6) 보정 주사위
 *   7) 예산 차감 다중 드롭 (extraRolls 재굴림 + 내림차순 정렬)
 *   8) 고유 룬 독립 판정
 */
public final class RuneDropLogic {

    private static final Logger LOGGER = LogManager.getLogger();

    private static final int NORMAL_TIERS = 5;
    /**
     * Relative weights for tiers 0 to 4, summing to 100; rollAffordableTierIndex only counts the
     * weights of tiers the budget can afford.
     */
    private static final float[] DROP_TIER_WEIGHTS = new float[]{50f, 25f, 14f, 8f, 3f};
    /**
     * Persistent-data key that passesFilters reads; when ignoreSpawner is on, mobs carrying it as
     * true drop nothing.
     */
    public static final String NBT_FROM_SPAWNER = "glyphborn_from_spawner";

    private RuneDropLogic() {}

    // ==========================================
    //  메인 진입점
    // ==========================================

    public static List<ItemStack> calculateDrop(LivingEntity mob, DamageSource source, int lootingLevel, RandomSource random) {
        // ── 1차 필터
        if (!passesFilters(mob, source)) return List.of();

        // ── 블랙리스트
        if (isBlacklisted(mob)) return List.of();

        // ── 화이트리스트 조회 (formula 무시 / override / 추가 예산)
        DropConfig.WhitelistEntry wl = findWhitelistEntry(mob);

        float maxHealth = mob.m_21233_();

        // ── 체력 하한 (formula 무시하지 않는 경우만)
        if (maxHealth < DropConfig.dropHealthFloor()) {
            // An ignoreFormula whitelist entry is the only way past the health floor.
            boolean isBossException = wl != null && wl.ignoreFormula();
            if (!isBossException) return List.of();
        }

        // ── 정규화 & 예산/확률 계산
        float normHealth    = normalizeHealth(maxHealth);
        // Size only adds to the formula values; an ignoreFormula entry discards formulaBudget and
        // keeps formulaChance only when it has no chance override.
        float sizeNorm      = sizeNormalized(mob);
        float formulaBudget = computeBudget(normHealth, sizeNorm);
        float formulaChance = computeChance(normHealth, sizeNorm);

        float budget;
        float chance;
        // With ignoreFormula the budget is budgetAdd alone, not added to the formula; otherwise
        // budgetAdd is added on top, and a chanceOverride of 0 or more replaces the formula chance
        // in both branches.
        if (wl != null && wl.ignoreFormula()) {
            budget = wl.budgetAdd();
            chance = wl.chanceOverride() >= 0f ? wl.chanceOverride() : formulaChance;
        } else {
            budget = formulaBudget + (wl != null ? wl.budgetAdd() : 0f);
            chance = (wl != null && wl.chanceOverride() >= 0f) ? wl.chanceOverride() : formulaChance;
        }

        // ── 차원별 배율
        DropConfig.DimMultiplier dim = getDimMultiplier(mob);
        // Dimension scaling comes after the whitelist, so overridden chances and budgets are
        // scaled too; looting is added after this, unscaled.
        chance *= dim.chance();
        budget *= dim.budget();

        // ── 보정 주사위
        chance = Math.min(1f, chance + lootingLevel * DropConfig.lootingBonusPerLevel());

        // This single roll gates both normal and unique drops; unique runes are never rolled when
        // it fails.
        if (random.m_188501_() >= chance) return List.of();

        // ── 드롭 리스트 조립
        List<ItemStack> result = new ArrayList<>();

        // Passing this check does not guarantee a tier: with the LOGISTIC curve tier 0 costs
        // slightly more than runeTierCostMin, and rollAffordableTierIndex then returns -1.
        if (budget >= DropConfig.runeTierCostMin()) {
            result.addAll(rollNormalDrops(budget, wl, random));
        }

        if (wl != null && wl.uniqueRunes().isPresent()) {
            result.addAll(rollUniqueDrops(wl.uniqueRunes().get(), dim, random));
        }

        return result;
    }

    // ==========================================
    //  일반 룬 다중 드롭 (예산 차감)
    // ==========================================

    private static List<ItemStack> rollNormalDrops(float budget, DropConfig.WhitelistEntry wl, RandomSource random) {
        int maxDrops   = DropConfig.maxDropsPerKill();
        int extraRolls = wl != null ? wl.extraRolls() : 0;
        if (maxDrops <= 0) return List.of();

        List<ResourceLocation> normalPool = getNormalRunePool();
        if (normalPool.isEmpty()) return List.of();

        // Each roll is independent, so candidates can repeat tiers and can hold fewer than
        // maxDrops entries when a roll finds nothing affordable.
        List<Integer> candidates = new ArrayList<>(maxDrops);
        for (int i = 0; i < maxDrops; i++) {
            int tier = rollAffordableTierIndex(budget, random);
            if (tier >= 0) candidates.add(tier);
        }
        if (candidates.isEmpty()) return List.of();

        // Each extra roll replaces the lowest candidate only when strictly higher, so extra rolls
        // can raise tiers but never add drops.
        for (int e = 0; e < extraRolls; e++) {
            int weakestIdx = findWeakestCandidateIndex(candidates);
            int newTier    = rollAffordableTierIndex(budget, random);
            if (newTier > candidates.get(weakestIdx)) {
                candidates.set(weakestIdx, newTier);
            }
        }

        // Highest tiers are paid first; a tier that no longer fits is skipped, not ending the
        // loop, so cheaper ones later can still fit. With budget 40, costs 10/20/30/40/50 and
        // candidates [2,1,0], tier 2 takes 30, tier 1 (20) is skipped, tier 0 takes 10.
        candidates.sort(Collections.reverseOrder());

        List<ItemStack> drops = new ArrayList<>();
        float remaining = budget;
        for (int tierIdx : candidates) {
            float cost = tierCostForIndex(tierIdx);
            if (remaining < cost) continue;
            remaining -= cost;

            // Rune type is picked uniformly from the pool and is independent of the tier.
            ResourceLocation runeId = normalPool.get(random.m_188503_(normalPool.size()));
            ItemStack rune = createRolledRune(runeId, tierIdx, random);
            if (!rune.m_41619_()) drops.add(rune);
        }
        return drops;
    }

    // ==========================================
    //  고유 룬 독립 드롭
    // ==========================================

    private static List<ItemStack> rollUniqueDrops(DropConfig.UniqueRuneConfig cfg, DropConfig.DimMultiplier dim, RandomSource random) {
        List<ResourceLocation> pool = resolveUniquePool(cfg);
        if (pool.isEmpty()) return List.of();

        // Uses only the dimension's chance factor; looting and the main chance do not raise it.
        float effectiveChance = Math.min(1f, cfg.chance() * dim.chance());

        // Shared mode makes one roll for the whole pool and yields at most one rune; otherwise
        // every pool entry rolls on its own and several can drop. Unique runes are always created
        // at tier 0.
        if (cfg.sharedChance()) {
            if (random.m_188501_() >= effectiveChance) return List.of();
            ResourceLocation runeId = pool.get(random.m_188503_(pool.size()));
            ItemStack rune = createRolledRune(runeId, 0, random);
            return rune.m_41619_() ? List.of() : List.of(rune);
        } else {
            List<ItemStack> drops = new ArrayList<>();
            for (ResourceLocation runeId : pool) {
                if (random.m_188501_() < effectiveChance) {
                    ItemStack rune = createRolledRune(runeId, 0, random);
                    if (!rune.m_41619_()) drops.add(rune);
                }
            }
            return drops;
        }
    }

    // ==========================================
    //  공통 유틸 — 룬 아이템 생성
    // ==========================================

    private static ItemStack createRolledRune(ResourceLocation runeId, int tierIndex, RandomSource random) {
        Item item = ForgeRegistries.ITEMS.getValue(runeId);
        // The containsKey check also rejects ids that are not registered even when getValue
        // returns an item; such ids are logged and ItemStack.f_41583_ is returned, which the
        // callers leave out of their lists.
        if (item == null || !ForgeRegistries.ITEMS.containsKey(runeId)) {
            LOGGER.warn("RuneDropLogic: unknown rune item {}", runeId);
            return ItemStack.f_41583_;
        }
        ItemStack stack   = new ItemStack(item);
        CompoundTag tag   = stack.m_41784_();
        // Affixes are rolled with the same tier index that is stored in the tag, so both stay
        // consistent.
        ListTag affixes   = RuneBonusUtil.rollRuneAffixes(runeId, random, tierIndex);

        tag.m_128405_("glyphborn_rune_tier", tierIndex);
        tag.m_128365_("glyphborn_rune_affixes", affixes);
        tag.m_128379_("glyphborn_rune_rolled", true);
        // Runs after the rune keys are written, on the same tag.
        RuneBonusUtil.applyGrantTypesToTag(tag, runeId);
        return stack;
    }

    // ==========================================
    //  공통 유틸 — 룬 풀 조회
    // ==========================================

    /** 비고유 룬 풀 — unic = false 룬만 포함 */
    private static List<ResourceLocation> getNormalRunePool() {
        // Rebuilt from RunesConfig on every call, in allRules order.
        List<ResourceLocation> list = new ArrayList<>();
        for (RunesConfig.RuneRule rule : RunesConfig.allRules())
            if (!rule.unic()) list.add(rule.id());
        return list;
    }

    /** 고유 룬 풀 — pool 비어있으면 unic = true 룬 자동 스캔 */
    private static List<ResourceLocation> resolveUniquePool(DropConfig.UniqueRuneConfig cfg) {
        // A non-empty configured pool is used exactly as given, even if it names runes not marked
        // unic.
        if (!cfg.pool().isEmpty()) return cfg.pool();
        List<ResourceLocation> auto = new ArrayList<>();
        for (RunesConfig.RuneRule rule : RunesConfig.allRules())
            if (rule.unic()) auto.add(rule.id());
        return auto;
    }

    // ==========================================
    //  예산 → 일반 티어 롤
    // ==========================================

    private static int rollAffordableTierIndex(float budget, RandomSource random) {
        // Example: if only tiers 0 to 2 are affordable, totalW = 50+25+14 = 89; r = 60 passes acc
        // 50, reaches 75 at tier 1 and returns 1.
        float totalW = 0f;
        for (int i = 0; i < NORMAL_TIERS; i++)
            if (tierCostForIndex(i) <= budget) totalW += DROP_TIER_WEIGHTS[i];
        if (totalW <= 0f) return -1;

        double r   = random.m_188500_() * totalW;
        double acc = 0.0;
        for (int i = 0; i < NORMAL_TIERS; i++) {
            if (tierCostForIndex(i) > budget) continue;
            acc += DROP_TIER_WEIGHTS[i];
            if (r <= acc) return i;
        }
        // Reached only if rounding leaves r above the final sum; it returns the highest affordable
        // tier.
        for (int i = NORMAL_TIERS - 1; i >= 0; i--)
            if (tierCostForIndex(i) <= budget) return i;
        return -1;
    }

    static float tierCostForIndex(int idx) {
        // Spreads the five tiers evenly over t = 0, 0.25, 0.5, 0.75, 1; with a linear curve, min
        // 10 and max 50, index 2 costs 30.
        float t = (float) idx / (NORMAL_TIERS - 1);
        return applyCurve(DropConfig.runeTierCostMin(), DropConfig.runeTierCostMax(),
                t, DropConfig.runeTierCostCurve());
    }

    /**
     * Returns the first index holding the minimum; callers pass a non-empty list.
     */
    private static int findWeakestCandidateIndex(List<Integer> candidates) {
        int minIdx = 0;
        int minVal = candidates.get(0);
        for (int i = 1; i < candidates.size(); i++) {
            if (candidates.get(i) < minVal) { minVal = candidates.get(i); minIdx = i; }
        }
        return minIdx;
    }

    // ==========================================
    //  정규화 & 수식 계산
    // ==========================================

    private static float normalizeHealth(float maxHealth) {
        float floor   = DropConfig.dropHealthFloor();
        float ceiling = DropConfig.dropHealthCeiling();
        // Example: floor 10, ceiling 110 and maxHealth 60 give 0.5; values outside the range clamp
        // to 0 or 1.
        return Math.min(1f, Math.max(0f, (maxHealth - floor) / (ceiling - floor)));
    }

    private static float sizeNormalized(LivingEntity mob) {
        float w      = mob.m_20205_();
        float h      = mob.m_20206_();
        // Volume uses width squared times height; anything up to 0.702 scores 0 and 3000 scores 1
        // on a log scale, so a volume near 45.9 (their geometric mean) scores about 0.5.
        float volume = w * w * h;
        float refVol = 0.702f;
        if (volume <= refVol) return 0f;
        float logRatio = (float)(Math.log(volume / refVol) / Math.log(3000.0 / refVol));
        return Math.min(1f, Math.max(0f, logRatio));
    }

    private static float computeBudget(float normHealth, float sizeNorm) {
        float base     = DropConfig.baseDropBudget();
        float cap      = DropConfig.dropBudgetCap();
        float formula  = applyCurve(base, cap, normHealth, DropConfig.dropBudgetCurve());
        // The size bonus scales with the formula budget: sizeNorm 0.5 and sizeBudgetBonusMax 0.4
        // multiply the budget by 1.2.
        float sizeBonus = formula * sizeNorm * DropConfig.sizeBudgetBonusMax();
        return formula + sizeBonus;
    }

    private static float computeChance(float normHealth, float sizeNorm) {
        float min     = DropConfig.dropChanceMin();
        float max     = DropConfig.dropChanceMax();
        float formula = applyCurve(min, max, normHealth, DropConfig.dropChanceCurve());
        // Unlike the budget, the chance bonus is added directly and the sum is capped at 1.
        float sizeBonus = sizeNorm * DropConfig.sizeChanceBonusMax();
        return Math.min(1f, formula + sizeBonus);
    }

    private static float applyCurve(float from, float to, float t, DropConfig.DropCurve curve) {
        // t is clamped, so callers may pass unbounded values. SQRT lifts low values (t = 0.25
        // gives 0.5); LOGISTIC is centred on 0.5 and gives about 0.0067 at t = 0 and 0.9933 at t =
        // 1, so it never reaches from or to exactly. Any other curve is linear.
        t = Math.min(1f, Math.max(0f, t));
        float curved = switch (curve) {
            case SQRT     -> (float) Math.sqrt(t);
            case LOGISTIC -> (float) (1.0 / (1.0 + Math.exp(-10.0 * (t - 0.5))));
            default       -> t;
        };
        return from + (to - from) * curved;
    }

    // ==========================================
    //  필터
    // ==========================================

    private static boolean passesFilters(LivingEntity mob, DamageSource source) {
        if (DropConfig.onlyHostile() && !(mob instanceof Monster)) return false;

        // Only a stored true value blocks; a mob without the key passes.
        if (DropConfig.ignoreSpawner()
                && mob.getPersistentData().m_128471_(NBT_FROM_SPAWNER)) return false;

        // The killer is the source's m_7639_ entity; a tamed animal counts only when
        // allowTamedKill is on and its owner is a Player.
        if (DropConfig.requirePlayerKill()) {
            boolean byPlayer = source.m_7639_() instanceof Player;
            boolean byTame   = DropConfig.allowTamedKill() && isKilledByTamedMob(source);
            if (!byPlayer && !byTame) return false;
        }
        return true;
    }

    private static boolean isKilledByTamedMob(DamageSource source) {
        if (!(source.m_7639_() instanceof TamableAnimal tamed)) return false;
        // The animal must pass its m_21824_ check and its m_269323_ result must be a Player.
        return tamed.m_21824_() && tamed.m_269323_() instanceof Player;
    }

    // ==========================================
    //  블/화이트리스트
    // ==========================================

    private static boolean isBlacklisted(LivingEntity mob) {
        for (String entry : DropConfig.blacklist())
            if (matchesEntityEntry(mob, entry)) return true;
        return false;
    }

    /**
     * The first matching entry in config order wins; later entries for the same mob are ignored.
     */
    private static DropConfig.WhitelistEntry findWhitelistEntry(LivingEntity mob) {
        for (DropConfig.WhitelistEntry entry : DropConfig.whitelist())
            if (matchesEntityEntry(mob, entry.id())) return entry;
        return null;
    }

    private static boolean matchesEntityEntry(LivingEntity mob, String entry) {
        if (entry == null || entry.isBlank()) return false;
        // Entries are trimmed and lowercased; a leading # names an entity-type tag, and an
        // unparsable tag id matches nothing.
        String normalized = entry.trim().toLowerCase(Locale.ROOT);
        if (normalized.startsWith("#")) {
            ResourceLocation tagId = ResourceLocation.m_135820_(normalized.substring(1));
            if (tagId == null) return false;
            TagKey<EntityType<?>> tag =
                    TagKey.m_203882_(Registries.f_256939_, tagId);
            return mob.m_6095_().m_204039_(tag);
        }
        ResourceLocation entityId = BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_());
        // Compared with the full namespace:path string, so an entry without its namespace never
        // matches.
        return entityId != null && entityId.toString().equals(normalized);
    }

    // ==========================================
    //  차원 배율
    // ==========================================

    private static DropConfig.DimMultiplier getDimMultiplier(LivingEntity mob) {
        // Dimensions missing from the map get neutral 1/1 multipliers.
        ResourceLocation dimId = mob.m_9236_().m_46472_().m_135782_();
        return DropConfig.dimensionMultipliers()
                .getOrDefault(dimId, new DropConfig.DimMultiplier(1f, 1f));
    }
}
