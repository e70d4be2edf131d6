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
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;

/**
 * Reload our config files whenever server resources are reloaded.
 *
 * Attaches a {@link PreparableReloadListener} to the reload event so all our config files
 * are re-read together with vanilla data packs.
 *
 * Input  : AddReloadListenerEvent
 * Output : Calls {@link CommonConfig#load()}, {@link ItemsConfig#load()},
 *          {@link RunesConfig#load()}, {@link DropConfig#load()} on the game thread.
 */
@EventBusSubscriber(modid = "glyphborn", bus = EventBusSubscriber.Bus.GAME)
public final class ConfigReloadListener {

    private ConfigReloadListener() {}

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        // The event fires on every resource reload, so a fresh listener is added each time.
        event.addListener(new PreparableReloadListener() {
            @Override
            public CompletableFuture<Void> reload(PreparableReloadListener.PreparationBarrier stage, ResourceManager resourceManager, ProfilerFiller preparationsProfiler, ProfilerFiller reloadProfiler, Executor backgroundExecutor, Executor gameExecutor) {
                // Nothing is prepared in the background. The barrier gets null, and all four files
                // are read after it on gameExecutor, one after another in this order.
                return stage.wait(null).thenRunAsync(() -> {
                    CommonConfig.load();
                    ItemsConfig.load();
                    RunesConfig.load();
                    DropConfig.load();
                }, gameExecutor);
            }

            @Override
            public String getName() {
                // Label only; the listener reloads all four configs, not just items.
                return "glyphborn:items_config";
            }
        });
    }
}
