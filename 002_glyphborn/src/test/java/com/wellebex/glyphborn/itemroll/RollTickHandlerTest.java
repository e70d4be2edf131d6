/*
 * Tests the rolling done on PlayerTickEvent.Post: the player's inventory, runes included, is
 * rolled on ticks that are multiples of 4, and the open menu's slots on multiples of 10, only on
 * the server. Each tick is simulated by setting tickCount and posting the event, so the chosen
 * numbers decide which pass runs. Items without a rule, such as a stick, get no tag at all, and
 * crafting grid and result slots are never rolled. Changes are broadcast once per pass.
 */
package com.wellebex.glyphborn.itemroll;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellebex.glyphborn.TestGame;
import com.wellebex.glyphborn.util.ItemStackNbtUtil;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import org.junit.jupiter.api.Test;

class RollTickHandlerTest {

    static ItemStack stack(String id) {
        return new ItemStack(TestGame.item(id));
    }

    /**
     * A rune counts as rolled only when its tag carries the glyphborn_rune_rolled flag; a rune
     * without a tag reads as unrolled.
     */
    static boolean runeRolled(ItemStack rune) {
        return ItemStackNbtUtil.read(rune) != null && ItemStackNbtUtil.read(rune).getBoolean("glyphborn_rune_rolled");
    }

    /**
     * Sets tickCount before posting because which pass runs depends on that count.
     */
    static void tick(Player player, int tickCount) {
        player.tickCount = tickCount;
        TestGame.post(new PlayerTickEvent.Post(player));
    }

    @Test
    void inventoryAndRunesRollEveryFourTicks() {
        ServerPlayer player = TestGame.player(1);
        ItemStack sword = stack("minecraft:iron_sword");
        ItemStack rune = stack("glyphborn:rune_a");
        ItemStack stick = stack("minecraft:stick");
        player.getInventory().setItem(0, sword);
        player.getInventory().setItem(1, rune);
        player.getInventory().setItem(2, stick);

        // 6 is not a multiple of 4, so nothing is rolled yet.
        tick(player, 6);
        assertFalse(RollHelper.isRolled(sword));
        assertFalse(runeRolled(rune));

        tick(player, 8);
        assertTrue(RollHelper.isRolled(sword));
        assertTrue(runeRolled(rune));
        // The stick gets no tag at all, not even an empty one.
        assertEquals(null, ItemStackNbtUtil.read(stick));
        // The menu's changes are broadcast exactly once for that tick.
        assertEquals(1, player.containerMenu.getBroadcastCount());
    }

    @Test
    void openMenuRollsEveryTenTicksButNotResultOrCraftingSlots() {
        ServerPlayer player = TestGame.player(2);
        SimpleContainer chest = new SimpleContainer(27);
        ItemStack inChest = stack("minecraft:iron_sword");
        chest.setItem(0, inChest);
        player.containerMenu = ChestMenu.threeRows(1, player.getInventory(), chest);

        // Tick 4 runs only the inventory pass, which does not reach the chest slot.
        tick(player, 4);
        assertFalse(RollHelper.isRolled(inChest));
        // 10 is not a multiple of 4, so the chest sword is rolled by the menu pass alone.
        tick(player, 10);
        assertTrue(RollHelper.isRolled(inChest));
        assertEquals(1, player.containerMenu.getBroadcastCount());

        CraftingMenu crafting = new CraftingMenu(2, player.getInventory());
        ItemStack inGrid = stack("minecraft:iron_sword");
        ItemStack inResult = stack("minecraft:iron_sword");
        ItemStack inHotbar = stack("minecraft:iron_sword");
        crafting.getCraftSlots().setItem(0, inGrid);
        crafting.getResultSlots().setItem(0, inResult);
        player.getInventory().setItem(3, inHotbar);
        player.containerMenu = crafting;
        // 30 is a multiple of 10 but not of 4, so the hotbar sword is rolled through the crafting
        // menu's player inventory slots while the grid and result slots are skipped.
        tick(player, 30);
        assertTrue(RollHelper.isRolled(inHotbar));
        assertFalse(RollHelper.isRolled(inGrid));
        assertFalse(RollHelper.isRolled(inResult));
    }

    @Test
    void nothingRollsOnTheClient() {
        TestGame.host();
        Player player = new Player(new Level(Level.OVERWORLD, true));
        ItemStack sword = stack("minecraft:iron_sword");
        ItemStack rune = stack("glyphborn:rune_a");
        player.getInventory().setItem(0, sword);
        player.getInventory().setItem(1, rune);
        // 20 is a multiple of both 4 and 10, so on a server both passes would run; on the client
        // level neither does.
        tick(player, 20);
        assertFalse(RollHelper.isRolled(sword));
        assertFalse(runeRolled(rune));
    }
}
