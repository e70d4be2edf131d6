// Stand-in for Minecraft 1.21.1 (not the real game): the furnace menu.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;

/**
 * The game's menu also tracks burn and cook progress.
 */
public class FurnaceMenu extends AbstractFurnaceMenu {
    public FurnaceMenu(int containerId, Inventory playerInventory) {
        this(containerId, playerInventory, new SimpleContainer(3));
    }

    public FurnaceMenu(int containerId, Inventory playerInventory, Container container) {
        super(containerId, playerInventory, container);
    }
}
