/*
 * Builds and draws the socket block of a tooltip for the stack carried by SocketsTooltipComponent.
 * The constructor reads the stack's tag once through SocketUtil and turns each socket into a row
 * that is either empty or holds a rune label and item icon. Height, width and render then only
 * read those rows. Filled rows may get a tier or unique suffix from RunesConfig.
 */
package com.wellebex.glyphborn.client.tooltip;

import com.wellebex.glyphborn.config.RunesConfig;
import com.wellebex.glyphborn.rune.SocketUtil;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Клиентская сторона блока слотов руны.
 *
 * Файл текстуры пустого слота: assets/glyphborn/textures/gui/socket.png (16×16)
 */
@OnlyIn(Dist.CLIENT)
public final class SocketsClientTooltipComponent implements ClientTooltipComponent {

    // ── Геометрия ───────────────────────────────────────────────────────────
    private static final int ROW_HEIGHT  = 18;
    /**
     * Text in every row starts at x + 1 + ICON_SIZE + ICON_PAD, which is 21 px right of the left
     * edge.
     */
    private static final int ICON_SIZE   = 16;
    private static final int ICON_PAD    = 4;

    // ── Цвета ───────────────────────────────────────────────────────────────
    private static final int COLOR_RUNE_NAME = 0xFFFFFF;
    private static final int COLOR_TIER      = 0x55FFFF;  // голубой суффикс тира
    private static final int COLOR_UNIQUE    = 0xFF4500;  // оранжевый «Unique»
    private static final int COLOR_EMPTY     = 0xC8C8C8;

    // ── Текстура пустого слота ───────────────────────────────────────────────
    private static final ResourceLocation EMPTY_SOCKET_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("glyphborn", "textures/gui/socket.png");

    // ── Строка тултипа ───────────────────────────────────────────────────────
    private record SocketRow(boolean empty, Component label, ItemStack icon) {}

    /**
     * Built once in the constructor, so later tag changes on the stack do not alter these rows.
     */
    private final List<SocketRow> rows;

    public SocketsClientTooltipComponent(SocketsTooltipComponent data) {
        this.rows = buildRows(data.stack());
    }

    private static List<SocketRow> buildRows(ItemStack host) {
        List<SocketRow> list = new ArrayList<>();
        CompoundTag tag = host.m_41783_();
        // A stack without a tag yields no rows, making the height 2 and the width 3.
        if (tag == null) return list;

        int n = SocketUtil.getSocketCount(tag);
        var listTag = SocketUtil.getSocketListOrEmpty(tag);

        for (int i = 0; i < n; i++) {
            // The socket count, not the stored list size, sets the number of rows; sockets past
            // the list are checked as a fresh empty tag.
            CompoundTag slot = (i < listTag.size()) ? listTag.m_128728_(i) : new CompoundTag();
            if (SocketUtil.isSlotEmpty(slot)) {
                list.add(new SocketRow(true, Component.m_237119_(), ItemStack.f_41583_));
            } else {
                String label = SocketUtil.getRuneLabel(slot);
                // Label fallback order: stored label, then the rune id as text, then ?.
                if (label.isEmpty()) {
                    ResourceLocation id = SocketUtil.getRuneId(slot);
                    label = (id != null) ? id.toString() : "?";
                }
                ResourceLocation runeId = SocketUtil.getRuneId(slot);
                Component labelComponent = buildRuneLabel(label, runeId, SocketUtil.getRuneTier(slot));
                Item runeItem = (runeId != null) ? ForgeRegistries.ITEMS.getValue(runeId) : null;
                // With no id, or no item found for it, the icon is the empty stack, which render
                // replaces with the socket texture.
                ItemStack icon = (runeItem != null) ? new ItemStack(runeItem, 1) : ItemStack.f_41583_;

                // ── Восстанавливаем сохранённое имя руны ─────────
                String nameJson = SocketUtil.getRuneNameJson(slot);
                // The stored name JSON is given to the icon only when the icon is a real stack;
                // malformed JSON is skipped and the row still appears.
                if (!nameJson.isEmpty()) {
                    try {
                        Component restored = Component.Serializer.m_130701_(nameJson);
                        if (restored != null && !icon.m_41619_()) {
                            icon.m_41714_(restored);
                        }
                    } catch (Exception ignored) {
                        // защита от повреждённого JSON
                    }
                }

                list.add(new SocketRow(false, labelComponent, icon));
            }
        }
        return list;
    }

    @Override
    public int m_142103_() {
        // Two extra pixels below the last row; 3 sockets give 3 * 18 + 2 = 56.
        return rows.size() * ROW_HEIGHT + 2;
    }

    @Override
    public int m_142069_(Font font) {
        int max = 0;
        for (SocketRow row : rows) {
            int w = row.empty()
                    ? (ICON_SIZE + ICON_PAD + font.m_92895_(emptyText()))
                    : (ICON_SIZE + ICON_PAD + font.m_92852_(row.label()));
            if (w > max) max = w;
        }
        // Widest row plus 3 px; a row with 40 px of text gives 16 + 4 + 40 + 3 = 63.
        return max + 3;
    }

    @Override
    public void m_183452_(Font font, int x, int y, GuiGraphics graphics) {
        int xShifted = x + 1;
        for (int i = 0; i < rows.size(); i++) {
            SocketRow row = rows.get(i);
            int rowY   = y + i * ROW_HEIGHT;
            int iconY  = rowY + 1;
            // Row i starts at y + 18 * i, its icon 1 px below that and its text 5 px below.
            int textY  = rowY + 4 + 1;

            // Empty sockets draw the whole 16x16 socket texture at icon size, then the localized
            // empty text.
            if (row.empty()) {
                // Пустой слот — текстура из ресурспака
                graphics.m_280163_(
                        EMPTY_SOCKET_TEXTURE,
                        xShifted, iconY,
                        0f, 0f,
                        ICON_SIZE, ICON_SIZE,
                        ICON_SIZE, ICON_SIZE
                );
                graphics.m_280056_(font, emptyText(), xShifted + ICON_SIZE + ICON_PAD, textY, COLOR_EMPTY, false);
            } else {
                // A filled socket without a usable icon falls back to the same socket texture, so
                // every row keeps its icon column.
                if (!row.icon().m_41619_()) {
                    // Иконка предмета-руны
                    graphics.m_280480_(row.icon(), xShifted, iconY);
                } else {
                    // Пустой стак (не смогли получить предмет-руну)
                    // — рисуем просто иконку сокета из ресурспака
                    graphics.m_280163_(
                            EMPTY_SOCKET_TEXTURE,
                            xShifted, iconY,
                            0f, 0f,
                            ICON_SIZE, ICON_SIZE,
                            ICON_SIZE, ICON_SIZE
                    );
                }
                // Rune labels get a drop shadow, empty-slot text does not.
                graphics.m_280614_(font, row.label(), xShifted + ICON_SIZE + ICON_PAD, textY, COLOR_RUNE_NAME, true);
            }
        }
    }

    /**
     * Resolved from the translation key on each call, so width and render measure the same text.
     */
    private static String emptyText() {
        return Component.m_237115_("glyphborn.tooltip.socket.empty").getString();
    }

    private static Component buildRuneLabel(String label, ResourceLocation runeId, int tierIndex) {
        MutableComponent out = Component.m_237113_(label)
                .m_130948_(Style.f_131099_.m_178520_(COLOR_RUNE_NAME));
        // No id, a negative tier index or a missing config rule all leave the plain white label.
        if (runeId == null || tierIndex < 0) {
            return out;
        }
        RunesConfig.RuneRule rule = RunesConfig.find(runeId).orElse(null);
        if (rule == null) {
            return out;
        }
        // ── Unique ───────────────────────────────────────────────────
        if (rule.unic()) {
            return out
                    .m_7220_(Component.m_237113_(""))
                    .m_7220_(Component.m_237115_("glyphborn.rune.unique_label")
                            .m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(COLOR_UNIQUE))));
        }
        // ── Tiered ───────────────────────────────────────────────────
        int tiersCount = rule.tiersCount();
        if (tiersCount <= 1) {
            return out;
        }
        // Same mapping as the item tooltip: index 0 shows tiersCount, and with 4 tiers index 1
        // shows 3; larger indices are clamped so the number never drops below 1.
        int shown = Math.max(1, tiersCount - Math.min(tierIndex, tiersCount - 1));
        return out.m_7220_(Component.m_237110_("glyphborn.rune.tier.name_suffix", shown)
                .m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(COLOR_TIER))));
    }
}
