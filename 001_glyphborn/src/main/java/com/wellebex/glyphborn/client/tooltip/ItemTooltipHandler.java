/*
 * Rewrites the tooltip of stacks flagged glyphborn_rolled at lowest priority, after other
 * listeners have added their lines. A flagged stack without a tier is rolled on the spot, and the
 * name line gets a tier suffix. Managed attribute-modifier lines are stripped, then rule-ordered
 * stat lines and rune-only extras are inserted, the effective durability line is appended, and
 * modifier headers left empty are removed. Rune totals are computed once and shared by the strip
 * and both line builders.
 */
package com.wellebex.glyphborn.client.tooltip;

import com.wellebex.glyphborn.compat.epicfight.EpicFightItemTooltipCompat;
import com.wellebex.glyphborn.config.ItemAttributeRule;
import com.wellebex.glyphborn.config.ItemsConfig;
import com.wellebex.glyphborn.itemroll.ItemRoller;
import com.wellebex.glyphborn.rune.RuneBonusUtil;
import com.wellebex.glyphborn.util.ItemStackNbtUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Rolled items ke tooltip ko rebuild karta hai: tier suffix, Glyphborn stat lines aur effective durability line.
 */
@Mod.EventBusSubscriber(modid = "glyphborn", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ItemTooltipHandler {
    private ItemTooltipHandler() {
    }

    /**
     * {@link EventPriority#LOWEST} par chalta hai; managed attribute modifier lines strip karke
     * config-driven Glyphborn lines insert karta hai.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onTooltip(ItemTooltipEvent event) {
        // Cleared before any early return, so nothing from the previous tooltip stays in the
        // session even when this stack gets no Glyphborn lines.
        ShiftStatTooltipSession.clear();

        ItemStack stack = event.getItemStack();
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128471_("glyphborn_rolled")) return;

        ItemAttributeRule rule = ItemsConfig.findRule(stack).orElse(null);
        if (rule == null) return;

        if (!tag.m_128425_("glyphborn_item_tier", Tag.TAG_INT)) {
            ItemStackNbtUtil.mutate(stack, t -> ItemRoller.ensureRolled(stack, RandomSource.m_216327_()));
            // Re-read because rolling may create or replace the tag, and the suffix and line
            // builders below must see the new tier stamp.
            tag = stack.m_41783_();
        }
        appendItemTierSuffix(event.getToolTip(), tag);

        List<Component> tip = event.getToolTip();

        RuneBonusUtil.RuneTotals runeTotals = RuneBonusUtil.aggregateFor(stack);
        // The anchor marks where the stripped lines were, so the rebuilt block can take their
        // place.
        OptionalInt stripAnchor = ItemTooltipManagedAttributeStrip.stripManagedAttributeLines(tip, tag, rule, runeTotals, stack);

        List<Component> ruleOrderLines = new ArrayList<>();
        RolledItemStatTooltipLines.appendFromRuleOrder(ruleOrderLines, stack, tag, rule, runeTotals);

        List<Component> runeOnlyLines = new ArrayList<>();
        RolledItemStatTooltipLines.appendRuneOnlyExtras(runeOnlyLines, stack, tag, rule, runeTotals);

        // An empty anchor means nothing was stripped, so a position is computed from the tooltip
        // instead.
        int insertAt = EpicFightItemTooltipCompat.shiftMeleeEpicFightTooltipActive(rule)
                ? EpicFightItemTooltipCompat.attributeBlockInsertBelowItemName(tip)
                : (stripAnchor.isPresent()
                ? stripAnchor.getAsInt()
                : ItemTooltipManagedAttributeStrip.attributeBlockInsertIndex(tip, stack, rule));
        tip.addAll(insertAt, ruleOrderLines);
        // Rune-only lines go right after the rule-ordered block, which keeps the rule order
        // intact.
        tip.addAll(insertAt + ruleOrderLines.size(), runeOnlyLines);

        // Epic Fight shift layout mein stat block ke baad ek blank line.
        int afterAttrBlock = insertAt + ruleOrderLines.size() + runeOnlyLines.size();
        boolean efMeleeShiftEpicFightLayout = EpicFightItemTooltipCompat.shiftMeleeEpicFightTooltipActive(rule);
        boolean hasStatBlockLines = !ruleOrderLines.isEmpty() || !runeOnlyLines.isEmpty();
        // The separator is added only when there is a stat block to separate.
        if (efMeleeShiftEpicFightLayout && hasStatBlockLines) {
            tip.add(afterAttrBlock, EpicFightItemTooltipCompat.blankTooltipLine());
        }

        Optional<Component> durabilityLine = RolledItemStatTooltipLines.effectiveDurabilityLine(stack, tag);
        if (efMeleeShiftEpicFightLayout && durabilityLine.isPresent()) {
            tip.add(EpicFightItemTooltipCompat.blankTooltipLine());
        }
        // When present, the durability line goes at the very end, after any blank line the Epic
        // Fight layout adds.
        durabilityLine.ifPresent(tip::add);

        // This runs after insertion, so headers left with no lines after stripping are removed.
        ItemTooltipManagedAttributeStrip.removeEmptyModifierHeaders(tip);

        EpicFightItemTooltipCompat.stripShieldGuiAttributeHeader(tip, stack);
    }

    /** {@link ItemTooltipManagedAttributeStrip#shouldStripManagedTooltipLine} ko delegate karta hai. */
    public static boolean shouldStripManagedTooltipLine(
            Component line,
            CompoundTag tag,
            ItemAttributeRule rule,
            RuneBonusUtil.RuneTotals totals,
            ItemStack stack
    ) {
        return ItemTooltipManagedAttributeStrip.shouldStripManagedTooltipLine(line, tag, rule, totals, stack);
    }

    /**
     * Item name line (index 0) ke saath tier suffix append karta hai jab {@code glyphborn_item_tier}
     * stamp mein hai. Tier index ulta dikhaya jaata hai: index 0 sabse bada shown tier hai.
     */
    private static void appendItemTierSuffix(List<Component> tooltip, CompoundTag tag) {
        if (tooltip.isEmpty()) {
            return;
        }
        // A stack that still lacks an int tier after rolling gets no suffix.
        if (!tag.m_128425_("glyphborn_item_tier", Tag.TAG_INT)) {
            return;
        }
        int tierIndex = tag.m_128451_("glyphborn_item_tier");
        int tiersCount = ItemsConfig.itemTiersCount();
        // The index counts down from the top tier. With 5 tiers, index 0 shows 5 and index 4 shows
        // 1. Index 9 is capped to 4 and also shows 1, and with 0 tiers the result is floored to 1.
        int shownTier = Math.max(1, tiersCount - Math.min(tierIndex, tiersCount - 1));
        Component baseName = tooltip.get(0);
        // The name is flattened to plain text, and the original line's style is reapplied to the
        // combined line, with the suffix itself gray.
        Component withTier = Component.m_237113_(baseName.getString())
                .m_7220_(Component.m_237110_("glyphborn.rune.tier.name_suffix", shownTier).m_130940_(ChatFormatting.GRAY))
                .m_130948_(baseName.m_7383_());
        tooltip.set(0, withTier);
    }
}
