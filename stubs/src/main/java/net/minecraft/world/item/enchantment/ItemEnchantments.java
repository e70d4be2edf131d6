// Stand-in for Minecraft 1.21.1 (not the real game): the enchantments on a stack (enchantment -> level), immutable.
package net.minecraft.world.item.enchantment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(new LinkedHashMap<>());

    private final Map<Holder<Enchantment>, Integer> levels;

    ItemEnchantments(Map<Holder<Enchantment>, Integer> levels) {
        this.levels = Collections.unmodifiableMap(new LinkedHashMap<>(levels));
    }

    /** The level of the enchantment (compared by value), or 0. */
    public int getLevel(Holder<Enchantment> enchantment) {
        for (Map.Entry<Holder<Enchantment>, Integer> e : levels.entrySet()) {
            if (e.getKey().value() == enchantment.value()) {
                return e.getValue();
            }
        }
        return 0;
    }

    public Set<Holder<Enchantment>> keySet() {
        return levels.keySet();
    }

    public Set<Map.Entry<Holder<Enchantment>, Integer>> entrySet() {
        return levels.entrySet();
    }

    public int size() {
        return levels.size();
    }

    public boolean isEmpty() {
        return levels.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemEnchantments e && e.levels.equals(levels);
    }

    @Override
    public int hashCode() {
        return levels.hashCode();
    }

    @Override
    public String toString() {
        return "ItemEnchantments" + levels;
    }

    /** A modifiable copy; {@link #toImmutable()} makes the component again. */
    public static class Mutable {
        private final Map<Holder<Enchantment>, Integer> levels = new LinkedHashMap<>();

        public Mutable(ItemEnchantments from) {
            levels.putAll(from.levels);
        }

        /**
         * Keys are matched by the enchantment a holder points to, so two holders of one
         * enchantment share an entry; Minecraft keys the map by the holder itself.
         */
        private Holder<Enchantment> find(Holder<Enchantment> enchantment) {
            for (Holder<Enchantment> h : levels.keySet()) {
                if (h.value() == enchantment.value()) {
                    return h;
                }
            }
            return enchantment;
        }

        /** Sets the level (removes it for level 0 or less). */
        public void set(Holder<Enchantment> enchantment, int level) {
            Holder<Enchantment> key = find(enchantment);
            if (level <= 0) {
                levels.remove(key);
            } else {
                levels.put(key, Math.min(level, 255));
            }
        }

        /** Raises the level to at least {@code level}. */
        public void upgrade(Holder<Enchantment> enchantment, int level) {
            if (level > 0) {
                Holder<Enchantment> key = find(enchantment);
                levels.merge(key, Math.min(level, 255), Integer::max);
            }
        }

        public int getLevel(Holder<Enchantment> enchantment) {
            return levels.getOrDefault(find(enchantment), 0);
        }

        public ItemEnchantments toImmutable() {
            return levels.isEmpty() ? EMPTY : new ItemEnchantments(levels);
        }
    }
}
