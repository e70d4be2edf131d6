// Stand-in for Minecraft 1.21.1 (not the real game): an armor material: defense per piece, toughness, knockback resistance.
package net.minecraft.world.item;

import java.util.Map;

public record ArmorMaterial(Map<ArmorItem.Type, Integer> defense, int enchantmentValue, float toughness,
                            float knockbackResistance, int durabilityMultiplier) {
    public int getDefense(ArmorItem.Type type) {
        return defense.getOrDefault(type, 0);
    }
}
