package com.wellebex.glyphborn.gameplay;

import com.wellebex.glyphborn.item.ReagentItem;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ItemStackedOnOtherEvent;

/**
 * Populate an empty cursor by right-clicking a reagent to extract items.
 *
 * When a player right-clicks a reagent with an empty cursor, we extract the
 * last item added to that reagent and place it on the cursor, similar to vanilla
 * bundle behavior.
 *
 * Input  : ItemStackedOnOtherEvent (secondary click, empty cursor, reagent in slot)
 * Output : Item removed from reagent, placed on cursor
 */
@EventBusSubscriber(modid = "glyphborn", bus = EventBusSubscriber.Bus.GAME)
public final class ReagentExtractHandler {

    private ReagentExtractHandler() {}

    @SubscribeEvent
    public static void onItemStackedOn(ItemStackedOnOtherEvent event) {
        if (event.getClickAction() != ClickAction.SECONDARY) return;
        if (!event.getCarriedSlotAccess().get().isEmpty()) return;

        ItemStack slotItem = event.getSlot().getItem();
        if (slotItem.isEmpty()) return;

        Item item = slotItem.getItem();
        if (!(item instanceof ReagentItem)) return;
        if (!ReagentItem.hasStoredItems(slotItem)) return;

        ItemStack extracted = ReagentItem.extractLastItem(slotItem);
        // If extraction yields an empty stack, nothing moves and the click goes on to vanilla.
        if (extracted.isEmpty()) return;

        event.getCarriedSlotAccess().set(extracted);
        // The slot is marked changed and the menu synced, so the client sees both the reduced
        // reagent and the filled cursor.
        event.getSlot().setChanged();
        event.getPlayer().containerMenu.broadcastChanges();
        // Pitch varies between 0.8 and 1.2.
        event.getPlayer().playSound(SoundEvents.BUNDLE_REMOVE_ONE, 0.8f, 0.8f + event.getPlayer().level().getRandom().nextFloat() * 0.4f);
        // Cancelling stops vanilla from also handling this click on the slot.
        event.setCanceled(true);
    }
}
