package com.wellebex.glyphborn.config;

import java.util.EnumSet;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * One attribute roll entry within an {@link ItemAttributeRule}.
 * <p>
 * Each entry carries a primary value range and an additive value range; the entry
 * counts as disabled when the primary range is the neutral 1..1 and the additive range is zero.
 */
public final class AttributeRollRule {
    private final ResourceLocation attributeId;
    private final boolean itsPercent;

    // Primary roll range
    private final float rollMin;
    private final float rollMax;

    // Additive roll range
    private final float additiveMin;
    private final float additiveMax;

    private final EnumSet<RuleType> types;
    private final Optional<String> descName;

    public AttributeRollRule(ResourceLocation attributeId, boolean itsPercent, float rollMin, float rollMax,
            float additiveMin, float additiveMax, EnumSet<RuleType> types, Optional<String> descName) {
        this.attributeId = attributeId;
        this.itsPercent = itsPercent;
        this.rollMin = rollMin;
        this.rollMax = rollMax;
        this.additiveMin = additiveMin;
        this.additiveMax = additiveMax;
        this.types = types.isEmpty() ? EnumSet.noneOf(RuleType.class) : EnumSet.copyOf(types);
        this.descName = descName;
    }

    public ResourceLocation attributeId() {
        return attributeId;
    }

    public boolean itsPercent() {
        return itsPercent;
    }

    public float rollMin() {
        return rollMin;
    }

    public float rollMax() {
        return rollMax;
    }

    public float additiveMin() {
        return additiveMin;
    }

    public float additiveMax() {
        return additiveMax;
    }

    public EnumSet<RuleType> types() {
        return types.isEmpty() ? EnumSet.noneOf(RuleType.class) : EnumSet.copyOf(types);
    }

    public Optional<String> descName() {
        return descName;
    }

    public boolean isDisabled() {
        return isDisabledPair(rollMin - 1F, rollMax - 1F) && isDisabledPair(additiveMin, additiveMax);
    }

    private static boolean isDisabledPair(float min, float max) {
        return Math.abs(min) < 1e-6F && Math.abs(max) < 1e-6F;
    }
}
