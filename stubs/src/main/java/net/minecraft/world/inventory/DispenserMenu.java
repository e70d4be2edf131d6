// Stand-in for Minecraft 1.21.1 (not the real game): the dispenser menu: the container's slots, then the player's slots.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

public class DispenserMenu extends AbstractContainerMenu {
    public DispenserMenu(int containerId, Inventory playerInventory, Container container) {
        super(containerId);
        addContainerSlots(container, 9);
        addPlayerInventorySlots(playerInventory, 8, 84);
    }
}
