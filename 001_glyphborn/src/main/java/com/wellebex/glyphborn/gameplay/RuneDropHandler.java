/*
 * Tags mobs that come from a spawner in their persistent data. When a mob's drops are gathered, it
 * asks RuneDropLogic.calculateDrop for extra stacks and appends each one as an ItemEntity to the
 * event's drop list, placed halfway up the mob.
 */
package com.wellebex.glyphborn.gameplay;

import com.wellebex.glyphborn.runedrop.RuneDropLogic;

import java.util.List;

import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "glyphborn", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RuneDropHandler {
    private RuneDropHandler() {}

    @SubscribeEvent
    public static void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        if (event.getSpawnType() == MobSpawnType.SPAWNER) {
            // Only the SPAWNER spawn type sets this flag; other spawns leave the key absent, and
            // nothing in this class reads it.
            event.getEntity().getPersistentData().m_128379_("glyphborn_from_spawner", true);
        }
    }

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        // Returns before any rune drop is computed when m_5776_ is true on the entity's level.
        if (event.getEntity().m_9236_().m_5776_()) {
            return;
        }

        List<ItemStack> drops = RuneDropLogic.calculateDrop(
                event.getEntity(), event.getSource(), event.getLootingLevel(), event.getEntity().m_217043_());
        if (drops.isEmpty()) {
            return;
        }

        double x = event.getEntity().m_20185_();
        // Half of the m_20206_ value is added to the base height, e.g. 64.0 plus 1.8 × 0.5 gives
        // 64.9.
        double y = event.getEntity().m_20186_() + event.getEntity().m_20206_() * 0.5D;
        double z = event.getEntity().m_20189_();

        for (ItemStack stack : drops) {
            ItemEntity itemEntity = new ItemEntity(event.getEntity().m_9236_(), x, y, z, stack);
            itemEntity.m_32060_();
            event.getDrops().add(itemEntity);
        }
    }
}
