// Stand-in for Minecraft 1.21.1 (not the real game): the vanilla armor materials.
package net.minecraft.world.item;

import java.util.EnumMap;
import java.util.Map;

/**
 * Vanilla armor materials as plain records; the game registers them as Holder entries, and its
 * record holds no durability multiplier.
 */
public final class ArmorMaterials {
    public static final ArmorMaterial LEATHER = of(1, 2, 3, 1, 3, 15, 0.0F, 0.0F, 5);
    public static final ArmorMaterial CHAIN = of(1, 4, 5, 2, 4, 12, 0.0F, 0.0F, 15);
    public static final ArmorMaterial IRON = of(2, 5, 6, 2, 5, 9, 0.0F, 0.0F, 15);
    public static final ArmorMaterial GOLD = of(1, 3, 5, 2, 7, 25, 0.0F, 0.0F, 7);
    public static final ArmorMaterial DIAMOND = of(3, 6, 8, 3, 11, 10, 2.0F, 0.0F, 33);
    public static final ArmorMaterial TURTLE = of(2, 5, 6, 2, 5, 9, 0.0F, 0.0F, 25);
    public static final ArmorMaterial NETHERITE = of(3, 6, 8, 3, 11, 15, 3.0F, 0.1F, 37);

    private ArmorMaterials() {
    }

    private static ArmorMaterial of(int boots, int leggings, int chestplate, int helmet, int body, int enchantmentValue,
                                    float toughness, float knockbackResistance, int durabilityMultiplier) {
        Map<ArmorItem.Type, Integer> defense = new EnumMap<>(ArmorItem.Type.class);
        defense.put(ArmorItem.Type.BOOTS, boots);
        defense.put(ArmorItem.Type.LEGGINGS, leggings);
        defense.put(ArmorItem.Type.CHESTPLATE, chestplate);
        defense.put(ArmorItem.Type.HELMET, helmet);
        defense.put(ArmorItem.Type.BODY, body);
        return new ArmorMaterial(Map.copyOf(defense), enchantmentValue, toughness, knockbackResistance,
                durabilityMultiplier);
    }
}
