/*
 * Draws one row per socket of a host item inside its tooltip, each row being a 16-pixel icon
 * followed by text. The rows are built once in the constructor from the stack's custom tag via
 * SocketUtil. After that they are only read by getWidth, getHeight and renderImage, so later
 * changes to the stack do not show in the same instance. Empty sockets show the socket texture and
 * a translated empty label. Filled sockets show the rune item, or the socket texture when no item
 * is at hand, and the rune name with a tier or unique suffix from RunesConfig.
 */
package com.wellebex.glyphborn.client.tooltip;

import com.wellebex.glyphborn.config.RunesConfig;
import com.wellebex.glyphborn.rune.SocketUtil;
import com.wellebex.glyphborn.util.ItemStackNbtUtil;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Рисует секции сокетов как обычный клиентский тултип: иконка 16x16 + текст.
 */
@OnlyIn(Dist.CLIENT)
public final class SocketsClientTooltipComponent implements ClientTooltipComponent {
    /**
     * An 18-pixel row pitch fits the 16-pixel icon drawn one pixel below the row top.
     */
    private static final int ROW_HEIGHT = 18;
    private static final int ICON_SIZE = 16;
    private static final int ICON_PAD = 4;
    private static final int COLOR_RUNE_NAME = 0xFFFFFF;
    private static final int COLOR_TIER = 0x55FFFF;
    private static final int COLOR_UNIQUE = 0xFF4500;
    private static final int COLOR_EMPTY = 0xC8C8C8;
    private static final ResourceLocation EMPTY_SOCKET_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("glyphborn", "textures/gui/socket.png");

    private final List<SocketRow> rows;

    public SocketsClientTooltipComponent(SocketsTooltipComponent data) {
        this.rows = buildRows(data.stack());
    }

    private static List<SocketRow> buildRows(ItemStack host) {
        List<SocketRow> out = new ArrayList<>();
        CompoundTag tag = ItemStackNbtUtil.read(host);
        // A stack without a custom tag gives no rows, so the component is 2 pixels tall and 3
        // wide.
        if (tag == null) {
            return out;
        }

        // The socket count drives the loop; when the stored list is shorter, each missing entry is
        // read as a fresh compound, so every counted socket still gets a row.
        int n = SocketUtil.getSocketCount(tag);
        ListTag list = SocketUtil.getSocketListOrEmpty(tag);
        for (int i = 0; i < n; i++) {
            CompoundTag socket = i < list.size() ? list.getCompound(i) : new CompoundTag();
            if (SocketUtil.isSlotEmpty(socket)) {
                out.add(new SocketRow(true, Component.empty(), ItemStack.EMPTY));
                continue;
            }

            // The display text falls back from the stored label to the rune id, and then to a
            // question mark.
            String runeLabel = SocketUtil.getRuneLabel(socket);
            if (runeLabel.isEmpty()) {
                ResourceLocation id = SocketUtil.getRuneId(socket);
                runeLabel = id != null ? id.toString() : "?";
            }
            ResourceLocation id = SocketUtil.getRuneId(socket);
            Component label = buildRuneLabel(runeLabel, id, SocketUtil.getRuneTier(socket));
            // The icon is a one-item stack of the registered rune item, or EMPTY when the socket
            // has no rune id.
            Item runeItem = id != null ? BuiltInRegistries.ITEM.get(id) : null;
            ItemStack icon = runeItem != null ? new ItemStack(runeItem, 1) : ItemStack.EMPTY;
            // A stored styled name is decoded and set as the icon stack's custom name; decode
            // failures are ignored and leave the icon unnamed.
            String nameJson = SocketUtil.getRuneNameJson(socket);
            if (!nameJson.isEmpty()) {
                try {
                    Component styled = ComponentSerialization.CODEC
                            .parse(NbtOps.INSTANCE, TagParser.parseTag(nameJson))
                            .result().orElse(null);
                    if (styled != null && !icon.isEmpty()) {
                        icon.set(DataComponents.CUSTOM_NAME, styled);
                    }
                } catch (Exception ignored) {
                }
            }
            out.add(new SocketRow(false, label, icon));
        }

        return out;
    }

    @Override
    public int getHeight() {
        // Two extra pixels go below the last row, so zero rows still give height 2.
        return rows.size() * ROW_HEIGHT + 2;
    }

    @Override
    public int getWidth(Font font) {
        // Width is the widest row (icon plus padding plus text) plus a 3-pixel margin.
        int max = 0;
        for (SocketRow row : rows) {
            int w = row.empty()
                    ? (ICON_SIZE + ICON_PAD + font.width(emptyText()))
                    : (ICON_SIZE + ICON_PAD + font.width(row.label()));
            if (w > max) {
                max = w;
            }
        }
        return max + 3;
    }

    @Override
    public void renderImage(Font font, int x, int y, GuiGraphics graphics) {
        // Everything is shifted one pixel right; icons sit one pixel and text five pixels below
        // each row top.
        int xShifted = x + 1;
        for (int i = 0; i < rows.size(); i++) {
            SocketRow row = rows.get(i);
            int rowY = y + i * ROW_HEIGHT;
            int iconY = rowY + 1;
            int textY = rowY + 4 + 1;

            if (row.empty()) {
                graphics.blit(EMPTY_SOCKET_TEXTURE, xShifted, iconY, 0.0F, 0.0F, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
                graphics.drawString(font, emptyText(), xShifted + ICON_SIZE + ICON_PAD, textY, COLOR_EMPTY, false);
            } else {
                if (!row.icon().isEmpty()) {
                    graphics.renderItem(row.icon(), xShifted, iconY);
                } else {
                    // A filled socket whose rune item could not be resolved falls back to the
                    // empty-socket texture but keeps its label.
                    graphics.blit(EMPTY_SOCKET_TEXTURE, xShifted, iconY, 0.0F, 0.0F, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
                }
                // Rune labels are drawn with a shadow, while the empty-socket text is not.
                graphics.drawString(font, row.label(), xShifted + ICON_SIZE + ICON_PAD, textY, COLOR_RUNE_NAME, true);
            }
        }
    }

    /**
     * Resolved to a plain string on every call, both for measuring and for drawing.
     */
    private static String emptyText() {
        return Component.translatable("glyphborn.tooltip.socket.empty").getString();
    }

    /**
     * The base name is always white. A missing id, a negative tier index or a missing rule returns
     * it bare, unlike RuneTooltipHandler, which clamps the index to 0.
     */
    private static Component buildRuneLabel(String base, ResourceLocation runeId, int tierIndex) {
        MutableComponent out = Component.literal(base).withStyle(Style.EMPTY.withColor(COLOR_RUNE_NAME));
        if (runeId == null || tierIndex < 0) {
            return out;
        }
        RunesConfig.RuneRule rule = RunesConfig.find(runeId).orElse(null);
        if (rule == null) {
            return out;
        }
        // A unique rune gets the orange-red unique label instead of any tier suffix.
        if (rule.unic()) {
            return out.append(Component.literal(""))
                    .append(Component.translatable("glyphborn.rune.unique_label")
                            .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(COLOR_UNIQUE))));
        }
        int tiersCount = rule.tiersCount();
        // A rule with at most one tier adds no suffix here.
        if (tiersCount <= 1) {
            return out;
        }
        // Worked example: with tiersCount 4, tierIndex 0 shows 4 and tierIndex 1 shows 3, while
        // tierIndex 9 is capped to 3 and shows 1.
        int shownTier = Math.max(1, tiersCount - Math.min(tierIndex, tiersCount - 1));
        return out.append(Component.translatable("glyphborn.rune.tier.name_suffix", shownTier)
                .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(COLOR_TIER))));
    }

    /**
     * empty marks a free socket, whose label and icon are placeholders that renderImage does not
     * draw.
     */
    private record SocketRow(boolean empty, Component label, ItemStack icon) {
    }
}
