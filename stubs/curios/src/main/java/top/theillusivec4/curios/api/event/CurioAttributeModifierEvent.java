// Stand-in for Curios API (not the real mod): lets listeners change the attribute modifiers a stack gives in a curio slot.
package top.theillusivec4.curios.api.event;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import top.theillusivec4.curios.api.SlotContext;

public class CurioAttributeModifierEvent extends Event {
    private final ItemStack stack;
    private final SlotContext slotContext;
    private final ResourceLocation id;
    private final Multimap<Holder<Attribute>, AttributeModifier> originalModifiers;
    private final Multimap<Holder<Attribute>, AttributeModifier> modifiers;

    public CurioAttributeModifierEvent(ItemStack stack, SlotContext slotContext, ResourceLocation id,
            Multimap<Holder<Attribute>, AttributeModifier> modifiers) {
        this.stack = stack;
        this.slotContext = slotContext;
        this.id = id;
        this.originalModifiers = Multimaps.unmodifiableMultimap(LinkedHashMultimap.create(modifiers));
        this.modifiers = LinkedHashMultimap.create(modifiers);
    }

    public ItemStack getItemStack() {
        return stack;
    }

    public SlotContext getSlotContext() {
        return slotContext;
    }

    /** The id of the slot (used to build modifier ids). */
    public ResourceLocation getId() {
        return id;
    }

    public Multimap<Holder<Attribute>, AttributeModifier> getOriginalModifiers() {
        return originalModifiers;
    }

    /** The current modifiers (read-only view; change them with the methods below). */
    public Multimap<Holder<Attribute>, AttributeModifier> getModifiers() {
        return Multimaps.unmodifiableMultimap(modifiers);
    }

    public boolean addModifier(Holder<Attribute> attribute, AttributeModifier modifier) {
        return modifiers.put(attribute, modifier);
    }

    public boolean removeModifier(Holder<Attribute> attribute, AttributeModifier modifier) {
        return modifiers.remove(attribute, modifier);
    }

    public void clearModifiers() {
        modifiers.clear();
    }
}
