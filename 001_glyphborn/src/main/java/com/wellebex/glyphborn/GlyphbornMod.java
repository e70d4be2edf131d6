/*
 * Sets the mod up at construction. Attribute fallback sources are registered first, then a
 * lowest-priority item-attribute listener on the Forge bus, then item and creative-tab
 * registration on the mod bus. The optional curios integration is loaded last.
 */
package com.wellebex.glyphborn;

import com.wellebex.glyphborn.compat.attribute.AttributeFallbackRegistry;
import com.wellebex.glyphborn.compat.attribute.ItemDefaultSlotFallbackSource;
import com.wellebex.glyphborn.compat.epicfight.EpicFightWeaponFallbackSource;
import com.wellebex.glyphborn.gameplay.AttributeHandler;
import com.wellebex.glyphborn.item.ModCreativeTabs;
import com.wellebex.glyphborn.item.ModItems;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(GlyphbornMod.MOD_ID)
public final class GlyphbornMod {
    public static final String MOD_ID = "glyphborn";

    /**
     * Guards registerAttributeFallbackSources so that a second construction does not add the same
     * sources again.
     */
    private static boolean attributeFallbacksRegistered;

    public GlyphbornMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        registerAttributeFallbackSources();
        // LOWEST priority makes this listener run after any listeners at higher priorities on the
        // same event.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, AttributeHandler::onItemAttributes);
        ModItems.ITEMS.register(modBus);
        ModCreativeTabs.CREATIVE_MODE_TABS.register(modBus);
        /* 연동 클래스는 curios 런타임에만 로드 — 바로 참조하면 curios 미설치 시 NoClassDefFoundError */
        if (ModList.get().isLoaded("curios")) {
            // Any failure while looking up or invoking the curios register method is swallowed, so
            // the mod keeps loading without that integration.
            try {
                Class.forName("com.wellebex.glyphborn.compat.curios.CuriosAttributeHandler")
                        .getMethod("register")
                        .invoke(null);
            } catch (Throwable ignored) {
            }
        }
    }

    private static void registerAttributeFallbackSources() {
        if (attributeFallbacksRegistered) {
            return;
        }
        attributeFallbacksRegistered = true;
        AttributeFallbackRegistry.register(new ItemDefaultSlotFallbackSource());
        // The Epic Fight source is added only when that mod is loaded, and always after the
        // default-slot source.
        if (ModList.get().isLoaded("epicfight")) {
            AttributeFallbackRegistry.register(new EpicFightWeaponFallbackSource());
        }
    }
}
