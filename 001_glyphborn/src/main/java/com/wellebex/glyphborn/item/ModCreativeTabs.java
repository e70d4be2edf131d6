/*
 * Registers the mod's single creative tab through a deferred register under the glyphborn
 * namespace. The tab is built only when the register fires. For that reason, its title, icon and
 * contents are given as lambdas that read the item registry objects at that point rather than at
 * class load.
 */
package com.wellebex.glyphborn.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(
            Registries.f_279569_,
            "glyphborn");

    /**
     * The title is a translation key. The icon is made on demand from the first rune. The content
     * lambda adds items in the order they are displayed.
     */
    public static final RegistryObject<CreativeModeTab> MAIN = CREATIVE_MODE_TABS.register("main", () ->
            CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.glyphborn.main"))
                    .m_257737_(() -> new ItemStack(ModItems.RUNE_A.get()))
                    .m_257501_((parameters, output) -> {
                        // Lists all 25 items that ModItems registers: the three consumables and
                        // the reagent first, then runes A through U. An item registered in
                        // ModItems but left out here will not show in this tab.
                        output.m_246326_(ModItems.RUNIC_NAIL.get());
                        output.m_246326_(ModItems.ASH_POUCH.get());
                        output.m_246326_(ModItems.FIELD_REPAIR_KIT.get());
                        output.m_246326_(ModItems.REAGENT.get());
                        output.m_246326_(ModItems.RUNE_A.get());
                        output.m_246326_(ModItems.RUNE_B.get());
                        output.m_246326_(ModItems.RUNE_C.get());
                        output.m_246326_(ModItems.RUNE_D.get());
                        output.m_246326_(ModItems.RUNE_E.get());
                        output.m_246326_(ModItems.RUNE_F.get());
                        output.m_246326_(ModItems.RUNE_G.get());
                        output.m_246326_(ModItems.RUNE_H.get());
                        output.m_246326_(ModItems.RUNE_I.get());
                        output.m_246326_(ModItems.RUNE_J.get());
                        output.m_246326_(ModItems.RUNE_K.get());
                        output.m_246326_(ModItems.RUNE_L.get());
                        output.m_246326_(ModItems.RUNE_M.get());
                        output.m_246326_(ModItems.RUNE_N.get());
                        output.m_246326_(ModItems.RUNE_O.get());
                        output.m_246326_(ModItems.RUNE_P.get());
                        output.m_246326_(ModItems.RUNE_Q.get());
                        output.m_246326_(ModItems.RUNE_R.get());
                        output.m_246326_(ModItems.RUNE_S.get());
                        output.m_246326_(ModItems.RUNE_T.get());
                        output.m_246326_(ModItems.RUNE_U.get());
                    })
                    .m_257652_());

    private ModCreativeTabs() {
    }
}
