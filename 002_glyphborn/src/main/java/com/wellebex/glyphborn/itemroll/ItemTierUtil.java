/*
 * Lays out overlapping value windows for tiers over a roll range and draws from them. Windows
 * widen geometrically from tier 0 to the last tier, and each tier starts a fixed fraction of the
 * previous tier's width before that tier ends. It also picks tier indices by weight and maps an
 * existing value back to a tier using the same layout.
 */
package com.wellebex.glyphborn.itemroll;

import java.util.List;

import net.minecraft.util.RandomSource;

public final class ItemTierUtil {

    private ItemTierUtil() {}

    // Sum of the first k terms of the geometric series 1 + r + r^2 + ...
    private static float geometricSum(int k, float r) {
        if (Math.abs(r - 1.0f) < 1e-6f) {
            return k;
        }
        return (float) ((Math.pow(r, k) - 1.0) / (r - 1.0));
    }

    /**
     * Tier widths are w0, w0*r, w0*r^2 and so on, and each tier starts p times the previous width
     * before the previous tier ends. For range 0 to 1, three tiers, r = 2 and p = 0.5: w0 = 1/5.5,
     * about 0.182. That gives tier 0 as 0 to 0.182, tier 1 as 0.091 to 0.455, and tier 2 as 0.273
     * to 1.0.
     */
    public static float[] tierWindow(float min, float max, int tierIndex, int tierCount, float widthGrowth, float overlap) {
        float lo = Math.min(min, max);
        float hi = Math.max(min, max);
        float range = hi - lo;
        if (tierCount <= 1 || range < 1e-9f) {
            return new float[]{lo, hi};
        }
        int idx = Math.max(0, Math.min(tierIndex, tierCount - 1));
        float r = Math.max(1.01f, widthGrowth);
        float p = Math.max(0.0f, Math.min(overlap, 0.99f));
        float sN = geometricSum(tierCount, r);
        float sNm1 = geometricSum(tierCount - 1, r);
        // The total span is the sum of all widths minus the overlaps, which works out to w0*(sN -
        // p*sNm1). Dividing the range by that factor makes the tiers exactly cover lo to hi.
        float denominator = sN - p * sNm1;
        float w0 = range / denominator;

        float currentMin = lo;
        for (int i = 0; i <= idx; i++) {
            float currentWidth = w0 * (float) Math.pow(r, i);
            float currentMax = currentMin + currentWidth;

            // The last tier's maximum is pinned to hi so that float rounding cannot leave a gap or
            // spill past the range.
            if (i == tierCount - 1) {
                currentMax = hi;
            }

            if (i == idx) {
                return new float[]{currentMin, currentMax};
            }
            currentMin = currentMax - p * currentWidth;
        }
        return new float[]{lo, hi};
    }

    /**
     * Uniform draw from lo up to, but not including, hi. A zero-width window returns lo without
     * consuming a random value.
     */
    public static float rollInWindow(float[] window, RandomSource random) {
        float lo = window[0];
        float hi = window[1];
        if (Math.abs(hi - lo) < 1e-9f) {
            return lo;
        }
        return lo + random.nextFloat() * (hi - lo);
    }

    /**
     * Weighted pick. With weights 5, 3 and 2, the total is 10, and a draw of 6.5 passes cumulative
     * 5 and stops at 8, returning index 1. A total of zero or less returns 0, and the final return
     * covers float rounding past the last sum.
     */
    public static int rollTierIndex(List<Float> weights, RandomSource random) {
        float total = 0.0f;
        for (float w : weights) {
            total += w;
        }
        if (total <= 0.0f) {
            return 0;
        }
        float r = random.nextFloat() * total;
        float cumulative = 0.0f;
        for (int i = 0; i < weights.size(); i++) {
            cumulative += weights.get(i);
            if (r <= cumulative) {
                return i;
            }
        }
        return weights.size() - 1;
    }

    /**
     * Restricts the pick to the first itemTierIndex + 1 weights, so an affix tier never exceeds
     * the item tier. For example, item tier 1 with weights 5, 3 and 2 draws from 5 and 3 only.
     */
    public static int rollAffixTierIndex(List<Float> weights, int itemTierIndex, RandomSource random) {
        int maxTier = Math.min(itemTierIndex, weights.size() - 1);
        if (maxTier <= 0) {
            return 0;
        }
        List<Float> clamped = weights.subList(0, maxTier + 1);
        return rollTierIndex(clamped, random);
    }

    /**
     * Walks the same windows as tierWindow to find which tier produced a value, then falls back to
     * the nearest window centre for values outside every window.
     */
    public static int inferTierIndex(float value, float min, float max, int tierCount, float widthGrowth, float overlap) {
        if (tierCount <= 1) {
            return 0;
        }
        float lo = Math.min(min, max);
        float hi = Math.max(min, max);
        float range = hi - lo;
        if (range < 1e-9f) {
            return 0;
        }
        float r = Math.max(1.01f, widthGrowth);
        float p = Math.max(0.0f, Math.min(overlap, 0.99f));
        float sN = geometricSum(tierCount, r);
        float sNm1 = geometricSum(tierCount - 1, r);
        float w0 = range / (sN - p * sNm1);
        float currentMin = lo;
        for (int i = 0; i < tierCount; i++) {
            float currentWidth = w0 * (float) Math.pow(r, i);
            float currentMax = currentMin + currentWidth;
            if (i == tierCount - 1) {
                currentMax = hi;
            }
            float overlapStart = currentMax - p * currentWidth;
            // Where tier i overlaps tier i+1, the overlap is split at its midpoint. In the
            // tierWindow example, 0.15 lies in 0.091 to 0.182, above the centre 0.136, so it maps
            // to tier 1.
            if (i < tierCount - 1 && value >= overlapStart - 1e-6f && value < currentMax + 1e-6f) {
                float overlapCenter = (overlapStart + currentMax) / 2.0f;
                if (value >= overlapCenter) {
                    return i + 1;
                }
                return i;
            }
            if (value >= currentMin - 1e-6f && value <= currentMax + 1e-6f) {
                return i;
            }
            currentMin = currentMax - p * currentWidth;
        }
        // This pass is reached only when no window contained the value, for example a stored value
        // outside the configured range.
        int best = 0;
        float bestDist = Float.MAX_VALUE;
        currentMin = lo;
        for (int i = 0; i < tierCount; i++) {
            float currentWidth = w0 * (float) Math.pow(r, i);
            float currentMax = currentMin + currentWidth;
            if (i == tierCount - 1) {
                currentMax = hi;
            }
            float center = (currentMin + currentMax) / 2.0f;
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
