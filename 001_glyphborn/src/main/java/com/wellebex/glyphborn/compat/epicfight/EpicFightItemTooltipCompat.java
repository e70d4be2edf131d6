/*
 * Keeps Epic Fight's tooltip additions from doubling up with Glyphborn's own lines, on the client
 * only. Every check first asks ModList whether epicfight is loaded, and the capability class is
 * reached by reflection, so nothing here links against Epic Fight directly. Both strip methods
 * share one gate (client dist, mod loaded, Screen.m_96638_() false, a non-null ShieldItem stack)
 * and one header-line test. This lets them remove the same lines whether the tooltip is a plain
 * Component list or the gathered Either list.
 */
package com.wellebex.glyphborn.compat.epicfight;

import com.wellebex.glyphborn.config.ItemAttributeRule;
import com.wellebex.glyphborn.config.RuleType;
import com.mojang.datafixers.util.Either;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * Epic Fight のツールチップ（{@code epicfight.gui.attribute} ヘッダ・空行など）を
 * グリフボーンの表示と二重にしないための共通ヘルパ。
 */
public final class EpicFightItemTooltipCompat {

    private static final String EPIC_FIGHT_GUI_ATTRIBUTE = "epicfight.gui.attribute";
    private static final String EPIC_FIGHT_CAPABILITIES =
            "yesman.epicfight.world.capabilities.EpicFightCapabilities";

    private EpicFightItemTooltipCompat() {
    }

    public static boolean isEpicFightLoaded() {
        return ModList.get().isLoaded("epicfight");
    }

    /**
     * Epic Fight の ItemStack Capability が存在し、かつ空でなければ true（リフレクション経由）。
     */
    public static boolean itemStackHasNonEmptyEpicFightCapability(ItemStack stack) {
        // Returns before any reflection, so a missing mod or a null stack never reaches
        // Class.forName.
        if (!isEpicFightLoaded() || stack == null || stack.m_41619_()) {
            return false;
        }
        // Any failure in class lookup, method lookup, invocation or the Boolean cast is swallowed
        // and reported as false.
        try {
            Class<?> caps = Class.forName(EPIC_FIGHT_CAPABILITIES);
            Object cap = caps.getMethod("getItemStackCapability", ItemStack.class).invoke(null, stack);
            if (cap == null) {
                return false;
            }
            return !(Boolean) cap.getClass().getMethod("isEmpty").invoke(cap);
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean shiftMeleeEpicFightTooltipActive(ItemAttributeRule rule) {
        // Dist is compared first, and && short-circuits, so the client-only Screen call is never
        // reached on a dedicated server.
        return FMLEnvironment.dist == Dist.CLIENT
                && Screen.m_96638_()
                && rule != null
                && rule.hasType(RuleType.MELEE)
                && isEpicFightLoaded();
    }

    public static Component blankTooltipLine() {
        return Component.m_237113_("");
    }

    /**
     * 属性行ブロックを挿入する位置。ツールチップが空でなければアイテム名行の直後（1）。
     */
    public static int attributeBlockInsertBelowItemName(List<Component> tip) {
        // Example: a list holding only the item name gives 1, so the block goes directly under it;
        // an empty list gives 0.
        return tip.isEmpty() ? 0 : 1;
    }

    /**
     * シフト非押下時の盾について、Epic Fight が積む
     * {@code epicfight.gui.attribute} の「Attribute」見出し行を削除する。
     */
    public static void stripShieldGuiAttributeHeader(List<Component> tip, ItemStack stack) {
        if (!shouldStripShieldEpicFightGuiAttributeHeader(stack)) {
            return;
        }
        // Walks backwards so that removing index i does not shift the indices still to be visited;
        // every matching line is removed, not only the first.
        for (int i = tip.size() - 1; i >= 0; i--) {
            if (isEpicFightGuiAttributeHeaderLine(tip.get(i))) {
                tip.remove(i);
            }
        }
    }

    /**
     * ツールチップ要素のリストから {@code epicfight.gui.attribute} を含むテキスト行を削除する。
     */
    public static void stripShieldGuiAttributeHeaderFromGather(
            List<Either<FormattedText, TooltipComponent>> elements, ItemStack stack) {
        if (!shouldStripShieldEpicFightGuiAttributeHeader(stack)) {
            return;
        }
        for (int i = elements.size() - 1; i >= 0; i--) {
            var el = elements.get(i);
            if (el.left().isEmpty()) {
                continue;
            }
            FormattedText ft = el.left().get();
            // Only left entries that are Components are tested; right-side TooltipComponents and
            // other FormattedText are always kept.
            if (ft instanceof Component c && isEpicFightGuiAttributeHeaderLine(c)) {
                elements.remove(i);
            }
        }
    }

    private static boolean shouldStripShieldEpicFightGuiAttributeHeader(ItemStack stack) {
        return FMLEnvironment.dist == Dist.CLIENT
                && isEpicFightLoaded()
                && !Screen.m_96638_()
                && stack != null
                && !stack.m_41619_()
                && stack.m_41720_() instanceof ShieldItem;
    }

    /**
     * Matches when the line's own contents or any direct sibling is a TranslatableContents with
     * the epicfight.gui.attribute key; deeper siblings and translation arguments are not searched.
     */
    private static boolean isEpicFightGuiAttributeHeaderLine(Component line) {
        if (line.m_214077_() instanceof TranslatableContents tc
                && EPIC_FIGHT_GUI_ATTRIBUTE.equals(tc.m_237508_())) {
            return true;
        }
        for (Component sib : line.m_7360_()) {
            if (sib.m_214077_() instanceof TranslatableContents tc
                    && EPIC_FIGHT_GUI_ATTRIBUTE.equals(tc.m_237508_())) {
                return true;
            }
        }
        return false;
    }
}
