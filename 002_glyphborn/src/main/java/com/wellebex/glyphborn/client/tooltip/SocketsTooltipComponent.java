package com.wellebex.glyphborn.client.tooltip;

import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

/** Данные тултипа слотов: стак-носитель сокетов. */
public record SocketsTooltipComponent(ItemStack stack) implements TooltipComponent {}
