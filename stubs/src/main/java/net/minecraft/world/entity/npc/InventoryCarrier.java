// Stand-in for Minecraft 1.21.1 (not the real game): an entity that carries a small inventory.
package net.minecraft.world.entity.npc;

import net.minecraft.world.SimpleContainer;

public interface InventoryCarrier {
    SimpleContainer getInventory();
}
