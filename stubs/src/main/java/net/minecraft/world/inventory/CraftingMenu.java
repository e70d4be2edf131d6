// Stand-in for Minecraft 1.21.1 (not the real game): a crafting table menu: result, 3x3 grid, player slots.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;

public class CraftingMenu extends AbstractContainerMenu {
    private final CraftingContainer craftSlots = new TransientCraftingContainer(this, 3, 3);
    /**
     * The game uses a ResultContainer here, which also remembers the recipe used.
     */
    private final SimpleContainer resultSlots = new SimpleContainer(1);

    public CraftingMenu(int containerId, Inventory playerInventory) {
        super(containerId);
        addSlot(new ResultSlot(playerInventory.player, craftSlots, resultSlots, 0, 124, 35));
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                addSlot(new Slot(craftSlots, col + row * 3, 30 + col * 18, 17 + row * 18));
            }
        }
        addPlayerInventorySlots(playerInventory, 8, 84);
    }

    public CraftingContainer getCraftSlots() {
        return craftSlots;
    }

    /** Stand-in: the container behind the result slot. */
    public SimpleContainer getResultSlots() {
        return resultSlots;
    }
}
