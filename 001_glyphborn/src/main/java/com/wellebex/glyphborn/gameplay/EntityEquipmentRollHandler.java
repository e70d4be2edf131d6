package com.wellebex.glyphborn.gameplay;

import com.wellebex.glyphborn.itemroll.RollHelper;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.items.IItemHandler;

/**
 * Rolls mob equipment and inventories when entities join the level.
 */
@Mod.EventBusSubscriber(modid = "glyphborn", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EntityEquipmentRollHandler {

    private EntityEquipmentRollHandler() {
    }

    /**
     * Roll equipment and inventory items for mobs when they join the level.
     *
     * @param event join event containing the entity
     */
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Only roll on server side.
        if (event.getLevel().m_5776_())
            return;

        Entity entity = event.getEntity();

        // Only roll for non-players.
        if (entity instanceof Player)
            return;

        // Players have already returned above, so this covers every other living entity that
        // joins.
        if (entity instanceof LivingEntity living) {

            // One random source, taken from the entity, drives every slot and inventory roll.
            RandomSource random = living.m_217043_();
            // Roll equipped items (armor, hands)
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                ItemStack stack = living.m_6844_(slot);
                // Every slot is passed, empty or not; skipping empties is left to rollStack.
                RollHelper.rollStack(stack, random);
            }

            // Roll mob inventory items
            entity.getCapability(ForgeCapabilities.ITEM_HANDLER, null).ifPresent((IItemHandler h) -> {
                // Stacks are handed over as returned and never written back, so only in-place
                // changes made by rollStack stick.
                for (int i = 0; i < h.getSlots(); i++) {
                    ItemStack stack = h.getStackInSlot(i);
                    RollHelper.rollStack(stack, random);
                }
            });

        }
    }
}
