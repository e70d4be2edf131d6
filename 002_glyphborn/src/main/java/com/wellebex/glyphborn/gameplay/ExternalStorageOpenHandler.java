package com.wellebex.glyphborn.gameplay;

import com.wellebex.glyphborn.itemroll.RollHelper;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AbstractFurnaceMenu;
import net.minecraft.world.inventory.BrewingStandMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.DispenserMenu;
import net.minecraft.world.inventory.HopperMenu;
import net.minecraft.world.inventory.HorseInventoryMenu;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.ShulkerBoxMenu;
import net.minecraft.world.inventory.Slot;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;

/**
 * Roll inventory items when a whitelisted storage container is opened.
 *
 * When a player opens a chest, barrel, shulker, or similar whitelisted
 * storage, we roll every rollable slot in that container so its contents
 * show their rolled attributes.
 *
 * Uses the menu's slot list and broadcasts changes if anything was rolled.
 *
 * Input  : PlayerContainerEvent.Open (server-side only)
 * Output : All rollable stack slots in whitelisted containers rolled
 */
@EventBusSubscriber(modid = "glyphborn", bus = EventBusSubscriber.Bus.GAME)
public final class ExternalStorageOpenHandler {

    private ExternalStorageOpenHandler() {}

    /**
     * Rolls only the container's own slots, on the server, and syncs to the client only when a
     * roll changed something.
     */
    @SubscribeEvent
    public static void onContainerOpen(PlayerContainerEvent.Open event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;

        AbstractContainerMenu menu = event.getContainer();
        // Other menus, such as crafting or anvil screens, are never touched.
        if (!isWhitelistedStorageMenu(menu)) return;

        RandomSource random = player.getRandom();
        boolean any = false;
        for (Slot slot : menu.slots) {
            if (slot instanceof ResultSlot) continue;
            // These menus also list the player's inventory slots. Matching by container instance
            // leaves the player's own items alone.
            if (slot.container == player.getInventory()) continue; // skip player inv
            if (RollHelper.rollSlot(slot, random)) any = true;
        }
        if (any) menu.broadcastChanges();
    }

    /**
     * Uses instanceof, so subclasses count too; AbstractFurnaceMenu covers furnace, blast furnace
     * and smoker.
     */
    private static boolean isWhitelistedStorageMenu(AbstractContainerMenu menu) {
        return menu instanceof ChestMenu
                || menu instanceof ShulkerBoxMenu
                || menu instanceof HopperMenu
                || menu instanceof DispenserMenu
                || menu instanceof AbstractFurnaceMenu
                || menu instanceof BrewingStandMenu
                || menu instanceof HorseInventoryMenu;
    }
}
