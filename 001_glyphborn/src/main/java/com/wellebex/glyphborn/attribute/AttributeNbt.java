/*
 * Stores per-attribute roll data in an item tag under a compound named glyphborn_attr, keyed by
 * the attribute id's string. Each subtag holds the multiplier, the addend, their bounds, a tier, a
 * lock flag and the formula base. Readers go through getSub, which yields an empty compound when
 * either level is missing, so each getter falls back to its default. putRoll creates both levels.
 * The tier, lock and formula-base writers return without writing when the root or the attribute's
 * subtag is absent, so they rely on an earlier putRoll.
 */
package com.wellebex.glyphborn.attribute;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public final class AttributeNbt {
    /** 속성별 롤 서브태그 루트 */
    public static final String TAG_ATTR_ROLLS = "glyphborn_attr";

    private static final String SUB_MUL = "m";
    private static final String SUB_ADD = "a";
    /** 롤 배수(m) 범위. 합(a) 범위는 aLo/aHi. */
    private static final String SUB_R_LO = "rLo";
    private static final String SUB_R_HI = "rHi";
    private static final String SUB_A_LO = "aLo";
    private static final String SUB_A_HI = "aHi";
    /** int: 롤 tier 인덱스. */
    private static final String SUB_TIER = "t";
    /** 속성 잠금 플래그. */
    private static final String SUB_LOCKED = "lk";
    /** double: 보정식에 넣은 입력 base. */
    private static final String SUB_FORMULA_BASE = "fb";

    private AttributeNbt() {
    }

    /**
     * Defaults to a neutral multiplier of 1 when none is stored.
     */
    public static float getRollMul(CompoundTag tag, ResourceLocation attrId) {
        CompoundTag sub = getSub(tag, attrId);
        return sub.m_128441_(SUB_MUL) ? sub.m_128457_(SUB_MUL) : 1.0f;
    }

    /**
     * Defaults to an addend of 0 when none is stored.
     */
    public static float getRollAdd(CompoundTag tag, ResourceLocation attrId) {
        CompoundTag sub = getSub(tag, attrId);
        return sub.m_128441_(SUB_ADD) ? sub.m_128457_(SUB_ADD) : 0.0f;
    }

    /**
     * Returns the stored subtag for the id, or a fresh empty compound. The fresh one is not
     * attached to tag, so anything written to it is not kept.
     */
    private static CompoundTag getSub(CompoundTag tag, ResourceLocation attrId) {
        CompoundTag root = tag.m_128425_(TAG_ATTR_ROLLS, Tag.TAG_COMPOUND)
                ? tag.m_128469_(TAG_ATTR_ROLLS) : new CompoundTag();
        String key = attrId.toString();
        return root.m_128425_(key, Tag.TAG_COMPOUND) ? root.m_128469_(key) : new CompoundTag();
    }

    public static void putRoll(CompoundTag tag, ResourceLocation attrId, float mul, float add,
                               float rollMin, float rollMax, float addMin, float addMax) {
        CompoundTag root = tag.m_128425_(TAG_ATTR_ROLLS, Tag.TAG_COMPOUND)
                ? tag.m_128469_(TAG_ATTR_ROLLS).m_6426_() : new CompoundTag();
        // putRoll replaces the whole subtag for this id with one that holds only the six roll
        // values. Any tier, lock flag or formula base written earlier is dropped.
        CompoundTag sub = new CompoundTag();
        sub.m_128350_(SUB_MUL, mul);
        sub.m_128350_(SUB_ADD, add);
        sub.m_128350_(SUB_R_LO, rollMin);
        sub.m_128350_(SUB_R_HI, rollMax);
        sub.m_128350_(SUB_A_LO, addMin);
        sub.m_128350_(SUB_A_HI, addMax);
        root.m_128365_(attrId.toString(), sub);
        tag.m_128365_(TAG_ATTR_ROLLS, root);
    }

    public static void putRollWithTier(CompoundTag tag, ResourceLocation attrId, float mul, float add,
                                       float rollMin, float rollMax, float addMin, float addMax, int tierIndex) {
        // The order matters: putRoll first creates the subtag that putAffixTier requires, and
        // running putRoll afterwards would overwrite the tier.
        putRoll(tag, attrId, mul, add, rollMin, rollMax, addMin, addMax);
        putAffixTier(tag, attrId, tierIndex);
    }

    /**
     * True only when all four bounds are stored as floats.
     */
    public static boolean hasRollBounds(CompoundTag tag, ResourceLocation attrId) {
        CompoundTag sub = getSub(tag, attrId);
        return sub.m_128425_(SUB_R_LO, Tag.TAG_FLOAT) && sub.m_128425_(SUB_R_HI, Tag.TAG_FLOAT)
                && sub.m_128425_(SUB_A_LO, Tag.TAG_FLOAT) && sub.m_128425_(SUB_A_HI, Tag.TAG_FLOAT);
    }

    /**
     * Read without a presence check; hasRollBounds tells whether the four bounds were stored.
     */
    public static float rollBoundMulMin(CompoundTag tag, ResourceLocation attrId) {
        return getSub(tag, attrId).m_128457_(SUB_R_LO);
    }

    public static float rollBoundMulMax(CompoundTag tag, ResourceLocation attrId) {
        return getSub(tag, attrId).m_128457_(SUB_R_HI);
    }

    public static float rollBoundAddMin(CompoundTag tag, ResourceLocation attrId) {
        return getSub(tag, attrId).m_128457_(SUB_A_LO);
    }

    public static float rollBoundAddMax(CompoundTag tag, ResourceLocation attrId) {
        return getSub(tag, attrId).m_128457_(SUB_A_HI);
    }

    /**
     * The bounds are ordered first, so reversed arguments give the same range. For min 1.2 and max
     * 0.8 the result is 0.8 plus the random draw times 0.4.
     */
    public static float rollFloat(RandomSource random, float min, float max) {
        float lo = Math.min(min, max);
        float hi = Math.max(min, max);
        return lo + random.m_188501_() * (hi - lo);
    }

    /** 롤 tier 인덱스. 미기록 시 {@code -1}. */
    public static int getAffixTier(CompoundTag tag, ResourceLocation attrId) {
        CompoundTag sub = getSub(tag, attrId);
        return sub.m_128425_(SUB_TIER, Tag.TAG_INT) ? sub.m_128451_(SUB_TIER) : -1;
    }

    /**
     * Overwrites any earlier tier for this id, but only once putRoll has created its subtag.
     */
    public static void putAffixTier(CompoundTag tag, ResourceLocation attrId, int tier) {
        if (!tag.m_128425_(TAG_ATTR_ROLLS, Tag.TAG_COMPOUND)) {
            return;
        }
        CompoundTag root = tag.m_128469_(TAG_ATTR_ROLLS).m_6426_();
        String key = attrId.toString();
        if (!root.m_128425_(key, Tag.TAG_COMPOUND)) {
            return;
        }
        CompoundTag sub = root.m_128469_(key).m_6426_();
        sub.m_128405_(SUB_TIER, tier);
        root.m_128365_(key, sub);
        tag.m_128365_(TAG_ATTR_ROLLS, root);
    }

    /** 이 속성이 잠겨 있으면 true. 잠금은 attr 서브태그의 {@code lk} 플래그로 표현. */
    public static boolean isAffixLocked(CompoundTag tag, ResourceLocation attrId) {
        return getSub(tag, attrId).m_128471_(SUB_LOCKED);
    }

    /**
     * 이 속성의 {@code lk} 플래그를 true 로 켜서 잠근다. 서브태그가 없으면 아무것도 하지 않는다.
     */
    public static void setAffixLocked(CompoundTag tag, ResourceLocation attrId) {
        if (!tag.m_128425_(TAG_ATTR_ROLLS, Tag.TAG_COMPOUND)) {
            return;
        }
        CompoundTag root = tag.m_128469_(TAG_ATTR_ROLLS).m_6426_();
        String key = attrId.toString();
        if (!root.m_128425_(key, Tag.TAG_COMPOUND)) {
            return;
        }
        CompoundTag sub = root.m_128469_(key).m_6426_();
        sub.m_128379_(SUB_LOCKED, true);
        root.m_128365_(key, sub);
        tag.m_128365_(TAG_ATTR_ROLLS, root);
    }

    /** 보정식 입력 base가 이미 기록되어 있는지. */
    public static boolean hasFormulaBase(CompoundTag tag, ResourceLocation attrId) {
        return getSub(tag, attrId).m_128441_(SUB_FORMULA_BASE);
    }

    /** 기록된 보정식 입력 base (없으면 0). */
    public static double getFormulaBase(CompoundTag tag, ResourceLocation attrId) {
        return getSub(tag, attrId).m_128459_(SUB_FORMULA_BASE);
    }

    /** 보정식 입력 base를 (재)기록. 이 속성의 롤 서브태그가 있을 때만 기록한다. */
    public static void mergeFormulaBase(CompoundTag tag, ResourceLocation attrId, double formulaInputBase) {
        // applyWithSink calls this on every pass, so each call overwrites the base stored before.
        if (!tag.m_128425_(TAG_ATTR_ROLLS, Tag.TAG_COMPOUND)) {
            return;
        }
        CompoundTag root = tag.m_128469_(TAG_ATTR_ROLLS).m_6426_();
        String key = attrId.toString();
        if (!root.m_128425_(key, Tag.TAG_COMPOUND)) {
            return;
        }
        CompoundTag sub = root.m_128469_(key).m_6426_();
        sub.m_128347_(SUB_FORMULA_BASE, formulaInputBase);
        root.m_128365_(key, sub);
        tag.m_128365_(TAG_ATTR_ROLLS, root);
    }
}
