// Stand-in for Minecraft 1.21.1 (not the real game): which mouse button clicked (left = PRIMARY).
package net.minecraft.world.inventory;

public enum ClickAction {
    PRIMARY,
    SECONDARY
}
