/*
 * Tests that opening a chest menu rolls the items in the chest's own slots but not the player
 * inventory slots the menu also shows, and broadcasts the menu once. A menu that is not on the
 * list of handled menus gets no rolling and no broadcast.
 */
package com.wellebex.glyphborn.gameplay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellebex.glyphborn.TestGame;
import com.wellebex.glyphborn.itemroll.RollHelper;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class ExternalStorageOpenHandlerTest {

    static ItemStack sword() {
        return new ItemStack(TestGame.item("minecraft:iron_sword"));
    }

    @Test
    void openingAChestRollsItsSlotsNotThePlayers() {
        ServerPlayer player = TestGame.player(5);
        SimpleContainer chest = new SimpleContainer(27);
        chest.setItem(4, sword());
        player.getInventory().setItem(0, sword());
        // A three-row chest menu holds the 27 chest slots plus the player's inventory slots, so
        // both swords are reachable through it.
        ChestMenu menu = ChestMenu.threeRows(1, player.getInventory(), chest);

        // Opening the menu is what runs the handler.
        player.openMenu(menu);

        assertTrue(RollHelper.isRolled(chest.getItem(4)));
        assertFalse(RollHelper.isRolled(player.getInventory().getItem(0)));
        // Exactly one broadcast, after the chest slots were rolled.
        assertEquals(1, menu.getBroadcastCount());
    }

    @Test
    void aMenuThatIsNotWhitelistedIsLeftAlone() {
        ServerPlayer player = TestGame.player(6);
        SimpleContainer box = new SimpleContainer(1);
        box.setItem(0, sword());
        // An anonymous menu type with one slot over the box, which the handler does not recognise.
        AbstractContainerMenu menu = new AbstractContainerMenu(7) {
            {
                addSlot(new Slot(box, 0, 0, 0));
            }
        };
        player.openMenu(menu);
        assertFalse(RollHelper.isRolled(box.getItem(0)));
        // No broadcast either, so the handler did nothing for this menu.
        assertEquals(0, menu.getBroadcastCount());
    }
}
