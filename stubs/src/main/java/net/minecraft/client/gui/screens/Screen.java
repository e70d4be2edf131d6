// Stand-in for Minecraft 1.21.1 (not the real game): a GUI screen; the modifier-key state is a settable static here.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public abstract class Screen {
    private static volatile boolean shiftDown;
    private static volatile boolean controlDown;
    private static volatile boolean altDown;

    protected final Component title;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    public static boolean hasShiftDown() {
        return shiftDown;
    }

    public static boolean hasControlDown() {
        return controlDown;
    }

    public static boolean hasAltDown() {
        return altDown;
    }

    /** Stand-in: sets whether Shift counts as held. */
    public static void setShiftDown(boolean down) {
        shiftDown = down;
    }

    /** Stand-in: sets whether Control counts as held. */
    public static void setControlDown(boolean down) {
        controlDown = down;
    }

    /** Stand-in: sets whether Alt counts as held. */
    public static void setAltDown(boolean down) {
        altDown = down;
    }
}
