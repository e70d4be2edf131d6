/*
 * Encodes an integer as a literal text component behind a fixed prefix and reads it back, so a
 * tooltip line can carry an index in place of real text.
 */
package com.wellebex.glyphborn.client.tooltip;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.LiteralContents;

/**
 * Маркер в {@link Component} для вставки {@link ShiftAttrTooltipComponent}.
 */
public final class ShiftAttrPlaceholder {
    private static final String PREFIX = "\uF8FFglyphbornShiftAttr:";

    private ShiftAttrPlaceholder() {}

    public static MutableComponent marker(int sessionIndex) {
        return Component.m_237113_(PREFIX + sessionIndex);
    }

    /** Индекс сессии или {@code null}, если это не маркер этого мода. */
    public static Integer parseSessionIndex(Component comp) {
        // Only a component whose own contents are literal text is checked; marker(3) reads back as
        // 3, while other text or a non-numeric suffix gives null.
        if (comp.m_214077_() instanceof LiteralContents lc) {
            String t = lc.f_237368_();
            if (!t.startsWith(PREFIX)) return null;
            try {
                return Integer.parseInt(t.substring(PREFIX.length()));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
}
