/*
 * Encodes a session index into a literal tooltip line behind a fixed prefix and reads it back;
 * marker and parseSessionIndex must share PREFIX.
 */
package com.wellebex.glyphborn.client.tooltip;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.PlainTextContents;

/**
 * A literal tooltip line with a private-use marker carrying the session index.
 */
public final class ShiftAttrPlaceholder {

    private static final String PREFIX = "\uF8FFglyphbornShiftAttr:";

    private ShiftAttrPlaceholder() {
    }

    public static MutableComponent marker(int sessionIndex) {
        return Component.literal(PREFIX + sessionIndex);
    }

    public static Integer parseSessionIndex(Component comp) {
        // Only a literal component's own text is checked. Translatable text, siblings, a wrong
        // prefix and a suffix that is not an int all give null.
        if (!(comp.getContents() instanceof PlainTextContents.LiteralContents lc)) {
            return null;
        }
        String t = lc.text();
        if (!t.startsWith(PREFIX)) {
            return null;
        }
        try {
            return Integer.parseInt(t.substring(PREFIX.length()));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
