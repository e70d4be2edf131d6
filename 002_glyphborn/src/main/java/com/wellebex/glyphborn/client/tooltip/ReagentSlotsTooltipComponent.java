package com.wellebex.glyphborn.client.tooltip;

import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

/**
 * {@code ReagentItem} の格納アイテム一覧をスロット表示するための {@link TooltipComponent}。
 * <p>
 * クライアント側描画は {@link ReagentSlotsClientTooltipComponent} で行う。
 * </p>
 */
public record ReagentSlotsTooltipComponent(ItemStack stack) implements TooltipComponent {
}
