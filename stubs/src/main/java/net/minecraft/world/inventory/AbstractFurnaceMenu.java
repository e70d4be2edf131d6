// Stand-in for Minecraft 1.21.1 (not the real game): a furnace-like menu: ingredient, fuel, result, player slots.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

public abstract class AbstractFurnaceMenu extends AbstractContainerMenu {
    private final Container container;

    protected AbstractFurnaceMenu(int containerId, Inventory playerInventory, Container container) {
        super(containerId);
        this.container = container;
        addSlot(new Slot(container, 0, 56, 17));
        addSlot(new Slot(container, 1, 56, 53));
        addSlot(new Slot(container, 2, 116, 35));
        addPlayerInventorySlots(playerInventory, 8, 84);
    }

    public Container getContainer() {
        return container;
    }
}
