/*
 * Adds extra pools of this mod's items to vanilla chest loot tables when they load. Nether chest
 * paths get a nether nail pool and a nether reagent pool, and the End city chest gets the End
 * versions. Every other vanilla chest gets only the overworld nail pool. All chests also get the
 * ash pouch and field repair kit pools. Each pool rolls once with a single entry behind a
 * random-chance condition, so each pool yields its item or nothing, independently of the others.
 */
package com.wellebex.glyphborn.gameplay.loot;

import com.wellebex.glyphborn.item.ModItems;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.UniformGenerator;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.LootTableLoadEvent;

/**
 * バニラチェストのルートテーブルに独自素材をランダムで注入する。
 * プールの重複追加を防ぐため、追加済みをマーカープールで検出する。
 */
@EventBusSubscriber(modid = "glyphborn", bus = EventBusSubscriber.Bus.GAME)
public final class ChestLootSetup {

    /**
     * Pool names also serve as markers, but only POOL_ASH is checked on load.
     */
    private static final String POOL_NAIL_OVERWORLD = "glyphborn_runic_nail_overworld";
    private static final String POOL_NAIL_NETHER = "glyphborn_runic_nail_nether";
    private static final String POOL_NAIL_END = "glyphborn_runic_nail_end";
    private static final String POOL_ASH = "glyphborn_ash_pouch";
    private static final String POOL_REPAIR = "glyphborn_field_repair_kit";
    private static final String POOL_REAGENT = "glyphborn_reagent";

    /**
     * チェスト 1 つあたりの出現確率。
     */
    private static final float CHANCE_RUNIC_NAIL_OVERWORLD = 0.04f;
    private static final float CHANCE_RUNIC_NAIL_NETHER = 0.09f;
    private static final float CHANCE_RUNIC_NAIL_END = 0.04f;
    /**
     * 0.055 works out to roughly one chest in eighteen; 0.09 is about one in eleven, and 0.04 is
     * one in twenty-five.
     */
    private static final float CHANCE_ASH_POUCH = 0.055f;
    private static final float CHANCE_FIELD_REPAIR_KIT = 0.055f;
    private static final float CHANCE_REAGENT_NETHER = 0.09f;
    private static final float CHANCE_REAGENT_END = 0.04f;

    /**
     * Paths must match exactly; a nether or End chest missing from these sets gets the overworld
     * pools.
     */
    private static final Set<String> NETHER_CHEST_PATHS = Set.of(
            "chests/nether_bridge",
            "chests/bastion_bridge",
            "chests/bastion_hoglin_stable",
            "chests/bastion_other",
            "chests/bastion_treasure");

    private static final Set<String> END_CHEST_PATHS = Set.of(
            "chests/end_city_treasure");

    private ChestLootSetup() {
    }

    @SubscribeEvent
    public static void onLootTableLoad(LootTableLoadEvent event) {
        ResourceLocation name = event.getName();
        // Tables from other namespaces, including other mods' chests, are left alone.
        if (!"minecraft".equals(name.getNamespace())) {
            return;
        }
        String path = name.getPath();
        if (!path.startsWith("chests/")) {
            return;
        }
        LootTable table = event.getTable();
        // The ash pool is added on every branch, so its presence means this table was already
        // extended; changing which pools every branch adds must keep this check valid.
        if (table.getPool(POOL_ASH) != null) {
            return;
        }
        boolean netherChest = NETHER_CHEST_PATHS.contains(path);
        boolean endChest = END_CHEST_PATHS.contains(path);
        // The two sets share no path, so at most one branch matches.
        if (netherChest) {
            table.addPool(nailNetherPool());
            table.addPool(reagentNetherPool());
        } else if (endChest) {
            table.addPool(nailEndPool());
            table.addPool(reagentEndPool());
        } else {
            // Overworld chests get no reagent pool.
            table.addPool(nailOverworldPool());
        }
        table.addPool(ashPouchPool());
        table.addPool(fieldRepairKitPool());
    }

    private static LootPool nailOverworldPool() {
        // With one roll and a chance condition on the only entry, the pool gives one nail at 4%
        // and nothing otherwise.
        return LootPool.lootPool()
                .name(POOL_NAIL_OVERWORLD)
                .setRolls(ConstantValue.exactly(1.0f))
                .add(LootItem.lootTableItem(ModItems.RUNIC_NAIL.get())
                        .when(LootItemRandomChanceCondition.randomChance(CHANCE_RUNIC_NAIL_OVERWORLD)))
                .build();
    }

    private static LootPool nailNetherPool() {
        return LootPool.lootPool()
                .name(POOL_NAIL_NETHER)
                .setRolls(ConstantValue.exactly(1.0f))
                .add(LootItem.lootTableItem(ModItems.RUNIC_NAIL.get())
                        .when(LootItemRandomChanceCondition.randomChance(CHANCE_RUNIC_NAIL_NETHER))
                        .apply(SetItemCountFunction.setCount(UniformGenerator.between(1.0f, 2.0f))))
                .build();
    }

    private static LootPool nailEndPool() {
        return LootPool.lootPool()
                .name(POOL_NAIL_END)
                .setRolls(ConstantValue.exactly(1.0f))
                .add(LootItem.lootTableItem(ModItems.RUNIC_NAIL.get())
                        .when(LootItemRandomChanceCondition.randomChance(CHANCE_RUNIC_NAIL_END)))
                .build();
    }

    private static LootPool reagentNetherPool() {
        return LootPool.lootPool()
                .name(POOL_REAGENT)
                .setRolls(ConstantValue.exactly(1.0f))
                .add(LootItem.lootTableItem(ModItems.REAGENT.get())
                        .when(LootItemRandomChanceCondition.randomChance(CHANCE_REAGENT_NETHER)))
                .build();
    }

    private static LootPool reagentEndPool() {
        return LootPool.lootPool()
                .name(POOL_REAGENT)
                .setRolls(ConstantValue.exactly(1.0f))
                .add(LootItem.lootTableItem(ModItems.REAGENT.get())
                        .when(LootItemRandomChanceCondition.randomChance(CHANCE_REAGENT_END)))
                .build();
    }

    private static LootPool ashPouchPool() {
        return LootPool.lootPool()
                .name(POOL_ASH)
                .setRolls(ConstantValue.exactly(1.0f))
                .add(LootItem.lootTableItem(ModItems.ASH_POUCH.get())
                        .when(LootItemRandomChanceCondition.randomChance(CHANCE_ASH_POUCH))
                        .apply(SetItemCountFunction.setCount(UniformGenerator.between(1.0f, 2.0f))))
                .build();
    }

    private static LootPool fieldRepairKitPool() {
        return LootPool.lootPool()
                .name(POOL_REPAIR)
                .setRolls(ConstantValue.exactly(1.0f))
                .add(LootItem.lootTableItem(ModItems.FIELD_REPAIR_KIT.get())
                        .when(LootItemRandomChanceCondition.randomChance(CHANCE_FIELD_REPAIR_KIT))
                        .apply(SetItemCountFunction.setCount(UniformGenerator.between(1.0f, 4.0f))))
                .build();
    }
}
