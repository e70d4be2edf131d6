// Stand-in for Minecraft 1.21.1 (not the real game): marker for the non-text data of a tooltip.
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}
