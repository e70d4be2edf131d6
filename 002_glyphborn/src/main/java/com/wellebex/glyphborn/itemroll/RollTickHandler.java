/*
 * Periodically rolls the item stacks a player holds or is looking at, on the server only. After
 * each player tick, the player's own inventory slots are passed to RollHelper every 4th tick, and
 * every slot of the open container menu every 10th tick. Both passes run on a tick divisible by
 * both, for example tickCount 20. When any call in a pass returns true, broadcastChanges sends the
 * new slot contents to the client.
 */
package com.wellebex.glyphborn.itemroll;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "glyphborn", bus = EventBusSubscriber.Bus.GAME)
public final class RollTickHandler {
    private RollTickHandler() {}

    private static final int PLAYER_INV_INTERVAL = 4;
    private static final int MENU_SLOTS_INTERVAL = 10;

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Rolling happens only on the server; the client sees the results through menu sync.
        if (player.level().isClientSide()) return;

        int t = player.tickCount;
        RandomSource random = player.getRandom();

        if (t % PLAYER_INV_INTERVAL == 0) {
            tickPlayerInventory(player);
        }
        if (t % MENU_SLOTS_INTERVAL == 0) {
            tickOpenMenuSlots(player, random);
        }
    }

    private static void tickPlayerInventory(Player player) {
        boolean any = false;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (RollHelper.tryRollStackForPlayer(player, player.getInventory().getItem(i))) {
                any = true;
            }
        }
        if (any) {
            // Syncs through the open menu, which covers the player's own slots as well.
            player.containerMenu.broadcastChanges();
        }
    }

    private static void tickOpenMenuSlots(Player player, RandomSource random) {
        AbstractContainerMenu menu = player.containerMenu;
        // Returning early guards against a menu that is null.
        if (menu == null) {
            return;
        }
        boolean any = false;
        for (Slot slot : menu.slots) {
            if (RollHelper.rollSlot(slot, random)) {
                any = true;
            }
        }
        if (any) {
            menu.broadcastChanges();
        }
    }
}
