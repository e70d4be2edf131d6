/*
 * Draws a row of reagent slot icons inside a tooltip. Stored stacks are read once when the
 * component is built, and the slot count comes from config. Each slot shows either the stored item
 * or an empty-slot texture. Width and height reserve room for exactly that row. The static
 * getReagentTexture picks the item texture for a filled or empty reagent.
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
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/** Item icons for stored reagents (up to {@link CommonConfig#reagentSlots()}); empty slots shown for layout. */
@OnlyIn(Dist.CLIENT)
public final class ReagentSlotsClientTooltipComponent implements ClientTooltipComponent {
    /**
     * The row is 16 pixels of icon plus 2 of padding.
     */
    private static final int ROW_HEIGHT = 18;
    private static final int ICON_SIZE = 16;
    private static final int ICON_PAD = 2;
    private static final ResourceLocation EMPTY_SLOT_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "glyphborn", "textures/gui/reagent_empty_slot.png");
    private static final ResourceLocation REAGENT_EMPTY_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "glyphborn", "textures/item/reagent_empty.png");
    private static final ResourceLocation REAGENT_FILLED_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "glyphborn", "textures/item/reagent_filled.png");

    private final List<ItemStack> items;
    private final int slotCount;

    public ReagentSlotsClientTooltipComponent(ReagentSlotsTooltipComponent data) {
        // Items and slot count are captured at construction, so changes made after the tooltip is
        // built do not show.
        this.items = ReagentItem.getStoredItems(data.stack());
        this.slotCount = CommonConfig.reagentSlots();
    }

    @Override
    public int getHeight() {
        return ROW_HEIGHT;
    }

    @Override
    public int getWidth(Font font) {
        // Each icon is 16 wide with a 2 pixel gap between icons, plus the padding. For 3 slots the
        // width is 48 + 4 + 2, which is 54. For 0 slots it is 0.
        return ICON_SIZE * slotCount + 2 * (slotCount - 1) + ICON_PAD;
    }

    @Override
    public void renderImage(Font font, int x, int y, GuiGraphics graphics) {
        // Half the padding, 1 pixel, offsets the row in both directions. Each slot then starts 18
        // pixels after the previous one, so slot 2 sits at x + 37.
        int xShifted = x + ICON_PAD / 2;
        int iconY = y + ICON_PAD / 2;
        for (int i = 0; i < slotCount; i++) {
            int iconX = xShifted + i * (ICON_SIZE + 2);
            // Stored items beyond the slot count are never drawn. Missing items and empty stacks
            // both get the empty-slot texture, drawn as the whole 16 by 16 image.
            if (i < items.size()) {
                ItemStack item = items.get(i);
                if (!item.isEmpty()) {
                    graphics.renderItem(item, iconX, iconY);
                } else {
                    graphics.blit(EMPTY_SLOT_TEXTURE, iconX, iconY, 0.0F, 0.0F, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
                }
            } else {
                graphics.blit(EMPTY_SLOT_TEXTURE, iconX, iconY, 0.0F, 0.0F, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
            }
        }
    }

    /**
     * Returns the filled reagent texture when hasItems is true, and the empty one otherwise.
     */
    public static ResourceLocation getReagentTexture(boolean hasItems) {
        return hasItems ? REAGENT_FILLED_TEXTURE : REAGENT_EMPTY_TEXTURE;
    }
}
