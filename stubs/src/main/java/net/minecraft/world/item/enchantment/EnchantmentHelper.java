// Stand-in for Minecraft 1.21.1 (not the real game): reads enchantment levels; applies Unbreaking to durability loss.
package net.minecraft.world.item.enchantment;

import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Unlike Minecraft, this stub keeps no tooltip-visibility flag; Minecraft's component carries one
 * and compares it in equals.
 */
public final class EnchantmentHelper {
    private EnchantmentHelper() {
    }

    public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, ItemStack stack) {
        return stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).getLevel(enchantment);
    }

    /** The highest level of the enchantment on any of the entity's equipment. */
    public static int getEnchantmentLevel(Holder<Enchantment> enchantment, LivingEntity entity) {
        int best = 0;
        // Every equipment slot is checked here, whereas Minecraft counts only the slots the
        // enchantment itself lists.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            best = Math.max(best, getItemEnchantmentLevel(enchantment, entity.getItemBySlot(slot)));
        }
        return best;
    }

    public static ItemEnchantments updateEnchantments(ItemStack stack, Consumer<ItemEnchantments.Mutable> updater) {
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(
                stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY));
        updater.accept(mutable);
        ItemEnchantments result = mutable.toImmutable();
        if (result.isEmpty()) {
            stack.remove(DataComponents.ENCHANTMENTS);
        } else {
            stack.set(DataComponents.ENCHANTMENTS, result);
        }
        return result;
    }

    /** Unbreaking level L: each point of damage is skipped with chance L/(L+1) (the level's random). */
    public static int processDurabilityChange(ServerLevel level, ItemStack stack, int damage) {
        // Unbreaking is hard-coded here for every item, whereas in Minecraft this reduction comes
        // from the enchantments' data-driven item-damage effects.
        int unbreaking = BuiltInRegistries.ENCHANTMENT.getHolder(Enchantments.UNBREAKING)
                .map(h -> getItemEnchantmentLevel(h, stack)).orElse(0);
        if (unbreaking <= 0) {
            return damage;
        }
        int kept = 0;
        for (int i = 0; i < damage; i++) {
            if (level.getRandom().nextInt(unbreaking + 1) == 0) {
                kept++;
            }
        }
        return kept;
    }
}
