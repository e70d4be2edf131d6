// Stand-in for Minecraft 1.21.1 (not the real game): sets (or adds to) the count of a loot stack.
package net.minecraft.world.level.storage.loot.functions;

import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public class SetItemCountFunction extends LootItemConditionalFunction {
    private final NumberProvider value;
    private final boolean add;

    SetItemCountFunction(List<LootItemCondition> conditions, NumberProvider value, boolean add) {
        super(conditions);
        this.value = value;
        this.add = add;
    }

    public static LootItemConditionalFunction.Builder<?> setCount(NumberProvider value) {
        return setCount(value, false);
    }

    public static LootItemConditionalFunction.Builder<?> setCount(NumberProvider value, boolean add) {
        return new Builder(value, add);
    }

    private static final class Builder extends LootItemConditionalFunction.Builder<Builder> {
        private final NumberProvider value;
        private final boolean add;

        Builder(NumberProvider value, boolean add) {
            this.value = value;
            this.add = add;
        }

        @Override
        protected Builder getThis() {
            return this;
        }

        @Override
        public LootItemFunction build() {
            return new SetItemCountFunction(getConditions(), value, add);
        }
    }

    /** Stand-in getter: the count (or amount added). */
    public NumberProvider getValue() {
        return value;
    }

    public boolean isAdd() {
        return add;
    }

    @Override
    protected ItemStack run(ItemStack stack, RandomSource random) {
        int n = value.getInt(random);
        stack.setCount(add ? stack.getCount() + n : n);
        return stack;
    }
}
