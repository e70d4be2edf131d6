/*
 * Decides which stacks get rolled and reports whether a call actually performed a new roll. Rune
 * items go through RuneBonusUtil and other eligible items through ItemRoller. Each entry point
 * compares the relevant rolled flag before and after the roll, so only a false-to-true change
 * counts.
 */
package com.wellebex.glyphborn.itemroll;

import com.wellebex.glyphborn.rune.RuneBonusUtil;
import com.wellebex.glyphborn.util.ItemStackNbtUtil;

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
     * Matches items registered under the glyphborn namespace whose path starts with rune_.
     */
    public static boolean isRuneItem(ItemStack stack) {
        if (stack.isEmpty()) return false;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return "glyphborn".equals(id.getNamespace()) && id.getPath().startsWith("rune_");
    }

    /**
     * Rolls the stack held in a slot. It returns true, and marks the slot changed, only when this
     * call newly set the rune or item rolled flag.
     */
    public static boolean rollSlot(Slot slot, RandomSource random) {
        // Crafting output slots and crafting grid slots are skipped, so ingredients and crafted
        // previews stay unrolled.
        if (slot instanceof ResultSlot) {
            return false;
        }
        if (slot.container instanceof CraftingContainer) {
            return false;
        }
        ItemStack stack = slot.getItem();
        if (stack.isEmpty()) {
            return false;
        }
        if (isRuneItem(stack)) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            // The flag is read before and after the roll because ensureRolledRune returns nothing.
            // An already-rolled rune therefore returns false without touching the slot.
            boolean had = ItemStackNbtUtil.read(stack) != null && ItemStackNbtUtil.read(stack).getBoolean("glyphborn_rune_rolled");
            RuneBonusUtil.ensureRolledRune(stack, id, random);
            boolean has = ItemStackNbtUtil.read(stack) != null && ItemStackNbtUtil.read(stack).getBoolean("glyphborn_rune_rolled");
            if (has && !had) {
                slot.setChanged();
                return true;
            }
            return false;
        }
        if (!ItemRoller.appliesTo(stack)) {
            return false;
        }
        boolean hadRolled = ItemStackNbtUtil.read(stack) != null && ItemStackNbtUtil.read(stack).getBoolean(ItemRoller.TAG_ROLLED);
        ItemRoller.ensureRolled(stack, random);
        boolean hasRolled = ItemStackNbtUtil.read(stack) != null && ItemStackNbtUtil.read(stack).getBoolean(ItemRoller.TAG_ROLLED);
        if (hasRolled && !hadRolled) {
            slot.setChanged();
            return true;
        }
        return false;
    }

    /**
     * Rolls without any change report or slot notification, for callers that hold a loose stack.
     */
    public static void rollStack(ItemStack stack, RandomSource random) {
        if (stack.isEmpty() || !ItemRoller.appliesTo(stack)) {
            return;
        }
        ItemRoller.ensureRolled(stack, random);
    }

    public static boolean isRolled(ItemStack stack) {
        return ItemStackNbtUtil.read(stack) != null && ItemStackNbtUtil.read(stack).getBoolean(ItemRoller.TAG_ROLLED);
    }

    /**
     * Runs only on the server and uses the player's random source. The rune check and the
     * attribute check are independent, so one stack can pass through both. It returns true if
     * either newly rolled, and no slot is notified here.
     */
    public static boolean tryRollStackForPlayer(Player player, ItemStack stack) {
        if (player.level().isClientSide() || stack.isEmpty()) {
            return false;
        }
        boolean any = false;

        if (isRuneItem(stack)) {
            boolean had = ItemStackNbtUtil.read(stack) != null && ItemStackNbtUtil.read(stack).getBoolean("glyphborn_rune_rolled");
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            RuneBonusUtil.ensureRolledRune(stack, id, player.getRandom());
            if (!had && ItemStackNbtUtil.read(stack) != null && ItemStackNbtUtil.read(stack).getBoolean("glyphborn_rune_rolled")) {
                any = true;
            }
        }

        if (ItemRoller.appliesTo(stack)) {
            boolean had = isRolled(stack);
            rollStack(stack, player.getRandom());
            if (!had && isRolled(stack)) {
                any = true;
            }
        }

        return any;
    }
}
