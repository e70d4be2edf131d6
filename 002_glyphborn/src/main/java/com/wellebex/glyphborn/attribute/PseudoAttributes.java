/*
 * Names the glyphborn-namespace ids for stats that gameplay hooks resolve instead of registered
 * attributes, and classifies any id by its namespace alone.
 */
package com.wellebex.glyphborn.attribute;

import net.minecraft.resources.ResourceLocation;

/** Pseudo stats resolved by gameplay hooks, not {@code Attributes.*}. */
public final class PseudoAttributes {
    private static ResourceLocation loc(String path) {
        return ResourceLocation.fromNamespaceAndPath("glyphborn", path);
    }

    public static final ResourceLocation CRIT_CHANCE = loc("crit_chance");
    public static final ResourceLocation CRIT_MULTIPLIER = loc("crit_multiplier");
    public static final ResourceLocation PROJECTILE_DAMAGE = loc("projectile_damage");
    public static final ResourceLocation PROJECTILE_SPEED = loc("projectile_speed");
    public static final ResourceLocation MINING_SPEED = loc("mining_speed");
    public static final ResourceLocation USE_SPEED = loc("use_speed");
    public static final ResourceLocation DURABILITY = loc("durability");

    /**
     * Any id in the glyphborn namespace counts, including ids not declared as constants here.
     */
    public static boolean isPseudo(ResourceLocation id) {
        return "glyphborn".equals(id.getNamespace());
    }

    /**
     * Currently the same test as isPseudo, so every pseudo id is reported as needing a hook.
     */
    public static boolean needsGameplayHook(ResourceLocation id) {
        return isPseudo(id);
    }

    private PseudoAttributes() {}
}
