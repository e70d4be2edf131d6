package com.wellebex.glyphborn.gameplay;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Ensures living entities' current health never exceeds their maximum when
 * they change equipment.
 */
@Mod.EventBusSubscriber(modid = "glyphborn", bus = Mod.EventBusSubscriber.Bus.FORGE)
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
        if (entity.m_9236_().m_5776_())
            return;
        clampHealthToMax(entity);
    }

    /**
     * Clamp an entity's current health to their maximum.
     *
     * @param entity target living entity
     */
    public static void clampHealthToMax(LivingEntity entity) {
        if (entity == null || entity.m_9236_().m_5776_())
            return;
        float max = entity.m_21233_();
        if (entity.m_21223_() > max) {
            entity.m_21153_(max);
        }
    }
}
