// Stand-in for Minecraft 1.21.1 (not the real game): a drawable part of a tooltip, made from a TooltipComponent by its registered factory.
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.neoforged.neoforge.client.gui.ClientTooltipComponentManager;

public interface ClientTooltipComponent {
    int getHeight();

    int getWidth(Font font);

    default void renderImage(Font font, int x, int y, GuiGraphics guiGraphics) {
    }

    /** Uses the factory registered for the component's class; IllegalArgumentException if none is. */
    static ClientTooltipComponent create(TooltipComponent component) {
        ClientTooltipComponent created = ClientTooltipComponentManager.createClientTooltipComponent(component);
        if (created == null) {
            throw new IllegalArgumentException("Unknown TooltipComponent");
        }
        return created;
    }
}
