/*
 * Checks the pools the mod adds to loot tables by posting LootTableLoadEvent through TestGame
 * against an empty table and reading the table back. pools turns each pool into item -> chance,
 * expecting a single item entry whose first condition is a random chance with a constant value.
 * Dungeon, nether bridge and end city chests are checked for their exact pools. A second post
 * shows the pools are not added twice. An entity table and a table from another namespace must
 * stay empty.
 */
package com.wellebex.glyphborn.gameplay.loot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellebex.glyphborn.TestGame;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.neoforged.neoforge.event.LootTableLoadEvent;
import org.junit.jupiter.api.Test;

class ChestLootTest {

    /**
     * Starts from an empty built table, so every pool present afterwards came from the event's
     * handlers.
     */
    private static LootTable load(String id) {
        return TestGame.post(new LootTableLoadEvent(ResourceLocation.parse(id), LootTable.lootTable().build())).getTable();
    }

    /** item id -> chance of each added pool (one conditioned item entry per pool). */
    private static Map<Item, Float> pools(LootTable table) {
        // Map.of equality ignores the insertion order. A second pool for the same item would
        // overwrite the earlier entry, so the map compares distinct items, not the number of
        // pools.
        Map<Item, Float> out = new LinkedHashMap<>();
        for (LootPool pool : table.getPools()) {
            // Any other entry type or condition type would fail the casts that follow with a
            // ClassCastException.
            assertEquals(1, pool.getEntries().size());
            LootItem entry = (LootItem) pool.getEntries().get(0);
            LootItemRandomChanceCondition chance = (LootItemRandomChanceCondition) entry.getConditions().get(0);
            out.put(entry.getItem(), ((ConstantValue) chance.chance()).value());
        }
        return out;
    }

    private static Item id(String item) {
        return TestGame.item(item);
    }

    @Test
    void dungeonChestGetsNailAshAndRepairPoolsOnce() {
        LootTable table = load("minecraft:chests/simple_dungeon");
        assertEquals(Map.of(id("glyphborn:runic_nail"), 0.04f, id("glyphborn:ash_pouch"), 0.055f,
                id("glyphborn:field_repair_kit"), 0.055f), pools(table));
        // Posting the same table object again stands for a second load. The count staying at 3
        // shows the handler adds nothing more.
        TestGame.post(new LootTableLoadEvent(ResourceLocation.parse("minecraft:chests/simple_dungeon"), table));
        assertEquals(3, table.getPools().size());
    }

    @Test
    void netherAndEndChestsAddTheReagentOthersAreUntouched() {
        // The nether bridge gives nail and reagent 0.09 each, the end city 0.04 each. The ash
        // pouch and repair kit stay at 0.055 in every chest checked.
        assertEquals(Map.of(id("glyphborn:runic_nail"), 0.09f, id("glyphborn:reagent"), 0.09f,
                id("glyphborn:ash_pouch"), 0.055f, id("glyphborn:field_repair_kit"), 0.055f),
                pools(load("minecraft:chests/nether_bridge")));
        assertEquals(Map.of(id("glyphborn:runic_nail"), 0.04f, id("glyphborn:reagent"), 0.04f,
                id("glyphborn:ash_pouch"), 0.055f, id("glyphborn:field_repair_kit"), 0.055f),
                pools(load("minecraft:chests/end_city_treasure")));
        // An entity table and a table outside the minecraft namespace get no pools.
        assertTrue(load("minecraft:entities/zombie").getPools().isEmpty());
        assertTrue(load("othermod:chests/vault").getPools().isEmpty());
    }
}
