/*
 * Builds and draws a client-side tooltip block that lists the affixes and granted types stored in
 * a rune item's NBT, one fixed-height row each. The constructor turns the stack into immutable Row
 * records once. getWidth and getHeight size the block from those rows, and renderImage draws them.
 * Both getWidth and renderImage re-read the Shift key on every call, so holding Shift switches
 * between the compact and the expanded layout without rebuilding rows. typeWidth and
 * renderTypeBlock must lay out the left type column the same way, or the labels to its right drift
 * out of line.
 */
package com.wellebex.glyphborn.client.tooltip;

import com.wellebex.glyphborn.config.RuleType;
import com.wellebex.glyphborn.config.RunesConfig;
import com.wellebex.glyphborn.util.ItemStackNbtUtil;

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
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.fml.ModList;

@OnlyIn(Dist.CLIENT)
public final class RuneAffixesClientTooltipComponent implements ClientTooltipComponent {
    /**
     * Vertical pitch of each row in pixels; getHeight and renderImage both step by it.
     */
    private static final int ROW_HEIGHT = 11;
    /**
     * Icons are drawn at half of the 16-pixel item size, giving 8 pixels.
     */
    private static final int ICON_SIZE = 8;
    private static final int ICON_GAP = 1;
    private static final int SPACE_GAP = 1;
    private static final int COLOR_LABEL = 0xAAAAAA;
    private static final int COLOR_MULTI_MARK = 0xFFD700; // multiplicative affixes
    private static final int COLOR_PLUS_MARK = 0x55AAFF; // additive affixes
    private static final int COLOR_POS = 0x55FF55;
    private static final int COLOR_NEG = 0xFF5555;
    private static final int COLOR_TYPES_COMPACT = 0x888888;
    private static final int COLOR_CURIOS_SLOTS_TEXT = 0xCA9D8D;
    private static final float CURIOS_SLOTS_TEXT_SCALE = 0.72f;
    private static final ItemStack ALL_TYPES_ICON = new ItemStack(Items.ENDER_EYE);
    /**
     * Number of RuleType constants; a type set of this size is treated like an empty one and shows
     * the single all-types icon.
     */
    private static final int ALL_TYPES_COUNT = RuleType.values().length;
    private static final String SYMBOL_MULTI = "ᵐ";
    private static final String SYMBOL_PLUS = "⁺";
    private static final String COMPACT_TYPES = "[⋯]";
    private static final int COLOR_GRANT_TYPE = 0xFF4500;
    private static final ResourceLocation CURIOS_INVENTORY_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("curios", "textures/gui/inventory.png");
    /**
     * Source rectangle of the Curios inventory button inside its 256x256 texture: a 14-pixel
     * square at u=50, v=0, scaled down to ICON_SIZE when drawn.
     */
    private static final int CURIOS_BUTTON_U = 50;
    private static final int CURIOS_BUTTON_V = 0;
    private static final int CURIOS_BUTTON_SRC = 14;
    private static final int CURIOS_INVENTORY_TEX_SIZE = 256;
    /**
     * Built once in the constructor; affix rows sorted by id come first, then grant-type rows in
     * NBT order.
     */
    private final List<Row> rows;

    /**
     * One display line. Affix rows carry value, range and tier data and a null grantedTypeId.
     * Grant rows carry zeroed numbers, tiersCount 1 and the granted type token.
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
            /** Non-null for grant-type rows; holds the type token id. */
            String grantedTypeId) {}

    public RuneAffixesClientTooltipComponent(RuneAffixesTooltipComponent data) {
        // Only the stack is read, and only here; later NBT changes to the stack are not reflected
        // in this instance.
        this.rows = buildRows(data.stack());
    }

    private static List<Row> buildRows(ItemStack stack) {
        List<Row> out = new ArrayList<>();
        CompoundTag tag = ItemStackNbtUtil.read(stack);
        // A stack without the affix list yields no rows, so the block collapses to the 2-pixel
        // padding from getHeight.
        if (tag == null || !tag.contains("glyphborn_rune_affixes", Tag.TAG_LIST)) {
            return out;
        }
        ListTag affixes = tag.getList("glyphborn_rune_affixes", Tag.TAG_COMPOUND);
        if (affixes.isEmpty()) {
            return out;
        }
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Rows are produced only for items in the glyphborn namespace whose path starts with
        // "rune_". Grant-type rows are skipped too, because this return comes before they are
        // read.
        if (id == null || !"glyphborn".equals(id.getNamespace()) || !id.getPath().startsWith("rune_")) {
            return out;
        }
        List<Integer> order = new ArrayList<>();
        // Without a config rule the count falls back to 1, which hides the Shift tier suffix for
        // every affix row of this rune.
        int tiersCount = RunesConfig.find(id).map(RunesConfig.RuneRule::tiersCount).orElse(1);
        for (int i = 0; i < affixes.size(); i++) {
            order.add(i);
        }
        // Sort by raw id for a deterministic row order.
        order.sort(Comparator.comparing(idx -> affixes.getCompound(idx).getString("Id")));

        for (Integer i : order) {
            CompoundTag affix = affixes.getCompound(i);
            String idStr = affix.getString("Id");
            float affixValue = affix.getFloat("V");
            boolean isMult = affix.getBoolean("Mul");
            boolean itsPercent = affix.getBoolean("Pct");
            // A negative or missing tier clamps to 0, which tierShortLabel shows as the highest
            // threshold.
            int affixTierIndex = Math.max(0, affix.getInt("Tier"));
            // Positive values green, negative values red.
            int valueColor = affixValue >= 0.0f ? COLOR_POS : COLOR_NEG;
            ResourceLocation aid = ResourceLocation.tryParse(idStr);
            // The attribute-based percent guess is only consulted when the stored Pct flag is
            // false and the id parses, so a true flag always wins.
            if (!itsPercent && aid != null) {
                itsPercent = AttributeFormatResolver.autoPercent(aid);
            }
            // A roll range needs both Min and Max as floats; with either one missing the range
            // stays hidden even when Shift is held.
            boolean hasRollRange = affix.contains("Min", Tag.TAG_FLOAT) && affix.contains("Max", Tag.TAG_FLOAT);
            float minR = hasRollRange ? affix.getFloat("Min") : 0.0f;
            float maxR = hasRollRange ? affix.getFloat("Max") : 0.0f;

            EnumSet<RuleType> types = EnumSet.noneOf(RuleType.class);
            ListTag typeTokens =
                    affix.contains("Types", Tag.TAG_LIST) ? affix.getList("Types", Tag.TAG_STRING) : new ListTag();
            for (int t = 0; t < typeTokens.size(); t++) {
                RuleType.parseToken(typeTokens.getString(t), types);
            }
            // Unknown tokens are left to parseToken; only what survives normalisation decides the
            // icons and the all-types check.
            types = RuleType.normalizeRuneAffixTypes(types);
            boolean allTypes = types.isEmpty() || types.size() == ALL_TYPES_COUNT;
            boolean curiosModPresent = ModList.get().isLoaded("curios");
            // The Curios button glyph replaces the emerald icon only when the Curios mod is
            // actually loaded.
            boolean useCuriosModGlyph = curiosModPresent && types.contains(RuleType.CURIOS);
            List<String> curiosSlots = readCuriosSlots(affix);

            out.add(new Row(
                    allTypes,
                    types,
                    allTypes ? List.of() : iconsFor(types, useCuriosModGlyph),
                    useCuriosModGlyph,
                    curiosSlots,
                    labelFor(affix, aid, idStr),
                    isMult,
                    itsPercent,
                    valueColor,
                    affixTierIndex,
                    tiersCount,
                    affixValue,
                    minR,
                    maxR,
                    hasRollRange,
                    null));
        }

        // ── Grant-type rows ──────────────────────────────────────────────────
        if (tag.contains("glyphborn_grant_types", Tag.TAG_LIST)) {
            // Grant entries list the granted type under "T" and the item types it applies to under
            // "On".
            ListTag grantList = tag.getList("glyphborn_grant_types", Tag.TAG_COMPOUND);
            for (int i = 0; i < grantList.size(); i++) {
                CompoundTag grant = grantList.getCompound(i);
                String typeId = grant.getString("T");
                ListTag onList = grant.getList("On", Tag.TAG_STRING);
                EnumSet<RuleType> allowedOn = EnumSet.noneOf(RuleType.class);
                for (int j = 0; j < onList.size(); j++) {
                    RuleType.parseToken(onList.getString(j), allowedOn);
                }
                // An empty or complete "On" set collapses to the single all-types icon, just as
                // for affixes.
                boolean allTypes = allowedOn.isEmpty() || allowedOn.size() == ALL_TYPES_COUNT;
                // Entries with an empty type, or a type that RuleType.parse returns empty for,
                // produce no row.
                if (typeId.isEmpty() || RuleType.parse(typeId).isEmpty()) {
                    continue;
                }
                // Uses the Curios glyph when the granted type itself is "curios", compared
                // case-insensitively, and the mod is loaded.
                boolean grantCuriosGlyph = ModList.get().isLoaded("curios")
                        && "curios".equalsIgnoreCase(typeId);
                out.add(new Row(
                        allTypes,
                        allTypes ? EnumSet.noneOf(RuleType.class) : allowedOn,
                        allTypes ? List.of() : iconsFor(allowedOn, grantCuriosGlyph),
                        grantCuriosGlyph,
                        List.of(),
                        grantTypeLabel(),
                        false,
                        false,
                        COLOR_GRANT_TYPE,
                        0,
                        1,
                        0f,
                        0f,
                        0f,
                        false,
                        typeId
                ));
            }
        }

        return out;
    }

    private static String grantTypeLabel() {
        return I18n.get("glyphborn.rune.grant_type");
    }

    private static String localizedTypeName(String typeId) {
        String key = "glyphborn.rune.type." + typeId;
        String localized = I18n.get(key);
        // I18n returns the key itself when no translation exists; in that case the raw type id is
        // shown instead.
        return localized.equals(key) ? typeId : localized;
    }

    /** Affix display name: rune tooltip override when valid; otherwise per-attribute {@link AttributeDisplayName}. */
    private static String labelFor(CompoundTag affix, ResourceLocation aid, String raw) {
        // An id that does not parse as a resource location is shown verbatim, and any DescName
        // override is ignored.
        if (aid == null) {
            return raw;
        }

        if (affix.contains("DescName", Tag.TAG_STRING)) {
            String custom = affix.getString("DescName");
            // A blank override falls through to the attribute's own display name; a non-blank one
            // is shown trimmed.
            if (custom != null && !custom.isBlank()) {
                return custom.trim();
            }
        }

        return AttributeDisplayName.forAttribute(aid, null).getString();
    }

    private static List<ItemStack> iconsFor(EnumSet<RuleType> types, boolean curiosUseModGlyph) {
        List<ItemStack> list = new ArrayList<>();
        // MELEE_SECOND takes precedence over MELEE and adds a shield after the sword, so the sword
        // is never listed twice.
        if (types.contains(RuleType.MELEE_SECOND)) {
            list.add(new ItemStack(Items.IRON_SWORD));
            list.add(new ItemStack(Items.SHIELD));
        } else if (types.contains(RuleType.MELEE)) {
            list.add(new ItemStack(Items.IRON_SWORD));
        }
        if (types.contains(RuleType.RANGE)) list.add(new ItemStack(Items.BOW));
        if (types.contains(RuleType.THROWN)) list.add(new ItemStack(Items.TRIDENT));
        if (types.contains(RuleType.TOOLS)) list.add(new ItemStack(Items.DIAMOND_PICKAXE));
        if (types.contains(RuleType.ARMOR)) list.add(new ItemStack(Items.IRON_CHESTPLATE));
        if (types.contains(RuleType.MAGIC)) list.add(new ItemStack(Items.ENCHANTED_BOOK));
        // The emerald is a fallback for Curios when its button glyph is not used.
        if (types.contains(RuleType.CURIOS) && !curiosUseModGlyph) list.add(new ItemStack(Items.EMERALD));
        return list;
    }

    private static List<String> readCuriosSlots(CompoundTag affix) {
        if (!affix.contains("CuriosSlots", Tag.TAG_LIST)) return List.of();
        ListTag list = affix.getList("CuriosSlots", Tag.TAG_STRING);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            String v = list.getString(i);
            // Blank slot names are dropped. The returned list is immutable and may be empty, in
            // which case curiosText falls back to the generic Curios name.
            if (v != null && !v.isBlank()) out.add(v);
        }
        return List.copyOf(out);
    }

    @Override
    public int getHeight() {
        // Two extra pixels of padding below the last row; zero rows still report a height of 2.
        return rows.size() * ROW_HEIGHT + 2;
    }

    @Override
    public int getWidth(Font font) {
        // Shift must be read here and in renderImage alike, because the expanded layout adds
        // ranges and tier suffixes that widen rows.
        boolean expanded = Screen.hasShiftDown();
        int maxType = 0;
        int maxRight = 0;
        for (Row row : rows) {
            int typeW = typeWidth(font, row, expanded);
            if (typeW > maxType) maxType = typeW;
            int right;
            if (row.grantedTypeId() != null) {
                // Measures the same "<label>: <type name>" string that renderImage draws for grant
                // rows.
                right = font.width(row.labelName + ": " + localizedTypeName(row.grantedTypeId()));
            } else {
                String marker = row.isMult() ? SYMBOL_MULTI : SYMBOL_PLUS;
                String value = runeAffixValueText(row, expanded);
                // The tier suffix appears only while Shift is held and only when the rune has more
                // than one tier.
                String suffix = expanded && row.tiersCount() > 1 ? " " + tierShortLabel(row.affixTierIndex(), row.tiersCount()) : "";
                right = font.width(row.labelName() + ": " + value + marker + suffix);
            }
            if (right > maxRight) maxRight = right;
        }
        // Type column, one-pixel gap, widest text, plus two pixels of slack on the right.
        return maxType + SPACE_GAP + maxRight + 2;
    }

    @Override
    public void renderImage(Font font, int x, int y, GuiGraphics graphics) {
        boolean expanded = Screen.hasShiftDown();
        // A first pass finds the widest type block so that every type block can be right-aligned
        // against the text column.
        int maxType = 0;
        for (Row row : rows) {
            int typeW = typeWidth(font, row, expanded);
            if (typeW > maxType) maxType = typeW;
        }
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            int rowY = y + i * ROW_HEIGHT;
            int typeW = typeWidth(font, row, expanded);
            // Right-aligns the type block: a block 8 pixels narrower than the widest one starts 8
            // pixels further right.
            int typeX = x + (maxType - typeW);
            renderTypeBlock(font, graphics, row, typeX, rowY, expanded);
            int nameX = x + maxType + SPACE_GAP;

            if (row.grantedTypeId() != null) {
                // Grant-type row: "<label>: <type name>"
                graphics.drawString(font, row.labelName(), nameX, rowY + 1, COLOR_LABEL, false);
                int colonX = nameX + font.width(row.labelName());
                graphics.drawString(font, ": ", colonX, rowY + 1, COLOR_LABEL, false);
                String typeName = localizedTypeName(row.grantedTypeId());
                graphics.drawString(font, typeName, colonX + font.width(": "), rowY + 1, COLOR_GRANT_TYPE, false);
            } else {
                // Normal affix row.
                graphics.drawString(font, row.labelName(), nameX, rowY + 1, COLOR_LABEL, false);
                int colonX = nameX + font.width(row.labelName());
                // Only the colon is drawn, yet the value is placed after the width of ": ",
                // leaving the same space that getWidth measured.
                graphics.drawString(font, ":", colonX, rowY + 1, COLOR_LABEL, false);
                int valueX = colonX + font.width(": ");
                ValueParts parts = runeAffixValueParts(row, expanded);
                graphics.drawString(font, parts.main, valueX, rowY + 1, row.valueColor(), false);
                int cx = valueX + font.width(parts.main);
                if (!parts.range.isEmpty()) {
                    graphics.drawString(font, parts.range, cx, rowY + 1, COLOR_LABEL, false);
                    cx += font.width(parts.range);
                }
                if (parts.percent) {
                    graphics.drawString(font, "%", cx, rowY + 1, row.valueColor(), false);
                    cx += font.width("%");
                }
                String marker = row.isMult() ? SYMBOL_MULTI : SYMBOL_PLUS;
                int markerColor = row.isMult() ? COLOR_MULTI_MARK : COLOR_PLUS_MARK;
                // The marker is drawn 3 or 2 pixels above the text baseline so it sits like a
                // superscript; the multiplicative glyph is raised one pixel more.
                int markerY = row.isMult() ? (rowY - 2) : (rowY - 1);
                graphics.drawString(font, marker, cx, markerY, markerColor, false);
                if (expanded && row.tiersCount() > 1) {
                    String tierText = " " + tierShortLabel(row.affixTierIndex(), row.tiersCount());
                    graphics.drawString(font, tierText, cx + font.width(marker), rowY + 1, COLOR_LABEL, false);
                }
            }
        }
    }

    private static int iconBlockWidth(List<ItemStack> icons) {
        if (icons.isEmpty()) return 0;
        // Example: 3 icons take 3*8 + 2*1 = 26 pixels; one icon takes 8.
        return icons.size() * ICON_SIZE + Math.max(0, icons.size() - 1) * ICON_GAP;
    }

    private static int typeWidth(Font font, Row row, boolean expanded) {
        if (row.allTypes) return ICON_SIZE;
        boolean hasCurios = row.types.contains(RuleType.CURIOS);
        // Without Shift, any Curios row or any row with more than two icons collapses to the "[⋯]"
        // text. This test must match the one in renderTypeBlock.
        if (!expanded && (hasCurios || row.icons.size() > 2)) {
            return font.width(COMPACT_TYPES);
        }
        int width = typeIconsWidth(row);
        String curiosText = curiosText(row);
        if (!curiosText.isEmpty()) {
            // The one-pixel spacer matches the ICON_GAP that renderTypeBlock inserts before the
            // slot label.
            if (width > 0) width += 1;
            width += curiosSlotsLabelWidth(font, curiosText);
        }
        return width;
    }

    private static int typeIconsWidth(Row row) {
        int w = iconBlockWidth(row.icons);
        if (row.useCuriosModGlyph) {
            // Adds a gap only when item icons precede the glyph, mirroring the cx > x check in
            // renderTypeBlock.
            if (w > 0) w += 1;
            w += ICON_SIZE;
        }
        return w;
    }

    private static void renderTypeBlock(Font font, GuiGraphics graphics, Row row, int x, int y, boolean expanded) {
        if (row.allTypes) {
            // A single ender eye stands for "any item type" whether or not Shift is held.
            renderTinyItem(graphics, ALL_TYPES_ICON, x, y + 1);
            return;
        }
        boolean hasCurios = row.types.contains(RuleType.CURIOS);
        if (!expanded && (hasCurios || row.icons.size() > 2)) {
            graphics.drawString(font, COMPACT_TYPES, x, y + 1, COLOR_TYPES_COMPACT, false);
            return;
        }
        int cx = x;
        if (!row.icons.isEmpty()) {
            renderIconBlock(cx, y, graphics, row.icons);
            cx += iconBlockWidth(row.icons);
        }
        // useCuriosModGlyph was already set only when Curios was loaded, so this repeated check
        // does not change the layout measured by typeIconsWidth.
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
        // Rounded up so the reserved width never falls short of the scaled text.
        return (int) Math.ceil(font.width(text) * CURIOS_SLOTS_TEXT_SCALE);
    }

    private static void drawCuriosSlotsLabel(Font font, GuiGraphics graphics, String text, int x, int y, int color) {
        float scale = CURIOS_SLOTS_TEXT_SCALE;
        graphics.pose().pushPose();
        // Vertically centres the scaled text in the 8-pixel icon band: the 9-pixel line height
        // times 0.72 is 6.48, so the text is offset by (8 - 6.48) / 2 = 0.76 pixels below y + 1.
        graphics.pose().translate(x, y + 1f + (ICON_SIZE - 9f * scale) * 0.5f, 0);
        graphics.pose().scale(scale, scale, 1f);
        graphics.drawString(font, text, 0, 0, color, false);
        graphics.pose().popPose();
    }

    private static void blitCuriosInventoryButtonGlyph(GuiGraphics graphics, int x, int y) {
        // 8 / 14 ≈ 0.571, which shrinks the 14-pixel button to icon size while still sampling the
        // full source square.
        float scale = ICON_SIZE / (float) CURIOS_BUTTON_SRC;
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0);
        graphics.pose().scale(scale, scale, 1f);
        graphics.blit(CURIOS_INVENTORY_TEXTURE, 0, 0, CURIOS_BUTTON_U, CURIOS_BUTTON_V,
                CURIOS_BUTTON_SRC, CURIOS_BUTTON_SRC, CURIOS_INVENTORY_TEX_SIZE, CURIOS_INVENTORY_TEX_SIZE);
        graphics.pose().popPose();
    }

    private static String curiosText(Row row) {
        if (!row.types.contains(RuleType.CURIOS)) return "";
        if (!row.curiosSlots.isEmpty()) {
            // Several slots are joined with "/", each translated through the Curios identifier key
            // or left as its raw id.
            return row.curiosSlots.stream()
                    .map(RuneAffixesClientTooltipComponent::localizeCuriosSlot)
                    .collect(Collectors.joining("/"));
        }
        return localizeCuriosSlot("curios");
    }

    private static String localizeCuriosSlot(String slot) {
        String key = "curios.identifier." + slot;
        String localized = I18n.get(key);
        // An untranslated key comes back unchanged from I18n, so the raw slot id is shown instead.
        if (localized == null || localized.equals(key)) return slot;
        return localized;
    }

    private static void renderIconBlock(int x, int y, GuiGraphics g, List<ItemStack> icons) {
        int cx = x;
        for (ItemStack icon : icons) {
            renderTinyItem(g, icon, cx, y + 1);
            // Icons advance by 9 pixels, consistent with the width computed in iconBlockWidth.
            cx += ICON_SIZE + ICON_GAP;
        }
    }

    private static String tierShortLabel(int tierIndex, int tiersCount) {
        int total = Math.max(1, tiersCount);
        // Clamps the index into 0..total-1, so out-of-range tiers show as the nearest end
        // threshold.
        int idx = Math.max(0, Math.min(tierIndex, total - 1));
        // Tooltip labels are "skill thresholds", not internal 0-based tier indices.
        // tierIndex=0 means strongest tier, so convert to threshold label (T4/T3/T2/T1).
        int shown = total - idx;
        return Component.translatable("glyphborn.rune.tier.short", shown).getString();
    }

    private record ValueParts(String main, String range, boolean percent) {}

    private static String runeAffixValueText(Row row, boolean expanded) {
        ValueParts p = runeAffixValueParts(row, expanded);
        // The plain-string form used only for measuring widths; renderImage draws the same three
        // parts separately so each can take its own colour.
        return p.main + p.range + (p.percent ? "%" : "");
    }

    private static ValueParts runeAffixValueParts(Row row, boolean expanded) {
        // Ranges appear only while Shift is held and only when both Min and Max were stored.
        boolean showRange = expanded && row.hasRollRangeKeys();
        if (row.isMult()) {
            // Mult affixes are fractions (0.05 = +5%). Round to 0.1%.
            float rv = roundFractionPermille(row.affixV());
            // 0.1% precision -> up to 1 decimal in displayed percent.
            String main = formatMeaningfulSigned(rv * 100.0f, 3);
            String range = showRange ? parensNoPlusRange(row.affixMin(), row.affixMax(), 3, true) : "";
            return new ValueParts(main, range, true);
        }
        if (row.itsPercent()) {
            // Percent display values as percent points. Round to 0.1%.
            float rv = roundFractionPermille(row.affixV());
            // Treated exactly like a multiplicative value: the stored number is a fraction and is
            // shown as percent points.
            String main = formatMeaningfulSigned(rv * 100.0f, 3);
            String range = showRange ? parensNoPlusRange(row.affixMin(), row.affixMax(), 3, true) : "";
            return new ValueParts(main, range, true);
        }
        // Flat values keep up to two decimals; for example 2.50 shows as "+2.5" and 3.0 as "+3".
        String main = formatMeaningfulSigned(row.affixV(), 2);
        String range = showRange ? parensNoPlusRange(row.affixMin(), row.affixMax(), 2, false) : "";
        return new ValueParts(main, range, false);
    }

    /** 0.1% resolution in fraction form (0.001). */
    private static float roundFractionPermille(float fraction) {
        // Example: 0.0537 * 1000 = 53.7, rounded to 54, giving 0.054.
        return (float) (Math.round(fraction * 1000.0d) / 1000.0d);
    }

    private static String formatNoPlus(float value, int decimals) {
        // At most two decimals are ever shown, whatever is requested.
        int shownDecimals = Math.min(2, Math.max(0, decimals));
        double scale = Math.pow(10.0d, shownDecimals);
        double rounded = Math.round(value * scale) / scale;
        String s = BigDecimal.valueOf(Math.abs(rounded))
                .stripTrailingZeros()
                .toPlainString();
        return (rounded < 0 ? "-" : "") + s;
    }

    private static String formatMeaningfulSigned(float value, int decimals) {
        int shownDecimals = Math.min(2, Math.max(0, decimals));
        double scale = Math.pow(10.0d, shownDecimals);
        double rounded = Math.round(value * scale) / scale;
        // Values that round to zero print as "0" with no sign, so a tiny negative such as -0.001
        // does not show as "-0".
        if (Math.abs(rounded) < 1e-12d) {
            return "0";
        }
        String body = formatNoPlus((float) Math.abs(rounded), shownDecimals);
        return (rounded > 0 ? "+" : "-") + body;
    }

    private static String parensNoPlusRange(float min, float max, int decimals, boolean percentFraction) {
        // percentFraction = roll stored as fraction (0.05), display as percent points (5.0).
        float lo = percentFraction ? roundFractionPermille(min) * 100.0f : min;
        float hi = percentFraction ? roundFractionPermille(max) * 100.0f : max;
        return "("
                + formatNoPlus(lo, decimals)
                + "-"
                + formatNoPlus(hi, decimals)
                + ")";
    }

    private static void renderTinyItem(GuiGraphics graphics, ItemStack stack, int x, int y) {
        graphics.pose().pushPose();
        graphics.pose().scale(0.5f, 0.5f, 1.0f);
        // Coordinates are doubled because they are applied inside the half-scale pose, so the
        // 16-pixel item lands at (x, y) as an 8-pixel icon.
        graphics.renderItem(stack, x * 2, y * 2);
        graphics.pose().popPose();
    }

    @SuppressWarnings("unused")
    private static String formatFlat(float value, int decimals) {
        String fmt = String.format(Locale.ROOT, "%." + decimals + "f", Math.abs(value));
        return (value >= 0.0f ? "+" : "-") + fmt;
    }

    @SuppressWarnings("unused")
    private static String formatSignedPercent(float pct, int decimals) {
        String fmt = String.format(Locale.ROOT, "%." + decimals + "f", Math.abs(pct));
        return (pct >= 0.0f ? "+" : "-") + fmt + "%";
    }
}
