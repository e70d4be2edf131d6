// Stand-in for Minecraft 1.21.1 (not the real game): a function that changes a generated loot stack.
package net.minecraft.world.level.storage.loot.functions;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

public interface LootItemFunction {
    /** Stand-in: the game applies it with a loot context; here with a random source. */
    ItemStack apply(ItemStack stack, RandomSource random);

    @FunctionalInterface
    interface Builder {
        LootItemFunction build();
    }
}
