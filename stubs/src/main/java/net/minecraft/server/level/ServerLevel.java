// Stand-in for Minecraft 1.21.1 (not the real game): a server-side level with a seedable random.
package net.minecraft.server.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel(ResourceKey<Level> dimension) {
        super(dimension, false, RandomSource.create());
    }

    /** Stand-in: a server level whose random starts from {@code seed}. */
    public ServerLevel(ResourceKey<Level> dimension, long seed) {
        super(dimension, false, RandomSource.create(seed));
    }
}
