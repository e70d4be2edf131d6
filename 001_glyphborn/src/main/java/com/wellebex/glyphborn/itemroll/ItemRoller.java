/*
 * Gives configured items their random attribute rolls and later lets them be rerolled, shifted or
 * capped by tier. On the first call, ensureRolled writes the rolled flag, draws one item tier from
 * the configured weights, and gives each enabled affix its own tier no higher than that item tier.
 * Each affix value is drawn inside that tier's slice of the configured range. Every write goes
 * through the same putRollWithTier call: a multiplier affix stores its value and bounds around
 * 1.0, and an additive affix stores them as plain amounts. Stacks that were flagged but have no
 * item tier have their tiers inferred from the values already stored.
 */
package com.wellebex.glyphborn.itemroll;

import com.wellebex.glyphborn.attribute.AttributeNbt;
import com.wellebex.glyphborn.attribute.PseudoAttributes;
import com.wellebex.glyphborn.config.AttributeRollRule;
import com.wellebex.glyphborn.config.ItemAttributeRule;
import com.wellebex.glyphborn.config.ItemsConfig;
import com.wellebex.glyphborn.rune.SocketUtil;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

/**
 * 检测物品匹配的规则并对属性进行随机化：
 * - 百分比词条：生成乘区值，范围 [rollMin, rollMax]
 * - 加法词条：在 [additiveMin, additiveMax] 内生成加法值
 * - 标记 glyphborn_rolled，避免重复随机
 */
public final class ItemRoller {
    /**
     * Boolean flag that marks a stack as already rolled; RollHelper reads it before and after a
     * roll to tell whether this call did the first roll.
     */
    public static final String TAG_ROLLED = "glyphborn_rolled";
    /**
     * Integer item tier stored on the stack; it is the upper cap for affix tiers in
     * rollAffixWithTier, shiftAffixTier and clampAffixTiersToItemTier.
     */
    public static final String TAG_ITEM_TIER = "glyphborn_item_tier";

    private ItemRoller() {}

    public static boolean appliesTo(ItemStack stack) { return ItemsConfig.appliesTo(stack); }

    /**
     * 返回“用于有效攻速计算”的系数。
     * 提取攻速属性的 roll_mul，并在无效(<=0)时回退1.0。
     */
    public static float effectiveAttackSpeedFactor(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return 1f;
        // Reads the roll multiplier stored under the registry id of this attribute and passes it
        // through the <= 0 fallback below.
        return effectiveAttackSpeedFactorFromRaw(AttributeNbt.getRollMul(tag, BuiltInRegistries.f_256951_.m_7981_(Attributes.f_22283_)));
    }

    /**
     * 若原值无效(<=0)，则固定为1.0。
     */
    public static float effectiveAttackSpeedFactorFromRaw(float raw) {
        // For example, a raw value of 0 or -0.2 gives 1.0, and 1.3 is returned unchanged.
        return raw <= 0f ? 1f : raw;
    }

    /**
     * Order matters here: look up the rule, read the tier config once, then either migrate an
     * already-flagged stack or set the flag, roll the item tier, roll each affix and finally roll
     * the sockets. Sockets are rolled only on this first pass, never on later calls.
     */
    public static void ensureRolled(ItemStack stack, RandomSource random) {
        ItemAttributeRule rule = ItemsConfig.findRule(stack).orElse(null);
        // Stacks with no matching rule get no flag, so a later call will try again if a rule
        // starts to match.
        if (rule == null) return;

        // 获取物品级词条配置
        List<Float> tierWeights = ItemsConfig.itemTierWeights();
        // The tier count is simply the number of configured weights, and every window and
        // inference below uses this same count.
        int tierCount = tierWeights.size();
        float widthGrowth = ItemsConfig.itemTierWidthGrowth();
        float overlap = ItemsConfig.itemTierOverlap();

        CompoundTag tag = stack.m_41784_();
        if (tag.m_128471_(TAG_ROLLED)) {
            // 已经随机过，检查是否需要补全词条 tier（兼容旧物品）
            migrateItemTiersIfNeeded(tag, rule, tierWeights, tierCount, widthGrowth, overlap, random);
            return;
        }

        // The flag is written before any affix is rolled, so the stack counts as rolled even when
        // every affix is later skipped.
        tag.m_128379_(TAG_ROLLED, true);

        // 随机物品级词条 tier
        int itemTierIndex = ItemTierUtil.rollTierIndex(tierWeights, random);
        // The item tier is stored first because rollAffixWithTier caps each affix tier at it.
        tag.m_128405_(TAG_ITEM_TIER, itemTierIndex);

        // 为每个属性配置随机 Roll
        for (AttributeRollRule ar : rule.attributeRolls()) {
            if (ar.isDisabled()) continue;
            ResourceLocation attrId = ar.attributeId();
            // An affix is rolled only if its id is a pseudo attribute or is registered in the
            // attribute registry; anything else is silently skipped.
            if (!PseudoAttributes.isPseudo(attrId)
                    && !BuiltInRegistries.f_256951_.m_7804_(attrId)) continue;

            rollAffixWithTier(tag, ar, itemTierIndex, tierWeights, tierCount, widthGrowth, overlap, random);
        }

        // 处理 Sockets
        SocketUtil.rollSockets(stack, random, rule);
    }



    /**
     * Two-stage roll: first an affix tier in [0, itemTierIndex] is drawn with the same weights,
     * then a value is drawn uniformly inside that tier's window.
     */
    private static void rollAffixWithTier(CompoundTag tag, AttributeRollRule ar, int itemTierIndex,
            List<Float> tierWeights, int tierCount, float widthGrowth, float overlap, RandomSource random) {
        // 1. 随机词条 tier
        int affixTier = ItemTierUtil.rollAffixTierIndex(tierWeights, itemTierIndex, random);
        
        // 2. 根据 tier 计算数值窗口并随机
        boolean isMult = Math.abs(ar.rollMin() - 1.0f) > 1e-6f || Math.abs(ar.rollMax() - 1.0f) > 1e-6f;
        if (isMult) {
            // 百分比词条：min/max 为乘区值（如 1.0~1.5），窗口在 [min-1.0, max-1.0]
            float lo = Math.min(ar.rollMin(), ar.rollMax()) - 1.0f;
            float hi = Math.max(ar.rollMin(), ar.rollMax()) - 1.0f;
            float[] window = ItemTierUtil.tierWindow(lo, hi, affixTier, tierCount, widthGrowth, overlap);
            float raw = ItemTierUtil.rollInWindow(window, random);
            // 存储乘区值（raw+1.0）和 tier 窗口边界
            AttributeNbt.putRollWithTier(tag, ar.attributeId(), raw + 1.0f, 0.0f, window[0] + 1.0f, window[1] + 1.0f, 0.0f, 0.0f, affixTier);
        } else {
            // 加法词条：窗口在 [additiveMin, additiveMax]
            float[] window = ItemTierUtil.tierWindow(ar.additiveMin(), ar.additiveMax(), affixTier, tierCount, widthGrowth, overlap);
            float additive = ItemTierUtil.rollInWindow(window, random);
            // rollMul 存乘区默认值(1.0)，rollAdd 存随机的加法值；记录 tier 窗口边界
            AttributeNbt.putRollWithTier(tag, ar.attributeId(), 1.0f, additive, 1.0f, 1.0f, window[0], window[1], affixTier);
        }
    }

    /**
     * 兼容旧物品：如果已经随机过但没有 tier 字段，补全。
     */
    private static void migrateItemTiersIfNeeded(CompoundTag tag, ItemAttributeRule rule,
            List<Float> tierWeights, int tierCount, float widthGrowth, float overlap, RandomSource random) {
        // If an item tier is already stored, nothing here is changed, which makes the migration
        // run at most once per stack.
        if (tag.m_128425_(TAG_ITEM_TIER, Tag.TAG_INT)) return;

        // 物品尚未有 tier，根据当前值推断
        int inferredItemTier = tierCount - 1; // 默认最高
        // When the attribute compound is absent, an empty one is used, so every affix below is
        // skipped and only the default tier gets written.
        CompoundTag attrRolls = tag.m_128425_("glyphborn_attr", Tag.TAG_COMPOUND)
                ? tag.m_128469_("glyphborn_attr") : new CompoundTag();
        int totalAffixes = 0;
        int tierSum = 0;

        for (AttributeRollRule ar : rule.attributeRolls()) {
            if (ar.isDisabled()) continue;
            ResourceLocation id = ar.attributeId();
            // Only affixes that already have stored data are inferred and rewritten; none are
            // created here.
            if (!attrRolls.m_128425_(id.toString(), Tag.TAG_COMPOUND)) continue;

            // 根据当前值反推 tier
            int tier;
            boolean isMult = Math.abs(ar.rollMin() - 1.0f) > 1e-6f || Math.abs(ar.rollMax() - 1.0f) > 1e-6f;
            if (isMult) {
                // The stored multiplier is converted back to an offset from 1.0 so that it lines
                // up with the lo and hi range used for rolling.
                float currentVal = AttributeNbt.getRollMul(tag, id) - 1.0f;
                float lo = Math.min(ar.rollMin(), ar.rollMax()) - 1.0f;
                float hi = Math.max(ar.rollMin(), ar.rollMax()) - 1.0f;
                tier = ItemTierUtil.inferTierIndex(currentVal, lo, hi, tierCount, widthGrowth, overlap);
                // 用推断出的 tier 窗口边界替代配置范围
                float[] window = ItemTierUtil.tierWindow(lo, hi, tier, tierCount, widthGrowth, overlap);
                // The stored value is kept as it is; only the tier and its window bounds are
                // added.
                AttributeNbt.putRollWithTier(tag, id, currentVal + 1.0f, 0.0f, window[0] + 1.0f, window[1] + 1.0f, 0.0f, 0.0f, tier);
            } else {
                float currentVal = AttributeNbt.getRollAdd(tag, id);
                tier = ItemTierUtil.inferTierIndex(currentVal, ar.additiveMin(), ar.additiveMax(), tierCount, widthGrowth, overlap);
                // 用推断出的 tier 窗口边界替代配置范围
                float[] window = ItemTierUtil.tierWindow(ar.additiveMin(), ar.additiveMax(), tier, tierCount, widthGrowth, overlap);
                AttributeNbt.putRollWithTier(tag, id, 1.0f, currentVal, 1.0f, 1.0f, window[0], window[1], tier);
            }
            tierSum += tier;
            totalAffixes++;
        }

        if (totalAffixes > 0) {
            // The item tier is the rounded mean of the inferred affix tiers, clamped to valid
            // indices; for example, tiers 0, 1 and 1 give 2/3 ≈ 0.67, which rounds to 1.
            inferredItemTier = Math.round((float) tierSum / totalAffixes);
            inferredItemTier = Math.max(0, Math.min(tierCount - 1, inferredItemTier));
        }
        tag.m_128405_(TAG_ITEM_TIER, inferredItemTier);
    }


    /**
     * 洗练某个词条。如果 attrId 为 null，则随机选择一个现有词条进行洗练。
     * 保持词条的tier不变，只重新生成数值。
     */
    public static ResourceLocation rerollOneAffix(ItemStack stack, RandomSource random, ResourceLocation attrId) {
        ItemAttributeRule rule = ItemsConfig.findRule(stack).orElse(null);
        if (rule == null) return null;

        List<Float> tierWeights = ItemsConfig.itemTierWeights();
        int tierCount = tierWeights.size();
        float widthGrowth = ItemsConfig.itemTierWidthGrowth();
        float overlap = ItemsConfig.itemTierOverlap();

        CompoundTag tag = stack.m_41784_();
        ResourceLocation target = attrId;

        // 如果未指定 attrId，则从现有词条中随机选择
        if (target == null) {
            // Candidates are the enabled affixes of the rule that already have stored data and are
            // not locked.
            List<ResourceLocation> candidates = new ArrayList<>();
            for (AttributeRollRule ar : rule.attributeRolls()) {
                if (ar.isDisabled()) continue;
                ResourceLocation id = ar.attributeId();
                CompoundTag attrRolls = tag.m_128425_("glyphborn_attr", Tag.TAG_COMPOUND)
                        ? tag.m_128469_("glyphborn_attr") : new CompoundTag();
                if (!attrRolls.m_128425_(id.toString(), Tag.TAG_COMPOUND)) continue;
                if (AttributeNbt.isAffixLocked(tag, id)) continue;
                candidates.add(id);
            }
            if (candidates.isEmpty()) return null;
            // One candidate is picked at a random index within the list.
            target = candidates.get(random.m_188503_(candidates.size()));
        }

        AttributeRollRule ar = null;
        for (AttributeRollRule r : rule.attributeRolls()) {
            // An explicit attrId is checked against the rule here as well, so ids outside the rule
            // return null.
            if (r.attributeId().equals(target)) { ar = r; break; }
        }
        if (ar == null || ar.isDisabled()) return null;
        if (AttributeNbt.isAffixLocked(tag, target)) return null;

        // 进行洗练：保持 tier 不变
        int affixTier = AttributeNbt.getAffixTier(tag, target);
        // A negative stored tier is treated as tier 0, the narrowest window at the bottom of the
        // range.
        if (affixTier < 0) affixTier = 0; // 向后兼容

        boolean isMult = Math.abs(ar.rollMin() - 1.0f) > 1e-6f || Math.abs(ar.rollMax() - 1.0f) > 1e-6f;
        if (isMult) {
            float lo = Math.min(ar.rollMin(), ar.rollMax()) - 1.0f;
            float hi = Math.max(ar.rollMin(), ar.rollMax()) - 1.0f;
            float[] window = ItemTierUtil.tierWindow(lo, hi, affixTier, tierCount, widthGrowth, overlap);
            float raw = ItemTierUtil.rollInWindow(window, random);
            AttributeNbt.putRollWithTier(tag, target, raw + 1.0f, 0.0f, window[0] + 1.0f, window[1] + 1.0f, 0.0f, 0.0f, affixTier);
        } else {
            float[] window = ItemTierUtil.tierWindow(ar.additiveMin(), ar.additiveMax(), affixTier, tierCount, widthGrowth, overlap);
            float additive = ItemTierUtil.rollInWindow(window, random);
            AttributeNbt.putRollWithTier(tag, target, 1.0f, additive, 1.0f, 1.0f, window[0], window[1], affixTier);
        }
        return target;
    }

    /**
     * 降低/提升单个词条 tier，并在新窗口内重随数值。
     */
    public static boolean shiftAffixTier(ItemStack stack, ResourceLocation attrId, int delta, RandomSource random) {
        ItemAttributeRule rule = ItemsConfig.findRule(stack).orElse(null);
        if (rule == null) return false;

        List<Float> tierWeights = ItemsConfig.itemTierWeights();
        int tierCount = tierWeights.size();
        float widthGrowth = ItemsConfig.itemTierWidthGrowth();
        float overlap = ItemsConfig.itemTierOverlap();

        CompoundTag tag = stack.m_41784_();
        if (AttributeNbt.isAffixLocked(tag, attrId)) return false;
        // Without a stored item tier, the highest tier is used as the cap.
        int itemTier = tag.m_128425_(TAG_ITEM_TIER, Tag.TAG_INT) ? tag.m_128451_(TAG_ITEM_TIER) : tierCount - 1;
        int current = AttributeNbt.getAffixTier(tag, attrId);
        if (current < 0) current = 0; // 向后兼容
        // The new tier is clamped to [0, itemTier]; for example, current 2 with delta +3 and
        // itemTier 3 gives 3, and current 0 with delta -1 stays at 0, so the method returns false.
        int newTier = Math.max(0, Math.min(itemTier, current + delta));
        if (newTier == current) return false;

        AttributeRollRule ar = null;
        for (AttributeRollRule r : rule.attributeRolls()) {
            if (r.attributeId().equals(attrId)) { ar = r; break; }
        }
        if (ar == null || ar.isDisabled()) return false;

        boolean isMult = Math.abs(ar.rollMin() - 1.0f) > 1e-6f || Math.abs(ar.rollMax() - 1.0f) > 1e-6f;
        if (isMult) {
            float lo = Math.min(ar.rollMin(), ar.rollMax()) - 1.0f;
            float hi = Math.max(ar.rollMin(), ar.rollMax()) - 1.0f;
            float[] window = ItemTierUtil.tierWindow(lo, hi, newTier, tierCount, widthGrowth, overlap);
            float raw = ItemTierUtil.rollInWindow(window, random);
            AttributeNbt.putRollWithTier(tag, attrId, raw + 1.0f, 0.0f, window[0] + 1.0f, window[1] + 1.0f, 0.0f, 0.0f, newTier);
        } else {
            float[] window = ItemTierUtil.tierWindow(ar.additiveMin(), ar.additiveMax(), newTier, tierCount, widthGrowth, overlap);
            float additive = ItemTierUtil.rollInWindow(window, random);
            AttributeNbt.putRollWithTier(tag, attrId, 1.0f, additive, 1.0f, 1.0f, window[0], window[1], newTier);
        }
        return true;
    }

    /**
     * 将所有词条的 tier 限制到不高于目标 itemTier（降级）。
     */
    public static void clampAffixTiersToItemTier(ItemStack stack, int itemTier, RandomSource random) {
        ItemAttributeRule rule = ItemsConfig.findRule(stack).orElse(null);
        if (rule == null) return;

        List<Float> tierWeights = ItemsConfig.itemTierWeights();
        int tierCount = tierWeights.size();
        float widthGrowth = ItemsConfig.itemTierWidthGrowth();
        float overlap = ItemsConfig.itemTierOverlap();

        CompoundTag tag = stack.m_41784_();
        for (AttributeRollRule ar : rule.attributeRolls()) {
            if (ar.isDisabled()) continue;
            ResourceLocation id = ar.attributeId();
            int t = AttributeNbt.getAffixTier(tag, id);
            // For example, with itemTier 1, affixes at tiers 0 and 1 are left alone while one at
            // tier 3 is redrawn at tier 1.
            if (t <= itemTier) continue;
            boolean isMult = Math.abs(ar.rollMin() - 1.0f) > 1e-6f || Math.abs(ar.rollMax() - 1.0f) > 1e-6f;
            if (isMult) {
                float lo = Math.min(ar.rollMin(), ar.rollMax()) - 1.0f;
                float hi = Math.max(ar.rollMin(), ar.rollMax()) - 1.0f;
                float[] window = ItemTierUtil.tierWindow(lo, hi, itemTier, tierCount, widthGrowth, overlap);
                float raw = ItemTierUtil.rollInWindow(window, random);
                AttributeNbt.putRollWithTier(tag, id, raw + 1.0f, 0.0f, window[0] + 1.0f, window[1] + 1.0f, 0.0f, 0.0f, itemTier);
            } else {
                float[] window = ItemTierUtil.tierWindow(ar.additiveMin(), ar.additiveMax(), itemTier, tierCount, widthGrowth, overlap);
                float additive = ItemTierUtil.rollInWindow(window, random);
                AttributeNbt.putRollWithTier(tag, id, 1.0f, additive, 1.0f, 1.0f, window[0], window[1], itemTier);
            }
        }
    }
}
