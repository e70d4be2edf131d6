/*
 * Holds the item stack whose NBT the client tooltip component turns into rows.
 */
package com.wellebex.glyphborn.client.tooltip;

import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

public record RuneAffixesTooltipComponent(ItemStack stack) implements TooltipComponent {
}
