/*
 * Parses a trimmed string into a ResourceLocation, throwing IllegalArgumentException with the raw
 * input when tryParse rejects it; null input throws from trim.
 */
package com.wellebex.glyphborn.config;

import net.minecraft.resources.ResourceLocation;

public final class ResourceLocationParser {

    private ResourceLocationParser() {
    }

    public static ResourceLocation parse(String s) {
        ResourceLocation rl = ResourceLocation.tryParse(s.trim());
        if (rl == null) {
            throw new IllegalArgumentException("Invalid resource location: " + s);
        }
        return rl;
    }
}
