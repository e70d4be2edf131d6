/*
 * Turns the rolled stats stored under an item's glyphborn_attr tag, together with rune totals,
 * into tooltip lines. appendFromRuleOrder walks the item rule's attribute rolls in their
 * configured order, and appendRuneOnlyExtras adds attributes outside the rule, sorted by id. Each
 * id goes through appendRolledLineForAttributeId, which picks a builder that computes the
 * effective value, drops results near zero, and styles the label gray for a roll on the item or
 * aqua for a rune-only bonus. With Shift held on the client, builders instead store a
 * ShiftAttrLineModel in ShiftStatTooltipSession and emit a placeholder marker carrying its index,
 * so the session must be active while lines are built. effectiveDurabilityLine is a separate entry
 * point that reports remaining versus maximum durability.
 */
package com.wellebex.glyphborn.client.tooltip;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.wellebex.glyphborn.attribute.AttributeModifierOps;
import com.wellebex.glyphborn.attribute.AttributeNbt;
import com.wellebex.glyphborn.attribute.AttributeRounding;
import com.wellebex.glyphborn.attribute.PseudoAttributes;
import com.wellebex.glyphborn.attribute.durability.DurabilityManager;
import com.wellebex.glyphborn.config.AttributeRollRule;
import com.wellebex.glyphborn.config.ItemAttributeRule;
import com.wellebex.glyphborn.config.ItemsConfig;
import com.wellebex.glyphborn.config.RuleType;
import com.wellebex.glyphborn.config.RunesConfig;
import com.wellebex.glyphborn.rune.RuneBonusUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

/**
 * 物品词条显示与详细模式。
 * <p>详细模式的词条行由 {@link ShiftAttrLineModel} 表示，数值部分来自 {@code detailedShiftValue}。</p>
 */
public final class RolledItemStatTooltipLines {

    /** 玩家基础攻击伤害与攻击速度。 */
    private static final double PLAYER_BASE_ATTACK_DAMAGE = 1.0;
    private static final double PLAYER_BASE_ATTACK_SPEED = 4.0;
    /**
     * Tolerance for treating an effective value as zero, or as exactly 1 for multiplier-style
     * pseudo attributes; values within it produce no line.
     */
    private static final float EPS = 1e-6f;
    /** 详细模式中乘算加成与加算加成的后缀符号。 */
    private static final String SYMBOL_MULTI = "\u1d50"; // ᵐ
    private static final String SYMBOL_PLUS = "\u207a"; // ⁺

    private RolledItemStatTooltipLines() {
    }

    /**
     * An override on the item rule wins, then an override in RunesConfig, and only when neither
     * defines one does AttributeFormatResolver decide from the id. A null id is never shown as a
     * percentage.
     */
    private static boolean displayAsPercent(ResourceLocation attrId, ItemAttributeRule rule) {
        if (attrId == null) {
            return false;
        }
        if (rule != null && rule.hasPercentOverride(attrId)) {
            return rule.isPercentAttribute(attrId);
        }
        if (RunesConfig.hasPercentOverride(attrId)) {
            return RunesConfig.isPercentAttribute(attrId);
        }
        return AttributeFormatResolver.autoPercent(attrId);
    }

    private static boolean shiftStatDetail() {
        // The dist check runs first, so Screen, a client-only class, is only queried on the
        // client. On a dedicated server this is always false and every builder takes the plain
        // path.
        return FMLEnvironment.dist == Dist.CLIENT && Screen.hasShiftDown();
    }

    /**
     * 详细模式下的滚动范围 {@code (最低-最高)}：乘/加上下界四种组合经 {@code applyFormula}（不含符文加成）后的最小与最大值。
     * 百分属性的数值乘以 100，括号内不带百分号；上下界均为 0 时返回空串。
     */
    private static String itemRollRangeParen(
            CompoundTag tag,
            ResourceLocation id,
            ItemAttributeRule rule,
            ItemStack stack,
            EquipmentSlot slot,
            Attribute attrOrNull,
            boolean asPercent,
            double pseudoBase
    ) {
        // Outside detailed mode no range is produced, so plain-mode callers that append this
        // string add nothing in that case.
        if (!shiftStatDetail() || id == null) {
            return "";
        }
        // Without stored roll bounds the multiplier range collapses to 1..1 and the addend range
        // to 0..0, so every pair yields the same value and the range prints as "(x-x)".
        float rLo = AttributeNbt.hasRollBounds(tag, id) ? AttributeNbt.rollBoundMulMin(tag, id) : 1.f;
        float rHi = AttributeNbt.hasRollBounds(tag, id) ? AttributeNbt.rollBoundMulMax(tag, id) : 1.f;
        float aLo = AttributeNbt.hasRollBounds(tag, id) ? AttributeNbt.rollBoundAddMin(tag, id) : 0f;
        float aHi = AttributeNbt.hasRollBounds(tag, id) ? AttributeNbt.rollBoundAddMax(tag, id) : 0f;
        // Starting at opposite infinities lets the first computed candidate become both the
        // minimum and the maximum.
        double minV = Double.POSITIVE_INFINITY;
        double maxV = Double.NEGATIVE_INFINITY;
        // Each multiplier bound is paired with each addend bound, and the smallest and largest
        // results across those pairs form the printed range.
        for (float m : new float[]{rLo, rLo, rHi, rHi}) {
            for (float a : new float[]{aLo, aHi}) {
                double baseAmount;
                // Real attributes resolve their base the same way rollTooltipBase does. Pseudo
                // attributes (null attribute) use the caller's pseudoBase, which is 1 for
                // multiplier-style stats, 1.5 for crit multiplier in detailed mode and 0 for crit
                // chance.
                if (attrOrNull != null) {
                    if (AttributeNbt.hasFormulaBase(tag, id)) {
                        baseAmount = AttributeNbt.getFormulaBase(tag, id);
                    } else if (!tagContainsAttrRoll(tag, id)) {
                        // 标签中没有该词条：基础为 0
                        baseAmount = 0d;
                    } else {
                        baseAmount = sumManagedValue(
                                buildMultimapForSlot(stack, slot),
                                attrOrNull
                        );
                    }
                } else {
                    baseAmount = pseudoBase;
                }
                // A rune add of 0 and a rune multiplier of 1 keep rune bonuses out, so the range
                // reflects only the item's own roll. roundStored gives each candidate the same
                // precision as stored values.
                double e = AttributeRounding.roundStored(
                        RuneBonusUtil.applyFormula(baseAmount, m, a, 0d, 1d),
                        id,
                        rule
                );
                minV = Math.min(minV, e);
                maxV = Math.max(maxV, e);
            }
        }
        // When both ends are within 1e-8 of zero the range carries no information and is omitted.
        if (Double.isFinite(minV) && Double.isFinite(maxV) && Math.abs(minV) < 1.0e-8 && Math.abs(maxV) < 1.0e-8) {
            return "";
        }
        // Percent attributes are scaled by 100 without a percent sign, because callers append one
        // "%" after both the main value and the range. For example, bounds 0.05 and 0.125 print as
        // "(5-12.5)".
        if (asPercent) {
            return "(" + formatNoPlus(minV * 100.0d, 3) + "-" + formatNoPlus(maxV * 100.0d, 3) + ")";
        }
        return "(" + formatNoPlus(minV, 3) + "-" + formatNoPlus(maxV, 3) + ")";
    }

    /**
     * Signs a percentage for bonus suffixes: 20 gives "+20", -7.5 gives "-7.5", and zero counts as
     * positive.
     */
    private static String formatSignedPercentBody(double percentValue, int decimals) {
        String abs = formatNumber(Math.abs(percentValue), decimals);
        return percentValue >= 0d ? "+" + abs : "-" + abs;
    }

    /**
     * Prints a percent value with no leading plus; negatives keep the minus that formatNoPlus
     * produces.
     */
    private static String formatUnsignedPercent(double percentValue, int decimals) {
        return formatNoPlus(percentValue, decimals);
    }

    /**
     * Armor is read from its own equipment slot. Every other item is treated as held in the main
     * hand, and pseudo-attribute ranges use the same slot.
     */
    private static EquipmentSlot equipmentSlotForVanillaAttrs(ItemStack stack) {
        return stack.getItem() instanceof ArmorItem a ? a.getEquipmentSlot() : EquipmentSlot.MAINHAND;
    }

    /** 词条基础值：优先取 formula_base；标签中没有该词条时为 0；否则为当前栏位修饰符合计。 */
    private static double rollTooltipBase(
            CompoundTag tag,
            ResourceLocation id,
            ItemStack stack,
            EquipmentSlot slot,
            Attribute attr
    ) {
        // The stored formula_base takes precedence over whatever modifiers currently sit on the
        // stack.
        if (id != null && AttributeNbt.hasFormulaBase(tag, id)) {
            return AttributeNbt.getFormulaBase(tag, id);
        }
        // No roll compound for this id means the item rolled nothing for it, so its base is 0 and
        // only runes can add to it.
        if (id != null && !tagContainsAttrRoll(tag, id)) {
            return 0d;
        }
        // Otherwise the base is the total of the slot's modifiers under the operation
        // AttributeModifierOps prefers for this attribute. A null id also takes this path.
        return sumManagedValue(buildMultimapForSlot(stack, slot), attr);
    }

    /**
     * Computes the effective value of a real attribute as the tooltip shows it, starting from the
     * modifiers already on the stack for the slot.
     */
    private static double effAttr(
            ItemStack stack, EquipmentSlot slot, Attribute attr, CompoundTag tag,
            RuneBonusUtil.RuneTotals totals, ItemAttributeRule rule) {
        ResourceLocation id = BuiltInRegistries.ATTRIBUTE.getKey(attr);
        double raw = sumManagedValue(buildMultimapForSlot(stack, slot), attr);
        // 修饰符合计为 0 时按 formula_base 重新计算；Epic Fight 属性则补回 formula_base。
        if (id != null && Math.abs(raw) < EPS && AttributeNbt.hasFormulaBase(tag, id)) {
            // The rebuild combines formula_base with the stored roll multiplier and addend and
            // with this attribute's rune add and multiplier. A stack that lacks the modifier
            // therefore still shows its rolled, rune-boosted value.
            double fb = AttributeNbt.getFormulaBase(tag, id);
            float m = AttributeNbt.getRollMul(tag, id);
            float a = AttributeNbt.getRollAdd(tag, id);
            raw = RuneBonusUtil.applyFormula(
                    fb, m, a, totals.add(id), totals.mult(id));
        } else if (id != null && "epicfight".equals(id.getNamespace())
                && Math.abs(raw) > EPS
                && AttributeNbt.hasFormulaBase(tag, id)) {
            // The epicfight branch requires a nonzero modifier total, and a formula_base within
            // EPS of zero is not added.
            double fb = AttributeNbt.getFormulaBase(tag, id);
            if (Math.abs(fb) > EPS) {
                raw += fb;
            }
        }
        // Without a registry key no rounding rule can be looked up, so the value is rounded to two
        // decimals: 1.236 becomes 1.24.
        if (id == null) {
            return Math.round(raw * 100d) / 100d;
        }
        return AttributeRounding.roundStored(raw, id, rule);
    }

    /**
     * Computes the effective value of a pseudo attribute whose neutral value is 0 (crit chance,
     * crit multiplier). The roll and this id's rune add and multiplier are applied to base 0, then
     * rounded like a stored value.
     */
    private static double effPseudo0(CompoundTag tag, ResourceLocation id, RuneBonusUtil.RuneTotals totals, ItemAttributeRule rule) {
        float m = AttributeNbt.getRollMul(tag, id);
        float a = AttributeNbt.getRollAdd(tag, id);
        return AttributeRounding.roundStored(
                RuneBonusUtil.applyFormula(0d, m, a, totals.add(id), totals.mult(id)),
                id,
                rule
        );
    }

    /**
     * Works like effPseudo0 but starts from base 1, for multiplier-style pseudo attributes whose
     * neutral value is 1. Callers hide the line when the result stays within EPS of 1.
     */
    private static double effPseudo1(CompoundTag tag, ResourceLocation id, RuneBonusUtil.RuneTotals totals, ItemAttributeRule rule) {
        float m = AttributeNbt.getRollMul(tag, id);
        float a = AttributeNbt.getRollAdd(tag, id);
        return AttributeRounding.roundStored(
                RuneBonusUtil.applyFormula(1d, m, a, totals.add(id), totals.mult(id)),
                id,
                rule
        );
    }

    /**
     * Appends ": " in the label's own style, so the colon takes the label's gray or aqua colour
     * instead of the surrounding text's colour.
     */
    private static Component labelWithColon(Component styledName) {
        MutableComponent c = styledName.copy();
        Style st = c.getStyle();
        return c.append(Component.literal(": ").withStyle(st));
    }

    /**
     * Builds the tier suffix shown after a detailed line. It is empty when the tag or id is null,
     * when no tier is stored (negative), or when the config defines one tier or fewer; a trailing
     * "*" marks a locked affix.
     */
    static String affixTierSuffix(CompoundTag tag, ResourceLocation attrId) {
        if (tag == null || attrId == null) {
            return "";
        }
        int tier = AttributeNbt.getAffixTier(tag, attrId);
        if (tier < 0) {
            return "";
        }
        int tiersCount = ItemsConfig.itemTiersCount();
        if (tiersCount <= 1) {
            return "";
        }
        // Stored tier indexes count down from the tier count. With 5 tiers, index 0 shows 5 and
        // index 4 shows 1; indexes past the last are clamped, so index 9 also shows 1.
        int shown = Math.max(1, tiersCount - Math.min(tier, tiersCount - 1));
        String label = Component.translatable("glyphborn.rune.tier.short", shown).getString();
        boolean locked = AttributeNbt.isAffixLocked(tag, attrId);
        return " " + label + (locked ? "*" : "");
    }

    /** 「名称: 数值」行：标签灰色，数值正绿负红。 */
    private static Component statLineNative(Component label, String val, boolean valuePositive) {
        Component valuePart = Component.literal(val).withStyle(valuePositive ? ChatFormatting.GREEN : ChatFormatting.RED);
        return Component.translatable(
                "glyphborn.tooltip.base_attr_line",
                labelWithColon(label.copy().withStyle(ChatFormatting.GRAY)),
                valuePart
        );
    }

    /** 标签青色；数值正绿负红。 */
    private static Component statLineRuneSource(Component label, String val, boolean valuePositive) {
        Component valuePart = Component.literal(val).withStyle(valuePositive ? ChatFormatting.GREEN : ChatFormatting.RED);
        // Uses the same translation key as statLineNative; only the label colour differs, which
        // marks a value that comes from runes rather than from an item roll.
        return Component.translatable(
                "glyphborn.tooltip.base_attr_line",
                labelWithColon(label.copy().withStyle(ChatFormatting.AQUA)),
                valuePart
        );
    }

    /**
     * Detailed-mode counterpart of the plain stat line. It formats the value through
     * detailedShiftValue and, unless the result is empty, stores a ShiftAttrLineModel in
     * ShiftStatTooltipSession and adds only a placeholder marker to target.
     */
    private static void appendShiftAttrLine(
            List<Component> target,
            Component labelStyled,
            ResourceLocation id,
            ItemAttributeRule rule,
            CompoundTag tag,
            ItemStack stack,
            EquipmentSlot slot,
            Attribute attrOrNull,
            double pseudoBase,
            RuneBonusUtil.RuneTotals totals,
            double rollCurrent,
            boolean asPercent,
            int flatDecimals,
            boolean valuePositive
    ) {
        String plain = detailedShiftValue(
                id,
                rule,
                tag,
                stack,
                slot,
                attrOrNull,
                pseudoBase,
                totals,
                rollCurrent,
                asPercent,
                flatDecimals
        );
        // An empty value means there is no roll, range or rune bonus worth showing, so the
        // attribute gets no line at all.
        if (plain.isEmpty()) {
            return;
        }
        String tierSuffix = affixTierSuffix(tag, id);
        ShiftAttrLineModel model = ShiftAttrLineModel.create(
                labelWithColon(labelStyled),
                plain,
                valuePositive,
                tierSuffix
        );
        // The marker carries the index the session returned, which ties this placeholder to its
        // model within the same session.
        int idx = ShiftStatTooltipSession.add(model);
        target.add(ShiftAttrPlaceholder.marker(idx));
    }

    /** 不带正号的数值，最多 2 位小数并去除尾零。 */
    private static String formatNoPlus(double value, int decimals) {
        // decimals is clamped to 0..2, so callers passing 3 still get at most two places. For
        // example, 71.704 rounds to 71.7 and prints "71.7".
        final int shownDecimals = Math.min(2, Math.max(0, decimals));
        final double scale = Math.pow(10d, shownDecimals);
        final double rounded = Math.round(value * scale) / scale;
        // Whole results print without a decimal point: 3.0 becomes "3" and -2.0 becomes "-2".
        if (Math.abs(rounded - Math.rint(rounded)) < 1e-9d) {
            return String.valueOf((long) Math.rint(rounded));
        }
        // The sign is split off and reattached, so stripping trailing zeros works on the absolute
        // value and -0.250 renders as "-0.25".
        String abs = BigDecimal.valueOf(Math.abs(rounded)).stripTrailingZeros().toPlainString();
        return rounded < 0 ? "-" + abs : abs;
    }

    /** 带 +/- 符号的数值，最多 2 位小数。 */
    private static String formatSignedFlat(double value, int decimals) {
        // For example, 2.5 gives "+2.5", and -0.333 with decimals 3 is capped to two places and
        // gives "-0.33".
        String abs = formatNumber(Math.abs(value), decimals);
        return value >= 0d ? "+" + abs : "-" + abs;
    }

    /**
     * Uses the same rounding and decimal cap as formatNoPlus but formats the rounded value
     * directly. The signed formatters pass absolute values here, and totalLine passes its raw
     * totals.
     */
    private static String formatNumber(double value, int decimals) {
        final int shownDecimals = Math.min(2, Math.max(0, decimals));
        final double scale = Math.pow(10d, shownDecimals);
        final double rounded = Math.round(value * scale) / scale;
        if (Math.abs(rounded - Math.rint(rounded)) < 1e-9d) {
            return String.valueOf((long) Math.rint(rounded));
        }
        // 去除尾零：不把 71.7 写成 71.70
        return BigDecimal.valueOf(rounded).stripTrailingZeros().toPlainString();
    }

    /**
     * 详细模式数值：主值 + 滚动范围（百分属性再加 {@code %}），随后依次附上符文乘算加成（{@code ᵐ}）与加算加成（{@code ⁺}）。
     * 没有加成且主值与范围均为 0 时返回空串。
     */
    private static String detailedShiftValue(
            ResourceLocation id,
            ItemAttributeRule rule,
            CompoundTag tag,
            ItemStack stack,
            EquipmentSlot slot,
            Attribute attrOrNull,
            double pseudoBase,
            RuneBonusUtil.RuneTotals totals,
            double rollCurrent,
            boolean asPercent,
            int flatDecimals
    ) {
        // Percent values are scaled by 100 before formatting; flat values use the caller's decimal
        // count, which is still capped at two.
        final String main = asPercent ? formatNoPlus(rollCurrent * 100.0d, 3) : formatNoPlus(rollCurrent, flatDecimals);
        // The range is empty outside detailed mode or when it is all zero, and it uses the same
        // percent scaling as the main value.
        final String range = itemRollRangeParen(tag, id, rule, stack, slot, attrOrNull, asPercent, pseudoBase);
        String left = main + range + (asPercent ? "%" : "");
        // The rune multiplier is stored as a factor, so 1.2 becomes a +20 percent bonus and 1.0
        // becomes 0, which hides the suffix.
        final double multPct = (totals.mult(id) - 1.0d) * 100.0d;
        final double add = totals.add(id);
        final boolean showMult = Math.abs(multPct) >= 0.0001d;
        final boolean showAdd = Math.abs(add) >= 1.0e-6;
        StringBuilder out = new StringBuilder(left);
        if (showMult) {
            // For example, rollCurrent 0.125 as a percent with range "(10-15)", rune multiplier
            // 1.2 and rune add 0.05 gives "12.5(10-15)% +20%ᵐ +5%⁺".
            out.append(" ").append(formatSignedPercentBody(multPct, 3)).append("%").append(SYMBOL_MULTI);
        }
        if (showAdd) {
            out.append(" ");
            // The rune addend follows the attribute's own format: percent attributes show it times
            // 100 with "%", flat ones show it signed with the flat decimal count.
            if (asPercent) {
                out.append(formatSignedPercentBody(add * 100.0d, 3)).append("%");
            } else {
                out.append(formatSignedFlat(add, flatDecimals));
            }
            out.append(SYMBOL_PLUS);
        }
        // The line is dropped only when there is no rune bonus at all and both the main value and
        // the range read as zero.
        if (!showMult && !showAdd && isEffectiveZeroShiftLeft(main, range)) {
            return "";
        }
        return out.toString();
    }

    /** 主值约为 0，且范围为空或上下界均为 0。 */
    private static boolean isEffectiveZeroShiftLeft(String main, String range) {
        // Parses the already formatted main value, so a value that rounded to "0" counts as zero
        // even if the raw number was not. Anything unparsable counts as nonzero, which keeps the
        // line.
        final double m;
        try {
            m = Double.parseDouble(main);
        } catch (NumberFormatException e) {
            return false;
        }
        if (Math.abs(m) > 1.0e-6) {
            return false;
        }
        // An empty range means detailed mode is off or both bounds were within 1e-8 of zero.
        if (range.isEmpty()) {
            return true;
        }
        return rollRangeParenIsAllZero(range);
    }

    /**
     * Reads back a "(a-b)" string built by itemRollRangeParen. A string shorter than five
     * characters or without the parentheses is not treated as a range, so the line is kept.
     */
    private static boolean rollRangeParenIsAllZero(String range) {
        if (range.length() < 5 || range.charAt(0) != '(' || range.charAt(range.length() - 1) != ')') {
            return false;
        }
        String inner = range.substring(1, range.length() - 1);
        // Splits at the first dash. When the lower bound is negative that dash is its sign, so
        // parsing the empty left part fails and the method returns false, which is correct because
        // such a range is not all zero.
        int dash = inner.indexOf('-');
        if (dash < 0) {
            return false;
        }
        try {
            double a = Double.parseDouble(inner.substring(0, dash));
            double b = Double.parseDouble(inner.substring(dash + 1));
            // The tolerance accepts bounds that printed as "0" after rounding. For example, bounds
            // 0.001 and 0.004 print "(0-0)", and that range counts as zero.
            return Math.abs(a) < 1.0e-5d && Math.abs(b) < 1.0e-5d;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** 伪属性的翻译名。 */
    private static Component pseudoAttrLabel(ResourceLocation pseudoId) {
        // The translation key is built from the id path only, so two pseudo ids that share a path
        // get the same label.
        return Component.translatable("glyphborn.attribute." + pseudoId.getPath());
    }

    /**
     * 按 {@link ItemAttributeRule#attributeRolls()} 的顺序逐个输出词条行，同一属性只输出一次。
     */
    private static void appendRolledStatLinesFromRuleOrder(
            List<Component> out,
            ItemStack stack,
            CompoundTag tag,
            ItemAttributeRule rule,
            RuneBonusUtil.RuneTotals totals
    ) {
        // Repeated roll entries for one attribute would otherwise print the same line twice;
        // Set.add returning false skips repeats while keeping first-seen order.
        final Set<ResourceLocation> seenInConfigOrder = new HashSet<>();
        for (AttributeRollRule ar : rule.attributeRolls()) {
            final ResourceLocation id = ar.attributeId();
            if (!seenInConfigOrder.add(id)) {
                continue;
            }
            appendRolledLineForAttributeId(out, id, stack, tag, rule, totals);
        }
    }

    /**
     * 输出规则未配置、但 {@code glyphborn_attr} 中有词条或符文带来加成的属性行，按命名空间与路径排序。
     */
    private static void appendRolledStatLinesRuneOnly(
            List<Component> out,
            ItemStack stack,
            CompoundTag tag,
            ItemAttributeRule rule,
            RuneBonusUtil.RuneTotals totals
    ) {
        // Every id the rule configures is excluded here, even if appendFromRuleOrder printed
        // nothing for it, so calling both public methods gives each id at most one line.
        final Set<ResourceLocation> configAttrIds = new HashSet<>();
        for (AttributeRollRule ar : rule.attributeRolls()) {
            configAttrIds.add(ar.attributeId());
        }
        final List<ResourceLocation> extras = new ArrayList<>();
        collectExtraAttributeIds(extras, tag, totals, configAttrIds);
        for (ResourceLocation id : extras) {
            appendRolledLineForAttributeId(out, id, stack, tag, rule, totals);
        }
    }

    private static void collectExtraAttributeIds(
            List<ResourceLocation> out,
            CompoundTag tag,
            RuneBonusUtil.RuneTotals totals,
            Set<ResourceLocation> configAttrIds
    ) {
        // Ids are collected in a set, so an id that is both rolled and rune-boosted appears once.
        final Set<ResourceLocation> ids = new HashSet<>();
        if (tag.contains("glyphborn_attr", Tag.TAG_COMPOUND)) {
            for (String k : tag.getCompound("glyphborn_attr").getAllKeys()) {
                // Keys that do not parse as resource locations are skipped.
                ResourceLocation id = ResourceLocation.tryParse(k);
                if (id != null) {
                    ids.add(id);
                }
            }
        }
        ids.addAll(totals.adds().keySet());
        ids.addAll(totals.mults().keySet());
        List<ResourceLocation> sorted = new ArrayList<>();
        for (ResourceLocation id : ids) {
            if (!configAttrIds.contains(id)) {
                sorted.add(id);
            }
        }
        // HashSet iteration order is unspecified, so sorting by namespace and then path keeps the
        // extra lines in a stable order: "a:z" comes before "b:a", and "c:x" before "c:y".
        sorted.sort(Comparator
                .comparing(ResourceLocation::getNamespace)
                .thenComparing(ResourceLocation::getPath));
        out.addAll(sorted);
    }

    private static void appendRolledLineForAttributeId(
            List<Component> out,
            ResourceLocation id,
            ItemStack stack,
            CompoundTag tag,
            ItemAttributeRule rule,
            RuneBonusUtil.RuneTotals totals
    ) {
        if (id == null) {
            return;
        }
        // Durability never gets a stat line here; in this class it appears only through the
        // separate effective-durability line.
        if (PseudoAttributes.DURABILITY.equals(id)) {
            return;
        }
        // These multiplier-style pseudo attributes share one builder that treats 1 as neutral.
        if (PseudoAttributes.PROJECTILE_DAMAGE.equals(id) || PseudoAttributes.PROJECTILE_SPEED.equals(id)
                || PseudoAttributes.MINING_SPEED.equals(id) || PseudoAttributes.USE_SPEED.equals(id)) {
            appendEffPseudo1TooltipLine(out, stack, tag, rule, totals, id);
            return;
        }
        // Crit chance and crit multiplier each have their own builder, and both use 0 as the
        // neutral value.
        if (PseudoAttributes.CRIT_CHANCE.equals(id)) {
            appendCritChanceTooltipLine(out, stack, tag, rule, totals);
            return;
        }
        if (PseudoAttributes.CRIT_MULTIPLIER.equals(id)) {
            appendCritMultiplierTooltipLine(out, stack, tag, rule, totals);
            return;
        }
        final Attribute attr = BuiltInRegistries.ATTRIBUTE.get(id);
        // In melee, thrown or tool rules, attack damage and attack speed are shown as totals that
        // include the player's base values. In other rules they are formatted like any other
        // native attribute.
        final boolean isMeleeContext = isAttackTotalContext(rule);
        if (attr == Attributes.ATTACK_DAMAGE.value()) {
            if (isMeleeContext) {
                appendMeleeAttackDamageLine(out, stack, tag, rule, totals);
            } else {
                appendOtherNativeAttributeLine(out, id, stack, tag, rule, totals);
            }
            return;
        }
        if (attr == Attributes.ATTACK_SPEED.value()) {
            if (isMeleeContext) {
                appendMeleeAttackSpeedLine(out, stack, tag, rule, totals);
            } else {
                appendOtherNativeAttributeLine(out, id, stack, tag, rule, totals);
            }
            return;
        }
        // Armor, toughness and movement speed have dedicated builders. Every other attribute,
        // including modded ones, falls through to the generic builder.
        if (attr == Attributes.ARMOR.value()) {
            appendArmorTooltipLine(out, stack, tag, rule, totals);
            return;
        }
        if (attr == Attributes.ARMOR_TOUGHNESS.value()) {
            appendArmorToughnessTooltipLine(out, stack, tag, rule, totals);
            return;
        }
        if (attr == Attributes.MOVEMENT_SPEED.value()) {
            appendMovementSpeedTooltipLine(out, stack, tag, rule, totals);
            return;
        }
        appendOtherNativeAttributeLine(out, id, stack, tag, rule, totals);
    }

    /**
     * Builds the total melee damage line: the player base of 1 plus the ADD_VALUE modifiers on the
     * main hand, so a modifier of 6 shows "7". Other operations are ignored. Unlike most builders,
     * it emits a line even when the total is zero.
     */
    private static void appendMeleeAttackDamageLine(
            List<Component> out,
            ItemStack stack,
            CompoundTag tag,
            ItemAttributeRule rule,
            RuneBonusUtil.RuneTotals totals
    ) {
        ResourceLocation id = BuiltInRegistries.ATTRIBUTE.getKey(Attributes.ATTACK_DAMAGE.value());
        if (id == null) {
            return;
        }
        final EquipmentSlot atkSlot = EquipmentSlot.MAINHAND;
        final Multimap<Attribute, AttributeModifier> mods =
                buildMultimapForSlot(stack, atkSlot);
        final double itemDamageMod = sumAddition(mods, Attributes.ATTACK_DAMAGE.value());
        final float enchantDamageBonus = 0f;
        final double totalDamage = PLAYER_BASE_ATTACK_DAMAGE + itemDamageMod + enchantDamageBonus;
        // fromItems decides whether totalLine styles the label gray (rolled on the item) or aqua
        // (rune only).
        final boolean fromItems = tagContainsAttrRoll(tag, id);
        out.add(totalLine(
                rule,
                stack,
                tag,
                totals,
                atkSlot,
                Attributes.ATTACK_DAMAGE.value(),
                totalDamage,
                fromItems
        ));
    }

    /**
     * Builds the total attack speed line: the player base of 4 plus the main-hand ADD_VALUE
     * modifiers, so -2.4 shows "1.6". This line is always emitted.
     */
    private static void appendMeleeAttackSpeedLine(
            List<Component> out,
            ItemStack stack,
            CompoundTag tag,
            ItemAttributeRule rule,
            RuneBonusUtil.RuneTotals totals
    ) {
        ResourceLocation id = BuiltInRegistries.ATTRIBUTE.getKey(Attributes.ATTACK_SPEED.value());
        if (id == null) {
            return;
        }
        final EquipmentSlot atkSlot = EquipmentSlot.MAINHAND;
        final Multimap<Attribute, AttributeModifier> mods =
                buildMultimapForSlot(stack, atkSlot);
        final double itemSpeedMod = sumAddition(mods, Attributes.ATTACK_SPEED.value());
        final double totalSpeed = PLAYER_BASE_ATTACK_SPEED + itemSpeedMod;
        final boolean fromItems = tagContainsAttrRoll(tag, id);
        out.add(totalLine(
                rule,
                stack,
                tag,
                totals,
                atkSlot,
                Attributes.ATTACK_SPEED.value(),
                totalSpeed,
                fromItems
        ));
    }

    /**
     * Builds the line for projectile damage, projectile speed, mining speed or use speed, whose
     * effective value is a factor around 1 that includes rune totals.
     */
    private static void appendEffPseudo1TooltipLine(
            List<Component> out,
            ItemStack stack,
            CompoundTag tag,
            ItemAttributeRule rule,
            RuneBonusUtil.RuneTotals totals,
            ResourceLocation pseudoId
    ) {
        final double eff = effPseudo1(tag, pseudoId, totals, rule);
        // A factor within EPS of 1 changes nothing and produces no line.
        if (Math.abs(eff - 1d) <= EPS) {
            return;
        }
        final boolean asPercent = displayAsPercent(pseudoId, rule);
        final EquipmentSlot pseudoSlot = equipmentSlotForVanillaAttrs(stack);
        final boolean fromItems = tagContainsAttrRoll(tag, pseudoId);
        final Component labelPs = pseudoAttrLabel(pseudoId);
        final Component labelSt = fromItems ? labelPs.copy().withStyle(ChatFormatting.GRAY) : labelPs.copy().withStyle(ChatFormatting.AQUA);
        // The value shows green when the factor is at least 1 (allowing EPS) and red when it is
        // below.
        final boolean pos = eff >= (1.0d - EPS);
        if (shiftStatDetail()) {
            // The detailed current value adds the stored roll multiplier and addend, so mul 1.1
            // and add 0.05 give 1.15. The range call uses pseudo base 1 to match.
            final double rollCurrent =
                    AttributeRounding.roundStored(
                            AttributeNbt.getRollMul(tag, pseudoId) + AttributeNbt.getRollAdd(tag, pseudoId),
                            pseudoId,
                            rule
                    );
            appendShiftAttrLine(out, labelSt, pseudoId, rule, tag, stack, pseudoSlot, null, 1d, totals, rollCurrent, asPercent, 3, pos);
        } else {
            // In plain mode a percent factor prints whole, so 1.15 shows "115%", while a flat
            // factor prints only the change, so 1.15 shows "0.15".
            String val = asPercent
                    ? formatUnsignedPercent(eff * 100.0d, 3) + itemRollRangeParen(tag, pseudoId, rule, stack, pseudoSlot, null, true, 1d) + "%"
                    : formatNoPlus(eff - 1d, 3) + itemRollRangeParen(tag, pseudoId, rule, stack, pseudoSlot, null, false, 1d);
            out.add(fromItems ? statLineNative(labelPs, val, pos) : statLineRuneSource(labelPs, val, pos));
        }
    }

    private static void appendCritChanceTooltipLine(
            List<Component> out,
            ItemStack stack,
            CompoundTag tag,
            ItemAttributeRule rule,
            RuneBonusUtil.RuneTotals totals
    ) {
        // Crit chance adds on top of 0, so the line disappears when the effective chance is within
        // EPS of zero.
        final double effCh = effPseudo0(tag, PseudoAttributes.CRIT_CHANCE, totals, rule);
        if (Math.abs(effCh) <= EPS) {
            return;
        }
        final boolean baseHad = tagContainsAttrRoll(tag, PseudoAttributes.CRIT_CHANCE);
        final boolean asPercent = displayAsPercent(PseudoAttributes.CRIT_CHANCE, rule);
        final Component labelCc = pseudoAttrLabel(PseudoAttributes.CRIT_CHANCE);
        final Component labelStCc = (baseHad
                                    ? labelCc.copy()
                                              .withStyle(ChatFormatting.GRAY)
                                    : labelCc.copy()
                                              .withStyle(ChatFormatting.AQUA));
        final EquipmentSlot ps = equipmentSlotForVanillaAttrs(stack);
        if (shiftStatDetail()) {
            // The detailed current value is the stored roll addend alone, matching the base of 0
            // passed for the range. An addend of 0.05 shown as a percent reads "5".
            final double rollCurrent =
                    AttributeRounding.roundStored(
                            AttributeNbt.getRollAdd(tag, PseudoAttributes.CRIT_CHANCE),
                            PseudoAttributes.CRIT_CHANCE,
                            rule
                    );
            // The colour follows the sign of the rune-inclusive effective chance, not the sign of
            // the current roll.
            appendShiftAttrLine(out, labelStCc, PseudoAttributes.CRIT_CHANCE, rule, tag, stack, ps, null, 0d, totals, rollCurrent, asPercent, 3, effCh >= 0d);
        } else {
            String val = asPercent
                    ? formatUnsignedPercent(effCh * 100.0d, 3) + itemRollRangeParen(tag, PseudoAttributes.CRIT_CHANCE, rule, stack, ps, null, true, 0d) + "%"
                    : formatNoPlus(effCh, 3) + itemRollRangeParen(tag, PseudoAttributes.CRIT_CHANCE, rule, stack, ps, null, false, 0d);
            out.add(baseHad ? statLineNative(labelCc, val, effCh >= 0d) : statLineRuneSource(labelCc, val, effCh >= 0d));
        }
    }

    private static void appendCritMultiplierTooltipLine(
            List<Component> out,
            ItemStack stack,
            CompoundTag tag,
            ItemAttributeRule rule,
            RuneBonusUtil.RuneTotals totals
    ) {
        // effPseudo0 treats crit multiplier as a bonus over 0. The detailed view instead
        // recomputes the roll from base 1.5 with the roll multiplier and addend and no rune terms,
        // and uses 1.5 as its range base.
        final double effCm = effPseudo0(tag, PseudoAttributes.CRIT_MULTIPLIER, totals, rule);
        if (Math.abs(effCm) <= EPS) {
            return;
        }
        final boolean baseHadMul = tagContainsAttrRoll(tag, PseudoAttributes.CRIT_MULTIPLIER);
        final boolean asPercent = displayAsPercent(PseudoAttributes.CRIT_MULTIPLIER, rule);
        final Component labelCm = pseudoAttrLabel(PseudoAttributes.CRIT_MULTIPLIER);
        final Component labelStCm = (baseHadMul
                                  ? labelCm.copy()
                                           .withStyle(ChatFormatting.GRAY)
                                  : labelCm.copy()
                                           .withStyle(ChatFormatting.AQUA));
        final EquipmentSlot ps = equipmentSlotForVanillaAttrs(stack);
        if (shiftStatDetail()) {
            final double rollCurrent =
                    AttributeRounding.roundStored(
                            RuneBonusUtil.applyFormula(
                                    1.5d,
                                    AttributeNbt.getRollMul(tag, PseudoAttributes.CRIT_MULTIPLIER),
                                    AttributeNbt.getRollAdd(tag, PseudoAttributes.CRIT_MULTIPLIER),
                                    0d,
                                    1d
                            ),
                            PseudoAttributes.CRIT_MULTIPLIER,
                            rule
                    );
            appendShiftAttrLine(out, labelStCm, PseudoAttributes.CRIT_MULTIPLIER, rule, tag, stack, ps, null, 1.5d, totals, rollCurrent, asPercent, 3, effCm >= 0d);
        } else {
            // Plain percent mode adds the 150 base back with at most one decimal, so effCm 0.25
            // shows "175%". This branch prints no range, while the flat branch shows the bonus
            // itself with a range from base 0.
            String val = asPercent
                    ? formatUnsignedPercent(effCm * 100.0d + 150.0d, 1) + "%"
                    : formatNoPlus(effCm, 3) + itemRollRangeParen(tag, PseudoAttributes.CRIT_MULTIPLIER, rule, stack, ps, null, false, 0d);
            out.add(baseHadMul ? statLineNative(labelCm, val, effCm >= 0d) : statLineRuneSource(labelCm, val, effCm >= 0d));
        }
    }

    /**
     * Builds the armor line. The value comes from the item's own slot for armor pieces and from
     * the main hand otherwise.
     */
    private static void appendArmorTooltipLine(
            List<Component> out,
            ItemStack stack,
            CompoundTag tag,
            ItemAttributeRule rule,
            RuneBonusUtil.RuneTotals totals
    ) {
        final EquipmentSlot ws = equipmentSlotForVanillaAttrs(stack);
        // An effective armor value within EPS of zero produces no line.
        final double effWAr = effAttr(stack, ws, Attributes.ARMOR.value(), tag, totals, rule);
        if (Math.abs(effWAr) <= EPS) {
            return;
        }
        final ResourceLocation arId = BuiltInRegistries.ATTRIBUTE.getKey(Attributes.ARMOR.value());
        final boolean apAr = displayAsPercent(arId, rule);
        final boolean fromItems = arId != null && tagContainsAttrRoll(tag, arId);
        final Component nameAr = Component.translatable(Attributes.ARMOR.value().getDescriptionId());
        final Component labelStAr = (fromItems
                                   ? nameAr.copy()
                                            .withStyle(ChatFormatting.GRAY)
                                   : nameAr.copy()
                                            .withStyle(ChatFormatting.AQUA));
        // The detailed path needs a registry key for the roll lookups; without one it falls back
        // to the plain line.
        if (shiftStatDetail() && arId != null) {
            final double base = rollTooltipBase(tag, arId, stack, ws, Attributes.ARMOR.value());
            // The current roll is base times roll multiplier plus roll addend, before rounding.
            // For example, base 5, mul 1.2 and add 1 give 7.
            final double rollCurrent = AttributeRounding.roundStored(
                    base * AttributeNbt.getRollMul(tag, arId) + AttributeNbt.getRollAdd(tag, arId),
                    arId,
                    rule
            );
            appendShiftAttrLine(out, labelStAr, arId, rule, tag, stack, ws, Attributes.ARMOR.value(), 0d, totals, rollCurrent, apAr, 2, effWAr >= 0d);
        } else {
            // Flat armor uses at most two decimals; percent formatting scales by 100 and appends
            // "%" after the range.
            String val = apAr
                    ? formatNoPlus(effWAr * 100.0d, 3) + itemRollRangeParen(tag, arId, rule, stack, ws, Attributes.ARMOR.value(), true, 0d) + "%"
                    : formatNoPlus(effWAr, 2) + itemRollRangeParen(tag, arId, rule, stack, ws, Attributes.ARMOR.value(), false, 0d);
            out.add(fromItems ? statLineNative(nameAr, val, effWAr >= 0d) : statLineRuneSource(nameAr, val, effWAr >= 0d));
        }
    }

    /**
     * Builds the armor toughness line with the same structure, thresholds and colours as the armor
     * line.
     */
    private static void appendArmorToughnessTooltipLine(
            List<Component> out,
            ItemStack stack,
            CompoundTag tag,
            ItemAttributeRule rule,
            RuneBonusUtil.RuneTotals totals
    ) {
        final EquipmentSlot ws = equipmentSlotForVanillaAttrs(stack);
        final double effWTough = effAttr(stack, ws, Attributes.ARMOR_TOUGHNESS.value(), tag, totals, rule);
        if (Math.abs(effWTough) <= EPS) {
            return;
        }
        final ResourceLocation thId = BuiltInRegistries.ATTRIBUTE.getKey(Attributes.ARMOR_TOUGHNESS.value());
        final boolean apTh = displayAsPercent(thId, rule);
        final boolean fromItemsTh = thId != null && tagContainsAttrRoll(tag, thId);
        final Component nameTh = Component.translatable(Attributes.ARMOR_TOUGHNESS.value().getDescriptionId());
        final Component labelStTh = (fromItemsTh
                                     ? nameTh.copy()
                                              .withStyle(ChatFormatting.GRAY)
                                     : nameTh.copy()
                                              .withStyle(ChatFormatting.AQUA));
        if (shiftStatDetail() && thId != null) {
            final double base = rollTooltipBase(tag, thId, stack, ws, Attributes.ARMOR_TOUGHNESS.value());
            final double rollCurrent = AttributeRounding.roundStored(
                    base * AttributeNbt.getRollMul(tag, thId) + AttributeNbt.getRollAdd(tag, thId),
                    thId,
                    rule
            );
            appendShiftAttrLine(out, labelStTh, thId, rule, tag, stack, ws, Attributes.ARMOR_TOUGHNESS.value(), 0d, totals, rollCurrent, apTh, 2, effWTough >= 0d);
        } else {
            String val = apTh
                    ? formatNoPlus(effWTough * 100.0d, 3) + itemRollRangeParen(tag, thId, rule, stack, ws, Attributes.ARMOR_TOUGHNESS.value(), true, 0d) + "%"
                    : formatNoPlus(effWTough, 2) + itemRollRangeParen(tag, thId, rule, stack, ws, Attributes.ARMOR_TOUGHNESS.value(), false, 0d);
            out.add(
                    fromItemsTh ? statLineNative(nameTh, val, effWTough >= 0d) : statLineRuneSource(nameTh, val, effWTough >= 0d)
            );
        }
    }

    /**
     * Builds the movement speed line with the same structure as the armor line. It requests three
     * decimals (still capped at two by the formatters), and AttributeDisplayName resolves the
     * label from the id and the rule.
     */
    private static void appendMovementSpeedTooltipLine(
            List<Component> out,
            ItemStack stack,
            CompoundTag tag,
            ItemAttributeRule rule,
            RuneBonusUtil.RuneTotals totals
    ) {
        final EquipmentSlot slMs = equipmentSlotForVanillaAttrs(stack);
        final double effMs = effAttr(stack, slMs, Attributes.MOVEMENT_SPEED.value(), tag, totals, rule);
        if (Math.abs(effMs) <= EPS) {
            return;
        }
        final ResourceLocation moveSpeedId = BuiltInRegistries.ATTRIBUTE.getKey(Attributes.MOVEMENT_SPEED.value());
        final boolean speedAsPercent = displayAsPercent(moveSpeedId, rule);
        final boolean fromItemsMs = moveSpeedId != null && tagContainsAttrRoll(tag, moveSpeedId);
        final Component nameMs = AttributeDisplayName.forAttribute(moveSpeedId, rule);
        final Component labelStMs = (fromItemsMs
                                     ? nameMs.copy()
                                              .withStyle(ChatFormatting.GRAY)
                                     : nameMs.copy()
                                              .withStyle(ChatFormatting.AQUA));
        if (shiftStatDetail() && moveSpeedId != null) {
            final double base = rollTooltipBase(tag, moveSpeedId, stack, slMs, Attributes.MOVEMENT_SPEED.value());
            final double rollCurrent = AttributeRounding.roundStored(
                    base * AttributeNbt.getRollMul(tag, moveSpeedId) + AttributeNbt.getRollAdd(tag, moveSpeedId),
                    moveSpeedId,
                    rule
            );
            appendShiftAttrLine(out, labelStMs, moveSpeedId, rule, tag, stack, slMs, Attributes.MOVEMENT_SPEED.value(), 0d, totals, rollCurrent, speedAsPercent, 3, effMs >= 0d);
        } else {
            String val = speedAsPercent
                    ? formatUnsignedPercent(effMs * 100.0d, 3) + itemRollRangeParen(tag, moveSpeedId, rule, stack, slMs, Attributes.MOVEMENT_SPEED.value(), true, 0d) + "%"
                    : formatNoPlus(effMs, 3) + itemRollRangeParen(tag, moveSpeedId, rule, stack, slMs, Attributes.MOVEMENT_SPEED.value(), false, 0d);
            out.add(
                    fromItemsMs ? statLineNative(nameMs, val, effMs >= 0d) : statLineRuneSource(nameMs, val, effMs >= 0d)
            );
        }
    }

    /**
     * Generic builder for any registered, non-pseudo attribute that has no dedicated line.
     */
    private static void appendOtherNativeAttributeLine(
            List<Component> out,
            ResourceLocation id,
            ItemStack stack,
            CompoundTag tag,
            ItemAttributeRule rule,
            RuneBonusUtil.RuneTotals totals
    ) {
        // Pseudo ids are handled by their own builders, so they are dropped here.
        if (PseudoAttributes.isPseudo(id)) {
            return;
        }
        final Attribute attr = BuiltInRegistries.ATTRIBUTE.get(id);
        if (attr == null) {
            return;
        }
        // 这些属性由专门的行输出
        final boolean isMeleeContext = isAttackTotalContext(rule);
        // Mirrors the dispatch in appendRolledLineForAttributeId, so these attributes are never
        // printed here. Attack damage and speed pass through only outside melee, thrown and tool
        // rules.
        if (attr == Attributes.ARMOR.value() || attr == Attributes.ARMOR_TOUGHNESS.value()
                || attr == Attributes.MOVEMENT_SPEED.value() || isMeleeContext
                && (attr == Attributes.ATTACK_DAMAGE.value() || attr == Attributes.ATTACK_SPEED.value())) {
            return;
        }
        final EquipmentSlot slot = equipmentSlotForVanillaAttrs(stack);
        final double eff = effAttr(stack, slot, attr, tag, totals, rule);
        if (Math.abs(eff) <= EPS) {
            return;
        }
        // The percent decision, gray or aqua styling and colour by sign follow the same pattern as
        // the dedicated builders.
        final boolean ap = displayAsPercent(id, rule);
        final boolean fromItems = tagContainsAttrRoll(tag, id);
        final Component nameGen = AttributeDisplayName.forAttribute(id, rule);
        final Component labelStGen = (fromItems
                                      ? nameGen.copy()
                                               .withStyle(ChatFormatting.GRAY)
                                      : nameGen.copy()
                                               .withStyle(ChatFormatting.AQUA));
        final boolean posGen = eff >= 0d;
        if (shiftStatDetail()) {
            final double base = rollTooltipBase(tag, id, stack, slot, attr);
            final float mul = AttributeNbt.getRollMul(tag, id);
            final float add = AttributeNbt.getRollAdd(tag, id);
            // The current roll is base times roll multiplier plus roll addend, as in the dedicated
            // builders, with two flat decimals in detailed mode.
            final double rollCurrent = AttributeRounding.roundStored(base * mul + add, id, rule);
            appendShiftAttrLine(out, labelStGen, id, rule, tag, stack, slot, attr, 0d, totals, rollCurrent, ap, 2, posGen);
        } else {
            // Flat values use two decimals; percent values scale by 100, so 0.075 prints "7.5",
            // followed by any range and "%".
            String val = ap
                    ? formatUnsignedPercent(eff * 100.0d, 3)
                    + itemRollRangeParen(tag, id, rule, stack, slot, attr, true, 0d)
                    + "%"
                    : formatNoPlus(eff, 2) + itemRollRangeParen(tag, id, rule, stack, slot, attr, false, 0d);
            out.add(fromItems ? statLineNative(nameGen, val, posGen) : statLineRuneSource(nameGen, val, posGen));
        }
    }

    /**
     * Reports effective remaining and maximum durability for damageable items only.
     */
    private static Optional<Component> buildEffectiveDurabilityLine(ItemStack stack, CompoundTag tag) {
        if (!stack.isDamageableItem()) {
            return Optional.empty();
        }
        final double dur = RuneBonusUtil.effectiveDurabilityMultiplier(stack);
        // The line is skipped only when the durability multiplier is within EPS of 1, the tag has
        // no durability roll and there is no nail penalty; any one of these makes the line appear.
        if (Math.abs(dur - 1d) < EPS && !tagContainsAttrRoll(tag, PseudoAttributes.DURABILITY)
                && !DurabilityManager.hasNailPenalty(stack)) {
            return Optional.empty();
        }
        final int effMax = DurabilityManager.effectiveMax(stack);
        // A nonpositive effective maximum produces no line, so a zero maximum is never shown.
        if (effMax <= 0) {
            return Optional.empty();
        }
        final int effDmg = DurabilityManager.effectiveDamage(stack);
        // Remaining durability is clamped to 0..max, so an effective maximum of 300 with effective
        // damage of 320 shows 0 of 300.
        final int effLeft = Mth.clamp(effMax - effDmg, 0, effMax);
        return Optional.of(
                Component.translatable("glyphborn.tooltip.effective_durability", effLeft, effMax)
                        .withStyle(ChatFormatting.DARK_GRAY)
        );
    }

    /**
     * Overload that takes an Attribute; it returns false when the attribute has no registry key.
     */
    private static boolean tagContainsAttrRoll(CompoundTag tag, Attribute attr) {
        ResourceLocation id = BuiltInRegistries.ATTRIBUTE.getKey(attr);
        return id != null && tagContainsAttrRoll(tag, id);
    }

    /**
     * A roll exists only when glyphborn_attr is a compound that holds a compound under the id's
     * "namespace:path" string; other tag types under that key do not count. id must not be null.
     */
    private static boolean tagContainsAttrRoll(CompoundTag tag, ResourceLocation id) {
        return tag.contains("glyphborn_attr", Tag.TAG_COMPOUND)
                && tag.getCompound("glyphborn_attr").contains(id.toString(), Tag.TAG_COMPOUND);
    }

    /**
     * Builds the attack damage or attack speed total line. In detailed mode it returns a
     * placeholder marker for a session model, and it falls back to the plain total when the
     * detailed value is empty.
     */
    private static MutableComponent totalLine(
            ItemAttributeRule rule,
            ItemStack stack,
            CompoundTag tag,
            RuneBonusUtil.RuneTotals totals,
            EquipmentSlot slot,
            Attribute attribute,
            double total,
            boolean fromItems
    ) {
        // Attack speed shows up to two decimals and other totals one, so a total of 1.6 speed or 7
        // damage prints as is.
        final int decimals = attribute == Attributes.ATTACK_SPEED.value() ? 2 : 1;
        final ResourceLocation id = BuiltInRegistries.ATTRIBUTE.getKey(attribute);
        final Component name = id != null
                               ? AttributeDisplayName.forAttribute(id, rule)
                               : Component.translatable(attribute.getDescriptionId());
        // The label is gray when the tag holds a roll for this attribute and aqua when it does
        // not.
        final ChatFormatting nameColor = fromItems ? ChatFormatting.GRAY : ChatFormatting.AQUA;
        if (shiftStatDetail() && id != null && tag != null) {
            final boolean isAttackSpeed = attribute == Attributes.ATTACK_SPEED.value();
            final boolean isAttackDamage = attribute == Attributes.ATTACK_DAMAGE.value();
            final double rollBase;
            // The base is rebuilt from the item's default modifiers rather than the stack's
            // current, rolled ones. For damage this gives 1 + 6 = 7 for a default modifier of 6.
            if (fromItems && (isAttackSpeed || isAttackDamage) && !AttributeNbt.hasFormulaBase(tag, id)) {
                // 标签有词条但没有 formula_base：以玩家基础值 + 物品默认加算修饰符作为基础
                final double itemAdd = sumAddition(
                        buildMultimapForSlot(stack.getItem().getDefaultAttributeModifiers(stack), slot),
                        attribute
                );
                rollBase = (isAttackSpeed ? PLAYER_BASE_ATTACK_SPEED : PLAYER_BASE_ATTACK_DAMAGE) + itemAdd;
            } else {
                rollBase = rollTooltipBase(tag, id, stack, slot, attribute);
            }
            final float mul = AttributeNbt.getRollMul(tag, id);
            final float add = AttributeNbt.getRollAdd(tag, id);
            // The roll is applied to that base, so base 7 with mul 1.1 and add 0 gives 7.7 before
            // rounding.
            final double rollCurrent = AttributeRounding.roundStored(rollBase * mul + add, id, rule);
            final boolean asPercent = displayAsPercent(id, rule);
            // Only attack speed can show red, when its rolled value is below 1; damage totals
            // always show green.
            final boolean posTotal = !isAttackSpeed || rollCurrent >= (1d - EPS);
            // Attack stats pass a null attribute so the range starts from rollBase, which includes
            // the player base, rather than from the slot's modifier total.
            final String plain = detailedShiftValue(
                    id,
                    rule,
                    tag,
                    stack,
                    slot,
                    (isAttackSpeed || isAttackDamage) ? null : attribute,
                    rollBase,
                    totals,
                    rollCurrent,
                    asPercent,
                    3
            );
            // An empty detailed value falls through to the plain total line instead of returning
            // nothing.
            if (!plain.isEmpty()) {
                final String tierSuffix = affixTierSuffix(tag, id);
                final ShiftAttrLineModel model = ShiftAttrLineModel.create(
                        labelWithColon(name.copy().withStyle(nameColor)),
                        plain,
                        posTotal,
                        tierSuffix
                );
                // The returned marker is the only line for this attribute; its text lives in the
                // session model.
                int sidx = ShiftStatTooltipSession.add(model);
                return ShiftAttrPlaceholder.marker(sidx);
            }
        }
        // Plain mode shows only the computed total, without a range or rune suffixes.
        if (fromItems) {
            return Component.translatable(
                    "glyphborn.tooltip.base_attr_line",
                    labelWithColon(name.copy().withStyle(ChatFormatting.GRAY)),
                    Component.literal(formatNumber(total, decimals)).withStyle(ChatFormatting.GREEN)
            );
        }
        // The cast holds because statLineRuneSource builds its result with Component.translatable.
        return (MutableComponent) statLineRuneSource(name, formatNumber(total, decimals), true);
    }

    /**
     * Lists the rule types for which attack damage and speed are shown as totals that include the
     * player's base values.
     */
    private static boolean isAttackTotalContext(ItemAttributeRule rule) {
        final EnumSet<RuleType> t = rule.types();
        return t.contains(RuleType.MELEE) || t.contains(RuleType.THROWN) || t.contains(RuleType.TOOLS);
    }

    /**
     * Only ADD_VALUE amounts are summed, so multiplicative modifiers for the same attribute are
     * ignored, and an attribute with no modifiers sums to 0.
     */
    private static double sumAddition(Multimap<Attribute, AttributeModifier> map, Attribute attr) {
        double sum = 0d;
        for (AttributeModifier m : map.get(attr)) {
            if (m.operation() == AttributeModifier.Operation.ADD_VALUE) {
                sum += m.amount();
            }
        }
        return sum;
    }

    /**
     * Sums only the modifiers of the one operation that AttributeModifierOps picks for this
     * attribute, so other operations never mix into the total.
     */
    private static double sumManagedValue(Multimap<Attribute, AttributeModifier> map, Attribute attr) {
        final AttributeModifier.Operation op = AttributeModifierOps.resolvePreferredOperation(map, attr);
        return AttributeModifierOps.sumByOperation(map, attr, op);
    }

    /**
     * 按规则配置顺序追加词条行。
     */
    public static void appendFromRuleOrder(
            List<Component> out,
            ItemStack stack,
            CompoundTag tag,
            ItemAttributeRule rule,
            RuneBonusUtil.RuneTotals totals
    ) {
        appendRolledStatLinesFromRuleOrder(out, stack, tag, rule, totals);
    }

    /** 追加规则未配置、但标签中有词条或符文加成中存在的属性行。 */
    public static void appendRuneOnlyExtras(
            List<Component> out,
            ItemStack stack,
            CompoundTag tag,
            ItemAttributeRule rule,
            RuneBonusUtil.RuneTotals totals
    ) {
        appendRolledStatLinesRuneOnly(out, stack, tag, rule, totals);
    }

    /**
     * Returns empty when the item is not damageable, when its effective maximum is not positive,
     * or when its durability is unaffected by multipliers, rolls or penalties.
     */
    public static Optional<Component> effectiveDurabilityLine(ItemStack stack, CompoundTag tag) {
        return buildEffectiveDurabilityLine(stack, tag);
    }

    /** 读取 {@link ItemStack#getAttributeModifiers()}，按栏位筛选。 */
    private static Multimap<Attribute, AttributeModifier> buildMultimapForSlot(ItemStack stack, EquipmentSlot slot) {
        return buildMultimapForSlot(stack.getAttributeModifiers(), slot);
    }

    /**
     * Keeps only entries whose slot group accepts the given slot. ArrayListMultimap keeps
     * duplicate modifiers in insertion order, so each entry counts in the sums.
     */
    private static Multimap<Attribute, AttributeModifier> buildMultimapForSlot(ItemAttributeModifiers mods, EquipmentSlot slot) {
        Multimap<Attribute, AttributeModifier> multimap = ArrayListMultimap.create();
        for (ItemAttributeModifiers.Entry e : mods.modifiers()) {
            if (e.slot().test(slot)) {
                multimap.put(e.attribute().value(), e.modifier());
            }
        }
        return multimap;
    }
}
