package com.wellebex.glyphborn.client.tooltip;

import net.minecraft.world.inventory.tooltip.TooltipComponent;

/** Данные строки тултипа с Shift. */
public record ShiftAttrTooltipComponent(ShiftAttrLineModel model) implements TooltipComponent {}
