// Stand-in for Epic Fight (not the real mod): gives the Epic Fight capability of an item stack (swords and shields; others are empty).
package yesman.epicfight.world.capabilities;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.entity.ai.attribute.EpicFightAttributes;

public final class EpicFightCapabilities {
    /** Swords: one-handed, with armor negation, impact and max strikes. */
    private static final CapabilityItem SWORD = new CapabilityItem(CapabilityItem.Styles.ONE_HAND, swordAttributes());
    /** Shields: known to Epic Fight, but without attribute modifiers. */
    private static final CapabilityItem SHIELD = new CapabilityItem(CapabilityItem.Styles.ONE_HAND, Map.of());

    private EpicFightCapabilities() {
    }

    public static CapabilityItem getItemStackCapability(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return CapabilityItem.EMPTY;
        }
        if (stack.getItem() instanceof SwordItem) {
            return SWORD;
        }
        if (stack.getItem() instanceof ShieldItem) {
            return SHIELD;
        }
        return CapabilityItem.EMPTY;
    }

    private static Map<Holder<Attribute>, AttributeModifier> swordAttributes() {
        Map<Holder<Attribute>, AttributeModifier> map = new LinkedHashMap<>();
        map.put(EpicFightAttributes.ARMOR_NEGATION, modifier("sword_armor_negation", 5.0));
        map.put(EpicFightAttributes.IMPACT, modifier("sword_impact", 0.5));
        map.put(EpicFightAttributes.MAX_STRIKES, modifier("sword_max_strikes", 1.0));
        return map;
    }

    private static AttributeModifier modifier(String path, double amount) {
        return new AttributeModifier(ResourceLocation.fromNamespaceAndPath("epicfight", path), amount,
                AttributeModifier.Operation.ADD_VALUE);
    }
}
