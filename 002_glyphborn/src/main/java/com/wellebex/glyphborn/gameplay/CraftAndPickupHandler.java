package com.wellebex.glyphborn.gameplay;

import com.wellebex.glyphborn.itemroll.RollHelper;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Rolls items when they are crafted or picked up by a player.
 *
 * <p>
 * These events complement container/join roll flows by ensuring newly created
 * or acquired items also receive random attributes.
 */
@EventBusSubscriber(modid = "glyphborn", bus = EventBusSubscriber.Bus.GAME)
public final class CraftAndPickupHandler {

    private CraftAndPickupHandler() {
    }

    /**
     * Roll newly crafted items when crafted on the server.
     *
     * @param event crafted event containing the final crafted stack
     */
    @SubscribeEvent
    public static void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        Player player = event.getEntity();

        // Only roll on the server.
        if (player.level().isClientSide()) {
            return;
        }

        ItemStack stack = event.getCrafting();
        if (RollHelper.tryRollStackForPlayer(player, stack)) {
            player.containerMenu.broadcastChanges();
        }
    }

    /**
     * Roll newly picked up stacks on the server.
     *
     * @param event pre-pickup event; its item entity holds the stack the player receives
     */
    @SubscribeEvent
    public static void onItemPickup(ItemEntityPickupEvent.Pre event) {
        Player player = event.getPlayer();

        // Only roll on the server.
        if (player.level().isClientSide()) {
            return;
        }

        ItemStack stack = event.getItemEntity().getItem();

        if (RollHelper.tryRollStackForPlayer(player, stack)){
            player.containerMenu.broadcastChanges();
        }
    }
}
