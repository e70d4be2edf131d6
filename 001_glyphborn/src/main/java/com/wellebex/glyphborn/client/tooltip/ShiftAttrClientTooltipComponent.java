/*
 * Draws one attribute line as a single 12 px tooltip row from the ShiftAttrLineModel held by
 * ShiftAttrTooltipComponent. The row is a leading space and the label parsed back from JSON, then
 * the value segments left to right, green or red by sign. Next come the optional multiplier and
 * additive parts, each after a space and followed by its raised mark, and the tier suffix comes
 * last. Width is estimated from the model's full plain line rather than from the drawn segments.
 */
package com.wellebex.glyphborn.client.tooltip;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Однострочный рендер тултипа по {@link ShiftAttrLineModel}. */
@OnlyIn(Dist.CLIENT)
public final class ShiftAttrClientTooltipComponent implements ClientTooltipComponent {

    private static final int ROW_HEIGHT = 12;
    private static final int COLOR_LABEL = 0xAAAAAA;
    private static final int COLOR_POS = 0x55FF55;
    private static final int COLOR_NEG = 0xFF5555;
    private static final int COLOR_GOLD = 0xFFD700;
    private static final int COLOR_PLUS_MARK = 0x55AAFF;

    /**
     * The marks are drawn apart from their numbers so they can be lifted above the text baseline.
     */
    private static final String SYM_M = "\u1D50";
    private static final String SYM_P = "\u207A";

    private final ShiftAttrLineModel model;

    public ShiftAttrClientTooltipComponent(ShiftAttrTooltipComponent data) {
        this.model = data.model();
    }

    @Override
    public int m_142103_() {
        return ROW_HEIGHT;
    }

    @Override
    public int m_142069_(Font font) {
        Component label = label();
        // The plain line is measured with both marks stripped, and both mark widths are then added
        // back, so room for both marks is reserved whether or not the line contains them.
        int w = font.m_92895_(" ") + font.m_92852_(label);
        w += font.m_92895_(model.plainOneLine().replace(SYM_M, "").replace(SYM_P, ""));
        w += font.m_92895_(SYM_M) + font.m_92895_(SYM_P);
        w += font.m_92895_(model.tierSuffix());
        return w;
    }

    @Override
    public void m_183452_(Font font, int x, int y, GuiGraphics graphics) {
        int textY = y + 1;
        int valColor = model.valuePositive() ? COLOR_POS : COLOR_NEG;
        // cx is the running pen position; each draw adds the width it used.
        int cx = x;

        cx += drawPlain(graphics, font, " ", cx, textY, COLOR_LABEL);

        Component label = label();
        graphics.m_280614_(font, label, cx, textY, 0xFFFFFF, false);
        cx += font.m_92852_(label);

        cx += drawPlain(graphics, font, model.main(), cx, textY, valColor);
        cx += drawPlain(graphics, font, model.range(), cx, textY, COLOR_LABEL);
        cx += drawPlain(graphics, font, model.afterRange(), cx, textY, valColor);

        if (!model.multInner().isEmpty()) {
            cx += drawPlain(graphics, font, " ", cx, textY, COLOR_LABEL);
            cx += drawPlain(graphics, font, model.multInner(), cx, textY, COLOR_GOLD);
            // The multiplier mark sits 2 px above the text row and the additive mark 1 px above.
            graphics.m_280056_(font, SYM_M, cx, textY - 2, COLOR_GOLD, false);
            cx += font.m_92895_(SYM_M);
        }
        if (!model.addInner().isEmpty()) {
            cx += drawPlain(graphics, font, " ", cx, textY, COLOR_LABEL);
            cx += drawPlain(graphics, font, model.addInner(), cx, textY, COLOR_PLUS_MARK);
            graphics.m_280056_(font, SYM_P, cx, textY - 1, COLOR_PLUS_MARK, false);
            cx += font.m_92895_(SYM_P);
        }
        drawPlain(graphics, font, model.tierSuffix(), cx, textY, COLOR_LABEL);
    }

    /**
     * Returns the drawn width, or 0 for null or empty text, so skipped segments take no horizontal
     * space.
     */
    private static int drawPlain(GuiGraphics graphics, Font font, String s, int x, int y, int color) {
        if (s == null || s.isEmpty()) return 0;
        graphics.m_280056_(font, s, x, y, color, false);
        return font.m_92895_(s);
    }

    /**
     * Any parse exception or null result shows ? instead of breaking the tooltip.
     */
    private Component label() {
        try {
            Component c = Component.Serializer.m_130701_(model.labelJson());
            return c != null ? c : Component.m_237113_("?");
        } catch (Exception e) {
            return Component.m_237113_("?");
        }
    }
}
