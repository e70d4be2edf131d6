// Stand-in for Minecraft 1.21.1 (not the real game): a loot function that only runs when its conditions pass.
package net.minecraft.world.level.storage.loot.functions;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public abstract class LootItemConditionalFunction implements LootItemFunction {
    protected final List<LootItemCondition> predicates;

    protected LootItemConditionalFunction(List<LootItemCondition> predicates) {
        this.predicates = List.copyOf(predicates);
    }

    public List<LootItemCondition> getConditions() {
        return predicates;
    }

    @Override
    public ItemStack apply(ItemStack stack, RandomSource random) {
        for (LootItemCondition c : predicates) {
            if (!c.test(random)) {
                return stack;
            }
        }
        return run(stack, random);
    }

    protected abstract ItemStack run(ItemStack stack, RandomSource random);

    public abstract static class Builder<T extends Builder<T>> implements LootItemFunction.Builder {
        private final List<LootItemCondition> conditions = new ArrayList<>();

        public T when(LootItemCondition.Builder condition) {
            conditions.add(condition.build());
            return getThis();
        }

        protected abstract T getThis();

        protected List<LootItemCondition> getConditions() {
            return conditions;
        }
    }
}
