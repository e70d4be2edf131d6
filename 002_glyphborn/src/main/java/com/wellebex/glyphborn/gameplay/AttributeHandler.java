package com.wellebex.glyphborn.gameplay;

import com.wellebex.glyphborn.attribute.AttributeApplication;

import net.neoforged.neoforge.event.ItemAttributeModifierEvent;

/**
 * Forwards vanilla's {@link net.neoforged.neoforge.event.ItemAttributeModifierEvent} to
 * {@link AttributeApplication} so items rolled by our system reflect their rolled attributes.
 */
public final class AttributeHandler {

    private AttributeHandler() {}

    public static void onItemAttributes(ItemAttributeModifierEvent event) {
        AttributeApplication.onVanillaItemAttributes(event);
    }
}
