/*
 * One static list shared by all callers: add appends and returns the model's index, get reads it
 * back, and clear empties the list so older indices stop resolving.
 */
package com.wellebex.glyphborn.client.tooltip;

import java.util.ArrayList;
import java.util.List;

/**
 * Временный список моделей Shift+атрибут на время сборки одного тултипа.
 */
public final class ShiftStatTooltipSession {
    private static final List<ShiftAttrLineModel> MODELS = new ArrayList<>();

    private ShiftStatTooltipSession() {}

    public static void clear() {
        MODELS.clear();
    }

    public static int add(ShiftAttrLineModel model) {
        MODELS.add(model);
        return MODELS.size() - 1;
    }

    public static ShiftAttrLineModel get(int index) {
        return MODELS.get(index);
    }
}
