// Stand-in for Curios API (not the real mod): a tiny curio inventory so tests and the host can equip and unequip curios on a living entity.
package top.theillusivec4.curios.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.neoforge.common.NeoForge;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.event.CurioAttributeModifierEvent;
import top.theillusivec4.curios.api.event.CurioChangeEvent;

public final class CuriosStandIn {
    /** Per entity: "slotId#index" to what is equipped there. */
    private static final Map<LivingEntity, Map<String, Equipped>> SLOTS = new WeakHashMap<>();

    private record Applied(Holder<Attribute> attribute, ResourceLocation id) {
    }

    private record Equipped(ItemStack stack, List<Applied> applied) {
    }

    private CuriosStandIn() {
    }

    /** The stack in the slot, or EMPTY. */
    public static synchronized ItemStack getCurio(LivingEntity entity, String slotId, int index) {
        Equipped e = SLOTS.getOrDefault(entity, Map.of()).get(slotId + "#" + index);
        return e == null ? ItemStack.EMPTY : e.stack();
    }

    /**
     * Puts {@code stack} (EMPTY to unequip) into the curio slot: removes the old stack's modifiers from the entity,
     * posts {@link CurioAttributeModifierEvent} for the new stack (starting from its default modifiers for the ANY
     * slot group), adds the result as transient modifiers, then posts {@link CurioChangeEvent}.
     */
    public static synchronized void setCurio(LivingEntity entity, String slotId, int index, ItemStack stack) {
        Map<String, Equipped> slots = SLOTS.computeIfAbsent(entity, k -> new HashMap<>());
        String key = slotId + "#" + index;
        Equipped old = slots.remove(key);
        ItemStack from = old == null ? ItemStack.EMPTY : old.stack();
        if (old != null) {
            for (Applied a : old.applied()) {
                AttributeInstance instance = entity.getAttribute(a.attribute());
                if (instance != null) {
                    instance.removeModifier(a.id());
                }
            }
        }

        List<Applied> applied = new ArrayList<>();
        if (!stack.isEmpty()) {
            SlotContext context = new SlotContext(slotId, entity, index, false, true);
            ResourceLocation slotKey = ResourceLocation.fromNamespaceAndPath("curios", slotId + "/" + index);
            Multimap<Holder<Attribute>, AttributeModifier> defaults = LinkedHashMultimap.create();
            for (ItemAttributeModifiers.Entry entry : stack.getItem().getDefaultAttributeModifiers(stack).modifiers()) {
                if (entry.slot() == EquipmentSlotGroup.ANY) {
                    defaults.put(entry.attribute(), entry.modifier());
                }
            }
            CurioAttributeModifierEvent event = NeoForge.EVENT_BUS.post(
                    new CurioAttributeModifierEvent(stack, context, slotKey, defaults));
            for (Map.Entry<Holder<Attribute>, AttributeModifier> e : event.getModifiers().entries()) {
                AttributeInstance instance = entity.getAttribute(e.getKey());
                if (instance == null) {
                    continue;
                }
                AttributeModifier m = e.getValue();
                // One id per slot, so the same item in two slots gives two modifiers.
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(m.id().getNamespace(),
                        m.id().getPath() + "/" + slotId + "/" + index);
                instance.removeModifier(id);
                instance.addTransientModifier(new AttributeModifier(id, m.amount(), m.operation()));
                applied.add(new Applied(e.getKey(), id));
            }
            slots.put(key, new Equipped(stack, applied));
        }
        NeoForge.EVENT_BUS.post(new CurioChangeEvent(entity, slotId, index, from, stack));
    }
}
