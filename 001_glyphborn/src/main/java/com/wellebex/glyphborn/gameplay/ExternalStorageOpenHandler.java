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
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Rolls items in external containers when a player opens them.
 */
@Mod.EventBusSubscriber(modid = "glyphborn", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ExternalStorageOpenHandler {

    private ExternalStorageOpenHandler() {
    }

    /**
     * Roll non-player slots for whitelisted external container menus on open.
     *
     * @param event container open event
     */
    @SubscribeEvent
    public static void onContainerOpen(PlayerContainerEvent.Open event) {
        Player player = event.getEntity();
        // Rolling happens only on the server side.
        if (player.m_9236_().m_5776_())
            return;

        AbstractContainerMenu menu = event.getContainer();
        if (!isWhitelistedStorageMenu(menu))
            return;

        RandomSource random = player.m_217043_();
        boolean any = false;
        for (Slot slot : menu.f_38839_) {
            // Result slots are never rolled.
            if (slot instanceof ResultSlot)
                continue;
            // Slots backed by the opening player's own inventory are skipped by reference, so only
            // the container's items roll.
            if (slot.f_40218_ == player.m_150109_())
                continue;

            if (RollHelper.rollSlot(slot, random)) {
                any = true;
            }
        }

        // m_38946_ runs only when rollSlot reported a change for at least one slot.
        if (any) {
            menu.m_38946_();
        }
    }

    /**
     * Check whether a menu corresponds to one we want to roll on open.
     *
     * @param menu container menu to qualify
     * @return true when the menu is a whitelisted storage
     */
    private static boolean isWhitelistedStorageMenu(AbstractContainerMenu menu) {
        // Only these menu types and their subclasses qualify. Any other container, including
        // furnace-like menus that do not extend AbstractFurnaceMenu, is never rolled.
        return menu instanceof ChestMenu
                || menu instanceof ShulkerBoxMenu
                || menu instanceof HopperMenu
                || menu instanceof DispenserMenu
                || menu instanceof AbstractFurnaceMenu
                || menu instanceof BrewingStandMenu
                || menu instanceof HorseInventoryMenu;
    }
}
