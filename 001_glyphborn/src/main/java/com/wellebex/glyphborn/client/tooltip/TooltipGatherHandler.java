/*
 * Post-processes the tooltip element list of an item stack on the client after it has been
 * gathered, editing the list in place. The handler first strips an Epic Fight shield header and
 * managed attribute lines. It then swaps Shift stat placeholders for lines held in
 * ShiftStatTooltipSession and clears that session. Finally it appends sockets, rune affix and
 * reagent slot components, each at most once, guarded by a scan for an existing instance of its
 * type.
 */
package com.wellebex.glyphborn.client.tooltip;

import com.wellebex.glyphborn.compat.epicfight.EpicFightItemTooltipCompat;
import com.wellebex.glyphborn.config.ItemAttributeRule;
import com.wellebex.glyphborn.config.ItemsConfig;
import com.wellebex.glyphborn.item.ReagentItem;
import com.wellebex.glyphborn.itemroll.RollHelper;
import com.wellebex.glyphborn.rune.RuneBonusUtil;
import com.wellebex.glyphborn.rune.SocketUtil;
import com.mojang.datafixers.util.Either;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Injects {@link SocketsTooltipComponent}, {@link RuneAffixesTooltipComponent} and
 * {@link ReagentSlotsTooltipComponent} into the tooltip after all other entries have been collected.
 * Managed attribute lines are also stripped here, at the lowest priority, so lines added late by
 * other handlers are caught as well.
 */
@Mod.EventBusSubscriber(modid = "glyphborn", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TooltipGatherHandler {

	private TooltipGatherHandler() {}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onGatherTooltipComponents(RenderTooltipEvent.GatherComponents event) {
		// Runs after other mods add lines.
		ItemStack stack = event.getItemStack();
		// When stack.m_41619_() is true the handler returns before touching the list, so the
		// session is not cleared either.
		if (stack.m_41619_()) return;
		EpicFightItemTooltipCompat.stripShieldGuiAttributeHeaderFromGather(event.getTooltipElements(), stack);
		stripLateDuplicateAttributeLines(stack, event.getTooltipElements());
		// Placeholders must be replaced before the clear on the next line, because replacement
		// reads models from the session by index.
		replaceShiftAttrPlaceholderLines(event.getTooltipElements());
		ShiftStatTooltipSession.clear();
		// The three appends run in this order, so when several apply the sockets component comes
		// before rune affixes, which comes before reagent slots.
		maybeAddSocketsComponent(event, stack);
		maybeAddRuneAffixesComponent(event, stack);
		maybeAddReagentSlotsComponent(event, stack);
	}

	/**
	 * Removes Component lines for managed attributes on rolled items, so lines injected by other
	 * mods for those attributes are stripped too.
	 */
	private static void stripLateDuplicateAttributeLines(ItemStack stack, List<Either<FormattedText, TooltipComponent>> elements) {
		CompoundTag root = stack.m_41783_();
		// Only stacks whose tag has glyphborn_rolled set are filtered; a missing tag, a missing
		// flag or no matching config rule leaves every line in place.
		if (root == null || !root.m_128471_("glyphborn_rolled")) return;
		ItemAttributeRule rule = ItemsConfig.findRule(stack).orElse(null);
		if (rule == null) return;
		// Rune totals are aggregated once here and reused for each line checked.
		RuneBonusUtil.RuneTotals runeTotals = RuneBonusUtil.aggregateFor(stack);
		// Walks backwards so that remove(i) shifts only entries already visited; with forward
		// iteration the element after each removed line would be skipped.
		for (int i = elements.size() - 1; i >= 0; i--) {
			Either<FormattedText, TooltipComponent> el = elements.get(i);
			// TooltipComponent entries and text that is not a Component are never stripped.
			if (el.left().isEmpty()) continue;
			FormattedText ft = el.left().get();
			if (!(ft instanceof Component line)) continue;
			if (ItemTooltipHandler.shouldStripManagedTooltipLine(
					line, root, rule, runeTotals, stack)) {
				elements.remove(i);
			}
		}
	}

	/** Replaces Shift stat placeholder lines with the lines stored in the tooltip session. */
	private static void replaceShiftAttrPlaceholderLines(List<Either<FormattedText, TooltipComponent>> elements) {
		// A forward loop is fine here because set(i, ...) keeps the list size and indices
		// unchanged.
		for (int i = 0; i < elements.size(); i++) {
			Either<FormattedText, TooltipComponent> el = elements.get(i);
			if (el.left().isEmpty()) continue;
			FormattedText ft = el.left().get();
			if (!(ft instanceof Component comp)) continue;
			Integer sessionIndex = ShiftAttrPlaceholder.parseSessionIndex(comp);
			if (sessionIndex == null) continue;
			ShiftAttrLineModel model = ShiftStatTooltipSession.get(sessionIndex);
			elements.set(i, Either.left(model.toColoredComponent()));
		}
	}

	private static void maybeAddSocketsComponent(RenderTooltipEvent.GatherComponents event, ItemStack stack) {
		CompoundTag root = stack.m_41783_();
		if (root == null) return;
		// A socket count of zero or less adds nothing.
		if (SocketUtil.getSocketCount(root) <= 0) return;
		List<Either<FormattedText, TooltipComponent>> elements = event.getTooltipElements();
		// If a Sockets component is already present, no-op.
		for (Either<FormattedText, TooltipComponent> element : elements) {
			if (element.right().filter(tc -> tc instanceof SocketsTooltipComponent).isPresent()) {
				return;
			}
		}
		// Append at the end of the tooltip.
		elements.add(Either.right(new SocketsTooltipComponent(stack)));
	}

	private static void maybeAddRuneAffixesComponent(RenderTooltipEvent.GatherComponents event, ItemStack stack) {
		if (!RollHelper.isRuneItem(stack)) return;
		CompoundTag root = stack.m_41783_();
		// The rune affix list must exist as a list tag and be non-empty when read as compounds;
		// otherwise no component is added.
		if (root == null || !root.m_128425_("glyphborn_rune_affixes", Tag.TAG_LIST)
				|| root.m_128437_("glyphborn_rune_affixes", Tag.TAG_COMPOUND).isEmpty()) {
			return;
		}
		List<Either<FormattedText, TooltipComponent>> elements = event.getTooltipElements();
		for (Either<FormattedText, TooltipComponent> element : elements) {
			if (element.right().filter(tc -> tc instanceof RuneAffixesTooltipComponent).isPresent()) {
				return;
			}
		}
		elements.add(Either.right(new RuneAffixesTooltipComponent(stack)));
	}

	private static void maybeAddReagentSlotsComponent(RenderTooltipEvent.GatherComponents event, ItemStack stack) {
		// Only the item type is checked, so every ReagentItem stack gets the component whether or
		// not it has a tag.
		if (!(stack.m_41720_() instanceof ReagentItem)) return;
		List<Either<FormattedText, TooltipComponent>> elements = event.getTooltipElements();
		for (Either<FormattedText, TooltipComponent> element : elements) {
			if (element.right().filter(tc -> tc instanceof ReagentSlotsTooltipComponent).isPresent()) {
				return;
			}
		}
		elements.add(Either.right(new ReagentSlotsTooltipComponent(stack)));
	}
}
