// Stand-in for Minecraft 1.21.1 (not the real game): a tool material tier.
package net.minecraft.world.item;

public interface Tier {
    int getUses();

    float getSpeed();

    float getAttackDamageBonus();

    int getEnchantmentValue();
}
