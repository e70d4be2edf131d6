// Stand-in for Minecraft 1.21.1 (not the real game): a condition on a loot entry or pool.
package net.minecraft.world.level.storage.loot.predicates;

import net.minecraft.util.RandomSource;

public interface LootItemCondition {
    /** Stand-in: the game tests a loot context; here a random source. */
    boolean test(RandomSource random);

    @FunctionalInterface
    interface Builder {
        LootItemCondition build();
    }
}
