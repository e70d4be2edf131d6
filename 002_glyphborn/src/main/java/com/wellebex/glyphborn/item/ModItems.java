/*
 * Declares all mod items in one deferred register under the glyphborn namespace. Three consumables
 * share one item class, which later picks behaviour by registry path. A single-stack reagent
 * follows, then 21 runes built by one helper. Each rune is given its full resource id so it knows
 * its own identity. Each entry is a supplier, so no item is constructed until the register runs.
 */
package com.wellebex.glyphborn.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
  /**
   * Every field below is registered into this register; it must be attached to the mod event bus
   * before the items exist.
   */
  public static final DeferredRegister.Items ITEMS =
    DeferredRegister.createItems("glyphborn");

  /**
   * This path must match the constant ConsumableItem dispatches on, or clicks with this item do
   * nothing.
   */
  public static final DeferredItem<Item> RUNIC_NAIL = ITEMS.register(
    "runic_nail",
    () -> new ConsumableItem(ConsumableItem.defaultProperties())
  );
  public static final DeferredItem<Item> ASH_POUCH = ITEMS.register(
    "ash_pouch",
    () -> new ConsumableItem(ConsumableItem.defaultProperties())
  );
  public static final DeferredItem<Item> FIELD_REPAIR_KIT = ITEMS.register(
    "field_repair_kit",
    () -> new ConsumableItem(ConsumableItem.defaultProperties())
  );
  /**
   * The reagent is the only non-rune item here that stacks to 1.
   */
  public static final DeferredItem<Item> REAGENT = ITEMS.register(
    "reagent",
    () -> new ReagentItem(new Item.Properties().stacksTo(1))
  );

  /**
   * Runes A through U each get path rune_a to rune_u through the same helper.
   */
  public static final DeferredItem<Item> RUNE_A = createRune("rune_a");
  public static final DeferredItem<Item> RUNE_B = createRune("rune_b");
  public static final DeferredItem<Item> RUNE_C = createRune("rune_c");
  public static final DeferredItem<Item> RUNE_D = createRune("rune_d");
  public static final DeferredItem<Item> RUNE_E = createRune("rune_e");
  public static final DeferredItem<Item> RUNE_F = createRune("rune_f");
  public static final DeferredItem<Item> RUNE_G = createRune("rune_g");
  public static final DeferredItem<Item> RUNE_H = createRune("rune_h");
  public static final DeferredItem<Item> RUNE_I = createRune("rune_i");
  public static final DeferredItem<Item> RUNE_J = createRune("rune_j");
  public static final DeferredItem<Item> RUNE_K = createRune("rune_k");
  public static final DeferredItem<Item> RUNE_L = createRune("rune_l");
  public static final DeferredItem<Item> RUNE_M = createRune("rune_m");
  public static final DeferredItem<Item> RUNE_N = createRune("rune_n");
  public static final DeferredItem<Item> RUNE_O = createRune("rune_o");
  public static final DeferredItem<Item> RUNE_P = createRune("rune_p");
  public static final DeferredItem<Item> RUNE_Q = createRune("rune_q");
  public static final DeferredItem<Item> RUNE_R = createRune("rune_r");
  public static final DeferredItem<Item> RUNE_S = createRune("rune_s");
  public static final DeferredItem<Item> RUNE_T = createRune("rune_t");
  public static final DeferredItem<Item> RUNE_U = createRune("rune_u");

  /**
   * Builds the rune's id as glyphborn:<id> from the same string used as the registry path, so the
   * two always agree; every rune stacks to 1.
   */
  private static DeferredItem<Item> createRune(String id) {
    return ITEMS.register(
      id,
      () -> new RuneItem(
        ResourceLocation.fromNamespaceAndPath("glyphborn", id),
        new Item.Properties().stacksTo(1)
      )
    );
  }

  private ModItems() {}
}
