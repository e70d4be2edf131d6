/*
 * Builds the attribute lines of a rolled item's tooltip and appends them as Components to a
 * caller-supplied list. For each attribute id, appendRolledLineForAttributeId picks a renderer.
 * The renderer combines three sources: the stack's modifier multimap, the roll multiplier, add and
 * formula base stored under the glyphborn_attr NBT compound, and the RuneTotals passed in. It then
 * formats the result as a flat or percent value. While Shift is held on the client, the text goes
 * into a ShiftAttrLineModel stored in ShiftStatTooltipSession, and the list only receives a
 * placeholder marker holding that session index. The public entry points render configured ids,
 * extra ids, and an effective durability line.
 */
package com.wellebex.glyphborn.client.tooltip;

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
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * 工具提示中“武器/装备属性行”的渲染与组织工具类。
 *
 * <p>它负责把以下数据组合成可读的玩家侧 tooltip：</p>
 * <ul>
 *     <li>原版属性 / 伪属性当前值</li>
 *     <li>物品掷骰写入的 NBT 数据（{@code glyphborn_attr}）</li>
 *     <li>ItemAttribute / AttributeRolls 配置中声明的显示名、类型与百分比倾向</li>
 *     <li>符文页带来的加算 / 乘算 / 伪属性增减成</li>
 * </ul>
 *
 * <p>shift 详情中的 roll 当前值只由 roll mul / add 计算，不含符文加成；
 * 近战攻击伤害 / 攻击速度的合计会叠加玩家基础值 1 / 4。</p>
 */
public final class RolledItemStatTooltipLines {

    /**
     * Static helpers only; the class is never instantiated.
     */
    private RolledItemStatTooltipLines() {}

    /** 玩家默认攻击力基准 */
    private static final double PLAYER_BASE_ATTACK_DAMAGE = 1.0;
    /** 玩家默认攻击速度基准 */
    private static final double PLAYER_BASE_ATTACK_SPEED = 4.0;
    /** 浮点显示清零阈值 */
    private static final float EPS = 1.0e-6f;
    /** 乘算符文显示后缀 */
    private static final String SYMBOL_MULTI = "\u1d50";
    /** 加算符文显示后缀 */
    private static final String SYMBOL_PLUS = "⁺";

    /**
     * 判定某个属性在 tooltip 中应按百分比显示，还是按普通数值显示。
     */
    private static boolean displayAsPercent(ResourceLocation attrId, ItemAttributeRule rule) {
        // A null id is always shown as a plain number.
        if (attrId == null) {
            return false;
        }
        // Precedence is the item rule's percent override first, then the rune config's override,
        // then autoPercent as the fallback, so an item rule can override the rune setting.
        if (rule != null && rule.hasPercentOverride(attrId)) {
            return rule.isPercentAttribute(attrId);
        }
        if (RunesConfig.hasPercentOverride(attrId)) {
            return RunesConfig.isPercentAttribute(attrId);
        }
        return AttributeFormatResolver.autoPercent(attrId);
    }

    /**
     * 判断当前是否处于客户端且玩家主动按住了 Shift。
     * <p>Shift 分支会显示更详细的基值 / mul / add 相关信息。</p>
     */
    private static boolean shiftStatDetail() {
        // The Screen call is reached only on the client distribution, because && short-circuits.
        // Elsewhere this is false and no shift models are ever created.
        return FMLEnvironment.dist == Dist.CLIENT && Screen.m_96638_();
    }

    /**
     * shift 详情中 item roll 的取值范围 "(min-max)"。
     *
     * <p>由 NBT 中记录的 roll 上下界（无记录时 mul=1、add=0）与基值推导，不含符文加成；
     * 两端都约为 0 时返回空串。</p>
     */
    private static String itemRollRangeParen(
            CompoundTag tag, ResourceLocation id, ItemAttributeRule rule,
            ItemStack stack, EquipmentSlot slot, Attribute attrOrNull, boolean asPercent, double pseudoBase) {
        // Outside the shift detail this returns "". The non-shift renderers that append it
        // therefore add no range text.
        if (!shiftStatDetail() || id == null) {
            return "";
        }
        // Without recorded bounds the multiplier is fixed at 1 and the add at 0. Every corner then
        // gives the same value, so a base of 5 yields "(5-5)" unless the formula and rounding
        // change it.
        float rLo = AttributeNbt.hasRollBounds(tag, id) ? AttributeNbt.rollBoundMulMin(tag, id) : 1f;
        float rHi = AttributeNbt.hasRollBounds(tag, id) ? AttributeNbt.rollBoundMulMax(tag, id) : 1f;
        float aLo = AttributeNbt.hasRollBounds(tag, id) ? AttributeNbt.rollBoundAddMin(tag, id) : 0f;
        float aHi = AttributeNbt.hasRollBounds(tag, id) ? AttributeNbt.rollBoundAddMax(tag, id) : 0f;
        // Seeded with the infinities so the first computed value replaces both ends.
        double minV = Double.POSITIVE_INFINITY;
        double maxV = Double.NEGATIVE_INFINITY;
        // Evaluates the formula at every pairing of the multiplier and add bounds and keeps the
        // smallest and largest results. This way the ends do not depend on which bound produces
        // the minimum.
        for (float m : new float[]{rLo, rLo, rHi, rHi}) {
            for (float a : new float[]{aLo, aHi}) {
                double baseAmount;
                if (attrOrNull != null) {
                    // 原生属性：优先用记录的 formula base；
                    // tag 中没有此属性的 roll 记录时基值按 0；
                    // 否则取 stack 上管理 modifier 的当前值。
                    if (AttributeNbt.hasFormulaBase(tag, id)) {
                        baseAmount = AttributeNbt.getFormulaBase(tag, id);
                    } else if (!tagContainsAttrRoll(tag, id)) {
                        baseAmount = 0.0;
                    } else {
                        baseAmount = sumManagedValue(stack.m_41638_(slot), attrOrNull);
                    }
                } else {
                    // For pseudo attributes the caller supplies the base: 1.0 for the
                    // multiplier-style ones, 0.0 for crit chance, and 1.5 or a melee total where
                    // those callers pass it.
                    baseAmount = pseudoBase;
                }
                // The rune add is 0.0 and the rune multiplier is 1.0, so only the roll bounds
                // shape the range. Rounding uses the same roundStored as the stored value, so the
                // ends line up with the shown main value.
                double e = AttributeRounding.roundStored(RuneBonusUtil.applyFormula(baseAmount, m, a, 0.0, 1.0), id, rule);
                minV = Math.min(minV, e);
                maxV = Math.max(maxV, e);
            }
        }
        // A range whose ends both round to about zero says nothing, so it is dropped entirely.
        if (Double.isFinite(minV) && Double.isFinite(maxV) && Math.abs(minV) < 1.0e-8 && Math.abs(maxV) < 1.0e-8) {
            return "";
        }
        // Percent ends are scaled by 100 but carry no "%". Callers append "%" after the
        // parenthesis, so 0.05 to 0.125 becomes "(5-12.5)" and then "(5-12.5)%".
        if (asPercent) {
            return "(" + formatNoPlus(minV * 100.0, 3) + "-" + formatNoPlus(maxV * 100.0, 3) + ")";
        }
        return "(" + formatNoPlus(minV, 3) + "-" + formatNoPlus(maxV, 3) + ")";
    }

    private static String formatSignedPercentBody(double percentValue, int decimals) {
        // The sign is always explicit and zero counts as positive. For example, 10 gives "+10" and
        // -2.5 gives "-2.5".
        String abs = formatNumber(Math.abs(percentValue), decimals);
        return percentValue >= 0.0 ? "+" + abs : "-" + abs;
    }

    private static String formatUnsignedPercent(double percentValue, int decimals) {
        // No "+" is added; a negative value keeps the "-" that formatNoPlus writes.
        return formatNoPlus(percentValue, decimals);
    }

    private static EquipmentSlot equipmentSlotForVanillaAttrs(ItemStack stack) {
        // Armor items read modifiers from the slot the ArmorItem reports; every other item uses
        // MAINHAND.
        return stack.m_41720_() instanceof ArmorItem a ? a.m_40402_() : EquipmentSlot.MAINHAND;
    }

    private static double rollTooltipBase(CompoundTag tag, ResourceLocation id, ItemStack stack, EquipmentSlot slot, Attribute attr) {
        // This is the base used for the shift "current roll" value. It follows the same order as
        // the native branch in itemRollRangeParen: the recorded formula base, then 0 when the tag
        // has no roll entry, then the stack's current managed sum.
        if (id != null && AttributeNbt.hasFormulaBase(tag, id)) {
            return AttributeNbt.getFormulaBase(tag, id);
        }
        if (id != null && !tagContainsAttrRoll(tag, id)) {
            return 0.0;
        }
        return sumManagedValue(stack.m_41638_(slot), attr);
    }

    private static double effAttr(
            ItemStack stack,
            EquipmentSlot slot,
            Attribute attr,
            CompoundTag tag,
            RuneBonusUtil.RuneTotals totals,
            ItemAttributeRule rule
    ) {
        // id may be null here, which selects the fixed two-decimal rounding at the end instead of
        // the rule-based one.
        ResourceLocation id = BuiltInRegistries.f_256951_.m_7981_(attr);
        // 物品现有值：stack 上管理 modifier 的汇总。
        double raw = sumManagedValue(stack.m_41638_(slot), attr);
        // stack 上还没有对应 modifier（值约为 0）但记录了 formula base 时，
        // 按 base、roll mul/add 与当前符文加成重新计算。
        if (id != null && Math.abs(raw) < EPS && AttributeNbt.hasFormulaBase(tag, id)) {
            // Runs only when the stack's modifiers sum to about 0 and a formula base exists. In
            // that case the value is recomputed with the current rune totals; a nonzero stack
            // value is used as it is.
            double fb = AttributeNbt.getFormulaBase(tag, id);
            float m = AttributeNbt.getRollMul(tag, id);
            float a = AttributeNbt.getRollAdd(tag, id);
            raw = RuneBonusUtil.applyFormula(fb, m, a, totals.add(id), totals.mult(id));
        }
        // Without an id the value is rounded half-up to two decimals, so 1.236 becomes
        // Math.round(123.6)/100 = 1.24.
        return id == null ? Math.round(raw * 100.0) / 100.0 : AttributeRounding.roundStored(raw, id, rule);
    }

    private static double effPseudo0(CompoundTag tag, ResourceLocation id, RuneBonusUtil.RuneTotals totals, ItemAttributeRule rule) {
        // Base 0 suits additive pseudo attributes: an item with no roll and no runes comes out
        // near 0 and its line is skipped by the caller.
        float m = AttributeNbt.getRollMul(tag, id);
        float a = AttributeNbt.getRollAdd(tag, id);
        return AttributeRounding.roundStored(RuneBonusUtil.applyFormula(0.0, m, a, totals.add(id), totals.mult(id)), id, rule);
    }

    private static double effPseudo1(CompoundTag tag, ResourceLocation id, RuneBonusUtil.RuneTotals totals, ItemAttributeRule rule) {
        // Base 1 suits multiplier-style pseudo attributes, where 1 means no change.
        // appendEffPseudo1TooltipLine skips the line when the result stays at 1.
        float m = AttributeNbt.getRollMul(tag, id);
        float a = AttributeNbt.getRollAdd(tag, id);
        return AttributeRounding.roundStored(RuneBonusUtil.applyFormula(1.0, m, a, totals.add(id), totals.mult(id)), id, rule);
    }

    private static Component labelWithColon(Component styledName) {
        // Copies the label and appends ": " carrying the label's Style, so the colon takes the
        // same colour as the name.
        MutableComponent c = styledName.m_6881_();
        Style st = c.m_7383_();
        return c.m_7220_(Component.m_237113_(": ").m_130948_(st));
    }

    /**
     * 把词缀档位拼为可见后缀（仅在 shift 详情内嵌展示）。
     * <ul>
     *   <li>档位标签来自翻译键 {@code glyphborn.rune.tier.short}；</li>
     *   <li>{@code *} = 该词缀已锁定；</li>
     *   <li>显示序号为 {@code max(1, tiersCount - min(tier, tiersCount - 1))}；</li>
     *   <li>档位总数 &le;1 时不打标签。</li>
     * </ul>
     *
     * @return 空串（无档位记录 / 单档）或 " 标签" / " 标签*" 形式的后缀
     */
    static String affixTierSuffix(CompoundTag tag, ResourceLocation attrId) {
        if (tag == null || attrId == null) return "";
        int tier = AttributeNbt.getAffixTier(tag, attrId);
        if (tier < 0) return "";
        int tiersCount = ItemsConfig.itemTiersCount();
        if (tiersCount <= 1) return "";
        // Tier 0 shows the highest number. With 5 tiers, tier 0 shows 5 and tier 4 shows 1; tier 9
        // is clamped to min(9, 4) = 4 and also shows 1.
        int shown = Math.max(1, tiersCount - Math.min(tier, tiersCount - 1));
        String label = Component.m_237110_("glyphborn.rune.tier.short", shown).getString();
        boolean locked = AttributeNbt.isAffixLocked(tag, attrId);
        return " " + label + (locked ? "*" : "");
    }

    private static Component statLineNative(Component label, String val, boolean valuePositive) {
        // Gray labels mark values rolled on the item; statLineRuneSource uses aqua for values
        // coming only from runes. The value is green when the caller reports it as positive and
        // red otherwise.
        Component valuePart = Component.m_237113_(val)
                .m_130940_(valuePositive ? ChatFormatting.GREEN : ChatFormatting.RED);
        return Component.m_237110_(
                "glyphborn.tooltip.base_attr_line",
                labelWithColon(label.m_6881_().m_130940_(ChatFormatting.GRAY)),
                valuePart
        );
    }

    private static Component statLineRuneSource(Component label, String val, boolean valuePositive) {
        Component valuePart = Component.m_237113_(val)
                .m_130940_(valuePositive ? ChatFormatting.GREEN : ChatFormatting.RED);
        return Component.m_237110_(
                "glyphborn.tooltip.base_attr_line",
                labelWithColon(label.m_6881_().m_130940_(ChatFormatting.AQUA)),
                valuePart
        );
    }

    /**
     * shift 详情行：把标签、数值文本、正负与档位后缀组装成模型存入 {@link ShiftStatTooltipSession}，
     * 并在列表中放置对应的占位标记；数值文本为空时不输出。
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
        // A line whose value text comes back empty is dropped: it has no model, no session entry
        // and no marker.
        String plain = detailedShiftValue(id, rule, tag, stack, slot, attrOrNull, pseudoBase, totals, rollCurrent, asPercent, flatDecimals);
        if (plain.isEmpty()) {
            return;
        }
        String tierSuffix = affixTierSuffix(tag, id);
        ShiftAttrLineModel model = ShiftAttrLineModel.create(labelWithColon(labelStyled), plain, valuePositive, tierSuffix);
        // The model must be added first, because the marker can only be built with the index the
        // session returns.
        int idx = ShiftStatTooltipSession.add(model);
        target.add(ShiftAttrPlaceholder.marker(idx));
    }

    private static String formatNoPlus(double value, int decimals) {
        // decimals is clamped to 0..2, so callers passing 3 still get two places. For example,
        // 12.345 becomes Math.round(1234.5)/100 = 12.35.
        int shownDecimals = Math.min(2, Math.max(0, decimals));
        double scale = Math.pow(10.0, shownDecimals);
        double rounded = Math.round(value * scale) / scale;
        // Whole numbers print without a decimal point: 3.0 gives "3". A tiny negative such as
        // -0.004 rounds to -0.0 and prints as "0" through the long cast.
        if (Math.abs(rounded - Math.rint(rounded)) < 1.0e-9) {
            return String.valueOf((long) Math.rint(rounded));
        }
        // BigDecimal drops trailing zeros and avoids exponent notation, so 1.50 prints as "1.5".
        // The sign is re-added by hand.
        String abs = BigDecimal.valueOf(Math.abs(rounded)).stripTrailingZeros().toPlainString();
        return rounded < 0 ? "-" + abs : abs;
    }

    private static String formatSignedFlat(double value, int decimals) {
        // Flat counterpart of formatSignedPercentBody: 3 gives "+3" and -0.5 gives "-0.5".
        String abs = formatNumber(Math.abs(value), decimals);
        return value >= 0 ? "+" + abs : "-" + abs;
    }

    /** 至多 {@code decimals} 位（上限 2 位）小数，并裁掉末尾无意义的 0。 */
    private static String formatNumber(double value, int decimals) {
        // Same rounding as formatNoPlus, but the value goes straight to BigDecimal without
        // splitting off the sign; callers here pass non-negative values.
        int shownDecimals = Math.min(2, Math.max(0, decimals));
        double scale = Math.pow(10.0, shownDecimals);
        double rounded = Math.round(value * scale) / scale;
        if (Math.abs(rounded - Math.rint(rounded)) < 1.0e-9) {
            return String.valueOf((long) Math.rint(rounded));
        }
        return BigDecimal.valueOf(rounded).stripTrailingZeros().toPlainString();
    }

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
        // The main value is the roll-only rollCurrent; rune effects are appended afterwards as
        // separate suffixes.
        String main = asPercent
                ? formatNoPlus(rollCurrent * 100.0, 3)
                : formatNoPlus(rollCurrent, flatDecimals);
        String range = itemRollRangeParen(tag, id, rule, stack, slot, attrOrNull, asPercent, pseudoBase);
        // The "%" comes after the range, so the output reads like "15(10-20)%".
        String left = main + range + (asPercent ? "%" : "");
        // A rune multiplier of 1 means no change. For example, 1.1 gives (1.1 - 1) * 100 ≈
        // 10.000000000000009, which formats as "+10%" followed by the multiplier marker.
        double multPct = (totals.mult(id) - 1.0) * 100.0;
        double add = totals.add(id);
        // Both thresholds hide floating noise, so a rune multiplier of 1 or an add of 0 produces
        // no suffix.
        boolean showMult = Math.abs(multPct) >= 0.0001;
        boolean showAdd = Math.abs(add) >= 1e-6;
        StringBuilder out = new StringBuilder(left);
        if (showMult) {
            out.append(" ").append(formatSignedPercentBody(multPct, 3)).append("%").append(SYMBOL_MULTI);
        }
        if (showAdd) {
            out.append(" ");
            // A rune add on a percent attribute is scaled like the main value: 0.05 becomes "+5%",
            // followed by the add marker.
            if (asPercent) {
                out.append(formatSignedPercentBody(add * 100.0, 3)).append("%");
            } else {
                out.append(formatSignedFlat(add, flatDecimals));
            }
            out.append(SYMBOL_PLUS);
        }
        // 只有主值与全部区间端点都约为 0 且没有任何符文后缀时才省略整行。
        if (!showMult && !showAdd && isEffectiveZeroShiftLeft(main, range)) {
            return "";
        }
        return out.toString();
    }

    /**
     * 仅当主值约为 0 且区间为空或两端都约为 0 时返回 true（用于省略 shift 整行）。
     */
    private static boolean isEffectiveZeroShiftLeft(String main, String range) {
        try {
            // main never includes "%", so it parses as a plain number. A value that fails to parse
            // keeps the line.
            double m = Double.parseDouble(main);
            if (Math.abs(m) > 1e-6) {
                return false;
            }
        } catch (NumberFormatException e) {
            return false;
        }
        // An empty range means itemRollRangeParen found no range worth showing, so the zero main
        // value alone decides.
        if (range.isEmpty()) {
            return true;
        }
        // 括号内为 (min-max)，只有两端都约为 0 才算无区间贡献
        return rollRangeParenIsAllZero(range);
    }

    private static boolean rollRangeParenIsAllZero(String range) {
        // "(0-0)" is the shortest form accepted, at five characters; anything not wrapped in
        // parentheses is treated as nonzero.
        if (range.length() < 5 || range.charAt(0) != '(' || range.charAt(range.length() - 1) != ')') {
            return false;
        }
        String inner = range.substring(1, range.length() - 1);
        // The split happens at the first '-', so the text before it is the lower end and the text
        // after it the upper end.
        int dash = inner.indexOf('-');
        if (dash < 0) {
            return false;
        }
        try {
            double a = Double.parseDouble(inner.substring(0, dash));
            double b = Double.parseDouble(inner.substring(dash + 1));
            return Math.abs(a) < 1e-5 && Math.abs(b) < 1e-5;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** 伪属性行标题：翻译键 {@code glyphborn.attribute.<path>}。 */
    private static Component pseudoAttrLabel(ResourceLocation pseudoId) {
        // Only the id's path forms the key, so the namespace plays no part in the label.
        return Component.m_237115_("glyphborn.attribute." + pseudoId.m_135815_());
    }

    /**
     * 按 AttributeRolls 中 attribute_id 的出现顺序输出行，重复的 id 只输出一次。
     */
    private static void appendRolledStatLinesFromRuleOrder(
            List<Component> out,
            ItemStack stack,
            CompoundTag tag,
            ItemAttributeRule rule,
            RuneBonusUtil.RuneTotals totals
    ) {
        // The first occurrence of an id in attributeRolls sets its position; later duplicates are
        // skipped, so each id produces at most one line.
        Set<ResourceLocation> seenInConfigOrder = new HashSet<>();
        for (AttributeRollRule ar : rule.attributeRolls()) {
            ResourceLocation id = ar.attributeId();
            if (!seenInConfigOrder.add(id)) {
                continue;
            }
            appendRolledLineForAttributeId(out, id, stack, tag, rule, totals);
        }
    }

    /**
     * 仅配置中未列、但 NBT {@code glyphborn_attr} 或符文加成中存在的 id。
     */
    private static void appendRolledStatLinesRuneOnly(
            List<Component> out,
            ItemStack stack,
            CompoundTag tag,
            ItemAttributeRule rule,
            RuneBonusUtil.RuneTotals totals
    ) {
        // Every configured id is excluded here, even one that rendered no line, so this output
        // never repeats an id from appendFromRuleOrder.
        Set<ResourceLocation> configAttrIds = new HashSet<>();
        for (AttributeRollRule ar : rule.attributeRolls()) {
            configAttrIds.add(ar.attributeId());
        }
        List<ResourceLocation> extras = new ArrayList<>();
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
        Set<ResourceLocation> ids = new HashSet<>();
        // Keys of the glyphborn_attr compound are parsed as ids; keys that parse to null are
        // skipped.
        if (tag.m_128425_("glyphborn_attr", Tag.TAG_COMPOUND)) {
            for (String k : tag.m_128469_("glyphborn_attr").m_128431_()) {
                ResourceLocation id = ResourceLocation.m_135820_(k);
                if (id != null) {
                    ids.add(id);
                }
            }
        }
        // Ids that only have rune add or multiplier entries are included too, even with no roll on
        // the item.
        ids.addAll(totals.adds().keySet());
        ids.addAll(totals.mults().keySet());
        List<ResourceLocation> sorted = new ArrayList<>();
        for (ResourceLocation id : ids) {
            if (!configAttrIds.contains(id)) {
                sorted.add(id);
            }
        }
        // The HashSet has no stable order, so ids are sorted by namespace and then path to keep
        // the tooltip order fixed between renders.
        sorted.sort(Comparator.comparing(ResourceLocation::m_135827_).thenComparing(ResourceLocation::m_135815_));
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
        // This dispatcher sends each id to exactly one renderer; a renderer may still print
        // nothing when its value is about zero.
        if (id == null) {
            return;
        }
        // 耐久由单独的有效耐久行显示，这里不输出属性行。
        if (PseudoAttributes.DURABILITY.equals(id)) {
            return;
        }
        // These four pseudo ids are multiplier-style with a neutral value of 1.
        if (PseudoAttributes.PROJECTILE_DAMAGE.equals(id)
                || PseudoAttributes.PROJECTILE_SPEED.equals(id)
                || PseudoAttributes.MINING_SPEED.equals(id)
                || PseudoAttributes.USE_SPEED.equals(id)) {
            appendEffPseudo1TooltipLine(out, stack, tag, rule, totals, id);
            return;
        }
        if (PseudoAttributes.CRIT_CHANCE.equals(id)) {
            appendCritChanceTooltipLine(out, stack, tag, rule, totals);
            return;
        }
        if (PseudoAttributes.CRIT_MULTIPLIER.equals(id)) {
            appendCritMultiplierTooltipLine(out, stack, tag, rule, totals);
            return;
        }

        // Ids that are not pseudo and not one of the special attributes fall through to
        // appendOtherNativeAttributeLine, which returns without a line when the lookup yields
        // null.
        Attribute attr = BuiltInRegistries.f_256951_.m_7745_(id);
        // For melee, thrown and tool items, f_22281_ and f_22283_ are shown as totals including
        // the player base; for any other rule type they get an ordinary attribute line.
        boolean isMeleeContext = isAttackTotalContext(rule);
        if (attr == Attributes.f_22281_) {
            if (isMeleeContext) {
                appendMeleeAttackDamageLine(out, stack, tag, rule, totals);
            } else {
                appendOtherNativeAttributeLine(out, id, stack, tag, rule, totals);
            }
            return;
        }
        if (attr == Attributes.f_22283_) {
            if (isMeleeContext) {
                appendMeleeAttackSpeedLine(out, stack, tag, rule, totals);
            } else {
                appendOtherNativeAttributeLine(out, id, stack, tag, rule, totals);
            }
            return;
        }
        if (attr == Attributes.f_22284_) {
            appendArmorTooltipLine(out, stack, tag, rule, totals);
            return;
        }
        if (attr == Attributes.f_22285_) {
            appendArmorToughnessTooltipLine(out, stack, tag, rule, totals);
            return;
        }
        if (attr == Attributes.f_22279_) {
            appendMovementSpeedTooltipLine(out, stack, tag, rule, totals);
            return;
        }

        appendOtherNativeAttributeLine(out, id, stack, tag, rule, totals);
    }

    private static void appendMeleeAttackDamageLine(
            List<Component> out, ItemStack stack, CompoundTag tag, ItemAttributeRule rule, RuneBonusUtil.RuneTotals totals) {
        // Ids that resolve to null are skipped, since the line and its roll lookup both need the
        // id.
        ResourceLocation id = BuiltInRegistries.f_256951_.m_7981_(Attributes.f_22281_);
        if (id == null) return;
        // 攻击力合计取主手槽位的 modifier。
        EquipmentSlot atkSlot = EquipmentSlot.MAINHAND;
        Multimap<Attribute, AttributeModifier> mods = stack.m_41638_(atkSlot);
        // Only ADDITION modifiers count toward the total. The enchantment bonus against
        // MobType.f_21640_ is added on top: for example, 1 + 6 + 1.25 = 8.25, which shows as 8.3
        // with one decimal.
        double itemDamageMod = sumAddition(mods, Attributes.f_22281_);
        float enchantDamageBonus = EnchantmentHelper.m_44833_(stack, MobType.f_21640_);
        double totalDamage = PLAYER_BASE_ATTACK_DAMAGE + itemDamageMod + enchantDamageBonus;
        boolean fromItems = tagContainsAttrRoll(tag, id);
        out.add(totalLine(rule, stack, tag, totals, atkSlot, Attributes.f_22281_, totalDamage, fromItems));
    }

    private static void appendMeleeAttackSpeedLine(
            List<Component> out, ItemStack stack, CompoundTag tag, ItemAttributeRule rule, RuneBonusUtil.RuneTotals totals) {
        ResourceLocation id = BuiltInRegistries.f_256951_.m_7981_(Attributes.f_22283_);
        if (id == null) return;
        EquipmentSlot atkSlot = EquipmentSlot.MAINHAND;
        Multimap<Attribute, AttributeModifier> mods = stack.m_41638_(atkSlot);
        double itemSpeedMod = sumAddition(mods, Attributes.f_22283_);
        // The player base of 4 is added, so an item modifier of -2.4 shows as a total of 1.6 with
        // two decimals.
        double totalSpeed = PLAYER_BASE_ATTACK_SPEED + itemSpeedMod;
        boolean fromItems = tagContainsAttrRoll(tag, id);
        out.add(totalLine(rule, stack, tag, totals, atkSlot, Attributes.f_22283_, totalSpeed, fromItems));
    }

    private static void appendEffPseudo1TooltipLine(
            List<Component> out, ItemStack stack, CompoundTag tag, ItemAttributeRule rule, RuneBonusUtil.RuneTotals totals,
            ResourceLocation pseudoId) {
        // Skipped when the multiplier stays at 1 within EPS, meaning neither the roll nor the
        // runes change anything.
        double eff = effPseudo1(tag, pseudoId, totals, rule);
        if (Math.abs(eff - 1.0d) <= EPS) {
            return;
        }
        boolean asPercent = displayAsPercent(pseudoId, rule);
        EquipmentSlot pseudoSlot = equipmentSlotForVanillaAttrs(stack);
        boolean fromItems = tagContainsAttrRoll(tag, pseudoId);
        Component labelPs = pseudoAttrLabel(pseudoId);
        Component labelSt = fromItems
                ? labelPs.m_6881_().m_130940_(ChatFormatting.GRAY)
                : labelPs.m_6881_().m_130940_(ChatFormatting.AQUA);
        // Values at or above 1, within EPS, are green; a multiplier below 1 is a penalty and shows
        // red.
        boolean pos = eff >= 1.0d - EPS;
        if (shiftStatDetail()) {
            // With base 1 the roll formula reduces to mul + add, so mul 1.1 and add 0.05 give 1.15
            // before rounding.
            double rollCurrent = AttributeRounding.roundStored(AttributeNbt.getRollMul(tag, pseudoId)
                    + AttributeNbt.getRollAdd(tag, pseudoId), pseudoId, rule);
            appendShiftAttrLine(out, labelSt, pseudoId, rule, tag, stack, pseudoSlot, null, 1.0d, totals, rollCurrent, asPercent, 3, pos);
        } else {
            // The percent form shows the whole multiplier, so 1.2 gives "120%". The flat form
            // shows only the bonus, so 1.2 gives "0.2".
            String val = asPercent
                    ? (formatUnsignedPercent(eff * 100d, 3)
                    + itemRollRangeParen(tag, pseudoId, rule, stack, pseudoSlot, null, true, 1.0d) + "%")
                    : (formatNoPlus(eff - 1d, 3)
                    + itemRollRangeParen(tag, pseudoId, rule, stack, pseudoSlot, null, false, 1.0d));
            out.add(fromItems ? statLineNative(labelPs, val, pos) : statLineRuneSource(labelPs, val, pos));
        }
    }

    private static void appendCritChanceTooltipLine(
            List<Component> out, ItemStack stack, CompoundTag tag, ItemAttributeRule rule, RuneBonusUtil.RuneTotals totals) {
        // Crit chance starts from 0, so an item with no roll and no runes has no line.
        double effCh = effPseudo0(tag, PseudoAttributes.CRIT_CHANCE, totals, rule);
        if (Math.abs(effCh) <= EPS) return;
        boolean baseHad = tagContainsAttrRoll(tag, PseudoAttributes.CRIT_CHANCE);
        boolean asPercent = displayAsPercent(PseudoAttributes.CRIT_CHANCE, rule);
        Component labelCc = pseudoAttrLabel(PseudoAttributes.CRIT_CHANCE);
        Component labelStCc = baseHad
                ? labelCc.m_6881_().m_130940_(ChatFormatting.GRAY)
                : labelCc.m_6881_().m_130940_(ChatFormatting.AQUA);
        EquipmentSlot pseudoSlot = equipmentSlotForVanillaAttrs(stack);
        if (shiftStatDetail()) {
            // The base is 0, so only the roll add contributes to the shift value.
            double rollCurrent = AttributeRounding.roundStored(AttributeNbt.getRollAdd(tag,
                    PseudoAttributes.CRIT_CHANCE), PseudoAttributes.CRIT_CHANCE, rule);
            appendShiftAttrLine(out, labelStCc, PseudoAttributes.CRIT_CHANCE, rule, tag, stack, pseudoSlot, null, 0.0d, totals, rollCurrent, asPercent, 3, effCh >= 0.0d);
        } else {
            String val = asPercent
                    ? (formatUnsignedPercent(effCh * 100d, 3)
                    + itemRollRangeParen(tag, PseudoAttributes.CRIT_CHANCE, rule, stack, pseudoSlot, null, true, 0.0d) + "%")
                    : (formatNoPlus(effCh, 3)
                    + itemRollRangeParen(tag, PseudoAttributes.CRIT_CHANCE, rule, stack, pseudoSlot, null, false, 0.0d));
            out.add(baseHad ? statLineNative(labelCc, val, effCh >= 0.0d) : statLineRuneSource(labelCc, val, effCh >= 0.0d));
        }
    }

    private static void appendCritMultiplierTooltipLine(
            List<Component> out, ItemStack stack, CompoundTag tag, ItemAttributeRule rule, RuneBonusUtil.RuneTotals totals) {
        // The value starts from 0 and represents a change to the multiplier; the 1.5 base is only
        // added for display below.
        double effCm = effPseudo0(tag, PseudoAttributes.CRIT_MULTIPLIER, totals, rule);
        if (Math.abs(effCm) <= EPS) return;
        boolean baseHadMul = tagContainsAttrRoll(tag, PseudoAttributes.CRIT_MULTIPLIER);
        boolean asPercent = displayAsPercent(PseudoAttributes.CRIT_MULTIPLIER, rule);
        Component labelCm = pseudoAttrLabel(PseudoAttributes.CRIT_MULTIPLIER);
        Component labelStCm = baseHadMul
                ? labelCm.m_6881_().m_130940_(ChatFormatting.GRAY)
                : labelCm.m_6881_().m_130940_(ChatFormatting.AQUA);
        EquipmentSlot pseudoSlot = equipmentSlotForVanillaAttrs(stack);
        if (shiftStatDetail()) {
            // The shift value applies the roll to the 1.5 base without runes, so mul 1 and add
            // 0.25 would give 1.75 if the formula is base * mul + add.
            double rollCurrent = AttributeRounding.roundStored(RuneBonusUtil.applyFormula(1.5,
                    AttributeNbt.getRollMul(tag, PseudoAttributes.CRIT_MULTIPLIER),
                    AttributeNbt.getRollAdd(tag, PseudoAttributes.CRIT_MULTIPLIER),
                    0.0, 1.0), PseudoAttributes.CRIT_MULTIPLIER, rule);
            appendShiftAttrLine(out, labelStCm, PseudoAttributes.CRIT_MULTIPLIER, rule, tag, stack, pseudoSlot, null, 1.5, totals, rollCurrent, asPercent, 3, effCm >= 0.0d);
        } else {
            // The percent form adds the 150 base to the scaled change with one decimal, so effCm
            // 0.25 shows as "175%".
            String val = asPercent
                    ? (formatUnsignedPercent(effCm * 100d + 150d, 1) + "%")
                    : (formatNoPlus(effCm, 3)
                    + itemRollRangeParen(tag, PseudoAttributes.CRIT_MULTIPLIER, rule, stack, pseudoSlot, null, false, 0.0d));
            out.add(baseHadMul ? statLineNative(labelCm, val, effCm >= 0.0d) : statLineRuneSource(labelCm, val, effCm >= 0.0d));
        }
    }

    private static void appendArmorTooltipLine(
            List<Component> out, ItemStack stack, CompoundTag tag, ItemAttributeRule rule, RuneBonusUtil.RuneTotals totals) {
        // Armor items read their own slot and other items read MAINHAND; a value near 0 produces
        // no line.
        EquipmentSlot ws = equipmentSlotForVanillaAttrs(stack);
        double effWAr = effAttr(stack, ws, Attributes.f_22284_, tag, totals, rule);
        if (Math.abs(effWAr) <= EPS) return;
        ResourceLocation arId = BuiltInRegistries.f_256951_.m_7981_(Attributes.f_22284_);
        boolean apAr = displayAsPercent(arId, rule);
        boolean fromItems = arId != null && tagContainsAttrRoll(tag, arId);
        // The name comes from the attribute's own translation key, not from AttributeDisplayName.
        Component nameAr = Component.m_237115_(Attributes.f_22284_.m_22087_());
        Component labelStAr = fromItems
                ? nameAr.m_6881_().m_130940_(ChatFormatting.GRAY)
                : nameAr.m_6881_().m_130940_(ChatFormatting.AQUA);
        if (shiftStatDetail() && arId != null) {
            double base = rollTooltipBase(tag, arId, stack, ws, Attributes.f_22284_);
            // base * mul + add with no rune terms; runes appear afterwards as the multiplier and
            // add suffixes from detailedShiftValue.
            double rollCurrent = AttributeRounding.roundStored(base * AttributeNbt.getRollMul(tag, arId)
                    + AttributeNbt.getRollAdd(tag, arId), arId, rule);
            appendShiftAttrLine(out, labelStAr, arId, rule, tag, stack, ws, Attributes.f_22284_, 0.0d, totals, rollCurrent, apAr, 2, effWAr >= 0.0d);
        } else {
            String val = apAr
                    ? (formatNoPlus(effWAr * 100d, 3)
                    + itemRollRangeParen(tag, arId, rule, stack, ws, Attributes.f_22284_, true, 0.0d) + "%")
                    : (formatNoPlus(effWAr, 2)
                    + itemRollRangeParen(tag, arId, rule, stack, ws, Attributes.f_22284_, false, 0.0d));
            out.add(fromItems ? statLineNative(nameAr, val, effWAr >= 0.0d) : statLineRuneSource(nameAr, val, effWAr >= 0.0d));
        }
    }

    private static void appendArmorToughnessTooltipLine(
            List<Component> out, ItemStack stack, CompoundTag tag, ItemAttributeRule rule, RuneBonusUtil.RuneTotals totals) {
        EquipmentSlot ws = equipmentSlotForVanillaAttrs(stack);
        // Same flow as the armor line, including two decimals for flat values in both shift and
        // normal view.
        double effWTough = effAttr(stack, ws, Attributes.f_22285_, tag, totals, rule);
        if (Math.abs(effWTough) <= EPS) return;
        ResourceLocation thId = BuiltInRegistries.f_256951_.m_7981_(Attributes.f_22285_);
        boolean apTh = displayAsPercent(thId, rule);
        boolean fromItemsTh = thId != null && tagContainsAttrRoll(tag, thId);
        Component nameTh = Component.m_237115_(Attributes.f_22285_.m_22087_());
        Component labelStTh = fromItemsTh
                ? nameTh.m_6881_().m_130940_(ChatFormatting.GRAY)
                : nameTh.m_6881_().m_130940_(ChatFormatting.AQUA);
        if (shiftStatDetail() && thId != null) {
            double base = rollTooltipBase(tag, thId, stack, ws, Attributes.f_22285_);
            double rollCurrent = AttributeRounding.roundStored(base * AttributeNbt.getRollMul(tag, thId)
                    + AttributeNbt.getRollAdd(tag, thId), thId, rule);
            appendShiftAttrLine(out, labelStTh, thId, rule, tag, stack, ws, Attributes.f_22285_, 0.0d, totals, rollCurrent, apTh, 2, effWTough >= 0.0d);
        } else {
            String val = apTh
                    ? (formatNoPlus(effWTough * 100d, 3)
                    + itemRollRangeParen(tag, thId, rule, stack, ws, Attributes.f_22285_, true, 0.0d) + "%")
                    : (formatNoPlus(effWTough, 2)
                    + itemRollRangeParen(tag, thId, rule, stack, ws, Attributes.f_22285_, false, 0.0d));
            out.add(fromItemsTh ? statLineNative(nameTh, val, effWTough >= 0.0d) : statLineRuneSource(nameTh, val, effWTough >= 0.0d));
        }
    }

    private static void appendMovementSpeedTooltipLine(
            List<Component> out, ItemStack stack, CompoundTag tag, ItemAttributeRule rule, RuneBonusUtil.RuneTotals totals) {
        EquipmentSlot slMs = equipmentSlotForVanillaAttrs(stack);
        double effMs = effAttr(stack, slMs, Attributes.f_22279_, tag, totals, rule);
        if (Math.abs(effMs) <= EPS) return;
        ResourceLocation moveSpeedId = BuiltInRegistries.f_256951_.m_7981_(Attributes.f_22279_);
        boolean speedAsPercent = displayAsPercent(moveSpeedId, rule);
        boolean fromItemsMs = moveSpeedId != null && tagContainsAttrRoll(tag, moveSpeedId);
        // Unlike armor and toughness, this label goes through AttributeDisplayName with the item
        // rule.
        Component nameMs = AttributeDisplayName.forAttribute(moveSpeedId, rule);
        Component labelStMs = fromItemsMs
                ? nameMs.m_6881_().m_130940_(ChatFormatting.GRAY)
                : nameMs.m_6881_().m_130940_(ChatFormatting.AQUA);
        if (shiftStatDetail() && moveSpeedId != null) {
            double base = rollTooltipBase(tag, moveSpeedId, stack, slMs, Attributes.f_22279_);
            double rollCurrent = AttributeRounding.roundStored(base * AttributeNbt.getRollMul(tag, moveSpeedId)
                    + AttributeNbt.getRollAdd(tag, moveSpeedId), moveSpeedId, rule);
            // Movement speed passes three decimals, but formatNoPlus still caps the output at two.
            appendShiftAttrLine(out, labelStMs, moveSpeedId, rule, tag, stack, slMs, Attributes.f_22279_, 0.0d, totals, rollCurrent, speedAsPercent, 3, effMs >= 0.0d);
        } else {
            String val = speedAsPercent
                    ? formatUnsignedPercent(effMs * 100d, 3)
                    + itemRollRangeParen(tag, moveSpeedId, rule, stack, slMs, Attributes.f_22279_, true, 0.0d) + "%"
                    : formatNoPlus(effMs, 3)
                    + itemRollRangeParen(tag, moveSpeedId, rule, stack, slMs, Attributes.f_22279_, false, 0.0d);
            out.add(fromItemsMs ? statLineNative(nameMs, val, effMs >= 0.0d) : statLineRuneSource(nameMs, val, effMs >= 0.0d));
        }
    }

    private static void appendOtherNativeAttributeLine(
            List<Component> out, ResourceLocation id, ItemStack stack, CompoundTag tag, ItemAttributeRule rule,
            RuneBonusUtil.RuneTotals totals) {
        // Pseudo ids have their own renderers in the dispatcher; any other pseudo id gets no line
        // here.
        if (PseudoAttributes.isPseudo(id)) {
            return;
        }
        Attribute attr = BuiltInRegistries.f_256951_.m_7745_(id);
        if (attr != null) {
            boolean isMeleeContext = isAttackTotalContext(rule);
            // These attributes have dedicated renderers, so returning here prevents a second line
            // for the same value. Melee damage and speed are only excluded in the melee context,
            // because elsewhere the dispatcher sends them here.
            if (attr == Attributes.f_22284_
                    || attr == Attributes.f_22285_
                    || attr == Attributes.f_22279_
                    || (isMeleeContext && (attr == Attributes.f_22281_ || attr == Attributes.f_22283_))) {
                return;
            }
        }
        // An id with no registry entry cannot be read from modifiers, so it yields nothing.
        if (attr == null) {
            return;
        }
        EquipmentSlot slot = equipmentSlotForVanillaAttrs(stack);
        double eff = effAttr(stack, slot, attr, tag, totals, rule);
        if (Math.abs(eff) <= EPS) return;
        boolean ap = displayAsPercent(id, rule);
        boolean fromItems = tagContainsAttrRoll(tag, id);
        Component nameGen = AttributeDisplayName.forAttribute(id, rule);
        Component labelStGen = fromItems
                ? nameGen.m_6881_().m_130940_(ChatFormatting.GRAY)
                : nameGen.m_6881_().m_130940_(ChatFormatting.AQUA);
        boolean posGen = eff >= 0.0d;
        if (shiftStatDetail()) {
            double base = rollTooltipBase(tag, id, stack, slot, attr);
            float mul = AttributeNbt.getRollMul(tag, id);
            float add = AttributeNbt.getRollAdd(tag, id);
            // The same roll-only formula as the armor and speed lines, with the base from
            // rollTooltipBase.
            double rollCurrent = AttributeRounding.roundStored(base * mul + add, id, rule);
            appendShiftAttrLine(out, labelStGen, id, rule, tag, stack, slot, attr, 0.0d, totals, rollCurrent, ap, 2, posGen);
        } else {
            String val = ap
                    ? formatUnsignedPercent(eff * 100d, 3)
                    + itemRollRangeParen(tag, id, rule, stack, slot, attr, true, 0.0d) + "%"
                    : formatNoPlus(eff, 2)
                    + itemRollRangeParen(tag, id, rule, stack, slot, attr, false, 0.0d);
            out.add(fromItems ? statLineNative(nameGen, val, posGen) : statLineRuneSource(nameGen, val, posGen));
        }
    }

    private static Optional<Component> buildEffectiveDurabilityLine(ItemStack stack, CompoundTag tag) {
        // Stacks failing this first check get no durability line at all.
        if (!stack.m_41763_()) return Optional.empty();
        double dur = RuneBonusUtil.effectiveDurabilityMultiplier(stack);
        // The line is only worth showing when something changed durability: a rune multiplier
        // other than 1, a durability roll in the tag, or a nail penalty.
        if (Math.abs(dur - 1.0) < EPS
                && !tagContainsAttrRoll(tag, PseudoAttributes.DURABILITY)
                && !DurabilityManager.hasNailPenalty(stack)) {
            return Optional.empty();
        }
        int effMax = DurabilityManager.effectiveMax(stack);
        // A non-positive maximum would make the ratio meaningless, so no line is produced.
        if (effMax <= 0) {
            return Optional.empty();
        }
        int effDmg = DurabilityManager.effectiveDamage(stack);
        // Clamped into 0..max, so a maximum of 300 with 320 effective damage shows 0, never a
        // negative count.
        int effLeft = Mth.m_14045_(effMax - effDmg, 0, effMax);
        // 单行显示：剩余有效耐久 / 最大有效耐久。
        return Optional.of(Component.m_237110_(
                "glyphborn.tooltip.effective_durability",
                effLeft,
                effMax
        ).m_130940_(ChatFormatting.DARK_GRAY));
    }

    private static boolean tagContainsAttrRoll(CompoundTag tag, Attribute attr) {
        // Resolves the attribute to its id first; a null id counts as no roll.
        ResourceLocation id = BuiltInRegistries.f_256951_.m_7981_(attr);
        return id != null && tagContainsAttrRoll(tag, id);
    }

    private static boolean tagContainsAttrRoll(CompoundTag tag, ResourceLocation id) {
        // A roll exists only when glyphborn_attr holds a compound entry keyed by the full id
        // string; an entry of any other tag type does not count.
        return tag.m_128425_("glyphborn_attr", Tag.TAG_COMPOUND) && tag.m_128469_("glyphborn_attr").m_128425_(id.toString(), Tag.TAG_COMPOUND);
    }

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
        // Speed totals keep two decimals because values like 1.6 are common; damage totals use
        // one.
        int decimals = (attribute == Attributes.f_22283_) ? 2 : 1;
        ResourceLocation id = BuiltInRegistries.f_256951_.m_7981_(attribute);
        Component name = id != null ? AttributeDisplayName.forAttribute(id, rule) : Component.m_237115_(attribute.m_22087_());
        ChatFormatting nameColor = fromItems ? ChatFormatting.GRAY : ChatFormatting.AQUA;
        if (shiftStatDetail() && id != null && tag != null) {
            boolean isAttackSpeed = attribute == Attributes.f_22283_;
            boolean isAttackDamage = attribute == Attributes.f_22281_;
            double rollBase;
            // Without a recorded formula base, the roll base is rebuilt from the player base plus
            // the item's own ADDITION modifiers for the slot, read from the item rather than the
            // stack.
            if (fromItems && (isAttackSpeed || isAttackDamage) && !AttributeNbt.hasFormulaBase(tag, id)) {
                double itemAdd = sumAddition(stack.m_41720_().m_7167_(slot), attribute) ;
                rollBase = (isAttackSpeed ? PLAYER_BASE_ATTACK_SPEED : PLAYER_BASE_ATTACK_DAMAGE) + itemAdd;
            } else {
                rollBase = rollTooltipBase(tag, id, stack, slot, attribute);
            }
            float mul = AttributeNbt.getRollMul(tag, id);
            float add = AttributeNbt.getRollAdd(tag, id);
            double rollCurrent = AttributeRounding.roundStored(rollBase * mul + add, id, rule);
            boolean asPercent = displayAsPercent(id, rule);
            // Damage totals are always green; speed is green only at 1 or above, within EPS.
            boolean posTotal = !isAttackSpeed || rollCurrent >= 1.0d - EPS;
            // Passing a null attribute makes itemRollRangeParen use rollBase as a pseudo base, so
            // the range is computed around the same total as the main value.
            String plain = detailedShiftValue(id, rule, tag, stack, slot, (isAttackSpeed || isAttackDamage) ? null : attribute, rollBase, totals, rollCurrent, asPercent, 3);
            if (!plain.isEmpty()) {
                String tierSuffix = affixTierSuffix(tag, id);
                ShiftAttrLineModel model = ShiftAttrLineModel.create(labelWithColon(name.m_6881_().m_130940_(nameColor)), plain, posTotal, tierSuffix);
                int sidx = ShiftStatTooltipSession.add(model);
                // An empty shift value falls through to the plain total line below, so the
                // attribute still appears.
                return ShiftAttrPlaceholder.marker(sidx);
            }
        }
        // Item-rolled totals keep a gray label and always show a green value.
        if (fromItems) {
            return Component.m_237110_(
                    "glyphborn.tooltip.base_attr_line",
                    labelWithColon(name.m_6881_().m_130940_(ChatFormatting.GRAY)),
                    Component.m_237113_(formatNumber(total, decimals)).m_130940_(ChatFormatting.GREEN)
            );
        }
        // statLineRuneSource returns the mutable Component built from a translatable, so the cast
        // matches this method's return type.
        return (MutableComponent) statLineRuneSource(name, formatNumber(total, decimals), true);
    }

    private static boolean isAttackTotalContext(ItemAttributeRule rule) {
        // Any one of MELEE, THROWN or TOOLS is enough to switch damage and speed to total lines.
        EnumSet<RuleType> t = rule.types();
        return t.contains(RuleType.MELEE) || t.contains(RuleType.THROWN) || t.contains(RuleType.TOOLS);
    }

    private static double sumAddition(Multimap<Attribute, AttributeModifier> map, Attribute attr) {
        double sum = 0.0;
        for (AttributeModifier m : map.get(attr)) {
            // Only ADDITION modifiers are counted; modifiers with any other operation are ignored.
            if (m.m_22217_() == AttributeModifier.Operation.ADDITION) {
                sum += m.m_22218_();
            }
        }
        return sum;
    }

    /**
     * 读取某属性在 modifier multimap 中的值：
     * 按 {@link AttributeModifierOps#resolvePreferredOperation} 选出的运算类型汇总该属性的 modifier。
     */
    private static double sumManagedValue(Multimap<Attribute, AttributeModifier> map, Attribute attr) {
        // The operation is chosen first, and only modifiers of that operation are summed, so mixed
        // operations on one attribute are not combined.
        AttributeModifier.Operation op = AttributeModifierOps.resolvePreferredOperation(map, attr);
        return AttributeModifierOps.sumByOperation(map, attr, op);
    }

    /** 外部显式触发 rule-order 渲染入口。 */
    public static void appendFromRuleOrder(
            List<Component> out,
            ItemStack stack,
            CompoundTag tag,
            ItemAttributeRule rule,
            RuneBonusUtil.RuneTotals totals
    ) {
        // Ids render in attributeRolls order, each at most once; lines go to out either directly
        // or as shift markers.
        appendRolledStatLinesFromRuleOrder(out, stack, tag, rule, totals);
    }

    /** 外部显式触发 rune-only 渲染入口。 */
    public static void appendRuneOnlyExtras(
            List<Component> out,
            ItemStack stack,
            CompoundTag tag,
            ItemAttributeRule rule,
            RuneBonusUtil.RuneTotals totals
    ) {
        // Renders the ids present in NBT or rune totals but absent from the configuration, sorted
        // by namespace and path; together with appendFromRuleOrder each id is covered once.
        appendRolledStatLinesRuneOnly(out, stack, tag, rule, totals);
    }

    /** 读取 effective durability 行，供上层在需要时独立拼接。 */
    public static Optional<Component> effectiveDurabilityLine(ItemStack stack, CompoundTag tag) {
        // Returns empty when there is nothing to show; otherwise a dark gray line with the
        // remaining and maximum effective durability.
        return buildEffectiveDurabilityLine(stack, tag);
    }
}
