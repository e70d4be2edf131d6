package com.wellebex.glyphborn.attribute;

import com.wellebex.glyphborn.config.ItemAttributeRule;
import com.wellebex.glyphborn.config.RunesConfig;

import net.minecraft.resources.ResourceLocation;

/**
 * 아이템 실스탯(롤·룬)을 소수 셋째 자리까지 반올림해 유지한다.
 */
public final class AttributeRounding {
    private AttributeRounding() {
    }

    /**
     * 규칙에 퍼센트 속성으로 명시했거나 {@link RunesConfig#isPercentAttribute(ResourceLocation)}에 해당하면 true.
     */
    public static boolean isPercentSemantics(ResourceLocation attrId, ItemAttributeRule rule) {
        if (attrId == null) {
            return false;
        }
        if (rule != null && rule.isPercentAttribute(attrId)) {
            return true;
        }
        return RunesConfig.isPercentAttribute(attrId);
    }

    /** 저장·적용용. 항상 소수 셋째 자리로 반올림한다. */
    public static double roundStored(double value, ResourceLocation attrId, ItemAttributeRule rule) {
        double scale = 1_000D;
        // Scales by 1000 and rounds, so 1.23456 becomes 1.235. attrId and rule are not consulted,
        // and halves round toward positive infinity.
        return Math.round(value * scale) / scale;
    }
}
