/*
 * Adds Glyphborn pools to vanilla chest loot tables as they load. Each table in the minecraft
 * namespace whose path starts with chests/ gets one nail pool, picked by matching its path against
 * the nether and end sets. A reagent pool goes only to tables in those two sets, and the ash pouch
 * and field repair kit pools go to every matched table. Each pool holds one item entry gated by
 * LootItemRandomChanceCondition, some with a SetItemCountFunction count, and the ash pool's name
 * doubles as the marker that a table was already handled.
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
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 原版结构战利品表注入：在游戏内加载原版箱子池时追加 Glyphborn 物品。
 * 注入：裂隙铁钉、灰烬囊、野战修复包与奇石碎片（仅地狱/末地）。
 */
@Mod.EventBusSubscriber(modid = "glyphborn", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ChestLootSetup {
    /**
     * Pool names are what table.getPool looks up. The nether and end reagent pools share one name,
     * which works because a table gets at most one of them.
     */
    private static final String POOL_NAIL_OVERWORLD = "glyphborn_runic_nail_overworld";
    private static final String POOL_NAIL_NETHER = "glyphborn_runic_nail_nether";
    private static final String POOL_NAIL_END = "glyphborn_runic_nail_end";
    private static final String POOL_ASH = "glyphborn_ash_pouch";
    private static final String POOL_REPAIR = "glyphborn_field_repair_kit";
    private static final String POOL_REAGENT = "glyphborn_reagent";

    // - 裂隙铁钉：地狱结构概率更高
    // - 奇石碎片：只出现在地狱/末地结构
    private static final float CHANCE_ASH_POUCH = 0.055F;
    private static final float CHANCE_FIELD_REPAIR_KIT = 0.055F;
    private static final float CHANCE_RUNIC_NAIL_OVERWORLD = 0.04F;
    private static final float CHANCE_RUNIC_NAIL_NETHER = 0.09F;
    private static final float CHANCE_RUNIC_NAIL_END = 0.04F;
    private static final float CHANCE_REAGENT_NETHER = 0.09F;
    private static final float CHANCE_REAGENT_END = 0.04F;

    /**
     * Matching is by exact table path only, so any other chests/ path, whatever dimension its
     * structure sits in, gets the overworld nail chance and no reagent.
     */
    private static final Set<String> NETHER_CHEST_PATHS = Set.of(
            "chests/nether_bridge",
            "chests/bastion_bridge",
            "chests/bastion_hoglin_stable",
            "chests/bastion_other",
            "chests/bastion_treasure"
    );

    private static final Set<String> END_CHEST_PATHS = Set.of(
            "chests/end_city_treasure"
    );

    private ChestLootSetup() {
    }

    @SubscribeEvent
    public static void onLootTableLoad(LootTableLoadEvent event) {
        ResourceLocation name = event.getName();
        if (!"minecraft".equals(name.m_135827_())) {
            return;
        }
        String path = name.m_135815_();
        // Non-chest tables, e.g. entities/zombie, are skipped.
        if (!path.startsWith("chests/")) {
            return;
        }
        LootTable table = event.getTable();
        // 避免重复注入
        if (table.getPool(POOL_ASH) != null) {
            return;
        }

        // The two sets don't overlap, and the nether check comes first.
        boolean netherChest = NETHER_CHEST_PATHS.contains(path);
        boolean endChest = END_CHEST_PATHS.contains(path);

        // 裂隙铁钉：按结构所在维度分配不同概率
        if (netherChest) {
            table.addPool(nailNetherPool());
            table.addPool(reagentNetherPool());
        } else if (endChest) {
            table.addPool(nailEndPool());
            table.addPool(reagentEndPool());
        } else {
            table.addPool(nailOverworldPool());
        }

        // These two pools go into every matched chest table regardless of dimension.
        table.addPool(ashPouchPool());
        table.addPool(fieldRepairKitPool());
    }

    /**
     * There is no count function here, so a successful roll gives exactly one nail. The end pool
     * below is the same apart from its name and chance.
     */
    private static LootPool nailOverworldPool() {
        return LootPool.m_79043_()
                .name(POOL_NAIL_OVERWORLD)
                .m_165133_(ConstantValue.m_165692_(1))
                .m_79076_(LootItem.m_79579_(ModItems.RUNIC_NAIL.get())
                        .m_79080_(LootItemRandomChanceCondition.m_81927_(CHANCE_RUNIC_NAIL_OVERWORLD)))
                .m_79082_();
    }

    /**
     * Nether nails pass with 0.09 instead of 0.04 and come as 1 to 2 items via
     * UniformGenerator(1.0, 2.0).
     */
    private static LootPool nailNetherPool() {
        return LootPool.m_79043_()
                .name(POOL_NAIL_NETHER)
                .m_165133_(ConstantValue.m_165692_(1))
                .m_79076_(LootItem.m_79579_(ModItems.RUNIC_NAIL.get())
                        .m_79080_(LootItemRandomChanceCondition.m_81927_(CHANCE_RUNIC_NAIL_NETHER))
                        .m_79078_(SetItemCountFunction.m_165412_(UniformGenerator.m_165780_(1.0F, 2.0F))))
                .m_79082_();
    }

    private static LootPool nailEndPool() {
        return LootPool.m_79043_()
                .name(POOL_NAIL_END)
                .m_165133_(ConstantValue.m_165692_(1))
                .m_79076_(LootItem.m_79579_(ModItems.RUNIC_NAIL.get())
                        .m_79080_(LootItemRandomChanceCondition.m_81927_(CHANCE_RUNIC_NAIL_END)))
                .m_79082_();
    }

    /**
     * The reagent pools differ only in chance, 0.09 for nether and 0.04 for end, and add no count,
     * so each gives one item.
     */
    private static LootPool reagentNetherPool() {
        return LootPool.m_79043_()
                .name(POOL_REAGENT)
                .m_165133_(ConstantValue.m_165692_(1))
                .m_79076_(LootItem.m_79579_(ModItems.REAGENT.get())
                        .m_79080_(LootItemRandomChanceCondition.m_81927_(CHANCE_REAGENT_NETHER)))
                .m_79082_();
    }

    private static LootPool reagentEndPool() {
        return LootPool.m_79043_()
                .name(POOL_REAGENT)
                .m_165133_(ConstantValue.m_165692_(1))
                .m_79076_(LootItem.m_79579_(ModItems.REAGENT.get())
                        .m_79080_(LootItemRandomChanceCondition.m_81927_(CHANCE_REAGENT_END)))
                .m_79082_();
    }

    private static LootPool ashPouchPool() {
        return LootPool.m_79043_()
                .name(POOL_ASH)
                .m_165133_(ConstantValue.m_165692_(1))
                .m_79076_(LootItem.m_79579_(ModItems.ASH_POUCH.get())
                        .m_79080_(LootItemRandomChanceCondition.m_81927_(CHANCE_ASH_POUCH))
                        .m_79078_(SetItemCountFunction.m_165412_(UniformGenerator.m_165780_(1.0F, 2.0F))))
                .m_79082_();
    }

    /**
     * Field repair kits share the ash pouch chance but give 1 to 4 items instead of 1 to 2.
     */
    private static LootPool fieldRepairKitPool() {
        return LootPool.m_79043_()
                .name(POOL_REPAIR)
                .m_165133_(ConstantValue.m_165692_(1))
                .m_79076_(LootItem.m_79579_(ModItems.FIELD_REPAIR_KIT.get())
                        .m_79080_(LootItemRandomChanceCondition.m_81927_(CHANCE_FIELD_REPAIR_KIT))
                        .m_79078_(SetItemCountFunction.m_165412_(UniformGenerator.m_165780_(1.0F, 4.0F))))
                .m_79082_();
    }
}
