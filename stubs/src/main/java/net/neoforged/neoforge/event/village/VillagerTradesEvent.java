// Stand-in for NeoForge 21.1 (not the real loader): the trades of a villager profession by level (1 novice .. 5 master); listeners add to the lists.
package net.neoforged.neoforge.event.village;

import java.util.ArrayList;
import java.util.List;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.neoforged.bus.api.Event;

public class VillagerTradesEvent extends Event {
    private final Int2ObjectMap<List<VillagerTrades.ItemListing>> trades;
    private final VillagerProfession type;

    public VillagerTradesEvent(Int2ObjectMap<List<VillagerTrades.ItemListing>> trades, VillagerProfession type) {
        this.trades = trades;
        this.type = type;
    }

    /** Starts with an empty, mutable list for each level 1..5. */
    public VillagerTradesEvent(VillagerProfession type) {
        this(emptyLevels(), type);
    }

    private static Int2ObjectMap<List<VillagerTrades.ItemListing>> emptyLevels() {
        Int2ObjectMap<List<VillagerTrades.ItemListing>> map = new Int2ObjectOpenHashMap<>();
        for (int level = 1; level <= 5; level++) {
            map.put(level, new ArrayList<>());
        }
        return map;
    }

    public Int2ObjectMap<List<VillagerTrades.ItemListing>> getTrades() {
        return trades;
    }

    public VillagerProfession getType() {
        return type;
    }
}
