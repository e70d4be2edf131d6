package com.wellebex.glyphborn.attribute;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.wellebex.glyphborn.GlyphbornMod;
import com.wellebex.glyphborn.compat.attribute.AttributeFallbackRegistry;
import com.wellebex.glyphborn.config.AttributeRollRule;
import com.wellebex.glyphborn.config.ItemAttributeRule;
import com.wellebex.glyphborn.config.ItemsConfig;
import com.wellebex.glyphborn.config.RuleType;
import com.wellebex.glyphborn.itemroll.ItemRoller;
import com.wellebex.glyphborn.rune.RuneBonusUtil;
import com.wellebex.glyphborn.util.ItemStackNbtUtil;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;

/**
 * Sink-based attribute application pipeline — used by both the vanilla backend and the Curios backend.
 */
public final class AttributeApplication {

    /**
     * Player defaults are added to the item's own base so that attack speed and damage are scaled
     * on the full value. For example, an item base of -2.4 speed gives a formula base of 1.6.
     */
    private static final double PLAYER_BASE_ATTACK_SPEED = 4.0;
    /** Standard player base attack damage used to compute total base for formula application. */
    private static final double PLAYER_BASE_ATTACK_DAMAGE = 1.0;
    /**
     * Tolerance for treating a sum as zero and for skipping deltas too small to matter.
     */
    private static final double ATTR_EPS = 1e-9;

    /** Operation family resolved for formula scaling plus the matching base sum. */
    private record OpBaseResult(AttributeModifier.Operation op, double base) {}

    /** Resolve the preferred operation plus the sum of modifier amounts for it, with a fallback to any family when the preferred one sums to zero. */
    private static OpBaseResult resolveOpAndBase(
            Multimap<Attribute, AttributeModifier> original, Attribute attr) {
        AttributeModifier.Operation op = targetOperation(original, attr);
        double base = AttributeModifierOps.sumByOperation(original, attr, op);
        // The preferred operation can sum to zero while modifiers exist, for example ADD_VALUE +2
        // and -2. In that case the first family with a non-zero sum wins, tried in the order
        // ADD_VALUE, ADD_MULTIPLIED_BASE, ADD_MULTIPLIED_TOTAL.
        if (Math.abs(base) < ATTR_EPS && !original.get(attr).isEmpty()) {
            for (AttributeModifier.Operation tryOp : new AttributeModifier.Operation[]{
                    AttributeModifier.Operation.ADD_VALUE,
                    AttributeModifier.Operation.ADD_MULTIPLIED_BASE,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL}) {
                double alt = AttributeModifierOps.sumByOperation(original, attr, tryOp);
                if (Math.abs(alt) > ATTR_EPS) { op = tryOp; base = alt; break; }
            }
        }
        return new OpBaseResult(op, base);
    }

    /**
     * Like {@link #resolveOpAndBase} but, when the resolved base is zero and the original
     * multimap has no modifiers for this attribute, asks the external
     * {@link com.wellebex.glyphborn.compat.attribute.AttributeFallbackRegistry fallback sources}
     * for a synthetic multimap (e.g. Epic Fight weapon data) and uses it as the base.
     *
     * <p>A null {@code slot} opts out of fallback resolution.</p>
     */
    private static OpBaseResult resolveOpAndBaseWithFallback(
            Multimap<Attribute, AttributeModifier> original, Attribute attr,
            ItemStack stack, EquipmentSlot slot) {
        OpBaseResult r = resolveOpAndBase(original, attr);
        // Fallback sources are asked only when the slot is known, the base is zero and the item
        // has no modifiers at all for this attribute. Cancelling modifiers therefore never trigger
        // a fallback.
        if (slot == null || Math.abs(r.base) >= ATTR_EPS || !original.get(attr).isEmpty()) {
            return r;
        }
        ResourceLocation attrKey = BuiltInRegistries.ATTRIBUTE.getKey(attr);
        Multimap<Attribute, AttributeModifier> fromFallback =
                AttributeFallbackRegistry.resolve(stack, slot, attr, attrKey);
        // A null or empty fallback keeps the original zero-base result.
        if (fromFallback != null && !fromFallback.get(attr).isEmpty()) {
            return resolveOpAndBase(fromFallback, attr);
        }
        return r;
    }

    private AttributeApplication() { }

    /**
     * Vanilla equipment slots only. Does <b>not</b> handle Curios.
     * For Curios slots, use {@code CuriosAttributeHandler}.
     */
    public static void onVanillaItemAttributes(ItemAttributeModifierEvent event) {
        ItemStack stack = event.getItemStack();
        if (!ItemRoller.appliesTo(stack)) return;

        CompoundTag tag = ItemStackNbtUtil.read(stack);
        if (tag == null || !tag.getBoolean("glyphborn_rolled")) return;

        var optRule = ItemsConfig.findRule(stack);
        if (optRule.isEmpty()) return;
        ItemAttributeRule rule = optRule.get();

        // The item is flagged rolled but has no tier yet. Roll it in place and re-read the tag so
        // the formula sees the new values.
        if (!tag.contains("glyphborn_item_tier", Tag.TAG_INT)) {
            ItemStackNbtUtil.mutate(stack, t -> ItemRoller.ensureRolled(stack, RandomSource.create()));
            tag = ItemStackNbtUtil.read(stack);
            if (tag == null) return;
        }

        // Copied so that filtering never changes the rule's own type set.
        EnumSet<RuleType> rollTypeContext = RuleType.withoutUnavailableCurios(EnumSet.copyOf(rule.types()));
        // If only the CURIOS rule type remains: do not apply via this path (see CuriosAttributeHandler).
        if (rollTypeContext.size() == 1 && rollTypeContext.contains(RuleType.CURIOS)) {
            return;
        }
        // Snapshot taken before any removal, so bases still reflect the item's original modifiers
        // after attack damage and speed are cleared.
        Multimap<Attribute, AttributeModifier> original = buildMultimapFromEvent(event);

        EquipmentSlot slot = guessSlotFromStack(stack, rule);
        // For twinned weapons, use HAND so both hands receive the modifier.
        EquipmentSlotGroup slotGroup = rollTypeContext.contains(RuleType.MELEE_SECOND)
                ? EquipmentSlotGroup.HAND
                : slotToGroup(slot);
        // Prefix for modifier ids, for example "vanilla/mainhand".
        String modifierIdContext = "vanilla/" + slot.name().toLowerCase();

        boolean isArmor = stack.getItem() instanceof ArmorItem;

        applyWithSink(stack, tag, rule, rollTypeContext,
                original,
                slot, modifierIdContext,
                attr -> {
                    // Armor keeps its original modifiers; non-armor items have only their base attack damage/speed
                    // cleared, as every other attribute gets a delta on top of its originals.
                    if (!isArmor && (attr == Attributes.ATTACK_DAMAGE.value() || attr == Attributes.ATTACK_SPEED.value())) {
                        // Clears every modifier of this attribute on the event, not only the
                        // item's base one. The replacement is re-added under the vanilla base id.
                        Holder<Attribute> h = BuiltInRegistries.ATTRIBUTE.wrapAsHolder(attr);
                        event.removeAllModifiersFor(h);
                    }
                },
                (attr, mod) -> {
                    Holder<Attribute> h = BuiltInRegistries.ATTRIBUTE.wrapAsHolder(attr);
                    // Every modifier uses one slot group, which is HAND for MELEE_SECOND rules
                    // regardless of the guessed slot.
                    event.addModifier(h, mod, slotGroup);
                });
    }

    /** Best-effort slot from the item type and rule context. */
    private static EquipmentSlot guessSlotFromStack(ItemStack stack, ItemAttributeRule rule) {
        if (stack.getItem() instanceof ArmorItem armor) return armor.getEquipmentSlot();
        if (rule.types().contains(RuleType.MELEE_SECOND)) return EquipmentSlot.OFFHAND;
        return EquipmentSlot.MAINHAND;
    }

    /** Convert EquipmentSlot to EquipmentSlotGroup (MAINHAND/OFFHAND/HEAD/CHEST/LEGS/FEET, otherwise ANY). */
    private static EquipmentSlotGroup slotToGroup(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> EquipmentSlotGroup.MAINHAND;
            case OFFHAND  -> EquipmentSlotGroup.OFFHAND;
            case HEAD     -> EquipmentSlotGroup.HEAD;
            case CHEST    -> EquipmentSlotGroup.CHEST;
            case LEGS     -> EquipmentSlotGroup.LEGS;
            case FEET     -> EquipmentSlotGroup.FEET;
            default       -> EquipmentSlotGroup.ANY;
        };
    }

    /** Build a {@code Multimap<Attribute, AttributeModifier>} snapshot from {@link ItemAttributeModifierEvent#getModifiers()}. */
    private static Multimap<Attribute, AttributeModifier> buildMultimapFromEvent(ItemAttributeModifierEvent event) {
        Multimap<Attribute, AttributeModifier> m = ArrayListMultimap.create();
        for (ItemAttributeModifiers.Entry e : event.getModifiers()) {
            m.put(e.attribute().value(), e.modifier());
        }
        return m;
    }

    /** Apply Glyphborn scaling to one logical equipment slot and feed modifiers through the sink callback. */
    public static void applyWithSink(
            ItemStack stack,
            CompoundTag tag,
            ItemAttributeRule rule,
            EnumSet<RuleType> rollTypeContext,
            Multimap<Attribute, AttributeModifier> original,
            EquipmentSlot attributeSlot,
            String modifierIdContext,
            Consumer<Attribute> remove,
            BiConsumer<Attribute, AttributeModifier> add) {

        // Modifier ids allow only a-z, 0-9, '/', '.', '_' and '-' in the path. For example,
        // "Vanilla/Main Hand" becomes "vanilla/main_hand".
        modifierIdContext = sanitizePathSegment(modifierIdContext);

        RuneBonusUtil.RuneTotals runes = RuneBonusUtil.aggregateFor(stack);
        Set<ResourceLocation> processedByRolls = new HashSet<>();
        // Formula bases per attribute, persisted into the item NBT afterwards.
        Map<ResourceLocation, Double> formulaBases = new LinkedHashMap<>();

        // ── Pass 1: Rolled (and/or pseudo) attributes on this item ──
        for (AttributeRollRule rr : rule.attributeRolls()) {
            if (!rollMatchesTypeContext(rr, rule, rollTypeContext)) continue;
            ResourceLocation id = rr.attributeId();

            // Pseudo-attributes have no real Attribute backing → skip rune injection too.
            if (PseudoAttributes.isPseudo(id)) {
                // Skipped ids are still marked processed so that pass 2 never applies rune-only
                // bonuses to them.
                processedByRolls.add(id);
                continue;
            }
            Attribute attr = BuiltInRegistries.ATTRIBUTE.get(id);
            if (attr == null) {
                processedByRolls.add(id);
                continue;
            }
            processedByRolls.add(id);

            OpBaseResult ob = resolveOpAndBaseWithFallback(original, attr, stack, attributeSlot);
            AttributeModifier.Operation op = ob.op;
            double base = ob.base;

            double effective;
            double modAmount;

            float itemMul = AttributeNbt.getRollMul(tag, id);
            float itemAdd = AttributeNbt.getRollAdd(tag, id);
            double rAdd = runes.add(id);
            double rMul = runes.mult(id);

            // Attack speed and damage replace the item's base modifier instead of stacking a
            // delta. The amount is the full item value: effective minus player default. For
            // example, base -2.4 with effective 2.0 gives -2.0. It is added even when unchanged.
            if (attr == Attributes.ATTACK_SPEED.value() || attr == Attributes.ATTACK_DAMAGE.value()) {
                // Formula base must be the total base (player default + item base) so that
                // the added bonus scales correctly before being subtracted back out.
                double playerBase = attr == Attributes.ATTACK_SPEED.value()
                        ? PLAYER_BASE_ATTACK_SPEED : PLAYER_BASE_ATTACK_DAMAGE;
                double totalBase = playerBase + base;
                formulaBases.put(id, totalBase);
                effective = RuneBonusUtil.applyFormula(totalBase, itemMul, itemAdd, rAdd, rMul);
                // Here rounding applies after the player default is subtracted. For other
                // attributes, the effective value is rounded before the base is subtracted.
                modAmount = AttributeRounding.roundStored(effective - playerBase, id, rule);

                ResourceLocation modId = attr == Attributes.ATTACK_DAMAGE.value()
                        ? Item.BASE_ATTACK_DAMAGE_ID
                        : Item.BASE_ATTACK_SPEED_ID;
                remove.accept(attr);
                add.accept(attr, new AttributeModifier(modId, modAmount, AttributeModifier.Operation.ADD_VALUE));
                continue;
            }

            // All other attributes: apply the formula to the item base.
            formulaBases.put(id, base);
            effective = AttributeRounding.roundStored(
                    RuneBonusUtil.applyFormula(base, itemMul, itemAdd, rAdd, rMul), id, rule);
            // Delta on top of the originals with the base's own operation. For example, base 5
            // with effective 6.5 gives +1.5.
            modAmount = effective - base;

            // Unchanged attributes get no extra modifier and their originals are not removed.
            if (Math.abs(modAmount) <= ATTR_EPS) continue;

            // In the vanilla sink this removes nothing, except attack damage and speed on
            // non-armor items.
            remove.accept(attr);
            add.accept(attr, new AttributeModifier(
                    ResourceLocation.fromNamespaceAndPath(GlyphbornMod.MOD_ID, modifierIdContext + "/" + id.getNamespace() + "/" + id.getPath()),
                    modAmount,
                    op));
        }

        // ── Pass 2: Rune-only attributes (no roll on this item) ──
        Set<ResourceLocation> runeIds = new HashSet<>(runes.adds().keySet());
        // An attribute with only an additive or only a multiplicative rune bonus is still covered.
        runeIds.addAll(runes.mults().keySet());
        for (ResourceLocation id : runeIds) {
            if (processedByRolls.contains(id)) continue;
            // Pseudo-attributes have no real base to base modifiers on; skip rune-only injection.
            if (PseudoAttributes.isPseudo(id)) continue;
            Attribute attr = BuiltInRegistries.ATTRIBUTE.get(id);
            if (attr == null) continue;

            OpBaseResult obR = resolveOpAndBaseWithFallback(original, attr, stack, attributeSlot);
            AttributeModifier.Operation op = obR.op;
            double base = obR.base;

            double effective;
            double modAmount;
            double rAdd = runes.add(id);
            double rMul = runes.mult(id);

            if (attr == Attributes.ATTACK_SPEED.value() || attr == Attributes.ATTACK_DAMAGE.value()) {
                double playerBase = attr == Attributes.ATTACK_SPEED.value()
                        ? PLAYER_BASE_ATTACK_SPEED : PLAYER_BASE_ATTACK_DAMAGE;
                double totalBase = playerBase + base;
                formulaBases.put(id, totalBase);
                // No roll here: multiplier 1 and addend 0 are passed.
                effective = RuneBonusUtil.applyFormula(totalBase, 1f, 0f, rAdd, rMul);
                modAmount = AttributeRounding.roundStored(effective - playerBase, id, rule);
                // Skip when the result equals the item's existing base, for example -2.4
                // unchanged. The vanilla base modifier then stays in place.
                if (Math.abs(modAmount - base) <= ATTR_EPS) continue;

                ResourceLocation modId = attr == Attributes.ATTACK_DAMAGE.value()
                        ? Item.BASE_ATTACK_DAMAGE_ID
                        : Item.BASE_ATTACK_SPEED_ID;
                remove.accept(attr);
                add.accept(attr, new AttributeModifier(modId, modAmount, AttributeModifier.Operation.ADD_VALUE));
                continue;
            }

            formulaBases.put(id, base);
            effective = AttributeRounding.roundStored(
                    RuneBonusUtil.applyFormula(base, 1f, 0f, rAdd, rMul), id, rule);
            modAmount = effective - base;
            if (Math.abs(modAmount) <= ATTR_EPS) continue;

            remove.accept(attr);
            add.accept(attr, new AttributeModifier(
                    ResourceLocation.fromNamespaceAndPath(GlyphbornMod.MOD_ID, modifierIdContext + "/" + id.getNamespace() + "/" + id.getPath()),
                    modAmount,
                    op));
        }

        // Persist updated formula bases to the item NBT.
        persistFormulaBases(stack, tag, formulaBases);
    }

    /**
     * Write updated formula-intermediate base values into the item NBT when they differ from
     * what is already stored. Uses {@link ItemStackNbtUtil#mutate} to batch the write.
     */
    private static void persistFormulaBases(
            ItemStack stack, CompoundTag snapshot, Map<ResourceLocation, Double> bases) {
        if (bases.isEmpty()) return;
        boolean dirty = false;
        for (var e : bases.entrySet()) {
            ResourceLocation id = e.getKey();
            double v = e.getValue();
            // The NBT is written only if some base is missing or differs by more than the
            // tolerance. The write then merges every entry, not just the changed ones.
            if (!AttributeNbt.hasFormulaBase(snapshot, id)
                    || Math.abs(AttributeNbt.getFormulaBase(snapshot, id) - v) > ATTR_EPS) {
                dirty = true;
                break;
            }
        }
        if (!dirty) return;
        // The write happens after all sink calls, so the tag used during scaling is the pre-write
        // snapshot.
        ItemStackNbtUtil.mutate(stack, t -> {
            for (var e : bases.entrySet()) {
                AttributeNbt.mergeFormulaBase(t, e.getKey(), e.getValue());
            }
        });
    }

    private static boolean rollMatchesTypeContext(AttributeRollRule rr, ItemAttributeRule rule, EnumSet<RuleType> context) {
        // A roll with no types of its own inherits the rule's types. If nothing is left after
        // unavailable Curios types are dropped, the roll never matches.
        EnumSet<RuleType> eff = rr.types().isEmpty() ? rule.types() : rr.types();
        eff = RuleType.withoutUnavailableCurios(EnumSet.copyOf(eff));
        if (eff.isEmpty()) return false;
        for (RuleType t : eff) {
            if (context.contains(t)) return true;
        }
        return false;
    }

    /** Pick the preferred operation family for {@code attr} via {@link AttributeModifierOps}. */
    private static AttributeModifier.Operation targetOperation(
            Multimap<Attribute, AttributeModifier> original,
            Attribute attr) {
        return AttributeModifierOps.resolvePreferredOperation(original, attr);
    }

    /** Whether a vanilla equipment slot is relevant for managed gear of this item and rule. */
    private static boolean vanillaSlotRelevantForManagedGear(ItemStack stack, EquipmentSlot slot, ItemAttributeRule rule) {
        EnumSet<RuleType> rt = rule.types();
        // Rules that are Curios-only are handled by the Curios backend, never by vanilla slots.
        if (rt.size() == 1 && rt.contains(RuleType.CURIOS)) return false;
        return switch (slot) {
            case MAINHAND -> !(stack.getItem() instanceof ArmorItem);
            case OFFHAND -> {
                if (stack.getItem() instanceof ArmorItem) yield false;
                if (stack.getItem() instanceof ShieldItem) yield true;
                // Non-shield items count for the offhand only when they carry default attribute
                // modifiers.
                yield !stack.getItem().getDefaultAttributeModifiers(stack).modifiers().isEmpty();
            }
            case HEAD, CHEST, LEGS, FEET -> stack.getItem() instanceof ArmorItem armor
                    && armor.getEquipmentSlot() == slot && rt.contains(RuleType.ARMOR);
            default -> false;
        };
    }

    private static String sanitizePathSegment(String s) {
        // Null or empty input is returned unchanged.
        if (s == null || s.isEmpty()) return s;
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Only ASCII capitals are lowercased. Every other character outside the allowed set,
            // including non-ASCII, becomes '_'.
            if (c >= 'A' && c <= 'Z') c = (char) (c + ('a' - 'A'));
            boolean ok = (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '/' || c == '.' || c == '_' || c == '-';
            sb.append(ok ? c : '_');
        }
        return sb.toString();
    }

    /** Active {@link RuleType}s for Curios scaling: CURIOS if the rule has it, otherwise none. */
    public static EnumSet<RuleType> activeTypesCurios(ItemAttributeRule rule) {
        // Always returns a new set, either holding only CURIOS or empty.
        EnumSet<RuleType> out = EnumSet.noneOf(RuleType.class);
        if (rule.hasType(RuleType.CURIOS)) out.add(RuleType.CURIOS);
        return out;
    }
}
