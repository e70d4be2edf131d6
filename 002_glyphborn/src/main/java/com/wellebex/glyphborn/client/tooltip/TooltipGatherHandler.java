/*
 * Adjusts item tooltips on the client while their components are gathered, running at lowest
 * priority so that lines added by other listeners are already in the list. For a non-empty stack
 * it first removes lines: the Epic Fight shield header, then managed attribute lines on rolled
 * items. It then swaps placeholder lines for colored lines stored in ShiftStatTooltipSession and
 * clears that session. Last, it appends a sockets, rune-affixes and reagent-slots component,
 * adding each only when the stack qualifies and the list holds none of that type yet.
 */
package com.wellebex.glyphborn.client.tooltip;

import com.wellebex.glyphborn.compat.epicfight.EpicFightItemTooltipCompat;
import com.wellebex.glyphborn.config.ItemsConfig;
import com.wellebex.glyphborn.item.ReagentItem;
import com.wellebex.glyphborn.itemroll.RollHelper;
import com.wellebex.glyphborn.rune.RuneBonusUtil;
import com.wellebex.glyphborn.rune.SocketUtil;
import com.wellebex.glyphborn.util.ItemStackNbtUtil;
import com.mojang.datafixers.util.Either;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;

@EventBusSubscriber(modid = "glyphborn", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class TooltipGatherHandler {

    private TooltipGatherHandler() {}

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onGatherTooltipComponents(RenderTooltipEvent.GatherComponents event) {
        ItemStack stack = event.getItemStack();
        // An empty stack leaves the gathered list untouched and adds no components.
        if (stack.isEmpty()) return;
        EpicFightItemTooltipCompat.stripShieldGuiAttributeHeaderFromGather(event.getTooltipElements(), stack);
        stripLateDuplicateAttributeLines(stack, event.getTooltipElements());
        replaceShiftAttrPlaceholderLines(event.getTooltipElements());
        // The session is cleared only after replaceShiftAttrPlaceholderLines has read its entries
        // by index.
        ShiftStatTooltipSession.clear();
        maybeAddSocketsComponent(event, stack);
        maybeAddRuneAffixesComponent(event, stack);
        maybeAddReagentSlotsComponent(event, stack);
    }

    /**
     * Applies only to stacks whose tag has glyphborn_rolled set and that match an ItemsConfig
     * rule. The list is walked from the end so that removing index i never shifts an entry not yet
     * visited; with five entries, removing index 3 leaves indexes 0 to 2 in place.
     */
    private static void stripLateDuplicateAttributeLines(ItemStack stack, List<Either<FormattedText, TooltipComponent>> elements) {
        CompoundTag tag = ItemStackNbtUtil.read(stack);
        // CompoundTag.getBoolean yields false when the key is absent, so unrolled items return
        // here.
        if (tag == null || !tag.getBoolean("glyphborn_rolled")) return;
        var ruleOpt = ItemsConfig.findRule(stack);
        if (ruleOpt.isEmpty()) return;
        var rule = ruleOpt.get();
        // The rune bonus totals are computed once and shared by every per-line check below.
        var totals = RuneBonusUtil.aggregateFor(stack);
        for (int i = elements.size() - 1; i >= 0; i--) {
            Either<FormattedText, TooltipComponent> el = elements.get(i);
            if (el.left().isEmpty()) continue;
            FormattedText ft = el.left().get();
            // Only Component lines are tested; other text and every TooltipComponent entry are
            // kept.
            if (!(ft instanceof Component line)) continue;
            if (ItemTooltipHandler.shouldStripManagedTooltipLine(line, tag, rule, totals, stack)) {
                elements.remove(i);
            }
        }
    }

    /**
     * Uses set rather than remove, so the list length stays fixed and a forward scan is safe.
     * Lines without a parsable session index are left unchanged.
     */
    private static void replaceShiftAttrPlaceholderLines(List<Either<FormattedText, TooltipComponent>> elements) {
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

    /**
     * Needs a tag with a socket count above zero.
     */
    private static void maybeAddSocketsComponent(RenderTooltipEvent.GatherComponents event, ItemStack stack) {
        CompoundTag tag = ItemStackNbtUtil.read(stack);
        if (tag == null || SocketUtil.getSocketCount(tag) <= 0) return;
        List<Either<FormattedText, TooltipComponent>> elements = event.getTooltipElements();
        for (Either<FormattedText, TooltipComponent> element : elements) {
            // An existing SocketsTooltipComponent anywhere in the list stops a second one from
            // being added.
            if (element.right().filter(tc -> tc instanceof SocketsTooltipComponent).isPresent()) {
                return;
            }
        }
        elements.add(Either.right(new SocketsTooltipComponent(stack)));
    }

    private static void maybeAddRuneAffixesComponent(RenderTooltipEvent.GatherComponents event, ItemStack stack) {
        if (!RollHelper.isRuneItem(stack)) return;
        CompoundTag tag = ItemStackNbtUtil.read(stack);
        // contains with TAG_LIST checks the stored type, and getList yields an empty list when its
        // elements are not compounds, so both cases skip the component.
        if (tag == null || !tag.contains("glyphborn_rune_affixes", Tag.TAG_LIST) || tag.getList("glyphborn_rune_affixes", Tag.TAG_COMPOUND).isEmpty()) {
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
        // Reagent items get the component from their item type alone, with no tag check.
        if (!(stack.getItem() instanceof ReagentItem)) return;
        List<Either<FormattedText, TooltipComponent>> elements = event.getTooltipElements();
        for (Either<FormattedText, TooltipComponent> element : elements) {
            if (element.right().filter(tc -> tc instanceof ReagentSlotsTooltipComponent).isPresent()) {
                return;
            }
        }
        elements.add(Either.right(new ReagentSlotsTooltipComponent(stack)));
    }
}
