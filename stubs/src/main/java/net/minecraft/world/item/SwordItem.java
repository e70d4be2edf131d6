// Stand-in for Minecraft 1.21.1 (not the real game): a sword.
package net.minecraft.world.item;

import net.minecraft.world.item.component.ItemAttributeModifiers;

public class SwordItem extends TieredItem {
    /**
     * Unlike the game's sword, whose constructor also adds a tool component for mining cobwebs,
     * this one sets only the tier's durability.
     */
    public SwordItem(Tier tier, Properties properties) {
        super(tier, properties);
    }

    public static ItemAttributeModifiers createAttributes(Tier tier, int attackDamage, float attackSpeed) {
        return baseAttributes(attackDamage + tier.getAttackDamageBonus(), attackSpeed);
    }
}
