/*
 * Draws the reagent tooltip as a single row of slot frames. The constructor reads the stored items
 * from the data's stack and the slot count from config once, the size methods derive width and
 * height from that count, and rendering draws each slot as its stored item's icon or as an
 * empty-slot texture.
 */
package com.wellebex.glyphborn.client.tooltip;

import com.wellebex.glyphborn.config.CommonConfig;
import com.wellebex.glyphborn.item.ReagentItem;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * スロット数分の枠と格納アイテムを横一列に描画するクライアント描画。
 * 描画は {@code x+1, y+1} 基準。
 */
@OnlyIn(Dist.CLIENT)
public final class ReagentSlotsClientTooltipComponent implements ClientTooltipComponent {
    /**
     * Each slot is a 16 px icon followed by a 2 px gap, and the row is 18 px high.
     */
    private static final int ROW_HEIGHT = 18;
    private static final int ICON_SIZE = 16;
    private static final int ICON_PAD = 2;
    private static final ResourceLocation EMPTY_SLOT_TEXTURE = new ResourceLocation("glyphborn",
            "textures/gui/reagent_empty_slot.png");

    /** {@link ReagentSlotsTooltipComponent#stack} の格納アイテム列 */
    private final List<ItemStack> items;
    /** {@link CommonConfig#reagentSlots()} に等しいスロット数（ツールチップ枠の横並び数） */
    private final int slotCount;

    /**
     * @param data ツールチップデータ（格納アイテムスタックを参照）
     */
    public ReagentSlotsClientTooltipComponent(ReagentSlotsTooltipComponent data) {
        items = ReagentItem.getStoredItems(data.stack());
        slotCount = CommonConfig.reagentSlots();
    }

    /** ツールチップ高さ（px） */
    @Override
    public int m_142103_() {
        return ROW_HEIGHT;
    }

    /** ツールチップ幅（px） */
    @Override
    public int m_142069_(Font font) {
        // Four slots give 16*4 + 2*3 + 2 = 72 px: icons, the gaps between them and 2 extra pixels.
        return ICON_SIZE * slotCount + ICON_PAD * (slotCount - 1) + 2;
    }

    /** 格納アイテムのあるスロットはアイコン、それ以外は空き枠を描画する */
    @Override
    public void m_183452_(Font font, int x, int y, GuiGraphics graphics) {
        int xShifted = x + 1;
        int iconY = y + 1;
        // Iterates over the configured slot count rather than the item list, so stored items
        // beyond the count are not drawn and slots without an item show the empty frame.
        for (int i = 0; i < slotCount; i++) {
            // Slot i starts at x + 1 + i*18; slot 2 is drawn at x + 37.
            int iconX = xShifted + i * (ICON_SIZE + ICON_PAD);
            if (i < items.size()) {
                ItemStack item = items.get(i);
                // An empty stack stored inside the list also gets the empty-slot frame instead of
                // an icon.
                if (!item.m_41619_()) {
                    graphics.m_280480_(item, iconX, iconY);
                }
                else{
                    graphics.m_280163_(EMPTY_SLOT_TEXTURE, iconX, iconY, 0, 0, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
                }

            } else {
                graphics.m_280163_(EMPTY_SLOT_TEXTURE, iconX, iconY, 0, 0, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
            }
        }
    }
}
