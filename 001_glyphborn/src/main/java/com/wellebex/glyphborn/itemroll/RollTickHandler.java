/*
 * Rolls item stacks held by a player on a tick schedule. onPlayerTick keeps only the END phase,
 * returns when player.m_9236_().m_5776_() is true, and uses the tick counter f_19797_ to choose
 * passes: inventory stacks go through RollHelper.tryRollStackForPlayer, and slots of the menu in
 * f_36096_ go through RollHelper.rollSlot. Each pass calls m_38946_ on that menu once, and only
 * when some roll reported a change.
 */
package com.wellebex.glyphborn.itemroll;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Periodically re-rolls items sitting in a player's inventory and in any open
 * container menu, server side only.
 */
@Mod.EventBusSubscriber(modid = "glyphborn", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RollTickHandler {

    /** Ticks between player-inventory roll passes. */
    private static final int PLAYER_INV_INTERVAL = 4;
    /** Ticks between open-menu-slot re-roll passes. */
    private static final int MENU_SLOTS_INTERVAL = 10;

    private RollTickHandler() {
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Ignoring the START phase keeps each pass from running twice in one player tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Player player = event.player;
        if (player.m_9236_().m_5776_()) {
            return;
        }

        int tickCount = player.f_19797_;
        RandomSource random = player.m_217043_();

        // Both intervals share one counter: at tick 20 both passes run, at tick 12 only the
        // inventory pass runs, and at tick 30 only the menu pass runs.
        if (tickCount % PLAYER_INV_INTERVAL == 0) {
            tickPlayerInventory(player);
        }
        if (tickCount % MENU_SLOTS_INTERVAL == 0) {
            tickOpenMenuSlots(player, random);
        }
    }

    private static void tickPlayerInventory(Player player) {
        boolean changed = false;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            if (RollHelper.tryRollStackForPlayer(player, player.m_150109_().m_8020_(i))) {
                changed = true;
            }
        }
        // Notifying once after the loop, rather than once per slot, covers any number of changed
        // stacks with a single call.
        if (changed) {
            player.f_36096_.m_38946_();
        }
    }

    private static void tickOpenMenuSlots(Player player, RandomSource random) {
        AbstractContainerMenu menu = player.f_36096_;
        if (menu == null) {
            return;
        }
        boolean any = false;
        for (Slot slot : menu.f_38839_) {
            if (RollHelper.rollSlot(slot, random)) {
                any = true;
            }
        }
        if (any) {
            menu.m_38946_();
        }
    }

}
