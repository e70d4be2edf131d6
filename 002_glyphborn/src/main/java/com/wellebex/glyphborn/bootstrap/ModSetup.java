/*
 * Loads the mod's four config sources during common setup, from one static handler that the
 * annotation registers on the mod event bus, so the class is never instantiated.
 */
package com.wellebex.glyphborn.bootstrap;

import com.wellebex.glyphborn.config.CommonConfig;
import com.wellebex.glyphborn.config.ItemsConfig;
import com.wellebex.glyphborn.config.RunesConfig;
import com.wellebex.glyphborn.runedrop.DropConfig;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

/** Common setup: loads config files. */
@EventBusSubscriber(modid = "glyphborn", bus = EventBusSubscriber.Bus.MOD)
public final class ModSetup {
    private ModSetup() {}

    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        // The loads run in a fixed order on each common setup event: common, then items, then
        // runes, then drops.
        CommonConfig.load();
        ItemsConfig.load();
        RunesConfig.load();
        DropConfig.load();
    }
}
