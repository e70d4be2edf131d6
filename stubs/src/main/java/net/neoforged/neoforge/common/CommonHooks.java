// Stand-in for NeoForge 21.1 (not the real loader): the hook the game calls when a stack is clicked onto another in a menu.
package net.neoforged.neoforge.common;

import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.ItemStackedOnOtherEvent;

public final class CommonHooks {
    private CommonHooks() {
    }

    /** Posts {@link ItemStackedOnOtherEvent}; true if a listener canceled it (the click was handled). */
    public static boolean onItemStackedOn(ItemStack carried, ItemStack slotStack, Slot slot, ClickAction action,
            Player player, SlotAccess carriedAccess) {
        return NeoForge.EVENT_BUS.post(
                new ItemStackedOnOtherEvent(carried, slotStack, slot, action, player, carriedAccess)).isCanceled();
    }
}
