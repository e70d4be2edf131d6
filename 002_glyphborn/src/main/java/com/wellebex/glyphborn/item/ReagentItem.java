/*
 * Implements a reagent that stores modifier items in its own NBT list and applies their combined
 * effects when clicked onto equipment that has a roll rule, then uses up one reagent. Clicking a
 * modifier onto the reagent inserts one copy through tryInsertItem, and the list is only read and
 * written through getStoredItems and setStoredItems. applyToEquipment counts effect types and then
 * runs either redefinition alone, or reforge, targeting, tier reroll and base rerolls in that
 * order, with shared lists that steer and dedupe affix picks. Corruption runs last in both
 * branches, and the tooltip repeats the same counting and formulas.
 */
package com.wellebex.glyphborn.item;

import com.wellebex.glyphborn.attribute.AttributeNbt;
import com.wellebex.glyphborn.attribute.PseudoAttributes;
import com.wellebex.glyphborn.config.AttributeRollRule;
import com.wellebex.glyphborn.itemroll.ItemRoller;
import com.wellebex.glyphborn.util.ItemStackNbtUtil;

import java.util.List;

import net.minecraft.ChatFormatting;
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

public class ReagentItem extends Item {
    /**
     * NBT list of stored modifiers, where each entry is a compound holding the item registry id
     * string under TAG_SLOT_ITEM and the stack count under TAG_SLOT_COUNT.
     */
    private static final String TAG_SLOTS = "glyphborn_reagent_slots";
    private static final String TAG_SLOT_ITEM = "item";
    private static final String TAG_SLOT_COUNT = "count";

    public ReagentItem(Properties properties) {
        super(properties);
    }

    /**
     * Rebuilds the tooltip from the reagent's NBT on every call, so it always reflects the current
     * stored list.
     */
    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, net.minecraft.world.item.TooltipFlag flag) {
        List<ItemStack> stored = getStoredItems(stack);
        tooltip.addAll(buildEffectDescription(stored));
    }

    /**
     * Uses the same counting and formulas as applyToEquipment so the tooltip predicts its outcome;
     * for example, two AMPLIFICATION and one CORRUPTION give no base line (a strong effect is
     * present) and a corruption line of (1 + 2) * 5 = 15 percent.
     */
    private static List<Component> buildEffectDescription(List<ItemStack> stored) {
        List<Component> lines = new java.util.ArrayList<>();

        // Подсчитываем элементы каждого типа
        int tierReroll = 0;
        int amplification = 0;
        int targetWorst = 0;
        int targetBest = 0;
        int reforge = 0;
        int corruption = 0;
        boolean hasRedefinition = false;

        for (ItemStack s : stored) {
            ResourceLocation id = getItemId(s);
            com.wellebex.glyphborn.config.CommonConfig.ReagentEffectType effect =
                    com.wellebex.glyphborn.config.CommonConfig.getReagentEffect(id);
            // Items with no configured effect take a slot but count toward nothing.
            if (effect == null) continue;

            switch (effect) {
                case TIER_REROLL -> tierReroll++;
                case AMPLIFICATION -> amplification++;
                case TARGET_WORST -> targetWorst++;
                case TARGET_BEST -> targetBest++;
                case REFORGE -> reforge++;
                case CORRUPTION -> corruption++;
                // Redefinition is a flag, not a count, because tryInsertItem admits it only into
                // an empty reagent and then refuses every other modifier.
                case REDEFINITION -> hasRedefinition = true;
            }
        }

        // 1. Redefinition
        if (hasRedefinition) {
            lines.add(Component.translatable("glyphborn.reagent.effect.redefinition")
                    .withStyle(ChatFormatting.YELLOW));
        }

        // 2. Сколько аффиксов улучшено/понижено (если нет Tier Reroll/Corruption/Reforge/Redefinition)
        boolean hasStrongEffects = tierReroll > 0 || corruption > 0 || reforge > 0 || hasRedefinition;
        // The base line appears only without strong effects, and its number is how many affixes
        // get rerolled: with two amplifications it reads 3.
        if (!hasStrongEffects) {
            int baseN = 1 + amplification;
            lines.add(Component.translatable("glyphborn.reagent.effect.base", formatYellow(baseN))
                    .withStyle(ChatFormatting.GRAY));
        }

        // 3. Сколько аффиксов изменено (Tier Reroll)
        if (tierReroll > 0) {
            // First number is the tier shift range 1..(1 + amplification), second is how many
            // affixes shift; one tier reroll plus one amplification means one affix moves by 1 or
            // 2 tiers.
            int n = 1 + amplification;
            lines.add(Component.translatable("glyphborn.reagent.effect.tier_reroll", formatYellow(n), formatYellow(tierReroll))
                    .withStyle(ChatFormatting.GRAY));
        }

        // 4. Максимальный процент изменения значений аффикса (Corruption)
        if (corruption > 0) {
            int maxPercent = (1 + amplification) * 5;
            lines.add(Component.translatable("glyphborn.reagent.effect.corruption", formatYellow(maxPercent))
                    .withStyle(ChatFormatting.GRAY));
        }

        // Дополнительные пассивные эффекты (с отступом)
        if (targetWorst > 0) {
            // Targeting lines are indented and dimmed because they only choose which affixes the
            // other effects pick and change nothing on their own.
            lines.add(Component.literal("  ").append(Component.translatable("glyphborn.reagent.effect.target_worst", formatYellow(targetWorst)))
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
        if (targetBest > 0) {
            lines.add(Component.literal("  ").append(Component.translatable("glyphborn.reagent.effect.target_best", formatYellow(targetBest)))
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
        if (reforge > 0) {
            // The reforge count is the range n of the whole-item tier shift 1..n in applyReforge;
            // amplification does not widen it.
            lines.add(Component.translatable("glyphborn.reagent.effect.reforge", formatYellow(reforge))
                    .withStyle(ChatFormatting.GRAY));
        }

        // Если нет специальных эффектов, показываем базовый
        if (lines.isEmpty()) {
            int baseN = 1 + amplification;
            lines.add(Component.translatable("glyphborn.reagent.effect.base", formatYellow(baseN))
                    .withStyle(ChatFormatting.GRAY));
        }

        return lines;
    }

    private static Component formatYellow(int value) {
        return Component.literal(String.valueOf(value)).withStyle(ChatFormatting.YELLOW);
    }

    /**
     * Runs when the cursor stack is left-clicked onto a reagent sitting in a slot. Returning false
     * for other clicks or non-modifier items leaves the normal slot handling in place; true marks
     * the click as consumed.
     */
    @Override
    public boolean overrideOtherStackedOnMe(ItemStack reagentStack, ItemStack cursorStack, Slot slot, ClickAction action, Player player, SlotAccess slotAccess) {
        if (action != ClickAction.PRIMARY) return false;

        // Курсором кликаем на реагент с предметом-модификатором — добавляем
        if (!isValidModifier(cursorStack)) return false;

        boolean inserted = tryInsertItem(reagentStack, cursorStack, player);
        if (inserted) {
            cursorStack.shrink(1);
            // Writes the shrunk cursor back, substituting EMPTY once the last item has gone into
            // the reagent.
            slotAccess.set(cursorStack.isEmpty() ? ItemStack.EMPTY : cursorStack);
        }
        return inserted;
    }

    /**
     * Runs when the reagent on the cursor is left-clicked onto another slot; only targets that
     * ItemsConfig has a roll rule for are modified, and anything else returns false so normal
     * behaviour applies.
     */
    @Override
    public boolean overrideStackedOnOther(ItemStack reagentStack, Slot targetSlot, ClickAction action, Player player) {
        if (action != ClickAction.PRIMARY) return false;

        ItemStack target = targetSlot.getItem();
        if (target.isEmpty()) return false;

        // Проверяем, есть ли правило ролла для целевой вещи
        var rule = com.wellebex.glyphborn.config.ItemsConfig.findRule(target).orElse(null);
        if (rule != null) {
            return applyToEquipment(reagentStack, targetSlot, player, rule);
        }

        return false;
    }

    private static boolean isValidModifier(ItemStack stack) {
        // Eligibility comes only from the item's registry id checked against CommonConfig, with no
        // regard to the stack's NBT.
        ResourceLocation id = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem());
        return com.wellebex.glyphborn.config.CommonConfig.isReagentModifier(id);
    }

    private static ResourceLocation getItemId(ItemStack stack) {
        return net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem());
    }

    /**
     * Добавляет один предмет-модификатор в реагент (до лимита слотов).
     */
    private static boolean tryInsertItem(ItemStack reagent, ItemStack toInsert, Player player) {
        // The slot limit is read from config on each insertion. Redefinition can only enter an
        // empty reagent, and once stored no other modifier fits, so a reagent holds either a
        // single redefinition or up to slotCount other modifiers; with slotCount 3 and three
        // stored, insertion returns false.
        int slotCount = com.wellebex.glyphborn.config.CommonConfig.reagentSlots();
        List<ItemStack> stored = getStoredItems(reagent);
        ResourceLocation newId = getItemId(toInsert);

        // Проверяем Redefinition
        com.wellebex.glyphborn.config.CommonConfig.ReagentEffectType newEffect =
                com.wellebex.glyphborn.config.CommonConfig.getReagentEffect(newId);
        boolean isRedefinition = newEffect == com.wellebex.glyphborn.config.CommonConfig.ReagentEffectType.REDEFINITION;
        boolean hasRedefinition = stored.stream().anyMatch(s ->
                com.wellebex.glyphborn.config.CommonConfig.getReagentEffect(getItemId(s))
                        == com.wellebex.glyphborn.config.CommonConfig.ReagentEffectType.REDEFINITION);

        if (isRedefinition && !stored.isEmpty()) {
            return false;
        }
        if (!isRedefinition && hasRedefinition) {
            return false;
        }

        if (stored.size() >= slotCount) {
            return false;
        }

        // Only one unit is stored per click, matching the single shrink(1) in
        // overrideOtherStackedOnMe; the whole list is then rewritten into NBT.
        stored.add(toInsert.copyWithCount(1));
        setStoredItems(reagent, stored);

        player.playSound(SoundEvents.BUNDLE_INSERT, 0.8f, 1.0f);
        return true;
    }

    /**
     * Применяет эффекты реагента к вещи в целевом слоте.
     */
    private static boolean applyToEquipment(ItemStack reagentStack, Slot targetSlot, Player player, com.wellebex.glyphborn.config.ItemAttributeRule rule) {
        // ensureRolled must run first because every picker below reads the affix compound under
        // glyphborn_attr and finds no candidates on an item that has never been rolled.
        ItemStack target = targetSlot.getItem();

        // Защита: гарантируем роллы перед ЛЮБЫМИ операциями
        ItemRoller.ensureRolled(target, player.getRandom());

        // An empty reagent still applies: all counts stay zero, so one base reroll happens and the
        // reagent is consumed.
        List<ItemStack> stored = getStoredItems(reagentStack);

        // Все затронутые аффиксы собираем в один список
        List<ResourceLocation> affectedAffixes = new java.util.ArrayList<>();

        // Подсчитываем элементы каждого типа
        int tierRerollCount = 0;
        int amplificationCount = 0;
        int targetWorstCount = 0;
        int targetBestCount = 0;
        int reforgeCount = 0;
        int corruptionCount = 0;
        boolean hasRedefinition = false;

        for (ItemStack s : stored) {
            ResourceLocation id = getItemId(s);
            com.wellebex.glyphborn.config.CommonConfig.ReagentEffectType effect =
                    com.wellebex.glyphborn.config.CommonConfig.getReagentEffect(id);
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

        // Example: two amplifications and one tier reroll shift one affix by 1..3 tiers; with only
        // the two amplifications, three affixes get a base reroll.
        int tierRerollN = 1 + amplificationCount;
        int reforgeN = reforgeCount;
        int baseN = 1 + amplificationCount;
        // Base rolls если нет: Tier Reroll, Corruption, Reforge, или Redefinition
        boolean skipBaseEffect = tierRerollCount > 0 || corruptionCount > 0 || reforgeCount > 0 || hasRedefinition;

        // alreadyProcessed is shared by tier reroll and the base loop so neither picks the same
        // affix twice, and priorityAffixes is filled by targeting and then preferred by
        // pickRandomUnlockedAffix.
        List<ResourceLocation> alreadyProcessed = new java.util.ArrayList<>();
        List<ResourceLocation> priorityAffixes = new java.util.ArrayList<>();

        // Redefinition replaces every other effect except corruption, which still runs on the
        // freshly rolled item.
        if (hasRedefinition) {
            applyRedefinition(target, player, rule, affectedAffixes);
        } else {
            // Остальные эффекты вызываются только если НЕ Redefinition
            if (reforgeCount > 0) {
                // Reforge runs before targeting because lowering the item tier can clamp affix
                // tiers, and targeting must sort by those updated tiers.
                applyReforge(target, player, reforgeN);
            }
            if (targetWorstCount > 0) {
                // Worst and best both append to one deduplicated priority list; since picks within
                // it are uniform, the order of these two calls does not change the odds.
                applyTargeting(target, rule, player, priorityAffixes, targetWorstCount, true);
            }
            if (targetBestCount > 0) {
                applyTargeting(target, rule, player, priorityAffixes, targetBestCount, false);
            }
            if (tierRerollCount > 0) {
                applyTierReroll(target, rule, player, affectedAffixes, alreadyProcessed, priorityAffixes, tierRerollN, tierRerollCount);
            }
            // Базовый эффект (если нет сильных эффектов)
            if (!skipBaseEffect) {
                // Stops early when no unlocked, unprocessed affix remains, so baseN 3 with two
                // eligible affixes rerolls only two.
                for (int i = 0; i < baseN; i++) {
                    ResourceLocation baseRerolled = pickRandomUnlockedAffix(target, rule, player, alreadyProcessed, priorityAffixes);
                    if (baseRerolled == null) break;
                    alreadyProcessed.add(baseRerolled);
                    ItemRoller.rerollOneAffix(target, player.getRandom(), baseRerolled);
                    if (!affectedAffixes.contains(baseRerolled)) affectedAffixes.add(baseRerolled);
                }
            }
        }

        // Corruption эффект
        if (corruptionCount > 0) {
            // Corruption runs in either branch, after every other change, and locks the affix it
            // picks.
            applyCorruption(target, rule, player, amplificationCount);
        }

        // Расходуем реагент
        reagentStack.shrink(1);
        // Marking the slot changed and broadcasting the menu pushes the target's new NBT to the
        // client; the method reports success even if no affix ended up changing.
        targetSlot.setChanged();

        player.containerMenu.broadcastChanges();

        // Pitch varies randomly between 0.9 and 1.2.
        player.playSound(SoundEvents.SOUL_SAND_PLACE, 0.7f, 0.9f + player.level().getRandom().nextFloat() * 0.3f);
        return true;
    }

    /**
     * Tier Reroll: affixCount случайных аффиксов изменяют тир на ±1..n от текущего.
     * Если аффикс был на верхнем тире - уходит вниз, если на нижнем - вверх.
     * @param affected список для сбора затронутых аффиксов
     * @param alreadyProcessed список аффиксов, которые уже обработаны (исключаются)
     * @param n диапазон изменения тира (1..n)
     */
    private static void applyTierReroll(ItemStack target, com.wellebex.glyphborn.config.ItemAttributeRule rule, Player player,
                                        List<ResourceLocation> affected, List<ResourceLocation> alreadyProcessed,
                                        List<ResourceLocation> priorityAffixes, int n, int affixCount) {
        // maxTier is the highest tier index; the item's own tier, or maxTier when unset, caps
        // where an affix may keep rising.
        int maxTier = com.wellebex.glyphborn.config.ItemsConfig.itemTiersCount() - 1;
        int maxAffixTier = getItemTier(target, maxTier);

        // Обрабатываем affixCount аффиксов
        for (int i = 0; i < affixCount; i++) {
            ResourceLocation id = pickRandomUnlockedAffix(target, rule, player, alreadyProcessed, priorityAffixes);
            if (id == null) break; // Нет больше аффиксов для обработки

            // The affix is marked processed before its shift, so a shift that changes nothing
            // still uses up one of the affixCount picks and is not retried.
            alreadyProcessed.add(id);

            int currentTier = getAffixTier(target, id);
            // With n = 1 the shift is always exactly one tier.
            int delta = 1 + player.getRandom().nextInt(n); // 1..n
            boolean positive = player.getRandom().nextBoolean();

            // Tier 0 or below (including -1 when the stack has no tag) only rises; at or above the
            // item tier it only falls; otherwise a coin flip decides. Example: item tier 3, affix
            // tier 3, n 2 gives -1 or -2.
            if (currentTier > 0) {
                if (currentTier >= maxAffixTier) {
                    // У аффикса тир на максимуме — только понижаем
                    delta = -delta;
                } else {
                    if (!positive) {
                        delta = -delta;
                    }
                }
            }
            // tier<=0: только повышаем

            boolean changed = ItemRoller.shiftAffixTier(target, id, delta, player.getRandom());
            // Only affixes that shiftAffixTier reports as changed are recorded as affected.
            if (changed && !affected.contains(id)) {
                affected.add(id);
            }
        }
    }

    /**
     * Returns -1 when the stack has no tag; otherwise whatever AttributeNbt stores for the affix.
     */
    private static int getAffixTier(ItemStack target, ResourceLocation id) {
        CompoundTag tag = ItemStackNbtUtil.read(target);
        if (tag == null) return -1;
        return AttributeNbt.getAffixTier(tag, id);
    }

    /**
     * A missing tag or missing item tier key counts as the top tier, so an item with no tier
     * treats every affix below the top as free to rise.
     */
    private static int getItemTier(ItemStack target, int maxItemTier) {
        CompoundTag tag = ItemStackNbtUtil.read(target);
        if (tag == null) return maxItemTier;
        return tag.contains("glyphborn_item_tier", Tag.TAG_INT)
                ? tag.getInt("glyphborn_item_tier") : maxItemTier;
    }

    /**
     * Targeting: Выбирает N аффиксов для "приоритетной очереди".
     * Tier Reroll обрабатывает эти аффиксы в первую очередь.
     * @param worst если true — выбираем худшие аффиксы, если false — лучшие
     * @param priorityAffixes список для добавления выбранных аффиксов
     * @param count количество аффиксов для выбора
     */
    private static void applyTargeting(ItemStack target, com.wellebex.glyphborn.config.ItemAttributeRule rule, Player player,
                                       List<ResourceLocation> priorityAffixes, int count, boolean worst) {
        // Uses the same candidate filter as pickRandomUnlockedAffix, minus the alreadyProcessed
        // check: enabled in the rule, rolled on the item, unlocked, not durability, and either
        // pseudo or a registered attribute.
        CompoundTag tag = ItemStackNbtUtil.read(target);
        if (tag == null) return;

        CompoundTag attrRolls = tag.contains("glyphborn_attr",
                Tag.TAG_COMPOUND) ? tag.getCompound("glyphborn_attr") : new CompoundTag();

        // Собираем все доступные аффиксы (не lock)
        List<ResourceLocation> allCandidates = new java.util.ArrayList<>();
        for (AttributeRollRule ar : rule.attributeRolls()) {
            if (ar.isDisabled()) continue;
            ResourceLocation id = ar.attributeId();
            if (!attrRolls.contains(id.toString(), Tag.TAG_COMPOUND)) continue;
            if (AttributeNbt.isAffixLocked(tag, id)) continue;
            // Исключаем durability
            if (id.equals(PseudoAttributes.DURABILITY)) continue;
            // Пропускаем только те, которые нельзя ролить (не pseudo и не в реестре)
            if (!PseudoAttributes.isPseudo(id)
                    && !net.minecraft.core.registries.BuiltInRegistries.ATTRIBUTE.containsKey(id)) continue;
            allCandidates.add(id);
        }

        if (allCandidates.isEmpty()) return;

        // Сортируем аффиксы по тиру
        allCandidates.sort((a, b) -> {
            // Sorts ascending by tier for worst and descending for best, re-reading the tag for
            // each comparison; List.sort is stable, so equal tiers keep the rule's order. Example:
            // tiers A=2, B=0, C=1 with worst and count 2 selects B and C.
            int tierA = getAffixTier(target, a);
            int tierB = getAffixTier(target, b);
            return worst ? Integer.compare(tierA, tierB) : Integer.compare(tierB, tierA);
        });

        // Выбираем нужное количество аффиксов (берём из начала списка)
        int actualCount = Math.min(count, allCandidates.size());
        // Asking for more affixes than there are candidates just selects all of them.
        for (int i = 0; i < actualCount; i++) {
            ResourceLocation selected = allCandidates.get(i);
            if (!priorityAffixes.contains(selected)) {
                priorityAffixes.add(selected);
            }
        }
    }

    /**
     * Reforge: Изменяет тир всей вещи на +1..+n от текущего.
     * Если тир был уже на максимуме - понижаем, если на минимуме - повышаем.
     * @param n диапазон изменения тира (1..n)
     */
    private static void applyReforge(ItemStack target, Player player, int n) {
        // A stack with no tag is left untouched.
        CompoundTag tag = ItemStackNbtUtil.read(target);
        if (tag == null) return;

        int maxTier = com.wellebex.glyphborn.config.ItemsConfig.itemTiersCount() - 1;

        // Получаем текущий тир вещи
        int currentItemTier = tag.contains("glyphborn_item_tier", Tag.TAG_INT)
                ? tag.getInt("glyphborn_item_tier") : maxTier;

        int delta = 1 + player.getRandom().nextInt(n); // 1..n
        boolean positive = player.getRandom().nextBoolean();

        // На минимуме (0) — только повышаем, на максимуме — только понижаем
        int signedDelta;
        // Example: maxTier 4, current 4, n 2 gives -1 or -2, so the new tier is 3 or 2; a current
        // tier of 0 can only rise.
        if (currentItemTier <= 0) {
            // На минимуме — только повышаем
            signedDelta = delta;
        } else if (currentItemTier >= maxTier) {
            // На максимуме — только понижаем
            signedDelta = -delta;
        } else {
            // В диапазоне — выбираем направление
            signedDelta = positive ? delta : -delta;
        }

        // The result is clamped into 0..maxTier, so current 1 with a shift of -3 lands on 0.
        int newItemTier = Math.max(0, Math.min(maxTier, currentItemTier + signedDelta));

        ItemStackNbtUtil.mutate(target, t -> t.putInt("glyphborn_item_tier", newItemTier));

        // Only lowering the item tier forces affix tiers down to fit; raising it leaves existing
        // affixes as they are.
        if (newItemTier < currentItemTier) {
            ItemRoller.clampAffixTiersToItemTier(target, newItemTier, player.getRandom());
        }
    }

    /**
     * Redefinition: Полностью перекатывает ВСЕ аффиксы.
     */
    private static void applyRedefinition(ItemStack target, Player player, com.wellebex.glyphborn.config.ItemAttributeRule rule,
                                          List<ResourceLocation> affected) {
        // Removing the rolled marker, item tier and affix data must happen before ensureRolled so
        // that call treats the item as unrolled and generates a fresh tier and affixes.
        ItemStackNbtUtil.mutate(target, tag -> {
            tag.remove("glyphborn_rolled");
            tag.remove("glyphborn_item_tier"); // Сбрасываем тир вещи
            if (tag.contains("glyphborn_attr", Tag.TAG_COMPOUND)) {
                tag.remove("glyphborn_attr");
            }
        });
        // Отмечаем все включённые аффиксы как затронутые
        for (AttributeRollRule ar : rule.attributeRolls()) {
            // Every enabled rule attribute is recorded, whether or not it ends up rolled on the
            // item.
            if (!ar.isDisabled()) {
                affected.add(ar.attributeId());
            }
        }
        ItemRoller.ensureRolled(target, player.getRandom());
    }

    /**
     * Corruption: С шансом 50/50 увеличивает или уменьшает значения аффикса.
     */
    private static void applyCorruption(ItemStack target, com.wellebex.glyphborn.config.ItemAttributeRule rule, Player player, int amplification) {
        // amount = 1 + amplification, max% = amount * 5, от 5% до max%
        int maxPercent = (1 + amplification) * 5;
        // Passing nulls means no exclusions and no priority, so any unlocked eligible affix can be
        // chosen, including one just rerolled or targeted.
        ResourceLocation chosen = pickRandomUnlockedAffix(target, rule, player, null, null);
        if (chosen == null) return; // Нет доступных аффиксов

        // nextInt(maxPercent - 4) yields 0..maxPercent-5, so percent spans 5..maxPercent: with no
        // amplification it is always 5, with two amplifications 5..15, giving a factor such as
        // 1.10 or 0.90.
        int percent = 5 + player.getRandom().nextInt(maxPercent - 4); // 5%..maxPercent%
        boolean positive = player.getRandom().nextBoolean();
        float factor = 1.0f + (positive ? percent / 100.0f : -percent / 100.0f);

        // Изменяем масштаб и сдвиг аффикса
        ItemStackNbtUtil.mutate(target, t -> {
            // Multiplier and additive parts are both scaled by the same factor.
            float m = AttributeNbt.getRollMul(t, chosen);
            float a = AttributeNbt.getRollAdd(t, chosen);

            // Модифицируем значения
            float newM = m * factor;
            float newA = a * factor;

            // Границы ролла сохраняем без изменений
            float rLo = AttributeNbt.rollBoundMulMin(t, chosen);
            // putRoll takes the bounds as arguments, so the existing bounds are read and passed
            // back unchanged.
            float rHi = AttributeNbt.rollBoundMulMax(t, chosen);
            float aLo = AttributeNbt.rollBoundAddMin(t, chosen);
            float aHi = AttributeNbt.rollBoundAddMax(t, chosen);
            // The tier is read before putRoll and written back afterwards, but only when it is
            // non-negative.
            int tier = AttributeNbt.getAffixTier(t, chosen);

            AttributeNbt.putRoll(t, chosen, newM, newA, rLo, rHi, aLo, aHi);

            // Сохраняем тир (corruption не меняет тир, только значения)
            if (tier >= 0) {
                AttributeNbt.putAffixTier(t, chosen, tier);
            }

            // Ставим lock (corruption locks affix)
            AttributeNbt.setAffixLocked(t, chosen);
        });
    }

    /**
     * Выбирает случайный НЕзаблокированный аффикс (без lock).
     * Сначала пытается взять из priorityAffixes (если указан), иначе из всех доступных.
     */
    private static ResourceLocation pickRandomUnlockedAffix(ItemStack target, com.wellebex.glyphborn.config.ItemAttributeRule rule, Player player,
                                                             List<ResourceLocation> alreadyProcessed,
                                                             List<ResourceLocation> priorityAffixes) {
        // No tag means no candidates, so the method returns null.
        CompoundTag tag = ItemStackNbtUtil.read(target);
        if (tag == null) return null;

        CompoundTag attrRolls = tag.contains("glyphborn_attr", Tag.TAG_COMPOUND)
                ? tag.getCompound("glyphborn_attr") : new CompoundTag();

        // Собираем все доступные НЕзаблокированные аффиксы
        List<ResourceLocation> candidates = new java.util.ArrayList<>();

        for (AttributeRollRule ar : rule.attributeRolls()) {
            if (ar.isDisabled()) continue;
            ResourceLocation id = ar.attributeId();
            if (!attrRolls.contains(id.toString(), Tag.TAG_COMPOUND)) continue;
            if (AttributeNbt.isAffixLocked(tag, id)) continue;
            // alreadyProcessed may be null, as corruption passes it.
            if (alreadyProcessed != null && alreadyProcessed.contains(id)) continue;
            // Исключаем durability
            if (id.equals(PseudoAttributes.DURABILITY)) continue;
            // Пропускаем только те, которые нельзя ролить (не pseudo и не в реестре)
            if (!PseudoAttributes.isPseudo(id)
                    && !net.minecraft.core.registries.BuiltInRegistries.ATTRIBUTE.containsKey(id)) continue;
            candidates.add(id);
        }

        // Если есть приоритетные аффиксы - фильтруем кандидатов
        if (priorityAffixes != null && !priorityAffixes.isEmpty()) {
            // Priority narrows the pool only while some priority affix is still eligible;
            // otherwise the full pool is used. Example: priority [A] with candidates A, B, C
            // returns A, and once A is processed the pick is random between B and C.
            List<ResourceLocation> priorityCandidates = new java.util.ArrayList<>();
            for (ResourceLocation id : candidates) {
                if (priorityAffixes.contains(id)) {
                    priorityCandidates.add(id);
                }
            }
            if (!priorityCandidates.isEmpty()) {
                candidates = priorityCandidates;
            }
        }

        if (candidates.isEmpty()) return null;

        // Выбираем случайный аффикс
        return candidates.get(player.getRandom().nextInt(candidates.size()));
    }

    /**
     * Returns a new mutable list that callers can edit and pass to setStoredItems; entries whose
     * id does not parse or whose stack comes out empty are dropped.
     */
    public static List<ItemStack> getStoredItems(ItemStack reagent) {
        List<ItemStack> out = new java.util.ArrayList<>();
        var tag = ItemStackNbtUtil.read(reagent);
        if (tag == null || !tag.contains(TAG_SLOTS, Tag.TAG_LIST)) {
            return out;
        }
        ListTag list = tag.getList(TAG_SLOTS, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            var entry = list.getCompound(i);
            String idStr = entry.getString(TAG_SLOT_ITEM);
            int count = entry.getInt(TAG_SLOT_COUNT);
            ResourceLocation id = ResourceLocation.tryParse(idStr);
            if (id != null) {
                var item = net.minecraft.core.registries.BuiltInRegistries.ITEM.get(id);
                if (item != null) {
                    ItemStack s = new ItemStack(item, count);
                    if (!s.isEmpty()) {
                        out.add(s);
                    }
                }
            }
        }
        return out;
    }

    /**
     * Replaces the whole stored list, skipping empty stacks and items without a registry key; only
     * the id and count are saved, so other stack data is not kept.
     */
    public static void setStoredItems(ItemStack reagent, List<ItemStack> items) {
        ListTag list = new ListTag();
        for (ItemStack s : items) {
            if (s.isEmpty()) continue;
            ResourceLocation id = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(s.getItem());
            if (id == null) continue;
            var entry = new CompoundTag();
            entry.putString(TAG_SLOT_ITEM, id.toString());
            entry.putInt(TAG_SLOT_COUNT, s.getCount());
            list.add(entry);
        }
        ItemStackNbtUtil.mutate(reagent, tag -> tag.put(TAG_SLOTS, list));
    }

    /**
     * Takes the most recently inserted modifier back out, in last-in first-out order, and rewrites
     * the remaining list.
     */
    public static ItemStack extractLastItem(ItemStack reagent) {
        List<ItemStack> stored = getStoredItems(reagent);
        if (stored.isEmpty()) return ItemStack.EMPTY;

        ItemStack last = stored.remove(stored.size() - 1);
        setStoredItems(reagent, stored);
        return last;
    }

    /**
     * Parses the full stored list on each call.
     */
    public static boolean hasStoredItems(ItemStack reagent) {
        return !getStoredItems(reagent).isEmpty();
    }
}
