// Stand-in for Minecraft 1.21.1 (not the real game): a number for loot (constant or random).
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.util.RandomSource;

public interface NumberProvider {
    /** Stand-in: the game draws from a loot context; here from a random source. */
    float getFloat(RandomSource random);

    default int getInt(RandomSource random) {
        return Math.round(getFloat(random));
    }
}
