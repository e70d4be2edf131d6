package com.wellebex.glyphborn.attribute;

import net.minecraft.resources.ResourceLocation;

/**
 * Weapon/tool stats jo vanilla attribute registry mein nahi hain.
 *
 * Inhe {@code glyphborn} namespace diya jaata hai taaki inhe attribute registry mein na dhundha jaaye.
 */
public final class PseudoAttributes {
    private PseudoAttributes() {
    }

    private static ResourceLocation loc(String path) {
        return ResourceLocation.fromNamespaceAndPath("glyphborn", path);
    }

    /**
     * Every id here shares the glyphborn namespace, which is all isPseudo checks.
     */
    public static final ResourceLocation CRIT_CHANCE = loc("crit_chance");
    public static final ResourceLocation CRIT_MULTIPLIER = loc("crit_multiplier");
    public static final ResourceLocation PROJECTILE_DAMAGE = loc("projectile_damage");
    public static final ResourceLocation PROJECTILE_SPEED = loc("projectile_speed");
    public static final ResourceLocation MINING_SPEED = loc("mining_speed");
    public static final ResourceLocation USE_SPEED = loc("use_speed");
    public static final ResourceLocation DURABILITY = loc("durability");

    /** True jab {@code id} glyphborn namespace ka custom stat hai, real registry attribute nahi. */
    public static boolean isPseudo(ResourceLocation id) {
        // This tests the namespace only, so any glyphborn path counts, including ones not declared
        // above. id must be non-null.
        return "glyphborn".equals(id.m_135827_());
    }

    /** Abhi har pseudo id ko gameplay hook chahiye. */
    public static boolean needsGameplayHook(ResourceLocation id) {
        return isPseudo(id);
    }
}
