package com.wellebex.glyphborn.attribute;

import com.google.common.collect.Multimap;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Helpers for resolving which {@link AttributeModifier.Operation modifier operation} an
 * item's matching modifiers prefer for a given attribute.
 */
public final class AttributeModifierOps {

    private AttributeModifierOps() { }

    /**
     * Resolve the operation family most representative of {@code attribute}'s modifiers.
     *
     * <p>Prefers the operation with the largest absolute amount; ties fall to the operation
     * with more modifier instances. When no modifiers exist the helper defaults to
     * {@link AttributeModifier.Operation#ADD_MULTIPLIED_TOTAL} for {@link Attributes#MOVEMENT_SPEED}
     * and {@link AttributeModifier.Operation#ADD_VALUE} for everything else.</p>
     */
    public static AttributeModifier.Operation resolvePreferredOperation(
            Multimap<Attribute, AttributeModifier> modifiers, Attribute attribute) {
        double addAbs = 0;
        double mulBaseAbs = 0;
        double mulTotalAbs = 0;
        int addCount = 0;
        int mulBaseCount = 0;
        int mulTotalCount = 0;

        for (AttributeModifier m : modifiers.get(attribute)) {
            double abs = Math.abs(m.amount());
            switch (m.operation()) {
                case ADD_VALUE -> { addAbs += abs; addCount++; }
                case ADD_MULTIPLIED_BASE -> { mulBaseAbs += abs; mulBaseCount++; }
                case ADD_MULTIPLIED_TOTAL -> { mulTotalAbs += abs; mulTotalCount++; }
            }
        }

        // With no modifiers, movement speed defaults to ADD_MULTIPLIED_TOTAL and every other
        // attribute defaults to ADD_VALUE.
        if (addCount == 0 && mulBaseCount == 0 && mulTotalCount == 0) {
            return attribute == Attributes.MOVEMENT_SPEED.value()
                    ? AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
                    : AttributeModifier.Operation.ADD_VALUE;
        }
        // Strict comparisons: a family wins outright only with the single largest absolute total.
        // Ties fall through to the count check.
        if (mulTotalAbs > mulBaseAbs && mulTotalAbs > addAbs) {
            return AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL;
        }
        if (mulBaseAbs > mulTotalAbs && mulBaseAbs > addAbs) {
            return AttributeModifier.Operation.ADD_MULTIPLIED_BASE;
        }
        if (addAbs > mulBaseAbs && addAbs > mulTotalAbs) {
            return AttributeModifier.Operation.ADD_VALUE;
        }
        // Counts only break the tie among the operations with the largest amount.
        double maxAbs = Math.max(addAbs, Math.max(mulBaseAbs, mulTotalAbs));
        // Families below the top amount get count -1 so they cannot win on count. For example,
        // ADD_VALUE 2 (one modifier) and ADD_MULTIPLIED_TOTAL 2 (two modifiers) gives TOTAL.
        if (addAbs < maxAbs) addCount = -1;
        if (mulBaseAbs < maxAbs) mulBaseCount = -1;
        if (mulTotalAbs < maxAbs) mulTotalCount = -1;
        if (mulTotalCount > mulBaseCount && mulTotalCount > addCount) {
            return AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL;
        }
        if (mulBaseCount > mulTotalCount && mulBaseCount > addCount) {
            return AttributeModifier.Operation.ADD_MULTIPLIED_BASE;
        }
        // If ADD_VALUE lost on amount, the remaining tie is between the two multiply families with
        // equal counts, and TOTAL is chosen. Otherwise ADD_VALUE wins any remaining tie.
        return addCount < 0 ? AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL : AttributeModifier.Operation.ADD_VALUE;
    }

    /** Sum of modifier amounts for {@code attribute} that match {@code operation}. */
    public static double sumByOperation(
            Multimap<Attribute, AttributeModifier> modifiers,
            Attribute attribute,
            AttributeModifier.Operation operation) {
        double sum = 0;
        for (AttributeModifier m : modifiers.get(attribute)) {
            // Signed amounts are summed, so opposite modifiers can cancel to zero.
            if (m.operation() == operation) sum += m.amount();
        }
        return sum;
    }
}
