package com.wellebex.glyphborn.config;

import net.minecraft.resources.ResourceLocation;

public final class ResourceLocationParser {

    private ResourceLocationParser() {
    }

    public static ResourceLocation parse(String s) {
        String t = s.trim();
        ResourceLocation rl = ResourceLocation.tryParse(t);
        if (rl == null) {
            throw new IllegalArgumentException("Invalid resource location: " + s);
        }
        return rl;
    }
}
