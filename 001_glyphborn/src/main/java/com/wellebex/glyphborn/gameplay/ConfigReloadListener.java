/*
 * Hooks the mod's configuration into the server's datapack reload. On each reload event it adds
 * one listener that does no background preparation and, once the reload barrier is passed, calls
 * CommonConfig, ItemsConfig, RunesConfig and DropConfig load in that order on the game executor.
 */
package com.wellebex.glyphborn.gameplay;

import com.wellebex.glyphborn.config.CommonConfig;
import com.wellebex.glyphborn.config.ItemsConfig;
import com.wellebex.glyphborn.config.RunesConfig;
import com.wellebex.glyphborn.runedrop.DropConfig;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Reload listener that ensures our config classes are loaded during datapack reload.
 */
@Mod.EventBusSubscriber(modid = "glyphborn", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ConfigReloadListener {

    private ConfigReloadListener() {
    }

    /**
     * Each firing of the event registers a new anonymous listener instance, so no listener state
     * carries over between reloads.
     */
    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener(new PreparableReloadListener() {
            @Override
            public CompletableFuture<Void> m_5540_(PreparationBarrier stage,
                                                   ResourceManager resourceManager,
                                                   ProfilerFiller preparationsProfiler,
                                                   ProfilerFiller reloadProfiler,
                                                   Executor backgroundExecutor,
                                                   Executor gameExecutor) {
                // Null is handed to the barrier because nothing is prepared off-thread; the loads
                // start only after it completes and run on gameExecutor rather than
                // backgroundExecutor.
                return stage.m_6769_(null).thenRunAsync(() -> {
                    // Reload our configs on datapack reload
                    CommonConfig.load();
                    ItemsConfig.load();
                    RunesConfig.load();
                    DropConfig.load();
                }, gameExecutor);
            }

            @Override
            public String m_7812_() {
                // This label covers all four config loads, not only the items config.
                return "glyphborn:items_config";
            }
        });
    }
}
