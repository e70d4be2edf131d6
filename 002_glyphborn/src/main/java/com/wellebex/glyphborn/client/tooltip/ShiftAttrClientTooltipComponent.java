/*
 * Draws one compact attribute line as a client tooltip component, taking all its text from the
 * ShiftAttrLineModel carried by a ShiftAttrTooltipComponent. getWidth and renderImage must agree.
 * The width sums the leading space, the decoded label, the model's plain line with the ᵐ and ⁺
 * marks stripped, both marks and the tier suffix. Rendering walks the same parts left to right and
 * moves a cursor on by each drawn width.
 */
package com.wellebex.glyphborn.client.tooltip;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Одна строка сжатого тултипа: метка, числа с диапазоном и {@code ᵐ}/{@code ⁺} — отдельные цвета для читаемости.
 */
@OnlyIn(Dist.CLIENT)
public final class ShiftAttrClientTooltipComponent implements ClientTooltipComponent {

    /**
     * Fixed single-row height; text is drawn one pixel below the row top.
     */
    private static final int ROW_HEIGHT = 12;
    private static final int COLOR_LABEL = 0xAAAAAA;
    private static final int COLOR_POS = 0x55FF55;
    private static final int COLOR_NEG = 0xFF5555;
    private static final int COLOR_GOLD = 0xFFD700;
    private static final int COLOR_PLUS_MARK = 0x55AAFF;
    /**
     * The marks are drawn apart from their numbers so they can be raised above the baseline.
     */
    private static final String SYM_M = "ᵐ";
    private static final String SYM_P = "⁺";

    private final ShiftAttrLineModel model;

    public ShiftAttrClientTooltipComponent(ShiftAttrTooltipComponent data) {
        this.model = data.model();
    }

    @Override
    public int getHeight() {
        return ROW_HEIGHT;
    }

    @Override
    public int getWidth(Font font) {
        Component label = label();
        // Both mark widths are always added, even when the model has no multiplier or additive
        // part. The spaces that create split on stay inside plainOneLine, which matches the spaces
        // renderImage draws before each optional part.
        return font.width(" ")
                + font.width(label)
                + font.width(model.plainOneLine().replace(SYM_M, "").replace(SYM_P, ""))
                + font.width(SYM_M)
                + font.width(SYM_P)
                + font.width(model.tierSuffix());
    }

    @Override
    public void renderImage(Font font, int x, int y, GuiGraphics graphics) {
        int textY = y + 1;
        int valueColor = model.valuePositive() ? COLOR_POS : COLOR_NEG;
        int cx = x;

        cx += drawPlain(graphics, font, " ", cx, textY, COLOR_LABEL);
        Component label = label();
        // The white colour only shows where the decoded label has no colour of its own.
        graphics.drawString(font, label, cx, textY, 0xFFFFFF, false);
        cx += font.width(label);

        // The main value and the text after the range share green for positive and red for
        // negative values, while the range between them stays grey.
        cx += drawPlain(graphics, font, model.main(), cx, textY, valueColor);

        cx += drawPlain(graphics, font, model.range(), cx, textY, COLOR_LABEL);

        cx += drawPlain(graphics, font, model.afterRange(), cx, textY, valueColor);

        if (!model.multInner().isEmpty()) {
            cx += drawPlain(graphics, font, " ", cx, textY, COLOR_LABEL);
            cx += drawPlain(graphics, font, model.multInner(), cx, textY, COLOR_GOLD);
            // ᵐ is drawn two pixels higher, and ⁺ one pixel higher, than the numbers before them.
            graphics.drawString(font, SYM_M, cx, textY - 2, COLOR_GOLD, false);
            cx += font.width(SYM_M);
        }

        if (!model.addInner().isEmpty()) {
            cx += drawPlain(graphics, font, " ", cx, textY, COLOR_LABEL);
            cx += drawPlain(graphics, font, model.addInner(), cx, textY, COLOR_PLUS_MARK);
            graphics.drawString(font, SYM_P, cx, textY - 1, COLOR_PLUS_MARK, false);
            cx += font.width(SYM_P);
        }

        if (!model.tierSuffix().isEmpty()) {
            drawPlain(graphics, font, model.tierSuffix(), cx, textY, COLOR_LABEL);
        }
    }

    /**
     * Draws a string and returns its width so callers can move the cursor on; null or empty text
     * draws nothing and returns 0.
     */
    private static int drawPlain(GuiGraphics graphics, Font font, String s, int x, int y, int color) {
        if (s == null || s.isEmpty()) {
            return 0;
        }
        graphics.drawString(font, s, x, y, color, false);
        return font.width(s);
    }

    /**
     * Decodes the stored label text back into a component on every call, with nothing cached; any
     * parse or decode failure yields a literal question mark.
     */
    private Component label() {
        try {
            Component c = ComponentSerialization.CODEC
                    .parse(NbtOps.INSTANCE, TagParser.parseTag(model.labelJson()))
                    .result()
                    .orElse(null);
            return c != null ? c : Component.literal("?");
        } catch (Exception e) {
            return Component.literal("?");
        }
    }
}
