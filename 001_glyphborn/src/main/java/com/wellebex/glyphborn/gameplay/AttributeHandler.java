package com.wellebex.glyphborn.gameplay;

import com.wellebex.glyphborn.attribute.AttributeApplication;

import net.minecraftforge.event.ItemAttributeModifierEvent;

/**
 * Thin handler shim: actual attribute handling lives in AttributeApplication.
 */
public final class AttributeHandler {

    private AttributeHandler() {
    }

    /**
     * Delegates unchanged to AttributeApplication; this class keeps no state and adds no
     * filtering.
     */
    public static void onItemAttributes(ItemAttributeModifierEvent event) {
        AttributeApplication.onVanillaItemAttributes(event);
    }
}
