// Stand-in for Minecraft 1.21.1 (not the real game): a living entity: health, attributes, equipment, effects.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    /** What the attribute map currently reflects, per slot (copies). */
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final List<Item> brokenItems = new ArrayList<>();
    private float health;
    @Nullable
    private LivingEntity lastHurtByMob;
    @Nullable
    private Player lastHurtByPlayer;
    private ItemStack useItem = ItemStack.EMPTY;
    private int useItemRemaining;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = getMaxHealth();
    }

    // ---- attributes ----

    /** The entity's instance of the attribute (created with the attribute's default base value on first use). */
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.computeIfAbsent(attribute.value(), a -> new AttributeInstance(attribute, this::onAttributeUpdated));
    }

    /** After a change of an attribute. The stand-in does not lower the health with max health: the mod's clamp does. */
    protected void onAttributeUpdated(AttributeInstance instance) {
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return getAttribute(attribute).getValue();
    }

    public double getAttributeBaseValue(Holder<Attribute> attribute) {
        return getAttribute(attribute).getBaseValue();
    }

    /** Stand-in helper for subclasses: sets an attribute's base value (and refills health for MAX_HEALTH). */
    protected void initAttribute(Holder<Attribute> attribute, double base) {
        getAttribute(attribute).setBaseValue(base);
        if (attribute.value() == Attributes.MAX_HEALTH.value()) {
            health = getMaxHealth();
        }
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(getMaxHealth(), health));
    }

    public void heal(float amount) {
        if (health > 0) {
            setHealth(health + amount);
        }
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    // ---- equipment ----

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    /** Stand-in hook: where a slot's stack is stored (players store it in their inventory). */
    protected void storeItemInSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    /** Stores the stack, moves the slot's attribute modifiers over and posts {@link LivingEquipmentChangeEvent}. */
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        storeItemInSlot(slot, stack);
        equipmentChanged(slot, lastEquipment.getOrDefault(slot, ItemStack.EMPTY), stack);
    }

    private void equipmentChanged(EquipmentSlot slot, ItemStack from, ItemStack to) {
        if (!from.isEmpty()) {
            from.getAttributeModifiers().forEach(slot, (attr, mod) -> getAttribute(attr).removeModifier(mod.id()));
        }
        if (!to.isEmpty()) {
            to.getAttributeModifiers().forEach(slot, (attr, mod) -> {
                AttributeInstance inst = getAttribute(attr);
                inst.removeModifier(mod.id());
                inst.addTransientModifier(mod);
            });
        }
        lastEquipment.put(slot, to.copy());
        NeoForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(this, slot, from, to));
    }

    /** Picks up changes made to the equipment stacks in place (as the game does each tick). */
    public void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack last = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            ItemStack now = getItemBySlot(slot);
            if (!ItemStack.matches(last, now)) {
                equipmentChanged(slot, last, now);
            }
        }
    }

    @Override
    public void tick() {
        super.tick();
        detectEquipmentUpdates();
        effects.values().removeIf(e -> !e.tick());
        if (useItemRemaining > 0) {
            useItemRemaining--;
        }
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : getOffhandItem();
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    /** Feet, legs, chest, head. */
    public Iterable<ItemStack> getArmorSlots() {
        return List.of(getItemBySlot(EquipmentSlot.FEET), getItemBySlot(EquipmentSlot.LEGS),
                getItemBySlot(EquipmentSlot.CHEST), getItemBySlot(EquipmentSlot.HEAD));
    }

    public Iterable<ItemStack> getHandSlots() {
        return List.of(getMainHandItem(), getOffhandItem());
    }

    public Iterable<ItemStack> getAllSlots() {
        List<ItemStack> all = new ArrayList<>();
        getHandSlots().forEach(all::add);
        getArmorSlots().forEach(all::add);
        return all;
    }

    public EquipmentSlot getEquipmentSlotForItem(ItemStack stack) {
        if (stack.getItem() instanceof ArmorItem armor) {
            return armor.getEquipmentSlot();
        }
        if (stack.getItem() instanceof ShieldItem) {
            return EquipmentSlot.OFFHAND;
        }
        return EquipmentSlot.MAINHAND;
    }

    /** Called when an equipped item broke; recorded here (see {@link #getBrokenItems()}). */
    public void onEquippedItemBroken(Item item, EquipmentSlot slot) {
        brokenItems.add(item);
    }

    /** Stand-in for tests: the items that broke while equipped, in order. */
    public List<Item> getBrokenItems() {
        return brokenItems;
    }

    /** Called when this entity picks up an item entity (mobs; see Mob.pickUpItem). */
    public void onItemPickup(ItemEntity itemEntity) {
    }

    /** Plays the pick-up animation in the game; nothing here. */
    public void take(Entity entity, int amount) {
    }

    // ---- using items ----

    public void startUsingItem(InteractionHand hand) {
        useItem = getItemInHand(hand);
        useItemRemaining = useItem.getUseDuration(this);
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty() && useItemRemaining > 0;
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    public int getUseItemRemainingTicks() {
        return useItemRemaining;
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    // ---- effects ----

    public boolean hasEffect(Holder<MobEffect> effect) {
        return effects.containsKey(effect.value());
    }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return effects.get(effect.value());
    }

    public boolean addEffect(MobEffectInstance instance) {
        return addEffect(instance, null);
    }

    public boolean addEffect(MobEffectInstance instance, @Nullable Entity source) {
        MobEffectInstance old = effects.get(instance.getEffect().value());
        if (old == null) {
            effects.put(instance.getEffect().value(), instance);
            return true;
        }
        return old.update(instance);
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return effects.remove(effect.value()) != null;
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return Collections.unmodifiableCollection(effects.values());
    }

    // ---- combat ----

    @Nullable
    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public void setLastHurtByMob(@Nullable LivingEntity attacker) {
        this.lastHurtByMob = attacker;
    }

    public void setLastHurtByPlayer(@Nullable Player player) {
        this.lastHurtByPlayer = player;
        this.lastHurtByMob = player;
    }

    /** The entity credited with a kill: the last player that hurt it, else the last mob. */
    @Nullable
    public LivingEntity getKillCredit() {
        return lastHurtByPlayer != null ? lastHurtByPlayer : lastHurtByMob;
    }
}
