// Stand-in for Minecraft 1.21.1 (not the real game): a stack of an item: count, data components, damage, tooltip.
package net.minecraft.world.item;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagTable;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * A stack keeps its own copy of the item's default components in an insertion-ordered map and asks
 * its item for the damage bar, use duration, click handling and tooltip hover text. The empty
 * stack has a null item and count 0, so getItem reports air for it.
 */
public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0, new LinkedHashMap<>());
    public static final DecimalFormat ATTRIBUTE_MODIFIER_FORMAT =
            new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));

    @Nullable
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item.asItem(), count, new LinkedHashMap<>(item.asItem().components()));
    }

    private ItemStack(@Nullable Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    // ---- item and count ----

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public Holder<Item> getItemHolder() {
        return getItem().builtInRegistryHolder();
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return TagTable.contains(tag, BuiltInRegistries.ITEM.getKey(getItem()));
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public int getMaxStackSize() {
        Integer size = get(DataComponents.MAX_STACK_SIZE);
        return size == null ? 1 : size;
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged());
    }

    /** Splits off up to {@code amount} items into a new stack. */
    public ItemStack split(int amount) {
        int n = Math.min(amount, getCount());
        ItemStack taken = copyWithCount(n);
        shrink(n);
        return taken;
    }

    public ItemStack copy() {
        if (isEmpty()) {
            return EMPTY;
        }
        return new ItemStack(item, count, new LinkedHashMap<>(components));
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    public ItemStack copyAndClear() {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = copy();
        setCount(0);
        return copy;
    }

    // ---- components ----

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        T value = get(type);
        return value != null ? value : defaultValue;
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    /** Sets a component; returns the previous value. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        if (value == null) {
            return (T) components.remove(type);
        }
        return (T) components.put(type, value);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return (T) components.remove(type);
    }

    /** Stand-in for tests: a read-only view of the components. */
    public Map<DataComponentType<?>, Object> getComponents() {
        return Collections.unmodifiableMap(components);
    }

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : getItem().getName(this);
    }

    public boolean hasCustomName() {
        return has(DataComponents.CUSTOM_NAME);
    }

    public String getDescriptionId() {
        return getItem().getDescriptionId(this);
    }

    // ---- enchantments ----

    public ItemEnchantments getEnchantments() {
        return getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
    }

    public void enchant(Holder<Enchantment> enchantment, int level) {
        EnchantmentHelper.updateEnchantments(this, m -> m.upgrade(enchantment, level));
    }

    public boolean isEnchanted() {
        return !getEnchantments().isEmpty();
    }

    // ---- damage ----

    public boolean isDamageableItem() {
        return has(DataComponents.MAX_DAMAGE) && has(DataComponents.DAMAGE);
    }

    public boolean isDamaged() {
        return isDamageableItem() && getDamageValue() > 0;
    }

    public int getDamageValue() {
        int damage = getOrDefault(DataComponents.DAMAGE, 0);
        return Math.max(0, Math.min(getMaxDamage(), damage));
    }

    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.max(0, Math.min(getMaxDamage(), damage)));
    }

    public int getMaxDamage() {
        return getOrDefault(DataComponents.MAX_DAMAGE, 0);
    }

    /**
     * Damages the stack as the game does: nothing for undamageable stacks or creative players; on a server
     * level the amount goes through the enchantments (Unbreaking); when it breaks the entity is told,
     * the stack shrinks by one and the damage resets.
     */
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        if (!isDamageableItem()) {
            return;
        }
        if (entity instanceof Player player && player.hasInfiniteMaterials()) {
            return;
        }
        // Unlike the game, which damages a stack only when the entity is on a server level, a
        // stack used on a client level here still takes the full amount, with no enchantment
        // reduction.
        if (amount > 0 && entity.level() instanceof ServerLevel serverLevel) {
            amount = EnchantmentHelper.processDurabilityChange(serverLevel, this, amount);
            if (amount <= 0) {
                return;
            }
        }
        int damage = getDamageValue() + amount;
        setDamageValue(damage);
        if (damage >= getMaxDamage()) {
            Item broken = getItem();
            // The game shrinks the stack before telling the entity and leaves the damage value as
            // it is; here the entity is told first and the damage is then reset to 0.
            entity.onEquippedItemBroken(broken, slot);
            shrink(1);
            setDamageValue(0);
        }
    }

    public boolean isBarVisible() {
        return getItem().isBarVisible(this);
    }

    public int getBarWidth() {
        return getItem().getBarWidth(this);
    }

    public int getBarColor() {
        return getItem().getBarColor(this);
    }

    public int getUseDuration(LivingEntity entity) {
        return getItem().getUseDuration(this, entity);
    }

    // ---- menu clicks ----

    public boolean overrideStackedOnOther(Slot slot, ClickAction action, Player player) {
        return getItem().overrideStackedOnOther(this, slot, action, player);
    }

    public boolean overrideOtherStackedOnMe(ItemStack other, Slot slot, ClickAction action, Player player,
                                            SlotAccess access) {
        return getItem().overrideOtherStackedOnMe(this, other, slot, action, player, access);
    }

    // ---- attributes ----

    /**
     * NeoForge IItemStackExtension: the stack's modifiers (its ATTRIBUTE_MODIFIERS component, else the
     * item's defaults) after {@link ItemAttributeModifierEvent}.
     */
    public ItemAttributeModifiers getAttributeModifiers() {
        ItemAttributeModifiers defaults = getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        if (defaults.modifiers().isEmpty()) {
            defaults = getItem().getDefaultAttributeModifiers(this);
        }
        return NeoForge.EVENT_BUS.post(new ItemAttributeModifierEvent(this, defaults)).build();
    }

    // ---- tooltip ----

    /**
     * The tooltip lines as the game builds them: name, the item's hover text, enchantments, the attribute
     * modifiers per slot group (header "item.modifiers.&lt;group&gt;", then "attribute.modifier.*" lines),
     * advanced details; then {@link ItemTooltipEvent} is posted.
     */
    public List<Component> getTooltipLines(Item.TooltipContext context, @Nullable Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        // The game also colours the name by rarity, italicizes a custom name, adds lines for other
        // components such as lore and, in advanced mode, shows a component count; here only the
        // lines below appear.
        lines.add(Component.empty().append(getHoverName()));
        getItem().appendHoverText(this, context, lines, flag);
        getEnchantments().entrySet().forEach(e -> lines.add(Enchantment.getFullname(e.getKey(), e.getValue())));
        addAttributeTooltips(lines, player);
        if (flag.isAdvanced()) {
            if (isDamaged()) {
                lines.add(Component.translatable("item.durability", getMaxDamage() - getDamageValue(), getMaxDamage()));
            }
            lines.add(Component.literal(String.valueOf(BuiltInRegistries.ITEM.getKey(getItem())))
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(this, player, lines, flag, context));
        return lines;
    }

    private void addAttributeTooltips(List<Component> lines, @Nullable Player player) {
        ItemAttributeModifiers mods = getAttributeModifiers();
        if (!mods.showInTooltip()) {
            return;
        }
        for (EquipmentSlotGroup group : EquipmentSlotGroup.values()) {
            boolean[] first = {true};
            mods.forEach(group, (attr, mod) -> {
                if (first[0]) {
                    lines.add(Component.empty());
                    lines.add(Component.translatable("item.modifiers." + group.getSerializedName())
                            .withStyle(ChatFormatting.GRAY));
                    first[0] = false;
                }
                lines.add(modifierLine(player, attr, mod));
            });
        }
    }

    private static Component modifierLine(@Nullable Player player, Holder<Attribute> attr, AttributeModifier mod) {
        double amount = mod.amount();
        boolean base = false;
        if (player != null) {
            if (mod.is(Item.BASE_ATTACK_DAMAGE_ID)) {
                amount += player.getAttributeBaseValue(Attributes.ATTACK_DAMAGE);
                base = true;
            } else if (mod.is(Item.BASE_ATTACK_SPEED_ID)) {
                amount += player.getAttributeBaseValue(Attributes.ATTACK_SPEED);
                base = true;
            }
        }
        double shown;
        if (mod.operation() != AttributeModifier.Operation.ADD_VALUE) {
            shown = amount * 100.0;
        } else if (attr.value() == Attributes.KNOCKBACK_RESISTANCE.value()) {
            shown = amount * 10.0;
        } else {
            shown = amount;
        }
        Component attrName = Component.translatable(attr.value().getDescriptionId());
        int op = mod.operation().id();
        if (base) {
            return Component.literal(" ").append(Component.translatable("attribute.modifier.equals." + op,
                    ATTRIBUTE_MODIFIER_FORMAT.format(shown), attrName)).withStyle(ChatFormatting.DARK_GREEN);
        }
        if (amount > 0.0) {
            return Component.translatable("attribute.modifier.plus." + op, ATTRIBUTE_MODIFIER_FORMAT.format(shown),
                    attrName).withStyle(attr.value().getStyle(true));
        }
        if (amount < 0.0) {
            return Component.translatable("attribute.modifier.take." + op, ATTRIBUTE_MODIFIER_FORMAT.format(-shown),
                    attrName).withStyle(attr.value().getStyle(false));
        }
        // The game adds no line for a modifier of exactly zero; this stub shows one in gray, so a
        // zero modifier also makes its slot group's header appear.
        return Component.translatable("attribute.modifier.plus." + op, ATTRIBUTE_MODIFIER_FORMAT.format(shown),
                attrName).withStyle(ChatFormatting.GRAY);
    }

    // ---- comparisons ----

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.is(b.getItem());
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) {
            return false;
        }
        return (a.isEmpty() && b.isEmpty()) || Objects.equals(a.components, b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) {
            return true;
        }
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
