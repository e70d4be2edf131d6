package com.wellebex.glyphborn.rune;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellebex.glyphborn.TestGame;
import com.wellebex.glyphborn.client.tooltip.SocketsTooltipComponent;
import com.wellebex.glyphborn.util.ItemStackNbtUtil;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class SocketUtilTest {

    @Test
    void renamedRuneKeepsItsNameInTheSocketAndWhenExtracted() {
        ServerPlayer player = TestGame.player(7);
        ItemStack sword = TestGame.rolled("minecraft:iron_sword", 7);
        ItemStack rune = new ItemStack(TestGame.item("glyphborn:rune_a"));
        rune.set(DataComponents.CUSTOM_NAME, Component.literal("Ember"));
        SimpleContainer chest = new SimpleContainer(27);
        chest.setItem(0, sword);
        ChestMenu menu = ChestMenu.threeRows(1, player.getInventory(), chest);
        player.openMenu(menu);

        menu.setCarried(rune);
        menu.clicked(0, 0, ClickType.PICKUP, player);
        assertTrue(menu.getCarried().isEmpty());
        assertEquals("glyphborn:rune_a", SocketUtil.getRuneId(
                SocketUtil.getSocketListOrEmpty(ItemStackNbtUtil.read(sword)).getCompound(0)).toString());

        GuiGraphics graphics = new GuiGraphics();
        ClientTooltipComponent.create(new SocketsTooltipComponent(sword)).renderImage(new Font(), 0, 0, graphics);
        assertTrue(graphics.drawnText().get(0).startsWith("Ember"), graphics.drawnText().toString());
        assertEquals("Ember", graphics.items.get(0).stack().getHoverName().getString());

        menu.clicked(0, 1, ClickType.PICKUP, player);
        ItemStack extracted = menu.getCarried();
        assertEquals(TestGame.item("glyphborn:rune_a"), extracted.getItem());
        assertEquals("Ember", extracted.getHoverName().getString());
        assertTrue(SocketUtil.isSlotEmpty(SocketUtil.getSocketListOrEmpty(ItemStackNbtUtil.read(sword)).getCompound(0)));
    }
}
