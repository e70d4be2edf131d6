package com.wellebex.glyphborn.client.tooltip;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * Tooltip value formatting ka chhota resolver: batata hai kaunse attribute ids percent mein dikhte hain.
 */
public final class AttributeFormatResolver {
    private AttributeFormatResolver() {
    }

    /**
     * Attributes jinki value tooltip mein percent ke roop mein dikhani hai.
     */
    private static final Set<String> AUTO_PERCENT_IDS = Set.of(
            "minecraft:generic.movement_speed",
            "minecraft:generic.knockback_resistance",
            "glyphborn:crit_chance",
            "glyphborn:crit_multiplier",
            "glyphborn:mining_speed",
            "glyphborn:projectile_damage",
            "glyphborn:projectile_speed"
    );

    /** True jab yeh id tooltip mein % mein dikhani hai. */
    public static boolean autoPercent(ResourceLocation id) {
        // A null id returns false.
        return id != null && AUTO_PERCENT_IDS.contains(id.toString());
    }
}
