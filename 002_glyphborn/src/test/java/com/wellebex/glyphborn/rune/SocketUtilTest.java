/*
 * Tests that a custom name on a rune survives the whole socket round trip. The rune is inserted
 * into a rolled sword with a button-0 click, shows up as the socket's text and icon in the sockets
 * tooltip, and comes back when a button-1 click extracts it. Extraction must leave the first
 * socket empty again.
 */
package com.wellebex.glyphborn.rune;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellebex.glyphborn.TestGame;
import com.wellebex.glyphborn.client.tooltip.SocketsTooltipComponent;
import com.wellebex.glyphborn.item.Clicks;
import com.wellebex.glyphborn.util.ItemStackNbtUtil;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class SocketUtilTest {

    @Test
    void renamedRuneKeepsItsNameInTheSocketAndWhenExtracted() {
        ItemStack sword = TestGame.rolled("minecraft:iron_sword", 7);
        // The rune is fresh and unrolled, so its name must also survive the roll done on insert.
        ItemStack rune = new ItemStack(TestGame.item("glyphborn:rune_a"));
        rune.set(DataComponents.CUSTOM_NAME, Component.literal("Ember"));
        Clicks clicks = new Clicks(7, sword);

        clicks.click(rune, 0);
        assertTrue(clicks.menu.getCarried().isEmpty());
        assertEquals("glyphborn:rune_a", SocketUtil.getRuneId(
                SocketUtil.getSocketListOrEmpty(ItemStackNbtUtil.read(sword)).getCompound(0)).toString());

        GuiGraphics graphics = new GuiGraphics();
        // Renders the tooltip into a GuiGraphics that records drawn text and items, so both can be
        // inspected below.
        ClientTooltipComponent.create(new SocketsTooltipComponent(sword)).renderImage(new Font(), 0, 0, graphics);
        // The first drawn line must start with the custom name rather than the item's own name; on
        // failure the message prints all drawn text.
        assertTrue(graphics.drawnText().get(0).startsWith("Ember"), graphics.drawnText().toString());
        assertEquals("Ember", graphics.items.get(0).stack().getHoverName().getString());

        // Button 1 with an empty cursor pulls the socketed rune back out, keeping its custom name.
        ItemStack extracted = clicks.click(ItemStack.EMPTY, 1);
        assertEquals(TestGame.item("glyphborn:rune_a"), extracted.getItem());
        assertEquals("Ember", extracted.getHoverName().getString());
        assertTrue(SocketUtil.isSlotEmpty(SocketUtil.getSocketListOrEmpty(ItemStackNbtUtil.read(sword)).getCompound(0)));
    }
}
