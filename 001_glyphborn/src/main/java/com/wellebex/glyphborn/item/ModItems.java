/*
 * Registers every item of the mod through one deferred register under the glyphborn namespace:
 * three consumables, one reagent and 21 runes. Each registration takes a supplier, so items are
 * built only when the register fires. Other code calls get() on these registry objects after that.
 */
package com.wellebex.glyphborn.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "glyphborn");

    /**
     * All three consumables are one class, and ConsumableItem tells them apart by registry path.
     * These ids must match its path constants, or a click on a target does nothing.
     */
    public static final RegistryObject<Item> RUNIC_NAIL = ITEMS.register("runic_nail", () -> new ConsumableItem(ConsumableItem.defaultProperties()));
    public static final RegistryObject<Item> ASH_POUCH = ITEMS.register("ash_pouch", () -> new ConsumableItem(ConsumableItem.defaultProperties()));
    public static final RegistryObject<Item> FIELD_REPAIR_KIT = ITEMS.register("field_repair_kit", () -> new ConsumableItem(ConsumableItem.defaultProperties()));
    /**
     * The reagent and every rune stack to 1, while the consumables stack to 16.
     */
    public static final RegistryObject<Item> REAGENT = ITEMS.register("reagent", () -> new ReagentItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> RUNE_A = createRune("rune_a");
    public static final RegistryObject<Item> RUNE_B = createRune("rune_b");
    public static final RegistryObject<Item> RUNE_C = createRune("rune_c");
    public static final RegistryObject<Item> RUNE_D = createRune("rune_d");
    public static final RegistryObject<Item> RUNE_E = createRune("rune_e");
    public static final RegistryObject<Item> RUNE_F = createRune("rune_f");
    public static final RegistryObject<Item> RUNE_G = createRune("rune_g");
    public static final RegistryObject<Item> RUNE_H = createRune("rune_h");
    public static final RegistryObject<Item> RUNE_I = createRune("rune_i");
    public static final RegistryObject<Item> RUNE_J = createRune("rune_j");
    public static final RegistryObject<Item> RUNE_K = createRune("rune_k");
    public static final RegistryObject<Item> RUNE_L = createRune("rune_l");
    public static final RegistryObject<Item> RUNE_M = createRune("rune_m");
    public static final RegistryObject<Item> RUNE_N = createRune("rune_n");
    public static final RegistryObject<Item> RUNE_O = createRune("rune_o");
    public static final RegistryObject<Item> RUNE_P = createRune("rune_p");
    public static final RegistryObject<Item> RUNE_Q = createRune("rune_q");
    public static final RegistryObject<Item> RUNE_R = createRune("rune_r");
    public static final RegistryObject<Item> RUNE_S = createRune("rune_s");
    public static final RegistryObject<Item> RUNE_T = createRune("rune_t");
    public static final RegistryObject<Item> RUNE_U = createRune("rune_u");

    private ModItems() {
    }

    /**
     * Each rune is given an id with the same namespace and path it is registered under, so the
     * item carries its own rune id. The supplier captures this call's id.
     */
    private static RegistryObject<Item> createRune(String id) {
        return ITEMS.register(
                id,
                () -> new RuneItem(ResourceLocation.fromNamespaceAndPath("glyphborn", id), new Item.Properties().m_41487_(1)));
    }

}
