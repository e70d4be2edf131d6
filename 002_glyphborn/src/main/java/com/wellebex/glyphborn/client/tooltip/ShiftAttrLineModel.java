/*
 * Splits one plain attribute line into coloured parts for compact display, and keeps the styled
 * label in serialized text form so the record holds only strings and a flag. create reads the line
 * from the right: first an optional additive value ending in ⁺, then an optional multiplier ending
 * in ᵐ, then a leading part split at the first '(' and first ')' into main value, range and
 * trailing text. A shape it does not recognise falls back to putting the whole line in main. The
 * same parts feed both ShiftAttrClientTooltipComponent and toColoredComponent, which builds an
 * equivalent chat component.
 */
package com.wellebex.glyphborn.client.tooltip;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.chat.MutableComponent;

/**
 * Модель строки для сжатого тултипа (см. {@link ShiftAttrTooltipComponent}).
 */
public record ShiftAttrLineModel(
        String labelJson,
        String plainOneLine,
        /** Часть до первой открывающей скобки диапазона, напр. {@code " +5"}. */
        String main,
        /** Диапазон вместе со скобками, напр. {@code "(4–8)"}. */
        String range,
        /** Текст после {@code ')'} до множителя, напр. {@code "%"} или пусто. */
        String afterRange,
        /** Множитель перед {@code ᵐ} (без пробела и без самого знака). */
        String multInner,
        /** Значение перед {@code ⁺}, напр. {@code "10"}. */
        String addInner,
        boolean valuePositive,
        /** Короткий суффикс уровня, напр. {@code "I"}. */
        String tierSuffix) {

    private static final String SYM_M = "ᵐ";
    private static final String SYM_P = "⁺";

    /**
     * Shorthand for a line without a tier suffix.
     */
    public static ShiftAttrLineModel create(Component labelStyled, String plainLine, boolean valuePositive) {
        return create(labelStyled, plainLine, valuePositive, "");
    }

    public static ShiftAttrLineModel create(Component labelStyled, String plainLine, boolean valuePositive, String tierSuffix) {
        // The label is encoded with NbtOps and stored as the tag's text form; an encoding failure
        // leaves an empty string, which later decodes to the question-mark fallback.
        String labelJson = ComponentSerialization.CODEC.encodeStart(NbtOps.INSTANCE, labelStyled)
                .result()
                .map(Object::toString)
                .orElse("");
        // A null suffix becomes empty, so the renderers can call isEmpty on it.
        String tier = tierSuffix == null ? "" : tierSuffix;

        // With no ⁺ mark, only a multiplier, a range or both can be present.
        int pPlus = plainLine.lastIndexOf(SYM_P);
        if (pPlus < 0) {
            int pM = plainLine.lastIndexOf(SYM_M);
            if (pM >= 0) {
                // Worked example: " +5(4–8)% 1.5ᵐ" splits at the last space before ᵐ into left "
                // +5(4–8)%" and multInner "1.5". Left then becomes main " +5", range "(4–8)" and
                // afterRange "%". The multiplier is taken only when ᵐ ends the line; otherwise
                // control drops to the plain range split below.
                int multSp = plainLine.lastIndexOf(' ', pM);
                if (multSp >= 0) {
                    String left = plainLine.substring(0, multSp);
                    String multWithM = plainLine.substring(multSp + 1);
                    if (multWithM.endsWith(SYM_M)) {
                        String multInner = multWithM.substring(0, multWithM.length() - SYM_M.length());
                        int parenOpen = left.indexOf('(');
                        int parenClose = left.indexOf(')');
                        if (parenOpen >= 0 && parenClose > parenOpen) {
                            String main = left.substring(0, parenOpen);
                            String range = left.substring(parenOpen, parenClose + 1);
                            String afterRange = left.substring(parenClose + 1);
                            return new ShiftAttrLineModel(labelJson, plainLine, main, range, afterRange, multInner, "", valuePositive, tier);
                        }
                        return new ShiftAttrLineModel(labelJson, plainLine, left, "", "", multInner, "", valuePositive, tier);
                    }
                }
            }
            // Range split on the whole line; without a '(' before the first ')' the whole line
            // becomes main.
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

        // Searching from just before ⁺ finds the space that starts the additive value; with no
        // such space the line is kept whole in main.
        int addStartSpace = plainLine.lastIndexOf(' ', pPlus - 1);
        if (addStartSpace < 0) {
            return new ShiftAttrLineModel(labelJson, plainLine, plainLine, "", "", "", "", valuePositive, tier);
        }
        // Worked example: " +5(4–8) 1.5ᵐ 10⁺" gives addInner "10" and leftAndMult " +5(4–8) 1.5ᵐ".
        // That then yields multInner "1.5", main " +5", range "(4–8)" and an empty afterRange.
        // Text after the last ⁺ goes into no part.
        String addInner = plainLine.substring(addStartSpace + 1, pPlus);
        String leftAndMult = plainLine.substring(0, addStartSpace);
        int multStartSpace = leftAndMult.lastIndexOf(' ');
        String left;
        String multInner;
        // A multiplier is taken only when the text left of the additive value ends in ᵐ and has a
        // space to split on.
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

        // Only the first '(' and the first ')' are used, so a second bracketed group stays inside
        // afterRange.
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

    /** Цветная строка с ведущим пробелом. */
    public Component toColoredComponent() {
        // Builds the same layout as ShiftAttrClientTooltipComponent, but with chat formatting
        // colours and no pixel offsets: green or red values, a dark grey range, a gold multiplier,
        // an aqua additive value and a grey tier suffix. The marks stay on the baseline.
        Component label = null;
        try {
            label = ComponentSerialization.CODEC
                    .parse(NbtOps.INSTANCE, TagParser.parseTag(labelJson))
                    .result()
                    .orElse(null);
        } catch (Exception ignored) {
        }
        // An unreadable label becomes a literal question mark rather than failing the whole line.
        if (label == null) {
            label = Component.literal("?");
        }
        MutableComponent out = Component.literal(" ");
        out.append(label.copy());
        ChatFormatting valueColor = valuePositive ? ChatFormatting.GREEN : ChatFormatting.RED;
        // main is appended even when empty, while the optional parts below are skipped when empty;
        // the spaces before the multiplier and the additive value are added back here because
        // create dropped them.
        out.append(Component.literal(main).withStyle(valueColor));
        if (!range.isEmpty()) {
            out.append(Component.literal(range).withStyle(ChatFormatting.DARK_GRAY));
        }
        if (!afterRange.isEmpty()) {
            out.append(Component.literal(afterRange).withStyle(valueColor));
        }
        if (!multInner.isEmpty()) {
            out.append(Component.literal(" "));
            out.append(Component.literal(multInner).withStyle(ChatFormatting.GOLD));
            out.append(Component.literal(SYM_M).withStyle(ChatFormatting.GOLD));
        }
        if (!addInner.isEmpty()) {
            out.append(Component.literal(" "));
            out.append(Component.literal(addInner).withStyle(ChatFormatting.AQUA));
            out.append(Component.literal(SYM_P).withStyle(ChatFormatting.AQUA));
        }
        if (!tierSuffix.isEmpty()) {
            out.append(Component.literal(tierSuffix).withStyle(ChatFormatting.GRAY));
        }
        return out;
    }
}
