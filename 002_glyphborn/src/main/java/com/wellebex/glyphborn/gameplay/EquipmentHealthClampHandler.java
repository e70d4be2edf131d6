package com.wellebex.glyphborn.gameplay;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;

/**
 * Ensures living entities' current health never exceeds their maximum when
 * they change equipment.
 */
@EventBusSubscriber(modid = "glyphborn", bus = EventBusSubscriber.Bus.GAME)
public final class EquipmentHealthClampHandler {

    private EquipmentHealthClampHandler() {
    }

    /**
     * Clamp health on equipment change, running at low priority.
     *
     * @param event equipment change event
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onEquipmentChange(LivingEquipmentChangeEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide())
            return;
        clampHealthToMax(entity);
    }

    /**
     * Clamp an entity's current health to their maximum.
     *
     * @param entity target living entity
     */
    public static void clampHealthToMax(LivingEntity entity) {
        if (entity == null || entity.level().isClientSide())
            return;
        float max = entity.getMaxHealth();
        if (entity.getHealth() > max) {
            entity.setHealth(max);
        }
    }
}
