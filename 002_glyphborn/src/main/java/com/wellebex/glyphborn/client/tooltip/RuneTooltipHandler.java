/*
 * Adjusts the tooltip of every item whose registry id is in the glyphborn namespace with a path
 * starting with rune_, after the game has built its usual lines. It reads the stack's custom tag
 * through ItemStackNbtUtil and the rune's rule from RunesConfig. It then rewrites the first
 * tooltip line, the name, with either a unique label or a tier suffix. Last, it appends one dark
 * grey hint line when the stack carries no affix entries. The handler is static and registered on
 * the game event bus, so it keeps no state between calls.
 */
package com.wellebex.glyphborn.client.tooltip;

import com.wellebex.glyphborn.config.RunesConfig;
import com.wellebex.glyphborn.util.ItemStackNbtUtil;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Для всех предметов {@code glyphborn:rune_*} после ванильного тултипа:
 * если функции теста не зафиксированы — подсказка; если зафиксированы, но в {@code glyphborn_rune_affixes}
 * нет эффектов — уточнение, что по текущим условиям в пуле не осталось подходящих модификаторов.
 * <p>Если руна помечена {@code unic: true} в {@code runes.json}, к названию добавляется
 * красная подсказка «Уникальная».</p>
 */
@EventBusSubscriber(modid = "glyphborn", bus = EventBusSubscriber.Bus.GAME)
public final class RuneTooltipHandler {

    private RuneTooltipHandler() {
    }

    @SubscribeEvent
    public static void onRuneTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Any other item returns here untouched, so the rest of the method can assume a rune id.
        if (!"glyphborn".equals(id.getNamespace()) || !id.getPath().startsWith("rune_")) {
            return;
        }
        CompoundTag tag = ItemStackNbtUtil.read(stack);
        // A missing tag counts as not rolled and without affixes; hasAffixes also needs the affix
        // entry to be a list tag holding at least one compound.
        boolean rolled = tag != null && tag.getBoolean("glyphborn_rune_rolled");
        boolean hasAffixes = tag != null
                && tag.contains("glyphborn_rune_affixes", Tag.TAG_LIST)
                && !tag.getList("glyphborn_rune_affixes", Tag.TAG_COMPOUND).isEmpty();
        RunesConfig.RuneRule runeRule = RunesConfig.find(id).orElse(null);
        // Without a config rule the rune is treated as single-tier and not unique.
        int tiersCount = runeRule != null ? runeRule.tiersCount() : 1;
        boolean isUnique = runeRule != null && runeRule.unic();

        if (!event.getToolTip().isEmpty()) {
            Component baseName = event.getToolTip().get(0);
            // The unique label takes precedence, so a unique rune never gets the tier suffix, even
            // when it is rolled and has a stored tier.
            if (isUnique) {
                Component withUnique = baseName.copy()
                        .append(Component.literal(""))
                        .append(Component.translatable("glyphborn.rune.unique_label")
                                .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFF4500))));
                event.getToolTip().set(0, withUnique);
            } else if (rolled && tag != null && tag.contains("glyphborn_rune_tier", Tag.TAG_INT)) {
                // Worked example: with tiersCount 3, stored index 0 shows tier 3, index 2 shows
                // tier 1, and index 5 is capped to 2 and also shows 1. A negative index is clamped
                // to 0 first. With tiersCount 1, or no rule, any index shows 1.
                int tierIndex = Math.max(0, tag.getInt("glyphborn_rune_tier"));
                int shownTier = Math.max(1, tiersCount - Math.min(tierIndex, tiersCount - 1));
                // The name is rebuilt from its plain text, so only the top-level style of the
                // original name survives, reapplied to the whole line; the suffix keeps its own
                // grey.
                Component withTier = Component.literal(baseName.getString())
                        .append(Component.translatable("glyphborn.rune.tier.name_suffix", shownTier)
                                .withStyle(ChatFormatting.GRAY))
                        .withStyle(baseName.getStyle());
                event.getToolTip().set(0, withTier);
            }
        }

        // Stacks that carry affixes get no hint; otherwise the hint reads rolled-but-empty when
        // rolled, and not-yet-rolled when not.
        if (hasAffixes) {
            return;
        }
        if (rolled) {
            event.getToolTip().add(
                    Component.translatable("glyphborn.rune.affixes.no_stats").withStyle(ChatFormatting.DARK_GRAY));
        } else {
            event.getToolTip().add(
                    Component.translatable("glyphborn.rune.affixes.unrolled").withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}
