/*
 * Decides which stacks get rolled: rune items go through RuneBonusUtil and other stacks matching
 * an item rule go through ItemRoller.ensureRolled. Each entry point reads the relevant rolled flag
 * before and after the call, so it reports true only when this call did the first roll, and an
 * already-rolled stack reports false.
 */
package com.wellebex.glyphborn.itemroll;

import com.wellebex.glyphborn.rune.RuneBonusUtil;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class RollHelper {
    private RollHelper() {}

    /**
     * A rune is any item whose registry namespace is glyphborn and whose path starts with rune_.
     */
    public static boolean isRuneItem(ItemStack stack) {
        if (stack.m_41619_()) return false;
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        return "glyphborn".equals(id.m_135827_()) && id.m_135815_().startsWith("rune_");
    }

    public static boolean rollSlot(Slot slot, RandomSource random) {
        // The result slot and slots backed by a crafting container are never rolled.
        if (slot instanceof ResultSlot) return false; // 结果槽不参与随机
        if (slot.f_40218_ instanceof CraftingContainer) return false; // 合成网格不参与随机
        ItemStack stack = slot.m_7993_();
        if (stack.m_41619_()) return false;

        if (isRuneItem(stack)) {
            ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
            boolean had = stack.m_41783_()!=null && stack.m_41783_().m_128471_("glyphborn_rune_rolled");
            RuneBonusUtil.ensureRolledRune(stack, id, random);
            boolean has = stack.m_41783_()!=null && stack.m_41783_().m_128471_("glyphborn_rune_rolled");
            // Only a rune that gained its flag in this call triggers the slot update call and
            // returns true.
            if (has && !had) {
                slot.m_6654_();
                return true;
            }
            return false;
        }

        if (!ItemRoller.appliesTo(stack)) return false;

        boolean hadRolled = stack.m_41783_()!=null && stack.m_41783_().m_128471_(ItemRoller.TAG_ROLLED);
        ItemRoller.ensureRolled(stack, random);
        boolean hasRolled = stack.m_41783_()!=null && stack.m_41783_().m_128471_(ItemRoller.TAG_ROLLED);
        // Same before-and-after check as for runes, so a stack that was already flagged, or that
        // has no rule, returns false without the slot update.
        if (hasRolled && !hadRolled) {
            slot.m_6654_();
            return true;
        }
        return false;
    }

    /**
     * Rolls without reporting anything; already-rolled stacks only go through the migration path
     * in ensureRolled.
     */
    public static void rollStack(ItemStack stack, RandomSource random) {
        if (stack.m_41619_()) return;
        if (ItemRoller.appliesTo(stack)) {
            ItemRoller.ensureRolled(stack, random);
        }
    }

    public static boolean isRolled(ItemStack stack) {
        return stack.m_41783_()!=null && stack.m_41783_().m_128471_(ItemRoller.TAG_ROLLED);
    }

    /**
     * After the level check on the first line, rune rolling and item rolling are both tried with
     * the player's random source; the result is true if either one did its first roll in this
     * call.
     */
    public static boolean tryRollStackForPlayer(Player player, ItemStack stack) {
        if (player.m_9236_().m_5776_()) return false;
        if (stack.m_41619_()) return false;
        boolean any = false;
        if (isRuneItem(stack)) {
            boolean had = stack.m_41783_()!=null && stack.m_41783_().m_128471_("glyphborn_rune_rolled");
            ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
            RuneBonusUtil.ensureRolledRune(stack, id, player.m_217043_());
            if (!had && stack.m_41783_()!=null && stack.m_41783_().m_128471_("glyphborn_rune_rolled")) any = true;
        }
        if (ItemRoller.appliesTo(stack)) {
            boolean had = isRolled(stack);
            rollStack(stack, player.m_217043_());
            if (!had && isRolled(stack)) any = true;
        }
        return any;
    }
}
