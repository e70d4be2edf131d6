/*
 * Splits a numeric range into tier windows whose widths grow geometrically, where each window may
 * overlap the one before it, and draws values inside them. tierWindow and inferTierIndex walk the
 * same sequence of windows, so a value drawn in a tier's window is inferred back to that tier,
 * except near the shared edges of overlapping windows. rollTierIndex and rollAffixTierIndex make
 * weighted draws of a tier index, the second limited to a prefix of the weights.
 */
package com.wellebex.glyphborn.itemroll;

import java.util.List;

import net.minecraft.util.RandomSource;

/**
 * 词条分级工具：根据权重与宽度增长系数，计算某个 tier 的数值窗口并在窗口内随机。
 */
public final class ItemTierUtil {
    private ItemTierUtil() {}

    /**
     * Sum 1 + r + ... + r^(k-1); for example, r = 2 and k = 3 give 7, and r near 1 gives k.
     */
    private static float geometricSum(int k, float r) {
        if (Math.abs(r - 1.0f) < 1e-6f) return k;
        return (float) ((Math.pow(r, k) - 1.0) / (r - 1.0));
    }

    /**
     * 计算指定 tier 的数值窗口。
     *
     * @param min 全局最小值
     * @param max 全局最大值
     * @param tierIndex 目标 tier（0=最低，tierCount-1=最高）
     * @param tierCount 总 tier 数量
     * @param widthGrowth 宽度增长系数（>1 则高 tier 窗口更宽）
     * @param overlap 相邻 tier 重叠比例（0~1，0 表示无重叠）
     * @return [windowMin, windowMax]
     */
    public static float[] tierWindow(float min, float max, int tierIndex, int tierCount, float widthGrowth, float overlap) {
        float lo = Math.min(min, max);
        float hi = Math.max(min, max);
        float range = hi - lo;
        // With a single tier or an empty range, every tier gets the whole range.
        if (tierCount <= 1 || range < 1.0e-9f) {
            return new float[]{lo, hi};
        }

        int idx = Math.max(0, Math.min(tierIndex, tierCount - 1));
        // The growth is forced to at least 1.01 and the overlap to [0, 0.99], so the widths always
        // grow and the denominator below stays positive.
        float r = Math.max(1.01f, widthGrowth);
        float p = Math.max(0.0f, Math.min(overlap, 0.99f));

        float sN = geometricSum(tierCount, r);
        float sNm1 = geometricSum(tierCount - 1, r);
        // The widths w0·r^i add up to w0·sN, and each of the first N-1 windows gives back p times
        // its width, so w0 = range / (sN − p·sNm1). For example, range 1, N = 3, r = 2, p = 0.5
        // gives 1 / (7 − 1.5) ≈ 0.182, and the windows are [0, 0.182], [0.091, 0.455] and [0.273,
        // 1.0].
        float w0 = range / (sN - p * sNm1);

        float currentMin = lo;
        for (int i = 0; i <= idx; i++) {
            float currentWidth = w0 * (float) Math.pow(r, i);
            float currentMax = currentMin + currentWidth;
            if (i == tierCount - 1) {
                // The last window is pinned to hi so that float rounding cannot leave a gap at the
                // top of the range.
                currentMax = hi;
            }
            if (i == idx) {
                return new float[]{currentMin, currentMax};
            }
            // The next window starts p times the current width below this window's end, which
            // creates the overlap.
            currentMin = currentMax - p * currentWidth;
        }
        return new float[]{lo, hi};
    }

    public static float rollInWindow(float[] window, RandomSource random) {
        float lo = window[0];
        float hi = window[1];
        if (Math.abs(hi - lo) < 1.0e-9f) {
            return lo;
        }
        // Uniform draw: lo plus a random fraction of the width; a zero-width window returns lo.
        return lo + random.m_188501_() * (hi - lo);
    }

    /**
     * 根据权重随机一个 tier 索引。
     */
    public static int rollTierIndex(List<Float> weights, RandomSource random) {
        // Cumulative weighted pick; for example, weights [60, 30, 10] with a draw of 75 pass 60,
        // stop at 90 and return 1. A zero or negative total returns 0.
        float total = 0f;
        for (float w : weights) total += w;
        if (total <= 0f) return 0;
        float r = random.m_188501_() * total;
        float cumulative = 0f;
        for (int i = 0; i < weights.size(); i++) {
            cumulative += weights.get(i);
            if (r <= cumulative) return i;
        }
        // Reached only if float rounding leaves the draw above the last cumulative sum.
        return weights.size() - 1;
    }

    /**
     * 根据权重随机一个 tier（不超过物品 tier）。
     */
    public static int rollAffixTierIndex(List<Float> weights, int itemTierIndex, RandomSource random) {
        // Only the first min(itemTier, last index) + 1 weights are used; for example, item tier 1
        // with [60, 30, 10] draws from [60, 30] only, and item tier 0 always gives 0.
        int maxTier = Math.min(itemTierIndex, weights.size() - 1);
        if (maxTier <= 0) return 0;
        // 只在 [0, maxTier] 范围内随机
        List<Float> clamped = weights.subList(0, maxTier + 1);
        return rollTierIndex(clamped, random);
    }

    /**
     * 根据给定值反推最可能的 tier 索引。
     */
    public static int inferTierIndex(float value, float min, float max, int tierCount, float widthGrowth, float overlap) {
        if (tierCount <= 1) return 0;
        float lo = Math.min(min, max);
        float hi = Math.max(min, max);
        float range = hi - lo;
        if (range < 1.0e-9f) return 0;

        float r = Math.max(1.01f, widthGrowth);
        float p = Math.max(0.0f, Math.min(overlap, 0.99f));

        // 判断 value 落在哪个 tier 的窗口内

        float sN = geometricSum(tierCount, r);
        float sNm1 = geometricSum(tierCount - 1, r);
        float w0 = range / (sN - p * sNm1);

        float currentMin = lo;
        for (int i = 0; i < tierCount; i++) {
            float currentWidth = w0 * (float) Math.pow(r, i);
            float currentMax = currentMin + currentWidth;
            if (i == tierCount - 1) currentMax = hi;

            // 检查是否在重叠区域（与下一个 tier 重叠）
            float overlapStart = currentMax - p * currentWidth;
            // Using the earlier example, the overlap of tiers 0 and 1 is [0.091, 0.182] with its
            // center at 0.136, so 0.15 maps to tier 1 and 0.10 to tier 0.
            if (i < tierCount - 1 && value >= overlapStart - 1e-6f && value < currentMax + 1e-6f) {
                // 在重叠区域，选择中间点更接近的那个
                float overlapCenter = (overlapStart + currentMax) / 2f;
                if (value >= overlapCenter) {
                    return i + 1; // 选高一级
                }
                return i;
            }

            // 检查 value 是否在当前窗口中
            if (value >= currentMin - 1e-6f && value <= currentMax + 1e-6f) {
                return i;
            }

            currentMin = currentMax - p * currentWidth;
        }

        // fallback：找到最接近中心点的 tier
        int best = 0;
        float bestDist = Float.MAX_VALUE;
        currentMin = lo;
        for (int i = 0; i < tierCount; i++) {
            float currentWidth = w0 * (float) Math.pow(r, i);
            float currentMax = currentMin + currentWidth;
            if (i == tierCount - 1) currentMax = hi;
            float center = (currentMin + currentMax) / 2f;
            float dist = Math.abs(value - center);
            if (dist < bestDist) {
                bestDist = dist;
                best = i;
            }
            currentMin = currentMax - p * currentWidth;
        }
        return best;
    }
}
