// Stand-in for Minecraft 1.21.1 (not the real game): the brewing stand menu: 5 container slots, then the player's slots.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;

public class BrewingStandMenu extends AbstractContainerMenu {
    private final Container container;

    public BrewingStandMenu(int containerId, Inventory playerInventory) {
        this(containerId, playerInventory, new SimpleContainer(5));
    }

    public BrewingStandMenu(int containerId, Inventory playerInventory, Container container) {
        super(containerId);
        this.container = container;
        for (int i = 0; i < 5; i++) {
            addSlot(new Slot(container, i, 8 + (i % 9) * 18, 18 + (i / 9) * 18));
        }
        addPlayerInventorySlots(playerInventory, 8, 84);
    }

    public Container getContainer() {
        return container;
    }
}
