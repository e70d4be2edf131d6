package com.wellebex.glyphborn.gameplay;

import com.wellebex.glyphborn.itemroll.RollHelper;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Rolls items when they are crafted or picked up by a player.
 *
 * <p>
 * These events complement container/join roll flows by ensuring newly created
 * or acquired items also receive random attributes.
 */
@Mod.EventBusSubscriber(modid = "glyphborn", bus = Mod.EventBusSubscriber.Bus.FORGE)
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
        if (player.m_9236_().m_5776_()) {
            return;
        }

        ItemStack stack = event.getCrafting();
        if (RollHelper.tryRollStackForPlayer(player, stack)) {
            player.f_36096_.m_38946_();
        }
    }

    /**
     * Roll newly picked up stacks on the server.
     *
     * @param event pickup event containing the item stack snapshot
     */
    @SubscribeEvent
    public static void onItemPickup(PlayerEvent.ItemPickupEvent event) {
        Player player = event.getEntity();

        // Only roll on the server.
        if (player.m_9236_().m_5776_()) {
            return;
        }

        ItemStack stack = event.getStack();

        if (RollHelper.tryRollStackForPlayer(player, stack)){
            player.f_36096_.m_38946_();
        }
    }
}
