/*
 * One item class serves three consumables, each of which changes another item when the consumable
 * is clicked onto it in an inventory. The click hook finds out which consumable this is from its
 * own registry id. It then calls one of three handlers: one adds a socket at a durability cost,
 * one repairs part of the damage, and one rerolls a rune's affixes. Each handler either returns
 * false and spends nothing, or edits the target, marks the slot changed, uses one consumable,
 * broadcasts the menu and plays a sound.
 */
package com.wellebex.glyphborn.item;

import com.wellebex.glyphborn.attribute.durability.DurabilityManager;
import com.wellebex.glyphborn.config.CommonConfig;
import com.wellebex.glyphborn.config.ItemAttributeRule;
import com.wellebex.glyphborn.config.ItemsConfig;
import com.wellebex.glyphborn.itemroll.ItemRoller;
import com.wellebex.glyphborn.itemroll.RollHelper;
import com.wellebex.glyphborn.rune.RuneBonusUtil;
import com.wellebex.glyphborn.rune.SocketUtil;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class ConsumableItem extends Item {
    /**
     * These must equal the registry paths, because the click hook dispatches on the path.
     */
    private static final String RUNIC_NAIL_ID = "runic_nail";
    private static final String FIELD_REPAIR_KIT_ID = "field_repair_kit";
    private static final String ASH_POUCH_ID = "ash_pouch";

    public ConsumableItem(Properties properties) {
        super(properties);
    }

    public static Properties defaultProperties() {
        return new Properties().m_41487_(16);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        // Lines come from the description id plus ".desc" and are split with limit -1, so trailing
        // blank lines stay as empty gray rows.
        String desc = Component.m_237115_(m_5524_() + ".desc").getString();
        for (String line : desc.split("\n", -1)) {
            tooltip.add(Component.m_237113_(line).m_130940_(ChatFormatting.GRAY));
        }
    }

    @Override
    public boolean m_142207_(
            ItemStack consumableStack,
            Slot targetSlot,
            ClickAction action,
            Player player) {
        // Any other click, or an empty target, returns false and leaves the click to normal
        // handling.
        if (action != ClickAction.PRIMARY) {
            return false;
        }

        ItemStack target = targetSlot.m_7993_();
        if (target.m_41619_()) {
            return false;
        }

        // All three consumables share this class, so the registry id tells them apart. An id from
        // another namespace or an unknown path does nothing.
        ResourceLocation selfId = BuiltInRegistries.f_257033_.m_7981_(this);
        if (selfId == null || !"glyphborn".equals(selfId.m_135827_())) {
            return false;
        }

        return switch (selfId.m_135815_()) {
            case RUNIC_NAIL_ID -> applyRunicNail(consumableStack, targetSlot, player);
            case FIELD_REPAIR_KIT_ID -> applyFieldRepairKit(consumableStack, targetSlot, player);
            case ASH_POUCH_ID -> applyAshPouch(consumableStack, targetSlot, player);
            default -> false;
        };
    }

    private static boolean applyRunicNail(ItemStack consumableStack, Slot targetSlot, Player player) {
        ItemStack target = targetSlot.m_7993_();
        ItemAttributeRule rule = ItemsConfig.findRule(target).orElse(null);
        if (rule == null || !target.m_41763_()) {
            return false;
        }

        // Rolling first makes sure the durability data read below exists.
        ItemRoller.ensureRolled(target, player.m_217043_());
        int previousEff = DurabilityManager.cleanEffectiveMax(target);
        if (previousEff <= 0) {
            return false;
        }

        double percentPenalty = CommonConfig.runicNailPercentPenalty();
        double flatPenalty = CommonConfig.runicNailFlatPenalty();
        // The socket is added only when the penalty reports success; otherwise the nail is kept.
        if (!DurabilityManager.tryApplyRunicNailPenalty(target, percentPenalty, flatPenalty)) {
            return false;
        }

        SocketUtil.appendEmptySocket(target);

        // The changes are broadcast so the client sees the edited target. The pitch varies from
        // 0.9 to 1.2.
        targetSlot.m_6654_();
        consumableStack.m_41774_(1);
        player.f_36096_.m_38946_();
        player.m_5496_(SoundEvents.f_12471_, 0.8F, 0.9F + player.m_9236_().m_213780_().m_188501_() * 0.3F);
        return true;
    }

    private static boolean applyFieldRepairKit(ItemStack consumableStack, Slot targetSlot, Player player) {
        ItemStack target = targetSlot.m_7993_();
        ItemAttributeRule rule = ItemsConfig.findRule(target).orElse(null);
        if (rule == null || !target.m_41763_()) {
            return false;
        }

        ItemRoller.ensureRolled(target, player.m_217043_());
        int effMax = DurabilityManager.effectiveMax(target);
        int effDmg = DurabilityManager.effectiveDamage(target);
        if (effDmg <= 0) {
            return false;
        }

        int effMissing = effDmg;
        // The kit repairs at least 1, then adds back a flat penalty capped at the maximum. With
        // 100 damage, a 0.25 share and a penalty of 5, the repair is 25, giving 75 and then 80.
        int repair = Math.max(1, Math.round(effMissing * CommonConfig.fieldRepairPercent()));
        int newEffDmg = Math.max(0, effDmg - repair);

        int flatPenalty = Math.max(0, Math.round(CommonConfig.fieldRepairFlatPenalty()));
        newEffDmg = Math.min(effMax, newEffDmg + flatPenalty);

        // The kit is kept when damage would not drop. With 2 damage, the same settings repair 1
        // and then add 5, giving 6, which is not below 2.
        if (newEffDmg >= effDmg) {
            return false;
        }

        DurabilityManager.setEffectiveDamage(target, newEffDmg);

        targetSlot.m_6654_();
        consumableStack.m_41774_(1);
        player.f_36096_.m_38946_();
        player.m_5496_(SoundEvents.f_11671_, 0.75F, 0.95F + player.m_9236_().m_213780_().m_188501_() * 0.2F);
        return true;
    }

    private static boolean applyAshPouch(ItemStack consumableStack, Slot targetSlot, Player player) {
        ItemStack target = targetSlot.m_7993_();
        if (!RollHelper.isRuneItem(target)) {
            return false;
        }

        ResourceLocation runeId = BuiltInRegistries.f_257033_.m_7981_(target.m_41720_());
        if (runeId == null) {
            return false;
        }

        // This ensures the tier exists; a missing tier reads as 0. The affixes are then rolled
        // anew and replace any old ones.
        RuneBonusUtil.ensureRolledRune(target, runeId, player.m_217043_());
        CompoundTag tag = target.m_41784_();
        int tier = tag.m_128451_("glyphborn_rune_tier");
        tag.m_128365_("glyphborn_rune_affixes", RuneBonusUtil.rollRuneAffixes(runeId, player.m_217043_(), tier));
        tag.m_128379_("glyphborn_rune_rolled", true);

        targetSlot.m_6654_();
        consumableStack.m_41774_(1);
        player.f_36096_.m_38946_();
        player.m_5496_(SoundEvents.f_12396_, 0.7F, 0.9F + player.m_9236_().m_213780_().m_188501_() * 0.3F);
        return true;
    }
}
