// Stand-in for NeoForge 21.1 (not the real loader): the ids of the loaded mods, filled by the host.
package net.neoforged.fml;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private volatile Set<String> loaded = Set.of();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    /** Stand-in only: the host sets the ids of the mods it found. */
    public static void setLoadedMods(Collection<String> modIds) {
        INSTANCE.loaded = Set.copyOf(new LinkedHashSet<>(modIds));
    }
}
