// Stand-in for Minecraft 1.21.1 (not the real game): an enchanted book.
package net.minecraft.world.item;

public class EnchantedBookItem extends Item {
    public EnchantedBookItem(Properties properties) {
        super(properties);
    }
}
