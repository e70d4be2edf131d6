/*
 * Tests that an item a non-player mob picks up on a server level gets rolled. A player's pickup,
 * or any pickup on a client level, leaves the item unrolled. Both the direct onItemPickup call and
 * the fuller pickUpItem path of a skeleton are exercised.
 */
package com.wellebex.glyphborn.itemroll;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellebex.glyphborn.TestGame;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

/** LivingEntityPickupMixin (applied by the host's agent) rolls what a non-player picks up. */
class MobPickupRollTest {

    /**
     * Builds a dropped single-item entity at the origin of the given level.
     */
    static ItemEntity drop(Level level, String id) {
        return new ItemEntity(level, 0, 0, 0, new ItemStack(TestGame.item(id)));
    }

    @Test
    void mobPickupRollsThePickedStackPlayerPickupDoesNot() {
        ServerLevel level = TestGame.level(4);
        ItemEntity forMob = drop(level, "minecraft:iron_sword");
        // Calling onItemPickup directly rolls the stack still held by the item entity.
        new Skeleton(level).onItemPickup(forMob);
        assertTrue(RollHelper.isRolled(forMob.getItem()));
        Skeleton picker = new Skeleton(level);
        picker.pickUpItem(drop(level, "minecraft:iron_sword")); // equips a copy, then the hook runs
        // The main-hand stack is checked because the equipped copy, not the dropped stack, is what
        // gets rolled.
        assertTrue(RollHelper.isRolled(picker.getMainHandItem()));

        ItemEntity forPlayer = drop(level, "minecraft:iron_sword");
        TestGame.player(4).onItemPickup(forPlayer);
        assertFalse(RollHelper.isRolled(forPlayer.getItem()));

        // A level built with true acts as a client level here, and a pickup there must leave the
        // sword unrolled.
        Level client = new Level(Level.OVERWORLD, true);
        ItemEntity onClient = drop(client, "minecraft:iron_sword");
        new Skeleton(client).onItemPickup(onClient);
        assertFalse(RollHelper.isRolled(onClient.getItem()));
    }
}
