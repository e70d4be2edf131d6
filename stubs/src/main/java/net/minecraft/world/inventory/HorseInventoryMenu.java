// Stand-in for Minecraft 1.21.1 (not the real game): a horse's menu: the horse's container slots, then the player's.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

public class HorseInventoryMenu extends AbstractContainerMenu {
    private final Container horseContainer;

    public HorseInventoryMenu(int containerId, Inventory playerInventory, Container horseContainer) {
        super(containerId);
        this.horseContainer = horseContainer;
        for (int i = 0; i < horseContainer.getContainerSize(); i++) {
            addSlot(new Slot(horseContainer, i, 8 + (i % 5) * 18, 18 + (i / 5) * 18));
        }
        addPlayerInventorySlots(playerInventory, 8, 84);
    }

    public Container getContainer() {
        return horseContainer;
    }
}
