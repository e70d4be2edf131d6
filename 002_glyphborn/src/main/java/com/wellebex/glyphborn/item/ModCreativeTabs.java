/*
 * Registers the mod's single creative tab and fills it with every consumable, the reagent and all
 * runes. Items are read through their deferred holders inside suppliers, so they are resolved only
 * when the tab is built or shown, after item registration.
 */
package com.wellebex.glyphborn.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {
  /**
   * Entries in this register take effect only once the register is attached to the mod event bus.
   */
  public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
    DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "glyphborn");

  /**
   * Creates the tab with id glyphborn:main; the icon supplier defers reading the first rune until
   * the item exists.
   */
  public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN =
    CREATIVE_MODE_TABS.register("main", () -> CreativeModeTab.builder()
      .title(Component.translatable("itemGroup.glyphborn.main"))
      .icon(() -> new ItemStack(ModItems.RUNE_A.get()))
      .displayItems((parameters, output) -> {
        // Call order is display order: consumables, then the reagent, then runes A through U.
        output.accept(ModItems.RUNIC_NAIL.get());
        output.accept(ModItems.ASH_POUCH.get());
        output.accept(ModItems.FIELD_REPAIR_KIT.get());
        output.accept(ModItems.REAGENT.get());
        output.accept(ModItems.RUNE_A.get());
        output.accept(ModItems.RUNE_B.get());
        output.accept(ModItems.RUNE_C.get());
        output.accept(ModItems.RUNE_D.get());
        output.accept(ModItems.RUNE_E.get());
        output.accept(ModItems.RUNE_F.get());
        output.accept(ModItems.RUNE_G.get());
        output.accept(ModItems.RUNE_H.get());
        output.accept(ModItems.RUNE_I.get());
        output.accept(ModItems.RUNE_J.get());
        output.accept(ModItems.RUNE_K.get());
        output.accept(ModItems.RUNE_L.get());
        output.accept(ModItems.RUNE_M.get());
        output.accept(ModItems.RUNE_N.get());
        output.accept(ModItems.RUNE_O.get());
        output.accept(ModItems.RUNE_P.get());
        output.accept(ModItems.RUNE_Q.get());
        output.accept(ModItems.RUNE_R.get());
        output.accept(ModItems.RUNE_S.get());
        output.accept(ModItems.RUNE_T.get());
        output.accept(ModItems.RUNE_U.get());
      })
      .build());

  private ModCreativeTabs() {}
}
