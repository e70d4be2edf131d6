/*
 * Tests that crafting and picking up an item roll it on the server through the crafted and pickup
 * events. It also tests that the client side and items without a rule are skipped. The menu's
 * broadcast count shows whether the handler pushed the changed stack back to the player after a
 * craft. The checks read the same stack objects passed into the events, so rolling happens in
 * place.
 */
package com.wellebex.glyphborn.gameplay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellebex.glyphborn.TestGame;
import com.wellebex.glyphborn.itemroll.RollHelper;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.Test;

class CraftAndPickupHandlerTest {

    @Test
    void craftedSwordIsRolledInTheCraftEvent() {
        ServerPlayer player = TestGame.player(1);
        ItemStack sword = new ItemStack(TestGame.item("minecraft:iron_sword"));
        // Read before posting, so the assertion below can tell that exactly one broadcast followed
        // the roll.
        int before = player.containerMenu.getBroadcastCount();
        TestGame.post(new PlayerEvent.ItemCraftedEvent(player, sword, new SimpleContainer(9)));
        assertTrue(RollHelper.isRolled(sword));
        // One extra broadcast means the menu was re-sent once after the crafted stack was rolled.
        assertEquals(before + 1, player.containerMenu.getBroadcastCount());
    }

    @Test
    void pickedUpSwordIsRolledInThePickupEvent() {
        ServerPlayer player = TestGame.player(2);
        ItemEntity entity = new ItemEntity(player.level(), 0, 0, 0, new ItemStack(TestGame.item("minecraft:iron_sword")));
        TestGame.post(new ItemEntityPickupEvent.Pre(player, entity));
        // The entity's own stack is checked, since the roll is applied to it before pickup
        // completes.
        assertTrue(RollHelper.isRolled(entity.getItem()));
    }

    @Test
    void noRollOnTheClientNorForItemsWithoutARule() {
        // A level built with the client flag set, so this player is on the client side.
        Player client = new Player(new Level(Level.OVERWORLD, true));
        ItemStack sword = new ItemStack(TestGame.item("minecraft:iron_sword"));
        TestGame.post(new PlayerEvent.ItemCraftedEvent(client, sword, new SimpleContainer(9)));
        ItemEntity entity = new ItemEntity(client.level(), 0, 0, 0, sword);
        TestGame.post(new ItemEntityPickupEvent.Pre(client, entity));
        // The same sword went through both the craft and the pickup event, and neither rolled it.
        assertFalse(RollHelper.isRolled(sword));

        ServerPlayer player = TestGame.player(3);
        ItemStack dirt = new ItemStack(TestGame.item("minecraft:dirt"));
        int before = player.containerMenu.getBroadcastCount();
        TestGame.post(new PlayerEvent.ItemCraftedEvent(player, dirt, new SimpleContainer(9)));
        assertFalse(RollHelper.isRolled(dirt));
        // Dirt has no items-config rule, so it is neither rolled nor followed by a broadcast.
        assertEquals(before, player.containerMenu.getBroadcastCount());
    }
}
