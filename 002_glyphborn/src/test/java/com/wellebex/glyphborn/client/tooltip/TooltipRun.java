package com.wellebex.glyphborn.client.tooltip;

import com.mojang.datafixers.util.Either;
import com.wellebex.glyphborn.TestGame;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;

/** The host's tooltip sequence for one stack, and the few stack makers the tooltip tests share. */
final class TooltipRun {
    /** The lines after ItemTooltipEvent. */
    final List<String> eventLines = new ArrayList<>();
    /** After GatherComponents: each text line, and for each component its drawn strings joined by "|". */
    final List<String> shown = new ArrayList<>();
    /** Every component is drawn here (texts, items, blits). */
    final GuiGraphics graphics = new GuiGraphics();

    /** Tooltip lines (ItemTooltipEvent), plus lines other mods add late, gathered (GatherComponents) and drawn. */
    static TooltipRun of(ItemStack stack, Component... lateLines) {
        TooltipRun run = new TooltipRun();
        // getTooltipLines fires ItemTooltipEvent; eventLines records its result before any
        // gathering.
        List<Component> lines = stack.getTooltipLines(Item.TooltipContext.EMPTY, TestGame.player(1), TooltipFlag.NORMAL);
        List<Either<FormattedText, TooltipComponent>> elements = new ArrayList<>();
        for (Component line : lines) {
            run.eventLines.add(line.getString());
            elements.add(Either.left(line));
        }
        // Late lines join only after the event, so only GatherComponents sees them.
        for (Component line : lateLines) {
            elements.add(Either.left(line));
        }
        // GatherComponents edits the element list in place and may turn text elements into
        // components.
        TestGame.post(new RenderTooltipEvent.GatherComponents(stack, 800, 600, elements, -1));
        Font font = new Font();
        // y grows by each component's height so the components stack like a real tooltip.
        int y = 0;
        for (Either<FormattedText, TooltipComponent> element : elements) {
            if (element.left().isPresent()) {
                run.shown.add(element.left().get().getString());
                continue;
            }
            // The text count before drawing marks where this component's strings start.
            int from = run.graphics.texts.size();
            ClientTooltipComponent renderer = ClientTooltipComponent.create(element.right().get());
            renderer.renderImage(font, 0, y, run.graphics);
            y += renderer.getHeight();
            run.shown.add(String.join("|", run.graphics.drawnText().subList(from, run.graphics.texts.size())));
        }
        return run;
    }

    /** The shown line that starts with {@code " " + label + ":"}. */
    String line(String label) {
        // The leading space and the colon keep a label from matching a longer stat name that
        // starts with it. A missing line fails the test and lists every shown line.
        return shown.stream().filter(l -> l.startsWith(" " + label + ":")).findFirst()
                .orElseThrow(() -> new AssertionError("no line " + label + " in " + shown));
    }
}
