/*
 * Tests that gear is rolled when an entity joins a level. A zombie's equipment slots and a
 * villager's inventory are rolled when they are added with addFreshEntity, but a player's
 * inventory is not. All items are placed before the entities are added, so any roll must come from
 * the join handling and not from setting the slot.
 */
package com.wellebex.glyphborn.gameplay;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellebex.glyphborn.TestGame;
import com.wellebex.glyphborn.itemroll.RollHelper;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class EntityEquipmentRollHandlerTest {

    /**
     * A plain, unrolled stack of one item.
     */
    static ItemStack stack(String id) {
        return new ItemStack(TestGame.item(id));
    }

    @Test
    void mobJoiningRollsItsGearAndInventoryButPlayersAreSkipped() {
        ServerLevel level = TestGame.level(3);
        Zombie zombie = new Zombie(level);
        ItemStack sword = stack("minecraft:iron_sword");
        ItemStack helmet = stack("minecraft:iron_helmet");
        zombie.setItemSlot(EquipmentSlot.MAINHAND, sword);
        zombie.setItemSlot(EquipmentSlot.HEAD, helmet);
        Villager villager = new Villager(level);
        ItemStack carried = stack("minecraft:iron_sword");
        villager.getInventory().setItem(0, carried);
        ServerPlayer player = TestGame.player(3);
        ItemStack held = stack("minecraft:iron_sword");
        player.getInventory().setItem(0, held);

        // Adding each entity is what triggers the roll; until these calls all four stacks are
        // unrolled.
        level.addFreshEntity(zombie);
        level.addFreshEntity(villager);
        level.addFreshEntity(player);

        assertTrue(RollHelper.isRolled(zombie.getItemBySlot(EquipmentSlot.MAINHAND)));
        assertTrue(RollHelper.isRolled(zombie.getItemBySlot(EquipmentSlot.HEAD)));
        assertTrue(RollHelper.isRolled(villager.getInventory().getItem(0)));
        // The player joined the same way but keeps an unrolled sword.
        assertFalse(RollHelper.isRolled(player.getInventory().getItem(0)));
    }
}
