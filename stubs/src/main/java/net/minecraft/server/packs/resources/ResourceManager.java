// Stand-in for Minecraft 1.21.1 (not the real game): access to pack resources (nothing is read through it here).
package net.minecraft.server.packs.resources;

public interface ResourceManager {
    /** A manager with no packs. */
    enum Empty implements ResourceManager {
        INSTANCE
    }
}
