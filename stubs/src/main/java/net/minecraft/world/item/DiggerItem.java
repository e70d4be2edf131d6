// Stand-in for Minecraft 1.21.1 (not the real game): a mining tool.
package net.minecraft.world.item;

import net.minecraft.world.item.component.ItemAttributeModifiers;

public class DiggerItem extends TieredItem {
    /**
     * Takes no mineable-blocks tag, unlike the game's DiggerItem.
     */
    public DiggerItem(Tier tier, Properties properties) {
        super(tier, properties);
    }

    public static ItemAttributeModifiers createAttributes(Tier tier, float attackDamage, float attackSpeed) {
        return baseAttributes(attackDamage + tier.getAttackDamageBonus(), attackSpeed);
    }
}
