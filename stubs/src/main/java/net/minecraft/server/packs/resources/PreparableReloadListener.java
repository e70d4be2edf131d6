// Stand-in for Minecraft 1.21.1 (not the real game): a listener run on resource reload (/reload).
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.util.profiling.ProfilerFiller;

public interface PreparableReloadListener {
    CompletableFuture<Void> reload(PreparationBarrier barrier, ResourceManager manager,
            ProfilerFiller preparationsProfiler, ProfilerFiller reloadProfiler,
            Executor backgroundExecutor, Executor gameExecutor);

    default String getName() {
        return getClass().getSimpleName();
    }

    /** Separates the preparation stage from the apply stage of a reload. */
    interface PreparationBarrier {
        <T> CompletableFuture<T> wait(T value);
    }
}
