// Stand-in for Epic Fight (not the real mod): what Epic Fight knows about an item: its combat style and the attribute modifiers it gives.
package yesman.epicfight.world.capabilities.item;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class CapabilityItem {
    /** The capability of items Epic Fight knows nothing about. */
    public static final CapabilityItem EMPTY = new CapabilityItem(null, Map.of());

    /** How the item is held and fought with. */
    public enum Styles {
        TWO_HAND,
        ONE_HAND,
        RANGED,
        MOUNT,
        SHEATH,
        OCHS,
        COMMON
    }

    private final Styles style;
    private final Map<Holder<Attribute>, AttributeModifier> damageAttributes;

    /** {@code style} null means empty. The damage attributes apply when the item is held in the main hand with that style. */
    public CapabilityItem(Styles style, Map<Holder<Attribute>, AttributeModifier> damageAttributes) {
        this.style = style;
        this.damageAttributes = Collections.unmodifiableMap(new LinkedHashMap<>(damageAttributes));
    }

    public boolean isEmpty() {
        return style == null;
    }

    public Styles getStyle() {
        return style;
    }

    /** The damage attributes for the style, or an empty map if the item is not used with that style. */
    public Map<Holder<Attribute>, AttributeModifier> getDamageAttributesInCondition(Styles style) {
        return style == this.style ? damageAttributes : Map.of();
    }

    /** The modifiers the item gives in the slot (main hand only). */
    public Multimap<Holder<Attribute>, AttributeModifier> getAllAttributeModifiers(EquipmentSlot slot) {
        Multimap<Holder<Attribute>, AttributeModifier> out = LinkedHashMultimap.create();
        if (slot == EquipmentSlot.MAINHAND) {
            damageAttributes.forEach(out::put);
        }
        return out;
    }

    /** Armor modifiers; none for the stand-in's capabilities. */
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiersForArmor() {
        return ImmutableMultimap.of();
    }
}
