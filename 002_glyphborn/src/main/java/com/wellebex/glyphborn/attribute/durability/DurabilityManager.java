/*
 * Lets rolled and rune durability bonuses change an item's maximum without touching its vanilla
 * maximum. Vanilla damage stays in 0..getMaxDamage and is rescaled against an effective maximum
 * built from the durability roll, the rune totals and the accumulated nail penalties. Fractions of
 * a vanilla damage point lost in rescaling are carried as a remainder double on the tag, alongside
 * a snapshot of the effective maximum in use. applyScaledDamage converts incoming effective damage
 * to vanilla points, effectiveDamage and setEffectiveDamage convert between the two scales, and
 * tryApplyRunicNailPenalty grows two running penalty sums that lower the effective maximum.
 */
package com.wellebex.glyphborn.attribute.durability;

import com.wellebex.glyphborn.attribute.AttributeNbt;
import com.wellebex.glyphborn.attribute.PseudoAttributes;
import com.wellebex.glyphborn.itemroll.ItemRoller;
import com.wellebex.glyphborn.rune.RuneBonusUtil;
import com.wellebex.glyphborn.util.ItemStackNbtUtil;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

/**
 * Durability runs in a dynamic "effective maximum" space.
 * The stored vanilla damage value is preserved as a ratio of this effective maximum.
 */
public final class DurabilityManager {
    private static final String TAG_DURABILITY_REMAINDER = "glyphborn_durability_remainder";
    private static final String TAG_EFFECTIVE_MAX_SNAPSHOT = "glyphborn_durability_eff_max";
    private static final String TAG_NAIL_PERCENT_SUM = "glyphborn_nail_percent_penalty_sum";
    private static final String TAG_NAIL_FLAT_SUM = "glyphborn_nail_flat_penalty_sum";

    private DurabilityManager() {}

    public static boolean isManaged(ItemStack stack) {
        if (!stack.isDamageableItem()) {
            return false;
        }
        return ItemRoller.appliesTo(stack);
    }

    public static int effectiveMax(ItemStack stack) {
        if (!stack.isDamageableItem()) {
            return 0;
        }
        int vanillaMax = stack.getMaxDamage();
        if (vanillaMax <= 0) {
            return 0;
        }
        double computed = computeEffectiveMaxRaw(stack, vanillaMax, true);
        // The floor of 1 keeps a positive divisor even when penalties push the raw value to zero
        // or below; a raw -3.2 gives 1.
        return Math.max(1, (int) Math.round(computed));
    }

    /**
     * Same as effectiveMax but ignores nail penalties.
     */
    public static int cleanEffectiveMax(ItemStack stack) {
        if (!stack.isDamageableItem()) {
            return 0;
        }
        double computed = cleanEffectiveMaxRaw(stack);
        return Math.max(1, (int) Math.round(computed));
    }

    public static double cleanEffectiveMaxRaw(ItemStack stack) {
        if (!stack.isDamageableItem()) {
            return 0.0D;
        }
        int vanillaMax = stack.getMaxDamage();
        if (vanillaMax <= 0) {
            return 0.0D;
        }
        return computeEffectiveMaxRaw(stack, vanillaMax, false);
    }

    public static boolean hasNailPenalty(ItemStack stack) {
        CompoundTag tag = ItemStackNbtUtil.read(stack);
        if (tag == null) {
            return false;
        }
        // The tiny threshold treats floating-point residue as no penalty.
        return tag.getDouble(TAG_NAIL_PERCENT_SUM) > 1.0e-9D
                || tag.getDouble(TAG_NAIL_FLAT_SUM) > 1.0e-9D;
    }

    public static int effectiveDamage(ItemStack stack) {
        if (!stack.isDamageableItem()) {
            return 0;
        }
        int vanillaMax = stack.getMaxDamage();
        if (vanillaMax <= 0) {
            return 0;
        }
        int effMax = effectiveMax(stack);
        int vanillaDamage = stack.getDamageValue();
        double remainder = 0.0D;
        CompoundTag tag = ItemStackNbtUtil.read(stack);
        if (tag != null) {
            remainder = tag.getDouble(TAG_DURABILITY_REMAINDER);
        }
        // The remainder is a fraction of a vanilla point. With vanillaMax 250, effMax 500, damage
        // 100 and remainder 0.5, the result is round(100.5 * 500 / 250) = 201.
        double totalScaled = vanillaDamage + Math.max(0.0D, remainder);
        return Mth.clamp((int) Math.round(totalScaled * effMax / vanillaMax), 0, effMax);
    }

    public static void setEffectiveDamage(ItemStack stack, int effectiveDamage) {
        if (!stack.isDamageableItem()) {
            return;
        }
        int vanillaMax = stack.getMaxDamage();
        int effMax = effectiveMax(stack);
        if (vanillaMax <= 0 || effMax <= 0) {
            return;
        }
        int clamped = Mth.clamp(effectiveDamage, 0, effMax);
        // Inverse of effectiveDamage. With effMax 500 and vanillaMax 250, 201 scales to 100.5,
        // stored as damage 100 and remainder 0.5, which round-trips back to 201.
        double scaled = (double) clamped * vanillaMax / effMax;
        int vanillaDamage = Mth.clamp((int) Math.floor(scaled), 0, vanillaMax);
        double remainder = scaled - vanillaDamage;
        stack.setDamageValue(vanillaDamage);
        ItemStackNbtUtil.mutate(stack, tag -> {
            // Records the effective maximum this remainder was computed against, so
            // applyScaledDamage keeps it on the next hit.
            tag.putInt(TAG_EFFECTIVE_MAX_SNAPSHOT, effMax);
            if (remainder > 1.0e-9D) {
                tag.putDouble(TAG_DURABILITY_REMAINDER, remainder);
            } else {
                tag.remove(TAG_DURABILITY_REMAINDER);
            }
        });
    }

    public static boolean applyScaledDamage(ItemStack stack, int amount) {
        // A non-positive amount changes nothing and only reports whether the item is already at
        // full damage.
        if (amount <= 0) {
            return stack.getDamageValue() >= stack.getMaxDamage();
        }
        int vanillaMax = stack.getMaxDamage();
        if (vanillaMax <= 0) {
            return false;
        }
        int effectiveMax = effectiveMax(stack);
        if (effectiveMax <= 0) {
            return false;
        }
        // With vanillaMax 250 and effectiveMax 500 the scale is 0.5. One point of damage then adds
        // 0.5 to the remainder, and the second point completes a whole vanilla point.
        double scale = (double) vanillaMax / effectiveMax;
        CompoundTag snapshotTag = ItemStackNbtUtil.read(stack);
        double previousRemainder = snapshotTag == null ? 0.0D : snapshotTag.getDouble(TAG_DURABILITY_REMAINDER);
        double total = amount * scale + previousRemainder;
        int whole = (int) Math.floor(total);
        double remainder = total - whole;
        ItemStackNbtUtil.mutate(stack, tag -> {
            // When the effective maximum differs from the snapshot, the old stored remainder is
            // removed and the snapshot is updated before the new remainder is written.
            int snapshot = tag.getInt(TAG_EFFECTIVE_MAX_SNAPSHOT);
            if (snapshot != effectiveMax) {
                tag.remove(TAG_DURABILITY_REMAINDER);
                tag.putInt(TAG_EFFECTIVE_MAX_SNAPSHOT, effectiveMax);
            }
            if (remainder > 1.0e-9D) {
                tag.putDouble(TAG_DURABILITY_REMAINDER, remainder);
            } else {
                tag.remove(TAG_DURABILITY_REMAINDER);
            }
        });
        // Only a fraction accrued, so the vanilla damage is left unchanged.
        if (whole <= 0) {
            return stack.getDamageValue() >= vanillaMax;
        }
        // Clamped so damage never exceeds the vanilla maximum; true means the item is fully used
        // up.
        int newDamage = Mth.clamp(stack.getDamageValue() + whole, 0, vanillaMax);
        stack.setDamageValue(newDamage);
        return newDamage >= vanillaMax;
    }

    /**
     * Applies a permanent Runic Nail debuff only when the added penalty stays
     * below the item's current effective durability maximum.
     */
    public static boolean tryApplyRunicNailPenalty(ItemStack stack, double percentPenalty, double flatPenalty) {
        if (!stack.isDamageableItem()) {
            return false;
        }
        int vanillaMax = stack.getMaxDamage();
        if (vanillaMax <= 0) {
            return false;
        }
        // The percent part is measured against the unpenalized maximum but compared against the
        // current, penalized one. With clean 500, current 400, percent 0.1 and flat 20, the
        // incoming penalty is 70, which is below 400, so it is accepted. Negative inputs count as
        // 0.
        double clean = computeEffectiveMaxRaw(stack, vanillaMax, false);
        double currentEffective = computeEffectiveMaxRaw(stack, vanillaMax, true);
        double incomingPenalty = Math.max(0.0D, flatPenalty) + (clean * Math.max(0.0D, percentPenalty));
        if (incomingPenalty >= currentEffective) {
            return false;
        }
        ItemStackNbtUtil.mutate(stack, tag -> {
            double nextPercent = tag.getDouble(TAG_NAIL_PERCENT_SUM) + Math.max(0.0D, percentPenalty);
            double nextFlat = tag.getDouble(TAG_NAIL_FLAT_SUM) + Math.max(0.0D, flatPenalty);
            if (nextPercent > 1.0e-9D) {
                tag.putDouble(TAG_NAIL_PERCENT_SUM, nextPercent);
            } else {
                tag.remove(TAG_NAIL_PERCENT_SUM);
            }
            if (nextFlat > 1.0e-9D) {
                tag.putDouble(TAG_NAIL_FLAT_SUM, nextFlat);
            } else {
                tag.remove(TAG_NAIL_FLAT_SUM);
            }
        });
        return true;
    }

    private static double computeEffectiveMaxRaw(ItemStack stack, int vanillaMax, boolean includeNailPenalty) {
        CompoundTag tag = ItemStackNbtUtil.read(stack);
        float m = tag != null ? AttributeNbt.getRollMul(tag, PseudoAttributes.DURABILITY) : 1.0f;
        float a = tag != null ? AttributeNbt.getRollAdd(tag, PseudoAttributes.DURABILITY) : 0.0f;
        RuneBonusUtil.RuneTotals t = RuneBonusUtil.aggregateFor(stack);
        double runeMult = t.mult(PseudoAttributes.DURABILITY);
        double runeAdd = t.add(PseudoAttributes.DURABILITY);
        // With vanillaMax 250, roll multiplier 1.2, roll add 10, rune multiplier 1.5 and rune add
        // 5, the result is (300 + 10) * 1.5 + 5 = 470.
        double clean = ((double) vanillaMax * m + a) * runeMult + runeAdd;
        if (!includeNailPenalty) {
            return clean;
        }
        double percentPenaltySum = tag == null ? 0.0D : Math.max(0.0D, tag.getDouble(TAG_NAIL_PERCENT_SUM));
        double flatPenaltySum = tag == null ? 0.0D : Math.max(0.0D, tag.getDouble(TAG_NAIL_FLAT_SUM));
        // Percent penalties add rather than compound. Two 0.1 nails give 470 * 0.8 = 376, and a
        // flat sum of 20 then leaves 356.
        return (clean * (1.0D - percentPenaltySum)) - flatPenaltySum;
    }
}
