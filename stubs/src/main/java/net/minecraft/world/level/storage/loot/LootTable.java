// Stand-in for Minecraft 1.21.1 (not the real game): a loot table: its pools, with NeoForge's named-pool access.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

public class LootTable {
    private final List<LootPool> pools;

    LootTable(List<LootPool> pools) {
        this.pools = new ArrayList<>(pools);
    }

    public static Builder lootTable() {
        return new Builder();
    }

    /** NeoForge: the pool with that name, or null. */
    @Nullable
    public LootPool getPool(String name) {
        for (LootPool pool : pools) {
            if (Objects.equals(pool.getName(), name)) {
                return pool;
            }
        }
        return null;
    }

    /** NeoForge: adds a pool; a pool with the same name must not exist. */
    public void addPool(LootPool pool) {
        if (pool.getName() != null && getPool(pool.getName()) != null) {
            throw new RuntimeException("Attempted to add a duplicate pool to loot table: " + pool.getName());
        }
        pools.add(pool);
    }

    /** NeoForge: removes the named pool; returns it, or null. */
    @Nullable
    public LootPool removePool(String name) {
        LootPool pool = getPool(name);
        if (pool != null) {
            pools.remove(pool);
        }
        return pool;
    }

    /** Stand-in getter for tests: the pools, in order. */
    public List<LootPool> getPools() {
        return Collections.unmodifiableList(pools);
    }

    public static class Builder {
        private final List<LootPool> pools = new ArrayList<>();

        public Builder withPool(LootPool.Builder pool) {
            pools.add(pool.build());
            return this;
        }

        public LootTable build() {
            return new LootTable(pools);
        }
    }
}
