package com.wellebex.glyphborn.attribute.durability;

import com.wellebex.glyphborn.attribute.AttributeNbt;
import com.wellebex.glyphborn.attribute.PseudoAttributes;
import com.wellebex.glyphborn.itemroll.ItemRoller;
import com.wellebex.glyphborn.rune.RuneBonusUtil;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

/**
 * Single authority for Glyphborn durability semantics.
 *
 * An item has an <b>effective max durability</b> computed by folding rolled bonuses and rune bonuses
 * into the vanilla {@code getMaxDamage()} baseline, minus accumulated Runic Nail penalties:
 *
 * <pre>
 *     clean        = (vanillaMax * rollMult + rollAdd) * runeMult + runeAdd
 *     effectiveMax = clean * (1 - nailPercentSum) - nailFlatSum
 * </pre>
 *
 * Damage still lives in vanilla's damage value; incoming damage is scaled by
 * {@code vanillaMax / effectiveMax}, with the fractional carry-over kept in the
 * {@link #TAG_DURABILITY_REMAINDER} NBT tag so consecutive hits never lose fractions.
 */
public final class DurabilityManager {
    /** Accumulated fractional vanilla damage that hasn't yet been flushed to vanilla damage. */
    private static final String TAG_DURABILITY_REMAINDER = "glyphborn_durability_remainder";
    /** Snapshot of {@code effectiveMax} used for {@link #TAG_DURABILITY_REMAINDER}; reset when this changes. */
    private static final String TAG_EFFECTIVE_MAX_SNAPSHOT = "glyphborn_durability_eff_max";
    /** Runic Nail percent durability penalty accumulated additively. */
    private static final String TAG_NAIL_PERCENT_SUM = "glyphborn_nail_percent_penalty_sum";
    /** Runic Nail flat durability penalty accumulated additively. */
    private static final String TAG_NAIL_FLAT_SUM = "glyphborn_nail_flat_penalty_sum";

    private DurabilityManager() {
    }

    /** True if Glyphborn should override native durability math for this stack. */
    public static boolean isManaged(ItemStack stack) {
        // Both conditions are required: the stack must be damageable and ItemRoller must apply to
        // it.
        if (!stack.m_41763_()) return false; // non-damageable items manage nahi hote
        return ItemRoller.appliesTo(stack);
    }

    /**
     * Effective max durability, nail penalties samet. Non-damageable items ke liye 0.
     */
    public static int effectiveMax(ItemStack stack) {
        if (!stack.m_41763_()) return 0;
        int vanillaMax = stack.m_41776_();
        if (vanillaMax <= 0) return 0;
        // Raw value double hai; round karke kam se kam 1 rakha jaata hai.
        double computed = computeEffectiveMaxRaw(stack, vanillaMax, true);
        // Flooring at 1 keeps the vanillaMax / effMax scaling from dividing by zero, even when
        // nail penalties push the raw value below 1. Example: vanillaMax 250, roll x1.2 +10 and no
        // runes give clean 310. Nails of 10% and 5 flat then give 310*0.9-5 = 274.
        return Math.max(1, (int) Math.round(computed));
    }

    /** Clean rolled/rune base durability before any Runic-Nail penalties are subtracted. */
    public static int cleanEffectiveMax(ItemStack stack) {
        if (!stack.m_41763_()) return 0;
        double computed = cleanEffectiveMaxRaw(stack);
        // Unlike effectiveMax, this returns 1 rather than 0 when vanillaMax <= 0, because of the
        // Math.max floor.
        return Math.max(1, (int) Math.round(computed));
    }

    public static double cleanEffectiveMaxRaw(ItemStack stack) {
        if (!stack.m_41763_()) return 0.0D;
        int vanillaMax = stack.m_41776_();
        if (vanillaMax <= 0) return 0.0D;
        return computeEffectiveMaxRaw(stack, vanillaMax, false);
    }

    public static boolean hasNailPenalty(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return false;
        // The threshold ignores floating-point residue. A missing sum reads as 0.
        return tag.m_128459_(TAG_NAIL_PERCENT_SUM) > 1.0E-9
                || tag.m_128459_(TAG_NAIL_FLAT_SUM) > 1.0E-9;
    }

    /**
     * Vanilla damage (plus remainder) ko effective-max scale par map karke visible damage deta hai.
     */
    public static int effectiveDamage(ItemStack stack) {
        if (!stack.m_41763_()) return 0;
        int vanillaMax = stack.m_41776_();
        if (vanillaMax <= 0) return 0;
        int effMax = effectiveMax(stack);
        int vanillaDamage = stack.m_41773_();
        double remainder = 0.0D;
        CompoundTag tag = stack.m_41783_();
        if (tag != null) {
            remainder = tag.m_128459_(TAG_DURABILITY_REMAINDER);
        }
        // Pending remainder bhi count hota hai.
        double totalScaled = vanillaDamage + Math.max(0.0D, remainder);
        // Example: vanillaMax 250, effMax 500, vanilla damage 100 and remainder 0.5 give
        // 100.5*500/250 = 201. The result is clamped to [0, effMax].
        return Mth.m_14045_((int) Math.round(totalScaled * effMax / vanillaMax), 0, effMax);
    }

    /** Effective damage set karta hai, use vanilla damage aur remainder mein map karke. */
    public static void setEffectiveDamage(ItemStack stack, int effectiveDamage) {
        if (!stack.m_41763_()) return;
        int vanillaMax = stack.m_41776_();
        int effMax = effectiveMax(stack);
        if (vanillaMax <= 0 || effMax <= 0) return;
        int clamped = Mth.m_14045_(effectiveDamage, 0, effMax);
        // This is the inverse of effectiveDamage. Example: effMax 500, vanillaMax 250, input 201
        // give scaled 100.5, so vanilla damage is 100 and the remainder is 0.5.
        double scaled = (double) clamped * vanillaMax / effMax;
        int vanillaDamage = Mth.m_14045_((int) Math.floor(scaled), 0, vanillaMax);
        double remainder = scaled - vanillaDamage;
        stack.m_41721_(vanillaDamage);
        CompoundTag tag = stack.m_41784_();
        // Writing the snapshot stops applyScaledDamage from discarding the remainder stored here.
        tag.m_128405_(TAG_EFFECTIVE_MAX_SNAPSHOT, effMax);
        if (remainder > 1.0E-9) {
            tag.m_128347_(TAG_DURABILITY_REMAINDER, remainder);
        } else {
            tag.m_128473_(TAG_DURABILITY_REMAINDER);
        }
    }

    /**
     * Vanilla-style incoming durability damage ko effective-max scale mein apply karta hai.
     *
     * @return true jab vanilla damage max tak pahunch gaya
     */
    public static boolean applyScaledDamage(ItemStack stack, int amount) {
        // A non-positive amount changes nothing and only reports whether the stack is already at
        // max damage.
        if (amount <= 0) return stack.m_41773_() >= stack.m_41776_();
        int vanillaMax = stack.m_41776_();
        if (vanillaMax <= 0) return false;
        int effectiveMax = effectiveMax(stack);
        if (effectiveMax <= 0) return false;
        // Example: vanillaMax 250 and effectiveMax 500 give scale 0.5. The first hit of 1 stores
        // remainder 0.5. The second hit brings the total to 1.0 and adds 1 vanilla damage.
        double scale = (double) vanillaMax / effectiveMax;
        // Agar effectiveMax snapshot change hua hai, purana remainder purane scale ka hai, isliye drop hota hai.
        CompoundTag tag = stack.m_41784_();
        int snapshot = tag.m_128451_(TAG_EFFECTIVE_MAX_SNAPSHOT);
        // A missing snapshot reads as 0, which never equals the positive effectiveMax here, so the
        // first call simply records it.
        if (snapshot != effectiveMax) {
            tag.m_128473_(TAG_DURABILITY_REMAINDER);
            tag.m_128405_(TAG_EFFECTIVE_MAX_SNAPSHOT, effectiveMax);
        }
        double previousRemainder = tag.m_128459_(TAG_DURABILITY_REMAINDER);
        double total = amount * scale + previousRemainder;
        int whole = (int) Math.floor(total);
        double remainder = total - whole;
        if (remainder > 1.0E-9) {
            tag.m_128347_(TAG_DURABILITY_REMAINDER, remainder);
        } else {
            tag.m_128473_(TAG_DURABILITY_REMAINDER);
        }
        // The remainder has already been saved, so a fractional-only hit leaves vanilla damage
        // unchanged.
        if (whole <= 0) return stack.m_41773_() >= vanillaMax;
        int newDamage = Mth.m_14045_(stack.m_41773_() + whole, 0, vanillaMax);
        stack.m_41721_(newDamage);
        return newDamage >= vanillaMax;
    }

    /**
     * The percent part is charged against the clean value, not the current one. Negative inputs
     * count as 0. A penalty that would use up all remaining effective max is rejected and leaves
     * the NBT untouched. Example: clean 310, current 274, 10% plus 5 flat gives 36 < 274, so it is
     * accepted.
     */
    public static boolean tryApplyRunicNailPenalty(ItemStack stack, double percentPenalty, double flatPenalty) {
        if (!stack.m_41763_()) return false;
        int vanillaMax = stack.m_41776_();
        if (vanillaMax <= 0) return false;

        double clean = computeEffectiveMaxRaw(stack, vanillaMax, false);
        double currentEffective = computeEffectiveMaxRaw(stack, vanillaMax, true);
        double incomingPenalty = Math.max(0.0D, flatPenalty) + clean * Math.max(0.0D, percentPenalty);
        if (incomingPenalty >= currentEffective) return false;

        CompoundTag tag = stack.m_41784_();
        double nextPercent = tag.m_128459_(TAG_NAIL_PERCENT_SUM) + Math.max(0.0D, percentPenalty);
        double nextFlat = tag.m_128459_(TAG_NAIL_FLAT_SUM) + Math.max(0.0D, flatPenalty);
        // Near-zero sums are removed rather than stored, using the same threshold as
        // hasNailPenalty.
        if (nextPercent > 1.0E-9) {
            tag.m_128347_(TAG_NAIL_PERCENT_SUM, nextPercent);
        } else {
            tag.m_128473_(TAG_NAIL_PERCENT_SUM);
        }
        if (nextFlat > 1.0E-9) {
            tag.m_128347_(TAG_NAIL_FLAT_SUM, nextFlat);
        } else {
            tag.m_128473_(TAG_NAIL_FLAT_SUM);
        }
        return true;
    }

    private static double computeEffectiveMaxRaw(ItemStack stack, int vanillaMax, boolean includeNailPenalty) {
        CompoundTag tag = stack.m_41783_();
        // With no tag, the roll is treated as x1 +0, but rune bonuses still apply.
        float m = tag != null ? AttributeNbt.getRollMul(tag, PseudoAttributes.DURABILITY) : 1.0f;
        float a = tag != null ? AttributeNbt.getRollAdd(tag, PseudoAttributes.DURABILITY) : 0.0f;
        RuneBonusUtil.RuneTotals t = RuneBonusUtil.aggregateFor(stack);
        double runeMult = t.mult(PseudoAttributes.DURABILITY);
        double runeAdd = t.add(PseudoAttributes.DURABILITY);
        double clean = (vanillaMax * m + a) * runeMult + runeAdd;
        if (!includeNailPenalty) return clean;

        // Runic Nail penalties clean value par lagte hain: pehle percent, phir flat.
        double percentPenaltySum = tag == null ? 0.0D : Math.max(0.0D, tag.m_128459_(TAG_NAIL_PERCENT_SUM));
        double flatPenaltySum = tag == null ? 0.0D : Math.max(0.0D, tag.m_128459_(TAG_NAIL_FLAT_SUM));
        // Percent sums add up linearly, so two 10% nails remove 20% of clean, not 19%.
        return clean * (1.0D - percentPenaltySum) - flatPenaltySum;
    }
}
