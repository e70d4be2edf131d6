/*
 * Lets a reagent hold modifier items in its own NBT and spend them on a piece of equipment that
 * has an ItemsConfig rule, changing that item's affix rolls and tiers. Modifiers go in and come
 * out by clicking the reagent in an inventory slot. getStoredItems and setStoredItems decode and
 * rewrite the list kept under TAG_SLOTS each time it is needed, so no item list is cached on the
 * object. The tooltip and applyToEquipment count the stored modifiers by effect type in the same
 * way. applyToEquipment runs reforge, targeting, tier reroll and base reroll in that order, and
 * they share the alreadyProcessed and priorityAffixes lists, so later steps skip affixes that were
 * already handled and prefer the targeted ones. Corruption runs last.
 */
package com.wellebex.glyphborn.item;

import com.wellebex.glyphborn.attribute.AttributeNbt;
import com.wellebex.glyphborn.attribute.PseudoAttributes;
import com.wellebex.glyphborn.config.AttributeRollRule;
import com.wellebex.glyphborn.config.CommonConfig;
import com.wellebex.glyphborn.config.ItemAttributeRule;
import com.wellebex.glyphborn.config.ItemsConfig;
import com.wellebex.glyphborn.itemroll.ItemRoller;
import com.wellebex.glyphborn.util.ItemStackNbtUtil;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class ReagentItem extends Item {

    /**
     * Each list entry is a compound holding the item's registry id string under TAG_SLOT_ITEM and
     * its count under TAG_SLOT_COUNT.
     */
    private static final String TAG_SLOTS = "glyphborn_reagent_slots";
    private static final String TAG_SLOT_ITEM = "item";
    private static final String TAG_SLOT_COUNT = "count";

    public ReagentItem(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The stored items are decoded again from the stack's tag on each call, so the tooltip
        // always matches the current NBT.
        List<ItemStack> stored = getStoredItems(stack);
        tooltip.addAll(buildEffectDescription(stored));
    }

    /**
     * Counts the stored modifiers by their configured effect type, using the same rules as
     * applyToEquipment, and adds one line for each active effect. For example, two amplification
     * modifiers and one tier reroll give a tier reroll line with n = 3 and count 1, and no base
     * line.
     */
    private static List<Component> buildEffectDescription(List<ItemStack> stored) {
        List<Component> lines = new ArrayList<>();

        int tierReroll = 0;
        int amplification = 0;
        int targetWorst = 0;
        int targetBest = 0;
        int reforge = 0;
        int corruption = 0;
        boolean hasRedefinition = false;

        for (ItemStack s : stored) {
            ResourceLocation id = getItemId(s);
            CommonConfig.ReagentEffectType effect = CommonConfig.getReagentEffect(id);
            // Items with no configured effect add nothing to any count.
            if (effect == null) continue;
            switch (effect) {
                case TIER_REROLL -> tierReroll++;
                case AMPLIFICATION -> amplification++;
                case TARGET_WORST -> targetWorst++;
                case TARGET_BEST -> targetBest++;
                case REFORGE -> reforge++;
                case CORRUPTION -> corruption++;
                // Redefinition is a flag rather than a count, so a second redefinition adds
                // nothing.
                case REDEFINITION -> hasRedefinition = true;
            }
        }

        if (hasRedefinition) {
            lines.add(Component.m_237115_("glyphborn.reagent.effect.redefinition").m_130940_(ChatFormatting.YELLOW));
        }

        // Strong effects replace the base reroll
        boolean hasStrongEffects = tierReroll > 0 || corruption > 0 || reforge > 0 || hasRedefinition;
        if (!hasStrongEffects) {
            // This matches baseN in applyToEquipment. For example, amplification 2 means three
            // random affix rerolls.
            int baseN = 1 + amplification;
            lines.add(Component.m_237110_("glyphborn.reagent.effect.base", formatYellow(baseN)).m_130940_(ChatFormatting.GRAY));
        }

        if (tierReroll > 0) {
            int n = 1 + amplification;
            lines.add(Component.m_237110_("glyphborn.reagent.effect.tier_reroll",
                    formatYellow(n), formatYellow(tierReroll)).m_130940_(ChatFormatting.GRAY));
        }
        if (corruption > 0) {
            // This uses the same ceiling as applyCorruption: 5 with no amplification, 10 with one
            // amplification.
            int maxPercent = (1 + amplification) * 5;
            lines.add(Component.m_237110_("glyphborn.reagent.effect.corruption",
                    formatYellow(maxPercent)).m_130940_(ChatFormatting.GRAY));
        }

        // Targeting lines are indented and shown darker because they only steer which affixes the
        // other effects pick.
        if (targetWorst > 0) {
            lines.add(Component.m_237113_("  ").m_7220_(Component.m_237110_("glyphborn.reagent.effect.target_worst", formatYellow(targetWorst))).m_130940_(ChatFormatting.DARK_GRAY));
        }
        if (targetBest > 0) {
            lines.add(Component.m_237113_("  ").m_7220_(Component.m_237110_("glyphborn.reagent.effect.target_best", formatYellow(targetBest))).m_130940_(ChatFormatting.DARK_GRAY));
        }

        if (reforge > 0) {
            lines.add(Component.m_237110_("glyphborn.reagent.effect.reforge",
                    formatYellow(reforge)).m_130940_(ChatFormatting.GRAY));
        }

        if (lines.isEmpty()) {
            int baseN = 1 + amplification;
            lines.add(Component.m_237110_("glyphborn.reagent.effect.base", formatYellow(baseN)).m_130940_(ChatFormatting.GRAY));
        }

        return lines;
    }

    private static Component formatYellow(int value) {
        return Component.m_237113_(String.valueOf(value)).m_130940_(ChatFormatting.YELLOW);
    }

    /**
     * On a primary click, one item from the cursor is added if it is a configured modifier, and
     * the cursor slot is then rewritten through slotAccess. On a secondary click with an empty
     * cursor, the last stored modifier is popped onto the cursor. The method returns true only
     * when something moved.
     */
    @Override
    public boolean m_142305_(ItemStack reagentStack, ItemStack cursorStack,
                               Slot slot, ClickAction action, Player player, SlotAccess slotAccess) {
        if (action == ClickAction.PRIMARY) {
            // Anything that is not a modifier is rejected before the reagent's NBT is read.
            if (!isValidModifier(cursorStack)) return false;
            boolean inserted = tryInsertItem(reagentStack, cursorStack, player);
            if (inserted) {
                cursorStack.m_41774_(1);
                slotAccess.m_142104_(cursorStack.m_41619_() ? ItemStack.f_41583_ : cursorStack);
            }
            return inserted;
        }
        // Extraction requires an empty cursor because the extracted stack is written straight into
        // the cursor slot.
        if (action == ClickAction.SECONDARY && cursorStack.m_41619_()) {
            ItemStack extracted = extractLastItem(reagentStack);
            if (!extracted.m_41619_()) {
                slotAccess.m_142104_(extracted);
                player.m_5496_(SoundEvents.f_184216_, 0.8f, 1.0f);
                return true;
            }
        }
        return false;
    }

    /**
     * Only a primary action on a non-empty target that has an ItemsConfig rule applies the
     * reagent. Any other target leaves the reagent unused.
     */
    @Override
    public boolean m_142207_(ItemStack reagentStack, Slot targetSlot,
                              ClickAction action, Player player) {
        if (action != ClickAction.PRIMARY) return false;
        ItemStack target = targetSlot.m_7993_();
        if (target.m_41619_()) return false;
        ItemAttributeRule rule = ItemsConfig.findRule(target).orElse(null);
        if (rule != null) {
            return applyToEquipment(reagentStack, targetSlot, player, rule);
        }
        return false;
    }

    private static boolean isValidModifier(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        return CommonConfig.isReagentModifier(id);
    }

    private static ResourceLocation getItemId(ItemStack stack) {
        return BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
    }

    /**
     * The checks run in this order: redefinition exclusivity, then the configured slot capacity.
     * Every rejection returns before the reagent's NBT is written, and the caller changes the
     * cursor only when this method returns true.
     */
    private static boolean tryInsertItem(ItemStack reagent, ItemStack toInsert, Player player) {
        int slotCount = CommonConfig.reagentSlots();
        List<ItemStack> stored = getStoredItems(reagent);
        ResourceLocation newId = getItemId(toInsert);
        CommonConfig.ReagentEffectType newEffect = CommonConfig.getReagentEffect(newId);
        boolean isRedefinition = newEffect == CommonConfig.ReagentEffectType.REDEFINITION;
        boolean hasRedefinition = stored.stream().anyMatch(s ->
                CommonConfig.getReagentEffect(getItemId(s)) == CommonConfig.ReagentEffectType.REDEFINITION);
        // A redefinition modifier can only occupy the reagent alone
        if (isRedefinition && !stored.isEmpty()) return false;
        // This is the reverse of the rule above: once a redefinition is stored, nothing else can
        // be added.
        if (!isRedefinition && hasRedefinition) return false;
        // With reagentSlots at 3, a fourth insert is refused. The check uses the decoded list, so
        // entries that fail to decode do not count.
        if (stored.size() >= slotCount) return false;

        ItemStack copy = toInsert.m_41777_();
        copy.m_41764_(1);
        stored.add(copy);
        // The whole list is rewritten, not appended to in place.
        setStoredItems(reagent, stored);
        player.m_5496_(SoundEvents.f_184215_, 0.8f, 1.0f);
        return true;
    }

    /**
     * ensureRolled runs first so the target has affix rolls to pick from. Reforge runs before
     * targeting because lowering the item tier can clamp affix tiers, and targeting sorts by those
     * current tiers. Targeting only fills priorityAffixes, which tier reroll and base reroll then
     * use. alreadyProcessed stops one affix from being rerolled twice in a single use.
     */
    private static boolean applyToEquipment(ItemStack reagentStack, Slot targetSlot, Player player, ItemAttributeRule rule) {
        ItemStack target = targetSlot.m_7993_();
        ItemRoller.ensureRolled(target, player.m_217043_());
        List<ItemStack> stored = getStoredItems(reagentStack);

        List<ResourceLocation> affectedAffixes = new ArrayList<>();
        int tierRerollCount = 0;
        int amplificationCount = 0;
        int targetWorstCount = 0;
        int targetBestCount = 0;
        int reforgeCount = 0;
        int corruptionCount = 0;
        boolean hasRedefinition = false;

        for (ItemStack s : stored) {
            ResourceLocation id = getItemId(s);
            CommonConfig.ReagentEffectType effect = CommonConfig.getReagentEffect(id);
            if (effect == null) continue;
            switch (effect) {
                case TIER_REROLL -> tierRerollCount++;
                case AMPLIFICATION -> amplificationCount++;
                case TARGET_WORST -> targetWorstCount++;
                case TARGET_BEST -> targetBestCount++;
                case REFORGE -> reforgeCount++;
                case CORRUPTION -> corruptionCount++;
                case REDEFINITION -> hasRedefinition = true;
            }
        }

        // The tier reroll shift is at most 1 + amplification. Reforge's range depends only on the
        // number of reforge modifiers, so amplification does not widen it.
        int tierRerollN = 1 + amplificationCount;
        int reforgeN = reforgeCount;
        int baseN = 1 + amplificationCount;
        boolean skipBaseEffect = tierRerollCount > 0 || corruptionCount > 0 || reforgeCount > 0 || hasRedefinition;

        List<ResourceLocation> alreadyProcessed = new ArrayList<>();
        List<ResourceLocation> priorityAffixes = new ArrayList<>();

        // Redefinition rerolls everything from scratch, so reforge, targeting, tier reroll and
        // base reroll are skipped. Corruption is checked outside this branch.
        if (hasRedefinition) {
            applyRedefinition(target, player, rule, affectedAffixes);
        } else {
            if (reforgeCount > 0) {
                applyReforge(target, player, reforgeN);
            }
            if (targetWorstCount > 0) {
                applyTargeting(target, rule, player, priorityAffixes, targetWorstCount, true);
            }
            if (targetBestCount > 0) {
                applyTargeting(target, rule, player, priorityAffixes, targetBestCount, false);
            }
            if (tierRerollCount > 0) {
                applyTierReroll(target, rule, player, affectedAffixes, alreadyProcessed, priorityAffixes, tierRerollN, tierRerollCount);
            }
            if (!skipBaseEffect) {
                // This rerolls up to baseN different affixes and stops early when none are left.
                // For example, baseN 3 with two eligible affixes rerolls two.
                for (int i = 0; i < baseN; i++) {
                    ResourceLocation baseRerolled = pickRandomUnlockedAffix(target, rule, player, alreadyProcessed, priorityAffixes);
                    if (baseRerolled == null) break;
                    alreadyProcessed.add(baseRerolled);
                    ItemRoller.rerollOneAffix(target, player.m_217043_(), baseRerolled);
                    if (!affectedAffixes.contains(baseRerolled)) affectedAffixes.add(baseRerolled);
                }
            }
        }
        // Corruption runs after every other effect and locks the affix it picks.
        if (corruptionCount > 0) {
            applyCorruption(target, rule, player, amplificationCount);
        }

        // The reagent is used up whenever this point is reached, even if no affix actually
        // changed.
        reagentStack.m_41774_(1);
        targetSlot.m_6654_();
        player.f_36096_.m_38946_();
        player.m_5496_(SoundEvents.f_12396_, 0.7f, 0.9f + player.m_9236_().m_213780_().m_188501_() * 0.3f);
        return true;
    }

    /**
     * affixCount, the number of tier reroll modifiers, sets how many affixes are shifted. n caps
     * how far each one moves. The ceiling is the item's tier, or the highest tier index when the
     * item has none recorded.
     */
    private static void applyTierReroll(ItemStack target, ItemAttributeRule rule, Player player,
                                    List<ResourceLocation> affected, List<ResourceLocation> alreadyProcessed,
                                    List<ResourceLocation> priorityAffixes, int n, int affixCount) {
        int tierCount = ItemsConfig.itemTiersCount();
        int affixCeil = getItemTier(target, tierCount - 1);
        for (int i = 0; i < affixCount; i++) {
            ResourceLocation id = pickRandomUnlockedAffix(target, rule, player, alreadyProcessed, priorityAffixes);
            if (id == null) break;
            alreadyProcessed.add(id);

            int currentTier = getAffixTier(target, id);
            int delta = 1 + player.m_217043_().m_188503_(n);
            boolean positive = player.m_217043_().m_188499_();
            // Affixes at the item's tier ceiling can only drop; lowest tier can only rise
            if (currentTier > 0) {
                // At or above the ceiling, the shift is always downward whatever the coin flip
                // says. For example, tier 3 with ceiling 3 and a draw of 2 gives -2. Tier 0, or no
                // recorded tier (-1), keeps a positive shift.
                if (currentTier >= affixCeil) delta = -delta;
                else if (!positive) delta = -delta;
            }

            // Clamping, and deciding whether the tier changed, are left to shiftAffixTier. Only
            // reported changes are recorded.
            boolean changed = ItemRoller.shiftAffixTier(target, id, delta, player.m_217043_());
            if (changed && !affected.contains(id)) affected.add(id);
        }
    }

    /**
     * Returns -1 when the stack has no tag. Otherwise it returns AttributeNbt's value.
     */
    private static int getAffixTier(ItemStack target, ResourceLocation id) {
        CompoundTag tag = ItemStackNbtUtil.read(target);
        if (tag == null) return -1;
        return AttributeNbt.getAffixTier(tag, id);
    }

    /**
     * Returns the fallback both when there is no tag and when there is no int under the key.
     */
    private static int getItemTier(ItemStack target, int fallback) {
        CompoundTag tag = ItemStackNbtUtil.read(target);
        if (tag == null) return fallback;
        return tag.m_128425_("glyphborn_item_tier", Tag.TAG_INT)
                ? tag.m_128451_("glyphborn_item_tier") : fallback;
    }

    /**
     * Uses the same eligibility filter as pickRandomUnlockedAffix, but without alreadyProcessed.
     * Candidates are sorted by tier, ascending for worst and descending for best, and the first
     * count of them go into priorityAffixes. It never writes NBT. When both worst and best are
     * used, their picks are combined in the same list.
     */
    private static void applyTargeting(ItemStack target, ItemAttributeRule rule, Player player,
                                   List<ResourceLocation> priorityAffixes, int count, boolean targetWorst) {
        CompoundTag tag = ItemStackNbtUtil.read(target);
        if (tag == null) return;
        CompoundTag attrRolls = tag.m_128425_("glyphborn_attr", Tag.TAG_COMPOUND)
                ? tag.m_128469_("glyphborn_attr") : new CompoundTag();

        List<ResourceLocation> allCandidates = new ArrayList<>();
        for (AttributeRollRule ar : rule.attributeRolls()) {
            if (ar.isDisabled()) continue;
            ResourceLocation id = ar.attributeId();
            if (!attrRolls.m_128425_(id.toString(), Tag.TAG_COMPOUND)) continue;
            if (AttributeNbt.isAffixLocked(tag, id)) continue;
            if (id.equals(PseudoAttributes.DURABILITY)) continue;
            // An attribute that is not a pseudo attribute must be present in
            // BuiltInRegistries.f_256951_ to be eligible.
            if (!PseudoAttributes.isPseudo(id) && !BuiltInRegistries.f_256951_.m_7804_(id)) continue;
            allCandidates.add(id);
        }

        if (allCandidates.isEmpty()) return;

        // The tag is re-read on every comparison. List.sort is stable, so equal tiers keep their
        // config order, and affixes with no tier (-1) sort first when targeting worst.
        allCandidates.sort((a, b) -> {
            int tierA = getAffixTier(target, a);
            int tierB = getAffixTier(target, b);
            return targetWorst ? Integer.compare(tierA, tierB) : Integer.compare(tierB, tierA);
        });

        // For example, count 2 with five candidates marks two, and count 3 with one candidate
        // marks one.
        int actualCount = Math.min(count, allCandidates.size());
        for (int i = 0; i < actualCount; i++) {
            ResourceLocation selected = allCandidates.get(i);
            if (!priorityAffixes.contains(selected)) {
                priorityAffixes.add(selected);
            }
        }
    }

    /**
     * The item tier defaults to maxTier when it is absent. From tier 0 the shift is always upward,
     * from maxTier always downward, and otherwise a coin flip decides. The result is clamped to
     * 0..maxTier. For example, maxTier 4, current tier 3 and an upward shift of 2 gives 5, which
     * is clamped to 4.
     */
    private static void applyReforge(ItemStack target, Player player, int n) {
        CompoundTag tag = ItemStackNbtUtil.read(target);
        if (tag == null) return;

        int tierCount = ItemsConfig.itemTiersCount();
        int maxTier = tierCount - 1;
        int currentItemTier = tag.m_128425_("glyphborn_item_tier", Tag.TAG_INT)
                ? tag.m_128451_("glyphborn_item_tier") : maxTier;
        // n is at least 1 here because the caller only reforges when reforgeCount > 0.
        int delta = 1 + player.m_217043_().m_188503_(n);
        boolean positive = player.m_217043_().m_188499_();
        int signedDelta;
        if (currentItemTier <= 0) {
            signedDelta = delta;
        } else if (currentItemTier >= maxTier) {
            signedDelta = -delta;
        } else {
            signedDelta = positive ? delta : -delta;
        }
        int newItemTier = Math.max(0, Math.min(maxTier, currentItemTier + signedDelta));

        ItemStackNbtUtil.mutate(target, t -> t.m_128405_("glyphborn_item_tier", newItemTier));
        // Only a downward move clamps the affix tiers. Raising the item tier leaves the affixes
        // unchanged.
        if (newItemTier < currentItemTier) {
            ItemRoller.clampAffixTiersToItemTier(target, newItemTier, player.m_217043_());
        }
    }

    /**
     * Clears the rolled marker, the item tier and all attribute rolls, then calls ensureRolled on
     * the target again.
     */
    private static void applyRedefinition(ItemStack target, Player player, ItemAttributeRule rule,
                                      List<ResourceLocation> affected) {
        ItemStackNbtUtil.mutate(target, tag -> {
            tag.m_128473_("glyphborn_rolled");
            tag.m_128473_("glyphborn_item_tier");
            if (tag.m_128425_("glyphborn_attr", Tag.TAG_COMPOUND)) {
                tag.m_128473_("glyphborn_attr");
            }
        });
        // Every enabled attribute in the rule is recorded as affected, whether or not it ends up
        // rolled.
        for (AttributeRollRule ar : rule.attributeRolls()) {
            if (!ar.isDisabled()) {
                affected.add(ar.attributeId());
            }
        }

        ItemRoller.ensureRolled(target, player.m_217043_());
    }

    /**
     * Picks one eligible affix with no exclusion or priority lists, so targeting does not steer
     * it. The multiplicative and additive parts of the roll are both scaled by the same factor.
     * For example, percent 8 gives 1.08 if the flip is positive and 0.92 if not.
     */
    private static void applyCorruption(ItemStack target, ItemAttributeRule rule, Player player, int amplification) {
        int maxPercent = (1 + amplification) * 5;
        ResourceLocation chosen = pickRandomUnlockedAffix(target, rule, player, null, null);
        if (chosen == null) return;

        int percent = 5 + player.m_217043_().m_188503_(maxPercent - 4);
        float factor = 1f + (player.m_217043_().m_188499_() ? percent / 100.0f : -percent / 100.0f);
        // Scales the roll beyond its bounds and locks the affix against further changes
        ItemStackNbtUtil.mutate(target, t -> {
            float m = AttributeNbt.getRollMul(t, chosen);
            float a = AttributeNbt.getRollAdd(t, chosen);
            float newM = m * factor;
            float newA = a * factor;
            float rLo = AttributeNbt.rollBoundMulMin(t, chosen);
            float rHi = AttributeNbt.rollBoundMulMax(t, chosen);
            float aLo = AttributeNbt.rollBoundAddMin(t, chosen);
            float aHi = AttributeNbt.rollBoundAddMax(t, chosen);
            AttributeNbt.putRoll(t, chosen, newM, newA, rLo, rHi, aLo, aHi);
            int tier = AttributeNbt.getAffixTier(t, chosen);
            // The tier is written back only when one was recorded, meaning it is non-negative.
            if (tier >= 0) {
                AttributeNbt.putAffixTier(t, chosen, tier);
            }
            // Once locked, the affix is skipped by pickRandomUnlockedAffix and applyTargeting on
            // later uses.
            AttributeNbt.setAffixLocked(t, chosen);
        });
    }

    /**
     * Both lists may be null, in which case they are ignored. Returns null when no affix is
     * eligible.
     */
    private static ResourceLocation pickRandomUnlockedAffix(ItemStack target, ItemAttributeRule rule,
                                                            Player player, List<ResourceLocation> alreadyProcessed,
                                                            List<ResourceLocation> priorityAffixes) {
        CompoundTag tag = ItemStackNbtUtil.read(target);
        if (tag == null) return null;
        CompoundTag attrRolls = tag.m_128425_("glyphborn_attr", Tag.TAG_COMPOUND)
                ? tag.m_128469_("glyphborn_attr") : new CompoundTag();

        List<ResourceLocation> candidates = new ArrayList<>();
        for (AttributeRollRule ar : rule.attributeRolls()) {
            if (ar.isDisabled()) continue;
            ResourceLocation id = ar.attributeId();
            if (!attrRolls.m_128425_(id.toString(), Tag.TAG_COMPOUND)) continue;
            if (AttributeNbt.isAffixLocked(tag, id)) continue;
            if (alreadyProcessed != null && alreadyProcessed.contains(id)) continue;
            // The durability pseudo attribute is never picked.
            if (id.equals(PseudoAttributes.DURABILITY)) continue;
            if (!PseudoAttributes.isPseudo(id) && !BuiltInRegistries.f_256951_.m_7804_(id)) continue;
            candidates.add(id);
        }
        if (priorityAffixes != null && !priorityAffixes.isEmpty()) {
            List<ResourceLocation> priorityCandidates = new ArrayList<>();
            for (ResourceLocation id : candidates) {
                if (priorityAffixes.contains(id)) priorityCandidates.add(id);
            }
            // The priority set only narrows the choice when some of its affixes are still
            // eligible. For example, if the only prioritised affix was already processed, the pick
            // falls back to the whole pool.
            if (!priorityCandidates.isEmpty()) candidates = priorityCandidates;
        }
        if (candidates.isEmpty()) return null;
        return candidates.get(player.m_217043_().m_188503_(candidates.size()));
    }

    /**
     * Builds new stacks on every call, so changing the returned list does not touch the reagent
     * until setStoredItems is called. Entries that fail the id, item or m_41619_ checks are
     * dropped, and a later write removes them for good.
     */
    public static List<ItemStack> getStoredItems(ItemStack reagent) {
        List<ItemStack> out = new ArrayList<>();
        CompoundTag tag = ItemStackNbtUtil.read(reagent);
        if (tag == null) return out;
        if (!tag.m_128425_(TAG_SLOTS, Tag.TAG_LIST)) return out;
        ListTag list = tag.m_128437_(TAG_SLOTS, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            String idStr = entry.m_128461_(TAG_SLOT_ITEM);
            int count = entry.m_128451_(TAG_SLOT_COUNT);
            ResourceLocation id = ResourceLocation.m_135820_(idStr);
            if (id == null) continue;
            Item item = BuiltInRegistries.f_257033_.m_7745_(id);
            if (item == null) continue;
            ItemStack s = new ItemStack(item, count);
            if (!s.m_41619_()) out.add(s);
        }
        return out;
    }

    /**
     * Replaces the whole list tag. An empty items list writes an empty list rather than removing
     * the key.
     */
    public static void setStoredItems(ItemStack reagent, List<ItemStack> items) {
        ListTag list = new ListTag();
        for (ItemStack s : items) {
            if (s.m_41619_()) continue;
            ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(s.m_41720_());
            if (id == null) continue;
            CompoundTag entry = new CompoundTag();
            entry.m_128359_(TAG_SLOT_ITEM, id.toString());
            entry.m_128405_(TAG_SLOT_COUNT, s.m_41613_());
            list.add(entry);
        }
        ItemStackNbtUtil.mutate(reagent, tag -> tag.m_128365_(TAG_SLOTS, list));
    }

    /**
     * Works last in, first out. An empty reagent returns ItemStack.f_41583_ and its NBT is left
     * unchanged.
     */
    public static ItemStack extractLastItem(ItemStack reagent) {
        List<ItemStack> stored = getStoredItems(reagent);
        if (stored.isEmpty()) return ItemStack.f_41583_;
        ItemStack last = stored.remove(stored.size() - 1);
        setStoredItems(reagent, stored);
        return last;
    }

    /**
     * Decodes the full list just to test whether it is empty.
     */
    public static boolean hasStoredItems(ItemStack reagent) {
        return !getStoredItems(reagent).isEmpty();
    }
}
