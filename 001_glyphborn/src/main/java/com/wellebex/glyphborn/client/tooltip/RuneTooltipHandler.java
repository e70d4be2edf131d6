/*
 * Rewrites the tooltip of glyphborn rune items, handling the Forge event as a static subscriber.
 * It reads the stack's NBT for the rolled flag, the affix list and the tier, and looks up the
 * rune's rule in RunesConfig. It then adds a unique label or tier suffix to the first tooltip
 * line, and appends a gray note when no affixes are stored.
 */
package com.wellebex.glyphborn.client.tooltip;

import com.wellebex.glyphborn.config.RunesConfig;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "glyphborn", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RuneTooltipHandler {
    private RuneTooltipHandler() {}

    @SubscribeEvent
    public static void onRuneTooltip(ItemTooltipEvent e) {
        ItemStack stack = e.getItemStack();
        ResourceLocation itemId = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());

        // Both checks must pass, so only ids in the glyphborn namespace whose path starts with
        // rune_ are touched; every other tooltip returns unchanged.
        if (!"glyphborn".equals(itemId.m_135827_())) return;
        if (!itemId.m_135815_().startsWith("rune_")) return;

        CompoundTag tag = stack.m_41783_();

        // A stack with no tag counts as unrolled with no affixes; affixes count only when the key
        // holds a list that, read as compound entries, is non-empty.
        boolean rolled = tag != null && tag.m_128471_("glyphborn_rune_rolled");
        boolean hasAffixes = tag != null
                && tag.m_128425_("glyphborn_rune_affixes", Tag.TAG_LIST) // список
                && !tag.m_128437_("glyphborn_rune_affixes", Tag.TAG_COMPOUND).isEmpty();

        var rr = RunesConfig.find(itemId).orElse(null);
        // Without a config rule the rune is treated as single-tier and not unique.
        int tiersCount = (rr != null) ? rr.tiersCount() : 1;
        boolean isUnique = (rr != null) && rr.unic();

        //  ИМЯ ПРЕДМЕТА
        if (!e.getToolTip().isEmpty()) {
            Component nameComp = e.getToolTip().get(0);

            if (isUnique) {
                Component uniq = nameComp.m_6881_()
                        .m_7220_(Component.m_237113_(""))
                        .m_7220_(Component.m_237115_("glyphborn.rune.unique_label")
                                .m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(0xFF4500))));
                // 0xFF4500 = 16729344 (десятичный)
                e.getToolTip().set(0, uniq);
            } else if (rolled && tag != null && tag.m_128425_("glyphborn_rune_tier", Tag.TAG_INT)) {
                int raw = Math.max(0, tag.m_128451_("glyphborn_rune_tier"));
                // Raw tier 0 maps to the highest shown number: with 3 tiers, raw 0 shows 3, raw 2
                // shows 1, raw 5 is clamped to 2 and also shows 1, and negative raw values are
                // raised to 0 first.
                int shown = Math.max(1, tiersCount - Math.min(raw, tiersCount - 1));

                // The name is rebuilt from its plain string and then given the original line's
                // style, while the appended suffix carries its own gray color.
                Component withTier = Component.m_237113_(nameComp.getString())
                        .m_7220_(Component.m_237110_("glyphborn.rune.tier.name_suffix", shown)
                                .m_130940_(ChatFormatting.GRAY))
                        .m_130948_(nameComp.m_7383_());

                e.getToolTip().set(0, withTier);
            }
        }

        //  БЛОК СТАТОВ — если affixes нет
        if (!hasAffixes) {
            // Rolled runes without affixes get the no_stats line, unrolled ones the unrolled line.
            e.getToolTip().add(Component.m_237115_(
                    rolled ? "glyphborn.rune.affixes.no_stats"
                            : "glyphborn.rune.affixes.unrolled"
            ).m_130940_(ChatFormatting.DARK_GRAY));
        }
    }
}
