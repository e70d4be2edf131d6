/*
 * Chooses which modifier operation dominates an attribute's modifiers and sums amounts by
 * operation. resolvePreferredOperation tallies absolute amounts and counts per operation in one
 * pass and returns the strict winner by absolute total. Otherwise it breaks ties among the top
 * totals by count, and with no modifiers it gives a per-attribute default. sumByOperation returns
 * the signed total for a single operation.
 */
package com.wellebex.glyphborn.attribute;

import com.google.common.collect.Multimap;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * 속성(Attribute)에 대해 "이 무기가 어떤 operation 으로 값을 붙이는가"를 결정하는 유틸.
 * operation별 절대값 총합(동률이면 개수)으로 주된 op를 고른다.
 */
public final class AttributeModifierOps {
    private AttributeModifierOps() {
    }

    public static AttributeModifier.Operation resolvePreferredOperation(Multimap<Attribute, AttributeModifier> modifiers,
                                                                        Attribute attribute) {
        double addAbs = 0.0d;
        double mulBaseAbs = 0.0d;
        double mulTotalAbs = 0.0d;
        int addCount = 0;
        int mulBaseCount = 0;
        int mulTotalCount = 0;
        for (AttributeModifier m : modifiers.get(attribute)) {
            // Absolute values are used so that -3 and +3 weigh the same when choosing the
            // operation; signed sums come from sumByOperation.
            double abs = Math.abs(m.m_22218_());
            switch (m.m_22217_()) {
                case ADDITION -> {
                    addAbs += abs;
                    addCount++;
                }
                case MULTIPLY_BASE -> {
                    mulBaseAbs += abs;
                    mulBaseCount++;
                }
                case MULTIPLY_TOTAL -> {
                    mulTotalAbs += abs;
                    mulTotalCount++;
                }
            }
        }
        /* 원본 modifier가 전혀 없을 때: 이동 속도만 MULTIPLY_TOTAL, 나머지는 ADDITION. */
        if (addCount == 0 && mulBaseCount == 0 && mulTotalCount == 0) {
            if (attribute == Attributes.f_22279_) {
                return AttributeModifier.Operation.MULTIPLY_TOTAL;
            }
            return AttributeModifier.Operation.ADDITION;
        }
        // These three checks return only for a strict winner on absolute total; any tie at the top
        // falls through.
        if (mulTotalAbs > mulBaseAbs && mulTotalAbs > addAbs) {
            return AttributeModifier.Operation.MULTIPLY_TOTAL;
        }
        if (mulBaseAbs > mulTotalAbs && mulBaseAbs > addAbs) {
            return AttributeModifier.Operation.MULTIPLY_BASE;
        }
        if (addAbs > mulBaseAbs && addAbs > mulTotalAbs) {
            return AttributeModifier.Operation.ADDITION;
        }
        /* 개수는 절대값 총합이 가장 큰 op들 사이의 동률만 가른다. */
        double maxAbs = Math.max(addAbs, Math.max(mulBaseAbs, mulTotalAbs));
        // Operations below the top total get a count of -1, so they lose every count comparison
        // that follows.
        if (addAbs < maxAbs) {
            addCount = -1;
        }
        if (mulBaseAbs < maxAbs) {
            mulBaseCount = -1;
        }
        if (mulTotalAbs < maxAbs) {
            mulTotalCount = -1;
        }
        if (mulTotalCount > mulBaseCount && mulTotalCount > addCount) {
            return AttributeModifier.Operation.MULTIPLY_TOTAL;
        }
        if (mulBaseCount > mulTotalCount && mulBaseCount > addCount) {
            return AttributeModifier.Operation.MULTIPLY_BASE;
        }
        // Without a strict count winner, ADDITION is returned whenever it shares the top total,
        // and MULTIPLY_TOTAL otherwise. Example: MULTIPLY_BASE 0.5 and MULTIPLY_TOTAL 0.5, one
        // modifier each, with no ADDITION. The addition count becomes -1, the counts 1 and 1 tie,
        // and MULTIPLY_TOTAL is returned.
        return addCount < 0 ? AttributeModifier.Operation.MULTIPLY_TOTAL : AttributeModifier.Operation.ADDITION;
    }

    /**
     * Returns the signed sum for one operation, which is 0 when the attribute has none of it; +2
     * and -2 also cancel to 0.
     */
    public static double sumByOperation(Multimap<Attribute, AttributeModifier> modifiers,
                                        Attribute attribute,
                                        AttributeModifier.Operation operation) {
        double sum = 0.0d;
        for (AttributeModifier m : modifiers.get(attribute)) {
            if (m.m_22217_() == operation) {
                sum += m.m_22218_();
            }
        }
        return sum;
    }
}
