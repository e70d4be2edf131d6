/*
 * Splits one plain attribute line into colorable segments and stores them with the label
 * serialized as JSON. The line can then be drawn by ShiftAttrClientTooltipComponent or rebuilt by
 * toColoredComponent. create parses from the right: first an additive word ending in SYM_P, then a
 * multiplier word ending in SYM_M, then a parenthesized range in what is left. Parts it can't find
 * stay empty, and plainOneLine keeps the whole input for width measuring.
 */
package com.wellebex.glyphborn.client.tooltip;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** Данные строки для TooltipComponent. */
public record ShiftAttrLineModel(
        String labelJson,
        String plainOneLine,
        String main,
        String range,
        String afterRange,
        String multInner,
        String addInner,
        boolean valuePositive,
        /** Суффикс тира руны после атрибута. */
        String tierSuffix
) {
    private static final String SYM_M = "\u1D50";
    private static final String SYM_P = "\u207A";

    /**
     * Same as the four-argument form with no tier suffix.
     */
    public static ShiftAttrLineModel create(Component labelStyled, String plainLine, boolean valuePositive) {
        return create(labelStyled, plainLine, valuePositive, "");
    }

    public static ShiftAttrLineModel create(
            Component labelStyled,
            String plainLine,
            boolean valuePositive,
            String tierSuffix) {
        String labelJson = Component.Serializer.m_130703_(labelStyled);
        // A null suffix is stored as empty, so this path never puts a null tier into the record.
        String tier = tierSuffix == null ? "" : tierSuffix;
        int pPlus = plainLine.lastIndexOf(SYM_P);
        // No additive mark: try a trailing multiplier word, then fall back to a plain range split.
        if (pPlus < 0) {
            int pM = plainLine.lastIndexOf(SYM_M);
            if (pM >= 0) {
                // The multiplier runs from the last space before the last SYM_M to the end; for
                // "+5 (3-7) 1.5" followed by SYM_M, left is "+5 (3-7)" and multInner is "1.5".
                int multSp = plainLine.lastIndexOf(' ', pM);
                if (multSp >= 0) {
                    String left = plainLine.substring(0, multSp);
                    String multWithM = plainLine.substring(multSp + 1);
                    if (multWithM.endsWith(SYM_M)) {
                        String multInner = multWithM.substring(0, multWithM.length() - SYM_M.length());
                        int parenOpen = left.indexOf('(');
                        int parenClose = left.indexOf(')');
                        // The range runs from the first ( to the first ); if ) comes first or
                        // either is missing, all of left becomes main. For "+5 (3-7)": main is "+5
                        // " with its space, range "(3-7)", afterRange empty.
                        if (parenOpen >= 0 && parenClose > parenOpen) {
                            String main = left.substring(0, parenOpen);
                            String range = left.substring(parenOpen, parenClose + 1);
                            String afterRange = left.substring(parenClose + 1);
                            return new ShiftAttrLineModel(
                                    labelJson, plainLine, main, range, afterRange, multInner, "", valuePositive, tier);
                        }
                        return new ShiftAttrLineModel(
                                labelJson, plainLine, left, "", "", multInner, "", valuePositive, tier);
                    }
                }
            }
            // Reached when there is no SYM_M, no space before it, or text after it; the whole line
            // is then split only by its parentheses.
            int parenOpen = plainLine.indexOf('(');
            int parenClose = plainLine.indexOf(')');
            if (parenOpen >= 0 && parenClose > parenOpen) {
                String main = plainLine.substring(0, parenOpen);
                String range = plainLine.substring(parenOpen, parenClose + 1);
                String afterRange = plainLine.substring(parenClose + 1);
                return new ShiftAttrLineModel(labelJson, plainLine, main, range, afterRange, "", "", valuePositive, tier);
            }
            return new ShiftAttrLineModel(labelJson, plainLine, plainLine, "", "", "", "", valuePositive, tier);
        }

        // The additive value is the word just before the last SYM_P; with no space before it the
        // whole line becomes main. Any text after SYM_P is left out of the segments.
        int addStartSpace = plainLine.lastIndexOf(' ', pPlus - 1);
        if (addStartSpace < 0) {
            return new ShiftAttrLineModel(labelJson, plainLine, plainLine, "", "", "", "", valuePositive, tier);
        }
        String addInner = plainLine.substring(addStartSpace + 1, pPlus);
        String leftAndMult = plainLine.substring(0, addStartSpace);

        int multStartSpace = leftAndMult.lastIndexOf(' ');
        String left;
        String multInner;
        // A multiplier is taken only when the remaining text ends with SYM_M and has a space; "+5
        // (3-7) 1.5" plus SYM_M gives left "+5 (3-7)" and multInner "1.5".
        if (multStartSpace < 0 || !leftAndMult.endsWith(SYM_M)) {
            left = leftAndMult;
            multInner = "";
        } else {
            left = leftAndMult.substring(0, multStartSpace);
            String multWithM = leftAndMult.substring(multStartSpace + 1);
            if (!multWithM.endsWith(SYM_M)) {
                return new ShiftAttrLineModel(labelJson, plainLine, plainLine, "", "", "", "", valuePositive, tier);
            }
            multInner = multWithM.substring(0, multWithM.length() - SYM_M.length());
        }

        int parenOpen = left.indexOf('(');
        int parenClose = left.indexOf(')');
        if (parenOpen >= 0 && parenClose > parenOpen) {
            String main = left.substring(0, parenOpen);
            String range = left.substring(parenOpen, parenClose + 1);
            String afterRange = left.substring(parenClose + 1);
            return new ShiftAttrLineModel(labelJson, plainLine, main, range, afterRange, multInner, addInner, valuePositive, tier);
        }
        return new ShiftAttrLineModel(labelJson, plainLine, left, "", "", multInner, addInner, valuePositive, tier);
    }

    /** Полная копия строки цветными {@link Component}. */
    public Component toColoredComponent() {
        Component label = Component.Serializer.m_130701_(labelJson);
        if (label == null) {
            label = Component.m_237113_("?");
        }
        // Pieces are appended in the same order and spacing the client renderer draws them, with
        // chat colors in place of RGB values: value green or red, range dark gray, multiplier
        // gold, additive aqua, tier gray.
        MutableComponent out = Component.m_237113_(" ");
        out.m_7220_(label.m_6881_());

        ChatFormatting valueColor = valuePositive ? ChatFormatting.GREEN : ChatFormatting.RED;
        out.m_7220_(Component.m_237113_(main).m_130940_(valueColor));
        if (!range.isEmpty()) {
            out.m_7220_(Component.m_237113_(range).m_130940_(ChatFormatting.DARK_GRAY));
        }
        if (!afterRange.isEmpty()) {
            out.m_7220_(Component.m_237113_(afterRange).m_130940_(valueColor));
        }
        if (!multInner.isEmpty()) {
            out.m_7220_(Component.m_237113_(" "));
            out.m_7220_(Component.m_237113_(multInner).m_130940_(ChatFormatting.GOLD));
            out.m_7220_(Component.m_237113_(SYM_M).m_130940_(ChatFormatting.GOLD));
        }
        if (!addInner.isEmpty()) {
            out.m_7220_(Component.m_237113_(" "));
            out.m_7220_(Component.m_237113_(addInner).m_130940_(ChatFormatting.AQUA));
            out.m_7220_(Component.m_237113_(SYM_P).m_130940_(ChatFormatting.AQUA));
        }
        if (tierSuffix != null && !tierSuffix.isEmpty()) {
            out.m_7220_(Component.m_237113_(tierSuffix).m_130940_(ChatFormatting.GRAY));
        }
        return out;
    }
}
