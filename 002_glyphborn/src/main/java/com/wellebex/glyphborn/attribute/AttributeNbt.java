/*
 * Reads and writes per-attribute roll state inside one compound under the "glyphborn_attr" key,
 * with one sub-compound per attribute id string. Readers go through getSub, which falls back to an
 * empty compound, so missing data yields defaults: multiplier 1, add 0, tier -1, unlocked, and
 * zero bounds or formula base. putRoll replaces an attribute's whole sub-compound, so tier, lock
 * and formula base must be written after it. putAffixTier, setAffixLocked and mergeFormulaBase
 * only amend an entry that already exists. Each writer copies the root and sub-compound, changes
 * the copies and puts them back on the tag.
 */
package com.wellebex.glyphborn.attribute;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

/** Per-attribute roll and affix state stored under {@link #TAG_ATTR_ROLLS}, keyed by attribute id. */
public final class AttributeNbt {
    /**
     * Top-level key under which every attribute's sub-compound lives; other classes test for it
     * directly before reading roll keys.
     */
    public static final String TAG_ATTR_ROLLS = "glyphborn_attr";
    /**
     * Short keys used inside each attribute's sub-compound; the Lo/Hi pairs hold the bounds passed
     * to putRoll next to the rolled multiplier and add.
     */
    private static final String SUB_MUL = "m";
    private static final String SUB_ADD = "a";
    private static final String SUB_R_LO = "rLo";
    private static final String SUB_R_HI = "rHi";
    private static final String SUB_A_LO = "aLo";
    private static final String SUB_A_HI = "aHi";
    private static final String SUB_TIER = "t";
    private static final String SUB_LOCKED = "lk";
    private static final String SUB_FORMULA_BASE = "fb";

    private AttributeNbt() {}

    /**
     * Defaults to 1 when nothing is stored, so an unrolled attribute leaves a multiplied value
     * unchanged.
     */
    public static float getRollMul(CompoundTag tag, ResourceLocation attrId) {
        CompoundTag sub = getSub(tag, attrId);
        return sub.contains(SUB_MUL) ? sub.getFloat(SUB_MUL) : 1f;
    }

    /**
     * Defaults to 0 when nothing is stored, so an unrolled attribute adds nothing.
     */
    public static float getRollAdd(CompoundTag tag, ResourceLocation attrId) {
        CompoundTag sub = getSub(tag, attrId);
        return sub.contains(SUB_ADD) ? sub.getFloat(SUB_ADD) : 0f;
    }

    /**
     * Never returns null. When the root or the entry is missing, it returns a new detached
     * compound, so writing into the result does not change the tag.
     */
    private static CompoundTag getSub(CompoundTag tag, ResourceLocation attrId) {
        CompoundTag root = tag.contains(TAG_ATTR_ROLLS, Tag.TAG_COMPOUND) ? tag.getCompound(TAG_ATTR_ROLLS) : new CompoundTag();
        String key = attrId.toString();
        return root.contains(key, Tag.TAG_COMPOUND) ? root.getCompound(key) : new CompoundTag();
    }

    public static void putRoll(CompoundTag tag, ResourceLocation attrId,
            float mul, float add,
            float rollMin, float rollMax,
            float addMin, float addMax) {
        // The fresh sub-compound replaces any earlier one for this id, discarding a stored tier,
        // lock flag or formula base.
        CompoundTag root = tag.contains(TAG_ATTR_ROLLS, Tag.TAG_COMPOUND) ? tag.getCompound(TAG_ATTR_ROLLS).copy() : new CompoundTag();
        CompoundTag sub = new CompoundTag();
        sub.putFloat(SUB_MUL, mul);
        sub.putFloat(SUB_ADD, add);
        sub.putFloat(SUB_R_LO, rollMin);
        sub.putFloat(SUB_R_HI, rollMax);
        sub.putFloat(SUB_A_LO, addMin);
        sub.putFloat(SUB_A_HI, addMax);
        root.put(attrId.toString(), sub);
        tag.put(TAG_ATTR_ROLLS, root);
    }

    /** Writes a fresh roll (replacing the whole affix sub-tag) and then stores its tier. */
    public static void putRollWithTier(CompoundTag tag, ResourceLocation attrId,
            float mul, float add,
            float rollMin, float rollMax,
            float addMin, float addMax,
            int tierIndex) {
        // The order matters: putAffixTier does nothing when the entry is absent, so the roll must
        // be written first.
        putRoll(tag, attrId, mul, add, rollMin, rollMax, addMin, addMax);
        putAffixTier(tag, attrId, tierIndex);
    }

    /**
     * All four bounds must be present as floats. The single-bound getters below return 0 for a
     * missing key, so callers should check this first.
     */
    public static boolean hasRollBounds(CompoundTag tag, ResourceLocation attrId) {
        CompoundTag sub = getSub(tag, attrId);
        return sub.contains(SUB_R_LO, Tag.TAG_FLOAT) && sub.contains(SUB_R_HI, Tag.TAG_FLOAT)
                && sub.contains(SUB_A_LO, Tag.TAG_FLOAT) && sub.contains(SUB_A_HI, Tag.TAG_FLOAT);
    }

    public static float rollBoundMulMin(CompoundTag tag, ResourceLocation attrId) {
        return getSub(tag, attrId).getFloat(SUB_R_LO);
    }

    public static float rollBoundMulMax(CompoundTag tag, ResourceLocation attrId) {
        return getSub(tag, attrId).getFloat(SUB_R_HI);
    }

    public static float rollBoundAddMin(CompoundTag tag, ResourceLocation attrId) {
        return getSub(tag, attrId).getFloat(SUB_A_LO);
    }

    public static float rollBoundAddMax(CompoundTag tag, ResourceLocation attrId) {
        return getSub(tag, attrId).getFloat(SUB_A_HI);
    }

    /**
     * Reversed bounds are swapped, so rollFloat(r, 5, 2) behaves like rollFloat(r, 2, 5). With lo
     * 2, hi 5 and nextFloat 0.5, the result is 2 + 0.5 * 3 = 3.5. Equal bounds always return that
     * bound.
     */
    public static float rollFloat(RandomSource random, float min, float max) {
        float lo = Math.min(min, max);
        float hi = Math.max(min, max);
        return lo + random.nextFloat() * (hi - lo);
    }

    /**
     * Returns -1 when no int tier is stored, including when the attribute has no entry at all.
     */
    public static int getAffixTier(CompoundTag tag, ResourceLocation attrId) {
        CompoundTag sub = getSub(tag, attrId);
        return sub.contains(SUB_TIER, Tag.TAG_INT) ? sub.getInt(SUB_TIER) : -1;
    }

    /**
     * Silently does nothing when the root or this attribute's entry is missing.
     */
    public static void putAffixTier(CompoundTag tag, ResourceLocation attrId, int tier) {
        if (!tag.contains(TAG_ATTR_ROLLS, Tag.TAG_COMPOUND)) {
            return;
        }
        CompoundTag root = tag.getCompound(TAG_ATTR_ROLLS).copy();
        String key = attrId.toString();
        if (!root.contains(key, Tag.TAG_COMPOUND)) {
            return;
        }
        CompoundTag sub = root.getCompound(key).copy();
        sub.putInt(SUB_TIER, tier);
        root.put(key, sub);
        tag.put(TAG_ATTR_ROLLS, root);
    }

    public static boolean isAffixLocked(CompoundTag tag, ResourceLocation attrId) {
        // getBoolean yields false for a missing key, so absent entries read as unlocked.
        return getSub(tag, attrId).getBoolean(SUB_LOCKED);
    }

    /**
     * Sets the flag to true only. Within this class, only putRoll removes it, by replacing the
     * sub-compound.
     */
    public static void setAffixLocked(CompoundTag tag, ResourceLocation attrId) {
        if (!tag.contains(TAG_ATTR_ROLLS, Tag.TAG_COMPOUND)) {
            return;
        }
        CompoundTag root = tag.getCompound(TAG_ATTR_ROLLS).copy();
        String key = attrId.toString();
        if (!root.contains(key, Tag.TAG_COMPOUND)) {
            return;
        }
        CompoundTag sub = root.getCompound(key).copy();
        sub.putBoolean(SUB_LOCKED, true);
        root.put(key, sub);
        tag.put(TAG_ATTR_ROLLS, root);
    }

    /**
     * Returns true if a formula input base is stored on this affix.
     */
    public static boolean hasFormulaBase(CompoundTag tag, ResourceLocation attrId) {
        return getSub(tag, attrId).contains(SUB_FORMULA_BASE);
    }

    /**
     * Returns the stored formula input base. Only meaningful when {@link #hasFormulaBase} returns true.
     */
    public static double getFormulaBase(CompoundTag tag, ResourceLocation attrId) {
        // getDouble yields 0 for a missing key, which cannot be told apart from a stored 0 without
        // hasFormulaBase.
        return getSub(tag, attrId).getDouble(SUB_FORMULA_BASE);
    }

    /**
     * Stash the formula input base onto an existing affix sub-tag; does nothing if the affix is absent.
     */
    public static void mergeFormulaBase(CompoundTag tag, ResourceLocation attrId, double formulaInputBase) {
        if (!tag.contains(TAG_ATTR_ROLLS, Tag.TAG_COMPOUND)) {
            return;
        }
        CompoundTag root = tag.getCompound(TAG_ATTR_ROLLS).copy();
        String key = attrId.toString();
        if (!root.contains(key, Tag.TAG_COMPOUND)) {
            return;
        }
        CompoundTag sub = root.getCompound(key).copy();
        sub.putDouble(SUB_FORMULA_BASE, formulaInputBase);
        root.put(key, sub);
        tag.put(TAG_ATTR_ROLLS, root);
    }
}
