// Stand-in for NeoForge 21.1 (not the real loader): the side the game runs on (always the client here).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /**
     * Mutable in this stub, unlike the loader's final field.
     */
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
