/*
 * Rewrites the client tooltip of rolled items at the lowest listener priority, so lines added by
 * higher-priority listeners are already present. It first adds a tier suffix to the name line,
 * then removes the lines for stats the mod manages and inserts rebuilt stat lines in their place.
 * An effective durability line goes at the end. The Epic Fight melee layout moves the block below
 * the item name and adds blank separators. Empty modifier headers are removed only after every
 * insertion, so each header is judged against the final layout.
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
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@EventBusSubscriber(modid = "glyphborn", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class ItemTooltipHandler {
    private ItemTooltipHandler() {}

    /**
     * Strip vanilla attribute-modifier lines, rebuild from {@code roll_order}, optional rune-only extras;
     * then the durability line; empty modifier headers removed last.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onTooltip(ItemTooltipEvent event) {
        // Cleared before any early return, so every tooltip event starts with an empty session,
        // including events for items this handler then skips.
        ShiftStatTooltipSession.clear();
        ItemStack stack = event.getItemStack();
        CompoundTag tag = ItemStackNbtUtil.read(stack);
        // Only stacks that carry data flagged glyphborn_rolled are changed; any other stack keeps
        // its tooltip unchanged.
        if (tag == null || !tag.getBoolean("glyphborn_rolled")) {
            return;
        }

        Optional<ItemAttributeRule> rule = ItemsConfig.findRule(stack);
        // A rolled stack that no item rule matches is also left unchanged.
        if (rule.isEmpty()) {
            return;
        }
        ItemAttributeRule itemRule = rule.get();

        // A rolled stack with no stored tier is rolled again through ensureRolled with a fresh
        // random source. The tag is then read again so the later steps see the written tier.
        if (!tag.contains("glyphborn_item_tier", Tag.TAG_INT)) {
            ItemStackNbtUtil.mutate(stack, m -> ItemRoller.ensureRolled(stack, RandomSource.create()));
            tag = ItemStackNbtUtil.read(stack);
            if (tag == null) {
                return;
            }
        }

        // The suffix is added before stripping, and it only rewrites index 0, so the indices that
        // stripping and insertion work on are not shifted.
        appendItemTierSuffix(event.getToolTip(), tag);

        List<Component> tip = event.getToolTip();
        RuneBonusUtil.RuneTotals runeTotals = RuneBonusUtil.aggregateFor(stack);
        // Stripping runs before insertion so that the index of the first removed line can serve as
        // the insert point, which keeps the rebuilt block where the old stat lines stood.
        OptionalInt stripAnchor =
                ItemTooltipManagedAttributeStrip.stripManagedAttributeLines(tip, tag, itemRule, runeTotals, stack);
        List<Component> ruleOrderLines = new ArrayList<>();
        RolledItemStatTooltipLines.appendFromRuleOrder(ruleOrderLines, stack, tag, itemRule, runeTotals);
        List<Component> runeOnlyLines = new ArrayList<>();
        RolledItemStatTooltipLines.appendRuneOnlyExtras(runeOnlyLines, stack, tag, itemRule, runeTotals);

        int insertAt;
        // The Epic Fight melee layout always goes below the item name. Otherwise the strip anchor
        // is used, and when nothing was stripped the position comes from the modifier headers.
        if (EpicFightItemTooltipCompat.shiftMeleeEpicFightTooltipActive(itemRule)) {
            insertAt = EpicFightItemTooltipCompat.attributeBlockInsertBelowItemName(tip);
        } else {
            insertAt = stripAnchor.isPresent()
                    ? stripAnchor.getAsInt()
                    : ItemTooltipManagedAttributeStrip.attributeBlockInsertIndex(tip, stack, itemRule);
        }
        tip.addAll(insertAt, ruleOrderLines);
        // Rune-only lines follow directly after the rule-order lines, with no gap between them.
        tip.addAll(insertAt + ruleOrderLines.size(), runeOnlyLines);
        // Per-attribute lines come from ruleOrderLines / runeOnlyLines only.
        int afterAttrBlock = insertAt + ruleOrderLines.size() + runeOnlyLines.size();
        boolean efMeleeShiftEpicFightLayout =
                EpicFightItemTooltipCompat.shiftMeleeEpicFightTooltipActive(itemRule);
        boolean hasStatBlockLines = !ruleOrderLines.isEmpty() || !runeOnlyLines.isEmpty();
        // In the Epic Fight melee layout a blank line closes the stat block, but only when the
        // block has at least one line.
        if (efMeleeShiftEpicFightLayout && hasStatBlockLines) {
            tip.add(afterAttrBlock, EpicFightItemTooltipCompat.blankTooltipLine());
        }
        Optional<Component> durabilityLine =
                RolledItemStatTooltipLines.effectiveDurabilityLine(stack, tag);
        // Blank before the durability line for the MELEE + Epic Fight layout.
        if (efMeleeShiftEpicFightLayout && durabilityLine.isPresent()) {
            // The durability line is appended at the very end of the tooltip, not next to the stat
            // block. In the Epic Fight melee layout it gets a blank line before it.
            tip.add(EpicFightItemTooltipCompat.blankTooltipLine());
        }
        durabilityLine.ifPresent(tip::add);

        // This runs after all insertions, so a header whose section now holds rebuilt lines is
        // kept.
        ItemTooltipManagedAttributeStrip.removeEmptyModifierHeaders(tip);
        EpicFightItemTooltipCompat.stripShieldGuiAttributeHeader(tip, stack);
    }

    /**
     * @return true if this line shows a stat we also rebuild (same matching as {@link #onTooltip}).
     */
    public static boolean shouldStripManagedTooltipLine(
            Component line, CompoundTag tag, ItemAttributeRule rule, RuneBonusUtil.RuneTotals totals, ItemStack stack) {
        // Delegates with the same arguments, so outside callers get exactly the matching that
        // onTooltip uses when it strips lines.
        return ItemTooltipManagedAttributeStrip.shouldStripManagedTooltipLine(line, tag, rule, totals, stack);
    }

    /** Tier index 0 shows as the highest number (tiers count), the last index as 1. */
    private static void appendItemTierSuffix(List<Component> tooltip, CompoundTag tag) {
        if (tooltip.isEmpty()) {
            return;
        }
        if (!tag.contains("glyphborn_item_tier", Tag.TAG_INT)) {
            return;
        }
        // With 5 tiers, index 0 shows 5 and index 4 shows 1. An index of 9 is capped to 4 and also
        // shows 1. With 0 tiers, index 0 gives max(1, 0 - (-1)), which is 1.
        int tierIndex = tag.getInt("glyphborn_item_tier");
        int tiersCount = ItemsConfig.itemTiersCount();
        // The shown tier is never below 1.
        int shownTier = Math.max(1, tiersCount - Math.min(tierIndex, tiersCount - 1));
        Component baseName = tooltip.get(0);
        // The name is flattened to plain text and only its outer style is reapplied, so styles on
        // child parts of the original name do not carry over. The tier suffix is gray.
        Component withTier = Component.literal(baseName.getString())
                .append(Component.translatable("glyphborn.rune.tier.name_suffix", shownTier)
                        .withStyle(ChatFormatting.GRAY))
                .withStyle(baseName.getStyle());
        tooltip.set(0, withTier);
    }

}
