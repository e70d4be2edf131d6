/*
 * Builds and draws a client-side tooltip block for a glyphborn rune stack, with one row per stored
 * affix followed by one row per granted type. The constructor runs buildRows once, turning the
 * stack's NBT into immutable Row records, and the stack is not read again after that. The width
 * override and the draw override both measure every row's type block with typeWidth, so the type
 * column is right-aligned to its widest entry and text starts one SPACE_GAP to its right. Each of
 * the two overrides reads Screen.m_96638_() on every call to choose expanded or compact layout,
 * and both use that one flag so the measured width matches what is drawn.
 */
package com.wellebex.glyphborn.client.tooltip;

import com.wellebex.glyphborn.config.RuleType;
import com.wellebex.glyphborn.config.RunesConfig;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.ModList;

@OnlyIn(Dist.CLIENT)
public final class RuneAffixesClientTooltipComponent implements ClientTooltipComponent {

    /**
     * Vertical pitch of each row in pixels; it sets the total height and each row's y offset.
     */
    private static final int ROW_HEIGHT = 11;
    /**
     * Edge length of every type icon in pixels; item icons are drawn at half scale and the Curios
     * glyph is scaled down to this size.
     */
    private static final int ICON_SIZE = 8;
    private static final int ICON_GAP = 1;
    private static final int SPACE_GAP = 1;
    private static final int COLOR_LABEL = 0xAAAAAA;
    private static final int COLOR_MULTI_MARK = 0xFFD700;
    private static final int COLOR_PLUS_MARK = 0x55AAFF;
    private static final int COLOR_POS = 0x55FF55;
    private static final int COLOR_NEG = 0xFF5555;
    private static final int COLOR_TYPES_COMPACT = 0x888888;
    /** Curios slot text next to inventory glyph: noticeably smaller than icons/attribute text. */
    private static final int COLOR_CURIOS_SLOTS_TEXT = 0xCA9D8D;
    /**
     * Slot text is measured as its font width times this factor, rounded up, so text 50px wide
     * takes 36px.
     */
    private static final float CURIOS_SLOTS_TEXT_SCALE = 0.72f;
    private static final ItemStack ALL_TYPES_ICON = new ItemStack(Items.f_42545_);
    /**
     * A parsed type set with this many members is treated the same as an empty set, meaning the
     * row applies to every type.
     */
    private static final int ALL_TYPES_COUNT = RuleType.values().length;
    private static final String SYMBOL_MULTI = "ᵐ";
    private static final String SYMBOL_PLUS = "⁺";
    private static final String COMPACT_TYPES = "[⋯]";
    private static final int COLOR_GRANT_TYPE = 0xFF4500;
    private static final ResourceLocation CURIOS_INVENTORY_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("curios", "textures/gui/inventory.png");
    /** Source region of the Curios inventory button icon within its texture. */
    private static final int CURIOS_BUTTON_U = 50;
    private static final int CURIOS_BUTTON_V = 0;
    /**
     * Side of the square source region in texels; ICON_SIZE divided by this gives the blit scale.
     */
    private static final int CURIOS_BUTTON_SRC = 14;
    private static final int CURIOS_INVENTORY_TEX_SIZE = 256;

    /**
     * Built once in the constructor; width and draw both walk it in order, so row i is drawn at y
     * + i * ROW_HEIGHT.
     */
    private final List<Row> rows;

    /**
     * Precomputed display data for one line; affix rows leave grantedTypeId null, while grant rows
     * set it and carry zeroed value fields with tiersCount 1.
     */
    private record Row(
            boolean allTypes,
            EnumSet<RuleType> types,
            List<ItemStack> icons,
            boolean useCuriosModGlyph,
            List<String> curiosSlots,
            String labelName,
            boolean isMult,
            boolean itsPercent,
            int valueColor,
            int affixTierIndex,
            int tiersCount,
            float affixV,
            float affixMin,
            float affixMax,
            boolean hasRollRangeKeys,
            /** If non-null, this row shows a grant-type entry instead of an affix value. */
            String grantedTypeId
    ) {}

    /**
     * Only the stack is taken from data, and rows are built here once, so later NBT changes on
     * that stack do not show.
     */
    public RuneAffixesClientTooltipComponent(RuneAffixesTooltipComponent data) {
        this.rows = buildRows(data.stack());
    }

    /**
     * Returns an empty list, giving a 2px-high component, when the tag or affix list is missing or
     * empty, or when the item id is not in the glyphborn namespace with a rune_ path. Grant rows
     * are appended only after those checks pass.
     */
    private static List<Row> buildRows(ItemStack stack) {
        List<Row> out = new ArrayList<>();
        var tag = stack.m_41783_();
        if (tag == null || !tag.m_128425_("glyphborn_rune_affixes", Tag.TAG_LIST)) {
            return out;
        }
        ListTag affixes = tag.m_128437_("glyphborn_rune_affixes", Tag.TAG_COMPOUND);
        if (affixes.isEmpty()) {
            return out;
        }
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        if (id == null || !"glyphborn".equals(id.m_135827_()) || !id.m_135815_().startsWith("rune_")) {
            return out;
        }

        List<Integer> order = new ArrayList<>();
        // Tier count comes from the rune's config rule and defaults to 1, which keeps the tier
        // suffix hidden on every row.
        int tiersCount = RunesConfig.find(id).map(RunesConfig.RuneRule::tiersCount).orElse(1);
        for (int i = 0; i < affixes.size(); i++) {
            order.add(i);
        }
        // Sorts indices rather than tags, so rows come out ordered by the Id string while the list
        // stays as stored; List.sort is stable, so equal Ids keep their stored order.
        order.sort(Comparator.comparing(index -> affixes.m_128728_(index).m_128461_("Id")));

        for (int idx : order) {
            CompoundTag ax = affixes.m_128728_(idx);
            String idStr = ax.m_128461_("Id");
            float v = ax.m_128457_("V");
            boolean isMult = ax.m_128471_("Mul");
            boolean itsPercent = ax.m_128471_("Pct");
            // A negative stored tier is clamped to 0.
            int affixTierIndex = Math.max(0, ax.m_128451_("Tier"));
            // Zero counts as positive and is drawn green.
            int valueColor = v >= 0f ? COLOR_POS : COLOR_NEG;

            // When aid is null, the percent lookup below is skipped and labelFor shows the raw Id
            // string.
            ResourceLocation aid = ResourceLocation.m_135820_(idStr);
            // An explicit Pct flag wins; without it, the attribute resolver decides whether the
            // value is a percent.
            if (!itsPercent && aid != null) {
                itsPercent = AttributeFormatResolver.autoPercent(aid);
            }

            // Min and Max must both be float tags; if either is missing, the range is never shown
            // and both bounds stay 0.
            boolean hasRollRange = ax.m_128425_("Min", Tag.TAG_FLOAT) && ax.m_128425_("Max", Tag.TAG_FLOAT);
            float minR = hasRollRange ? ax.m_128457_("Min") : 0f;
            float maxR = hasRollRange ? ax.m_128457_("Max") : 0f;

            EnumSet<RuleType> types = EnumSet.noneOf(RuleType.class);
            ListTag tl = ax.m_128425_("Types", Tag.TAG_LIST)
                    ? ax.m_128437_("Types", Tag.TAG_STRING)
                    : new ListTag();
            for (int i = 0; i < tl.size(); i++) {
                RuleType.parseToken(tl.m_128778_(i), types);
            }
            types = RuleType.normalizeRuneAffixTypes(types);
            // An empty set (no Types tag or no recognized token) and a full set both collapse to
            // the single all-types icon, and no icon list is built.
            boolean allTypes = types.isEmpty() || types.size() == ALL_TYPES_COUNT;
            // The Curios mod glyph is used only when that mod is loaded; otherwise iconsFor adds a
            // fallback item icon for CURIOS.
            boolean useCuriosGlyph = ModList.get().isLoaded("curios") && types.contains(RuleType.CURIOS);
            List<String> curiosSlots = readCuriosSlots(ax);
            out.add(new Row(
                    allTypes,
                    types,
                    allTypes ? List.of() : iconsFor(types, useCuriosGlyph),
                    useCuriosGlyph,
                    curiosSlots,
                    labelFor(ax, aid, idStr),
                    isMult,
                    itsPercent,
                    valueColor,
                    affixTierIndex,
                    tiersCount,
                    v,
                    minR,
                    maxR,
                    hasRollRange,
                    null
            ));
        }

        // Grant-types rows from NBT
        if (tag.m_128425_("glyphborn_grant_types", Tag.TAG_LIST)) {
            ListTag grantList = tag.m_128437_("glyphborn_grant_types", Tag.TAG_COMPOUND);
            for (int i = 0; i < grantList.size(); i++) {
                CompoundTag gt = grantList.m_128728_(i);
                String typeId = gt.m_128461_("T");
                ListTag onList = gt.m_128437_("On", Tag.TAG_STRING);
                EnumSet<RuleType> allowedOn = EnumSet.noneOf(RuleType.class);
                for (int j = 0; j < onList.size(); j++) {
                    RuleType.parseToken(onList.m_128778_(j), allowedOn);
                }
                // An empty On list makes the granted type apply to all types.
                boolean allTypes = allowedOn.isEmpty() || allowedOn.size() == ALL_TYPES_COUNT;
                // Entries with an empty T, or a T that RuleType.parse cannot resolve, are skipped
                // without a row.
                if (typeId.isEmpty() || RuleType.parse(typeId).isEmpty()) continue;
                // For grant rows, the Curios glyph depends on the granted type itself, not on the
                // allowed-on set.
                boolean grantCuriosGlyph = ModList.get().isLoaded("curios") && "curios".equalsIgnoreCase(typeId);
                out.add(new Row(
                        allTypes,
                        allTypes ? EnumSet.noneOf(RuleType.class) : allowedOn,
                        allTypes ? List.of() : iconsFor(allowedOn, grantCuriosGlyph),
                        grantCuriosGlyph,
                        List.of(),
                        grantTypeLabel(),
                        false, false, COLOR_GRANT_TYPE,
                        0, 1,
                        0f, 0f, 0f, false,
                        typeId
                ));
            }
        }
        return out;
    }

    private static String grantTypeLabel() {
        return I18n.m_118938_("glyphborn.rune.grant_type");
    }

    /**
     * Falls back to the raw typeId when the lookup returns the key itself.
     */
    private static String localizedTypeName(String typeId) {
        String key = "glyphborn.rune.type." + typeId;
        String localized = I18n.m_118938_(key);
        return localized.equals(key) ? typeId : localized;
    }

    /**
     * Label priority: the raw Id when it did not parse, then a non-blank DescName (trimmed), then
     * the attribute's display name.
     */
    private static String labelFor(CompoundTag ax, ResourceLocation aid, String raw) {
        if (aid == null) return raw;
        if (ax.m_128425_("DescName", Tag.TAG_STRING)) {
            String custom = ax.m_128461_("DescName");
            if (custom != null && !custom.isBlank()) {
                return custom.trim();
            }
        }
        return AttributeDisplayName.forAttribute(aid, null).getString();
    }

    /**
     * Icon order is fixed by these checks, not by set order; MELEE_SECOND adds the melee icon plus
     * a second one, so MELEE is not checked again.
     */
    private static List<ItemStack> iconsFor(EnumSet<RuleType> types, boolean curiosUseModGlyph) {
        List<ItemStack> list = new ArrayList<>();
        if (types.contains(RuleType.MELEE_SECOND)) {
            list.add(new ItemStack(Items.f_42383_));
            list.add(new ItemStack(Items.f_42740_));
        } else if (types.contains(RuleType.MELEE)) {
            list.add(new ItemStack(Items.f_42383_));
        }
        if (types.contains(RuleType.RANGE)) list.add(new ItemStack(Items.f_42411_));
        if (types.contains(RuleType.THROWN)) list.add(new ItemStack(Items.f_42713_));
        if (types.contains(RuleType.TOOLS)) list.add(new ItemStack(Items.f_42390_));
        if (types.contains(RuleType.ARMOR)) list.add(new ItemStack(Items.f_42469_));
        if (types.contains(RuleType.MAGIC)) list.add(new ItemStack(Items.f_42690_));
        // Fallback item icon, used only when the mod glyph will not be drawn.
        if (types.contains(RuleType.CURIOS) && !curiosUseModGlyph) {
            list.add(new ItemStack(Items.f_42616_));
        }
        return list;
    }

    /**
     * Drops blank entries and returns an unmodifiable copy; a missing tag gives an empty list,
     * which curiosText replaces with the generic curios label.
     */
    private static List<String> readCuriosSlots(CompoundTag ax) {
        if (!ax.m_128425_("CuriosSlots", Tag.TAG_LIST)) {
            return List.of();
        }
        ListTag list = ax.m_128437_("CuriosSlots", Tag.TAG_STRING);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            String slot = list.m_128778_(i);
            if (slot != null && !slot.isBlank()) {
                out.add(slot);
            }
        }
        return List.copyOf(out);
    }

    @Override
    public int m_142103_() {
        // Row count times ROW_HEIGHT plus two pixels of padding; three rows give 35.
        return rows.size() * ROW_HEIGHT + 2;
    }

    @Override
    public int m_142069_(Font font) {
        boolean expanded = Screen.m_96638_();
        int maxType = 0;
        int maxRight = 0;
        for (Row row : rows) {
            int typeW = typeWidth(font, row, expanded);
            if (typeW > maxType) maxType = typeW;
            int right;
            if (row.grantedTypeId() != null) {
                right = font.m_92895_(row.labelName + ": " + localizedTypeName(row.grantedTypeId()));
            } else {
                String marker = row.isMult() ? SYMBOL_MULTI : SYMBOL_PLUS;
                String value = runeAffixValueText(row, expanded);
                // The tier suffix appears only in expanded mode and only when the rune has more
                // than one tier.
                String suffix = expanded && row.tiersCount() > 1
                        ? " " + tierShortLabel(row.affixTierIndex(), row.tiersCount())
                        : "";
                right = font.m_92895_(row.labelName() + ": " + value + marker + suffix);
            }
            if (right > maxRight) maxRight = right;
        }
        return maxType + SPACE_GAP + maxRight + 2;
    }

    @Override
    public void m_183452_(Font font, int x, int y, GuiGraphics graphics) {
        // The first pass finds the column width. The second pass right-aligns each type block
        // within it: with maxType 26, a row whose block is 8 wide starts 18px right of x.
        boolean expanded = Screen.m_96638_();
        int maxType = 0;
        for (Row row : rows) {
            int typeW = typeWidth(font, row, expanded);
            if (typeW > maxType) maxType = typeW;
        }
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            int rowY = y + i * ROW_HEIGHT;
            int typeW = typeWidth(font, row, expanded);
            int typeX = x + (maxType - typeW);
            renderTypeBlock(font, graphics, row, typeX, rowY, expanded);
            int nameX = x + maxType + SPACE_GAP;
            if (row.grantedTypeId() != null) {
                // Text sits one pixel below the row top, level with the icons, which are also
                // drawn at y + 1.
                graphics.m_280056_(font, row.labelName(), nameX, rowY + 1, COLOR_LABEL, false);
                int colonX = nameX + font.m_92895_(row.labelName());
                graphics.m_280056_(font, ": ", colonX, rowY + 1, COLOR_LABEL, false);
                String typeName = localizedTypeName(row.grantedTypeId());
                graphics.m_280056_(font, typeName, colonX + font.m_92895_(": "), rowY + 1, COLOR_GRANT_TYPE, false);
            } else {
                graphics.m_280056_(font, row.labelName(), nameX, rowY + 1, COLOR_LABEL, false);
                int colonX = nameX + font.m_92895_(row.labelName());
                graphics.m_280056_(font, ":", colonX, rowY + 1, COLOR_LABEL, false);
                // Only ':' is drawn, but the value starts after the width of ': ', which leaves
                // the same space the width pass counts.
                int valueX = colonX + font.m_92895_(": ");
                ValueParts parts = runeAffixValueParts(row, expanded);
                graphics.m_280056_(font, parts.main, valueX, rowY + 1, row.valueColor(), false);
                int cx = valueX + font.m_92895_(parts.main);
                if (!parts.range.isEmpty()) {
                    graphics.m_280056_(font, parts.range, cx, rowY + 1, COLOR_LABEL, false);
                    cx += font.m_92895_(parts.range);
                }
                if (parts.percent) {
                    graphics.m_280056_(font, "%", cx, rowY + 1, row.valueColor(), false);
                    cx += font.m_92895_("%");
                }
                String marker = row.isMult() ? SYMBOL_MULTI : SYMBOL_PLUS;
                int markerColor = row.isMult() ? COLOR_MULTI_MARK : COLOR_PLUS_MARK;
                // The multiplier mark is drawn 3px and the plus mark 2px above the text line, so
                // both read as superscripts.
                int markerY = row.isMult() ? rowY - 2 : rowY - 1;
                graphics.m_280056_(font, marker, cx, markerY, markerColor, false);
                if (expanded && row.tiersCount() > 1) {
                    String tierText = " " + tierShortLabel(row.affixTierIndex(), row.tiersCount());
                    // The tier label follows the marker, offset by the marker's width.
                    graphics.m_280056_(font, tierText, cx + font.m_92895_(marker), rowY + 1, COLOR_LABEL, false);
                }
            }
        }
    }

    private static int iconBlockWidth(List<ItemStack> icons) {
        if (icons.isEmpty()) return 0;
        // n icons take n * 8 pixels plus n - 1 gaps, so 3 icons give 24 + 2 = 26.
        return icons.size() * ICON_SIZE + Math.max(0, icons.size() - 1) * ICON_GAP;
    }

    /**
     * Mirrors the branches in renderTypeBlock, since draw right-aligns by this width. All-types
     * takes one icon. Compact mode takes the width of the [⋯] text whenever CURIOS is present or
     * there are more than two icons. Otherwise it adds icons, the glyph and scaled slot text, with
     * one gap between parts that are present.
     */
    private static int typeWidth(Font font, Row row, boolean expanded) {
        if (row.allTypes) return ICON_SIZE;
        boolean hasCurios = row.types.contains(RuleType.CURIOS);
        if (!expanded && (hasCurios || row.icons.size() > 2)) {
            return font.m_92895_(COMPACT_TYPES);
        }
        int width = typeIconsWidth(row);
        String curiosText = curiosText(row);
        if (!curiosText.isEmpty()) {
            if (width > 0) width += ICON_GAP;
            width += curiosSlotsLabelWidth(font, curiosText);
        }
        return width;
    }

    private static int typeIconsWidth(Row row) {
        int w = iconBlockWidth(row.icons);
        // Counts the glyph slot whenever the row chose the mod glyph, with a gap only if icons
        // precede it.
        if (row.useCuriosModGlyph) {
            if (w > 0) w += ICON_GAP;
            w += ICON_SIZE;
        }
        return w;
    }

    private static void renderTypeBlock(Font font, GuiGraphics graphics, Row row, int x, int y, boolean expanded) {
        if (row.allTypes) {
            renderTinyItem(graphics, ALL_TYPES_ICON, x, y + 1);
            return;
        }
        boolean hasCurios = row.types.contains(RuleType.CURIOS);
        if (!expanded && (hasCurios || row.icons.size() > 2)) {
            graphics.m_280056_(font, COMPACT_TYPES, x, y + 1, COLOR_TYPES_COMPACT, false);
            return;
        }
        int cx = x;
        if (!row.icons.isEmpty()) {
            renderIconBlock(cx, y, graphics, row.icons);
            cx += iconBlockWidth(row.icons);
        }
        // The glyph, then the slot text, follow the icons, each with a gap only if something was
        // already drawn.
        if (row.useCuriosModGlyph && ModList.get().isLoaded("curios")) {
            if (cx > x) cx += ICON_GAP;
            blitCuriosInventoryButtonGlyph(graphics, cx, y + 1);
            cx += ICON_SIZE;
        }
        String curiosText = curiosText(row);
        if (!curiosText.isEmpty()) {
            if (cx > x) cx += ICON_GAP;
            drawCuriosSlotsLabel(font, graphics, curiosText, cx, y, COLOR_CURIOS_SLOTS_TEXT);
        }
    }

    private static int curiosSlotsLabelWidth(Font font, String text) {
        return (int) Math.ceil(font.m_92895_(text) * CURIOS_SLOTS_TEXT_SCALE);
    }

    /**
     * Draws {@link Font} text scaled; vertically centers scaled glyphs in the same ~8px band as the inventory glyph.
     */
    private static void drawCuriosSlotsLabel(Font font, GuiGraphics graphics, String text, int x, int y, int color) {
        float s = CURIOS_SLOTS_TEXT_SCALE;
        graphics.m_280168_().m_85836_();
        // Centres the scaled 9px text line inside the 8px icon band that starts at y + 1; with s =
        // 0.72 the extra offset is (8 - 6.48) / 2 = 0.76.
        graphics.m_280168_().m_252880_(x, y + 1f + (ICON_SIZE - 9f * s) * 0.5f, 0f);
        graphics.m_280168_().m_85841_(s, s, 1f);
        graphics.m_280056_(font, text, 0, 0, color, false);
        graphics.m_280168_().m_85849_();
    }

    /**
     * Blits the Curios inventory button icon (14×14), scaled to {@link #ICON_SIZE}.
     */
    private static void blitCuriosInventoryButtonGlyph(GuiGraphics graphics, int x, int y) {
        // 8 / 14 is about 0.571, so the 14-texel source square is drawn as an 8px icon whose
        // top-left corner is at x, y.
        float scale = ICON_SIZE / (float) CURIOS_BUTTON_SRC;
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x, y, 0f);
        graphics.m_280168_().m_85841_(scale, scale, 1f);
        graphics.m_280163_(CURIOS_INVENTORY_TEXTURE, 0, 0, CURIOS_BUTTON_U, CURIOS_BUTTON_V,
                CURIOS_BUTTON_SRC, CURIOS_BUTTON_SRC, CURIOS_INVENTORY_TEX_SIZE, CURIOS_INVENTORY_TEX_SIZE);
        graphics.m_280168_().m_85849_();
    }

    /**
     * Empty for rows without CURIOS. Otherwise returns the localized slot ids joined with '/', so
     * two slots give A/B; with no stored slots, the generic curios key is used.
     */
    private static String curiosText(Row row) {
        if (!row.types.contains(RuleType.CURIOS)) return "";
        if (!row.curiosSlots.isEmpty()) {
            return row.curiosSlots.stream()
                    .map(RuneAffixesClientTooltipComponent::localizeCuriosSlot)
                    .collect(Collectors.joining("/"));
        }
        return localizeCuriosSlot("curios");
    }

    /** Uses Curios lang when available ({@code curios.identifier.<slotId>}), else raw slot id. */
    private static String localizeCuriosSlot(String slot) {
        String key = "curios.identifier." + slot;
        String localized = I18n.m_118938_(key);
        // The raw slot id is kept when the lookup returns null or echoes the key back.
        if (localized != null && !localized.equals(key)) {
            return localized;
        }
        return slot;
    }

    /**
     * Steps by ICON_SIZE + ICON_GAP for each icon, matching iconBlockWidth.
     */
    private static void renderIconBlock(int x, int y, GuiGraphics graphics, List<ItemStack> icons) {
        int cx = x;
        for (ItemStack icon : icons) {
            renderTinyItem(graphics, icon, cx, y + 1);
            cx += ICON_SIZE + ICON_GAP;
        }
    }

    /**
     * Numbers tiers downward: the index is clamped to 0..total-1 and shown as total minus index.
     * With 3 tiers, index 0 shows 3, index 2 shows 1, and index 5 clamps to 2 and shows 1.
     */
    private static String tierShortLabel(int tierIndex, int tiersCount) {
        int total = Math.max(1, tiersCount);
        int idx = Math.max(0, Math.min(tierIndex, total - 1));
        int shown = total - idx;
        return Component.m_237110_("glyphborn.rune.tier.short", shown).getString();
    }

    private record ValueParts(String main, String range, boolean percent) {}

    /**
     * Joins the parts into the single string the width pass measures, which matches what the draw
     * pass lays out piece by piece.
     */
    private static String runeAffixValueText(Row row, boolean expanded) {
        ValueParts p = runeAffixValueParts(row, expanded);
        return p.main + p.range + (p.percent ? "%" : "");
    }

    /**
     * Multiplier and percent rows both round the stored fraction to 0.001 and scale it by 100: V
     * 0.1234 becomes 0.123, then +12.3 with a percent sign. Flat values keep two decimals, so 1.5
     * shows +1.5. The range is shown only in expanded mode and only when both bounds were stored.
     */
    private static ValueParts runeAffixValueParts(Row row, boolean expanded) {
        boolean showRange = expanded && row.hasRollRangeKeys();
        if (row.isMult()) {
            float rv = roundFractionPermille(row.affixV());
            String main = formatMeaningfulSigned(rv * 100f, 3);
            String range = showRange ? parensNoPlusRange(row.affixMin(), row.affixMax(), 3, true) : "";
            return new ValueParts(main, range, true);
        }
        if (row.itsPercent()) {
            float rv = roundFractionPermille(row.affixV());
            String main = formatMeaningfulSigned(rv * 100f, 3);
            String range = showRange ? parensNoPlusRange(row.affixMin(), row.affixMax(), 3, true) : "";
            return new ValueParts(main, range, true);
        }
        String main = formatMeaningfulSigned(row.affixV(), 2);
        String range = showRange ? parensNoPlusRange(row.affixMin(), row.affixMax(), 2, false) : "";
        return new ValueParts(main, range, false);
    }

    /** Runtime values are stored as fractions; rounds a fraction to 0.001 before it is shown as a percent. */
    private static float roundFractionPermille(float fraction) {
        // Rounds 0.12345 to 0.123; the result is a float again, so small binary error is left for
        // the later two-decimal rounding to absorb.
        return (float) (Math.round(fraction * 1000.0) / 1000.0);
    }

    private static String formatNoPlus(float value, int decimals) {
        // Decimals are clamped to 0..2, so callers that pass 3 get two, and trailing zeros are
        // stripped: 12.50 prints 12.5 and 3.00 prints 3.
        int shownDecimals = Math.min(2, Math.max(0, decimals));
        double scale = Math.pow(10.0, shownDecimals);
        double rounded = Math.round(value * scale) / scale;
        String s = BigDecimal.valueOf(Math.abs(rounded)).stripTrailingZeros().toPlainString();
        return (rounded < 0.0 ? "-" : "") + s;
    }

    private static String formatMeaningfulSigned(float value, int decimals) {
        int shownDecimals = Math.min(2, Math.max(0, decimals));
        double scale = Math.pow(10.0, shownDecimals);
        double rounded = Math.round(value * scale) / scale;
        // A value that rounds to zero prints as a bare 0 with no sign; at two decimals, -0.004
        // shows 0.
        if (Math.abs(rounded) < 1.0e-12) {
            return "0";
        }
        // The sign is chosen here, and formatNoPlus formats only the magnitude.
        String body = formatNoPlus((float) Math.abs(rounded), shownDecimals);
        return (rounded > 0.0 ? "+" : "-") + body;
    }

    /**
     * Bounds print without a plus sign. Percent ranges use the same 0.001 rounding as the main
     * value, so fractions 0.05 and 0.1 give (5-10).
     */
    private static String parensNoPlusRange(float min, float max, int decimals, boolean percentFraction) {
        float lo = percentFraction ? roundFractionPermille(min) * 100f : min;
        float hi = percentFraction ? roundFractionPermille(max) * 100f : max;
        return "(" + formatNoPlus(lo, decimals) + "-" + formatNoPlus(hi, decimals) + ")";
    }

    /**
     * Halves the pose scale and doubles the coordinates, so the item lands at x, y at half size; a
     * call at (10, 5) draws at (20, 10) in the scaled space.
     */
    private static void renderTinyItem(GuiGraphics graphics, ItemStack stack, int x, int y) {
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85841_(0.5f, 0.5f, 1f);
        graphics.m_280480_(stack, x * 2, y * 2);
        graphics.m_280168_().m_85849_();
    }

    private static String formatFlat(float value, int decimals) {
        String fmt = String.format(Locale.ROOT, "%." + decimals + "f", Math.abs(value));
        return (value >= 0 ? "+" : "-") + fmt;
    }

    private static String formatSignedPercent(float pct, int decimals) {
        String fmt = String.format(Locale.ROOT, "%." + decimals + "f", Math.abs(pct));
        return (pct >= 0 ? "+" : "-") + fmt + "%";
    }
}
