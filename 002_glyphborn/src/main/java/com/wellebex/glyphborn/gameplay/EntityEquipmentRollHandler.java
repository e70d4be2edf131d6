package com.wellebex.glyphborn.gameplay;

import com.wellebex.glyphborn.itemroll.RollHelper;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Automatically roll gear of non-player living entities.
 *
 * When a living entity (other than a player) joins a level on the server,
 * we iterate all of its equipment slots and roll any applicable items.
 *
 * Input  : EntityJoinLevelEvent (server-side only)
 * Output : All equipped items rolled with config-defined attribute pools
 */
@EventBusSubscriber(modid = "glyphborn", bus = EventBusSubscriber.Bus.GAME)
public final class EntityEquipmentRollHandler {

    private EntityEquipmentRollHandler() {}

    /**
     * Runs on every join, including when a mob is loaded back from disk, so rollStack sees stacks
     * it may have rolled before.
     */
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        Entity entity = event.getEntity();
        if (entity instanceof Player) return;
        if (entity instanceof LivingEntity living) {
            RandomSource random = living.getRandom();
            // Every slot is passed to rollStack, hands included, and empty stacks too.
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                ItemStack stack = living.getItemBySlot(slot);
                RollHelper.rollStack(stack, random);
            }
            // Roll mob inventory items
            IItemHandler h = entity.getCapability(Capabilities.ItemHandler.ENTITY);
            // Entities without an item handler capability return null and get only their equipment
            // rolled.
            if (h != null) {
                for (int i = 0; i < h.getSlots(); i++) {
                    RollHelper.rollStack(h.getStackInSlot(i), random);
                }
            }
        }
    }
}
