/*
 * Rewrites item attribute modifiers from stored roll values and rune bonuses.
 * onVanillaItemAttributes narrows the event down to rolled, rule-managed items in a relevant slot
 * and fills in a missing roll. It then hands the event's remove and add methods to applyWithSink.
 * applyWithSink walks the rule's attribute rolls and then any rune-only attributes. For each one
 * it finds the item's dominant operation and summed base through AttributeModifierOps, falling
 * back to AttributeFallbackRegistry when the item has none, records that base in the roll NBT, and
 * swaps the original modifiers for one under a name-based UUID.
 */
package com.wellebex.glyphborn.attribute;

import com.google.common.collect.Multimap;
import com.wellebex.glyphborn.compat.attribute.AttributeFallbackRegistry;
import com.wellebex.glyphborn.config.AttributeRollRule;
import com.wellebex.glyphborn.config.ItemAttributeRule;
import com.wellebex.glyphborn.config.ItemsConfig;
import com.wellebex.glyphborn.config.RuleType;
import com.wellebex.glyphborn.itemroll.ItemRoller;
import com.wellebex.glyphborn.rune.RuneBonusUtil;
import com.wellebex.glyphborn.util.ItemStackNbtUtil;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraftforge.event.ItemAttributeModifierEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 장비 속성 보정: 룬 상시 보정과 아이템 초기 롤 수치를 바닐라 속성 modifier로 적용한다.
 */
public final class AttributeApplication {
    private static final Logger LOGGER = LogManager.getLogger();
    /** 공격 속도 바닐라 플레이어 기본값 */
    private static final double PLAYER_BASE_ATTACK_SPEED = 4.0;
    /** 공격력 바닐라 플레이어 기본값 */
    private static final double PLAYER_BASE_ATTACK_DAMAGE = 1.0;
    /** 부동소수 오차로 인한 불필요한 modifier 교체를 막는 무시 구간. */
    private static final double ATTR_EPS = 1e-9;

    /** 레지스트리에서 찾지 못한 속성 ID 기록. */
    private static final Set<ResourceLocation> KNOWN_MISSING_ATTRIBUTES = ConcurrentHashMap.newKeySet();

    /**
     * 원본 속성 구성에서 이 속성의 operation과 그 operation의 modifier 합(base)을 함께 담는다.
     * operation은 {@link AttributeModifierOps#resolvePreferredOperation}으로 정하고,
     * 그 op의 합이 0이면 실제 값이 있는 다른 op를 따라간다.
     */
    private record OpBaseResult(AttributeModifier.Operation op, double base) {}

    /**
     * Picks the preferred operation and sums that operation's amounts. When that sum is zero but
     * modifiers exist, the first operation in ADDITION, MULTIPLY_BASE, MULTIPLY_TOTAL order with a
     * nonzero sum wins. Example: ADDITION +2 and -2 with MULTIPLY_BASE 0.5 prefers ADDITION, since
     * its absolute total of 4 beats 0.5. That sum is 0, so the loop moves on to MULTIPLY_BASE with
     * base 0.5. If every sum is zero, the preferred op stays with base 0.
     */
    private static OpBaseResult resolveOpAndBase(Multimap<Attribute, AttributeModifier> original, Attribute attr) {
        AttributeModifier.Operation op = targetOperation(original, attr);
        double base = AttributeModifierOps.sumByOperation(original, attr, op);
        if (Math.abs(base) < ATTR_EPS && !original.get(attr).isEmpty()) {
            // 선호 op에 값이 없다 → 실제 존재하는 modifier를 따라간다.
            for (AttributeModifier.Operation tryOp : new AttributeModifier.Operation[]{
                    AttributeModifier.Operation.ADDITION,
                    AttributeModifier.Operation.MULTIPLY_BASE,
                    AttributeModifier.Operation.MULTIPLY_TOTAL
            }) {
                double alt = AttributeModifierOps.sumByOperation(original, attr, tryOp);
                if (Math.abs(alt) > ATTR_EPS) {
                    op = tryOp;
                    base = alt;
                    break;
                }
            }
        }
        return new OpBaseResult(op, base);
    }

    /**
     * 원본에 이 속성 modifier가 없으면 폴백 레지스트리에서 값을 보완한다.
     */
    private static OpBaseResult resolveOpAndBaseWithFallback(
            Multimap<Attribute, AttributeModifier> original,
            Attribute attr,
            ItemStack stack,
            EquipmentSlot slot) {
        // The fallback registry is asked only when a slot is known and the item carries no
        // modifier at all for this attribute. A zero sum over existing modifiers keeps the
        // original result.
        OpBaseResult r = resolveOpAndBase(original, attr);
        if (slot == null) {
            return r;
        }
        if (Math.abs(r.base) < ATTR_EPS && original.get(attr).isEmpty()) {
            ResourceLocation attrKey = BuiltInRegistries.f_256951_.m_7981_(attr);
            Multimap<Attribute, AttributeModifier> fromFallback =
                    AttributeFallbackRegistry.resolve(stack, slot, attr, attrKey);
            // A null or empty fallback answer leaves the original result, which then has base 0
            // and the default operation for an attribute without modifiers.
            if (fromFallback != null && !fromFallback.get(attr).isEmpty()) {
                return resolveOpAndBase(fromFallback, attr);
            }
        }
        return r;
    }

    private AttributeApplication() {
    }

    /** 누락 속성 기록을 비운다. */
    public static void clearMissingAttributeCache() {
        KNOWN_MISSING_ATTRIBUTES.clear();
    }

    /**
     * Each guard below returns without touching the event. Items outside the roll system, stacks
     * without the rolled flag, stacks without a matching rule and irrelevant slots keep their
     * modifiers as they are.
     */
    public static void onVanillaItemAttributes(ItemAttributeModifierEvent event) {
        EquipmentSlot slot = event.getSlotType();
        ItemStack stack = event.getItemStack();
        if (!ItemRoller.appliesTo(stack)) {
            return;
        }
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128471_("glyphborn_rolled")) {
            return;
        }
        ItemAttributeRule rule = ItemsConfig.findRule(stack).orElse(null);
        if (rule == null) {
            return;
        }
        if (!vanillaSlotRelevantForManagedGear(stack, slot, rule)) {
            return;
        }
        /* 아이템 티어가 없으면 이 슬롯 modifier를 만지기 전에 롤을 채운다. */
        if (!tag.m_128425_("glyphborn_item_tier", Tag.TAG_INT)) {
            // A rolled stack with no integer tier entry gets its roll completed here. The tag is
            // then read again so that applyWithSink works on the stack's current tag after the
            // mutation.
            ItemStackNbtUtil.mutate(stack, t -> ItemRoller.ensureRolled(stack, RandomSource.m_216327_()));
            tag = stack.m_41783_();
        }
        // The rule's types are copied before withoutUnavailableCurios filters them, so the rule's
        // own set is not handed over. The result decides which attribute rolls apply.
        EnumSet<RuleType> rollTypeContext = RuleType.withoutUnavailableCurios(EnumSet.copyOf(rule.types()));
        // The context string, vanilla: joined with a value taken from the slot, becomes part of
        // every UUID that uuidFor builds for this call.
        applyWithSink(stack, tag, rule, rollTypeContext, event.getModifiers(), slot,
                "vanilla:" + slot.m_20751_(), event::removeAttribute, event::addModifier);
    }

    /**
     * 롤과 룬 보정을 계산해 remove/add 싱크로 속성 modifier를 교체한다.
     */
    public static void applyWithSink(
            ItemStack stack,
            CompoundTag tag,
            ItemAttributeRule rule,
            EnumSet<RuleType> rollTypeContext,
            Multimap<Attribute, AttributeModifier> original,
            EquipmentSlot attributeSlot,
            String uuidContext,
            Consumer<Attribute> remove,
            BiConsumer<Attribute, AttributeModifier> add) {
        // Rune totals are gathered once per call and read per attribute in both phases.
        RuneBonusUtil.RuneTotals runes = RuneBonusUtil.aggregateFor(stack);
        /* 롤에서 처리한 속성 ID 집합: runes-only 페이즈에서 중복 적용 방지 */
        Set<ResourceLocation> processedByRolls = new HashSet<>();

        // Roll phase: a roll whose types do not overlap rollTypeContext is skipped before its id
        // is marked. A rune bonus on that attribute is therefore still applied in the rune phase.
        for (AttributeRollRule rr : rule.attributeRolls()) {
            if (!rollMatchesTypeContext(rr, rule, rollTypeContext)) {
                continue;
            }
            ResourceLocation id = rr.attributeId();
            /* 가상 속성: vanilla modifier로 적용하지 않는다. */
            if (PseudoAttributes.isPseudo(id)) {
                processedByRolls.add(id);
                continue;
            }
            Attribute attr = BuiltInRegistries.f_256951_.m_7745_(id);
            if (attr == null) {
                /* 레지스트리에 없는 속성은 기록하고, runes-only 페이즈에서도 다시 다루지 않도록 processed로 표시한다. */
                KNOWN_MISSING_ATTRIBUTES.add(id);
                processedByRolls.add(id);
                continue;
            }
            processedByRolls.add(id);
            /* op과 base를 함께 해석하여 '이 속성의 주된 operation'으로 덮어쓸 준비 */
            OpBaseResult ob = resolveOpAndBaseWithFallback(original, attr, stack, attributeSlot);
            AttributeModifier.Operation op = ob.op();
            double base = ob.base();
            // A missing roll multiplier reads as 1 and a missing addend as 0, so an attribute
            // without stored roll data enters the formula with neutral roll terms.
            float itemMul = AttributeNbt.getRollMul(tag, id);
            float itemAdd = AttributeNbt.getRollAdd(tag, id);
            double rAdd = runes.add(id);
            double rMul = runes.mult(id);
            /*
             * 공격력/공격 속도는 플레이어 기본값을 더한 값에 공식을 적용하고 ADDITION modifier로 항상 교체한다.
             * 그 외 속성은 결과가 원본과 다를 때만 주된 operation으로 교체한다.
             */
            if (attr == Attributes.f_22281_ || attr == Attributes.f_22283_) {
                double playerBase = attr == Attributes.f_22281_
                        ? PLAYER_BASE_ATTACK_DAMAGE : PLAYER_BASE_ATTACK_SPEED;
                // Example: a weapon with an ADDITION damage modifier of 5 gives totalBase 6. If
                // the formula returns 6 unchanged, modAmount is round(6 - 1) = 5, which restores
                // the same bonus on top of the player base of 1.
                double totalBase = playerBase + base;
                // For attack attributes the recorded base includes the player base, while other
                // attributes record the bare item base. mergeFormulaBase writes nothing unless
                // this id already has a roll subtag.
                AttributeNbt.mergeFormulaBase(tag, id, totalBase);
                double effective = RuneBonusUtil.applyFormula(totalBase, itemMul, itemAdd, rAdd, rMul);
                double modAmount = AttributeRounding.roundStored(effective - playerBase, id, rule);
                // The remove sink takes only the attribute, so the single replacement modifier has
                // to carry the full amount. With the vanilla event, every modifier on that
                // attribute is dropped first.
                remove.accept(attr);
                add.accept(attr, new AttributeModifier(uuidFor(uuidContext, id),
                        "glyphborn", modAmount, AttributeModifier.Operation.ADDITION));
            } else {
                AttributeNbt.mergeFormulaBase(tag, id, base);
                /* 수정 후 값이 원본과 유의미하게 다를 때만 remove/add 를 수행한다. */
                double effective = AttributeRounding.roundStored(
                        RuneBonusUtil.applyFormula(base, itemMul, itemAdd, rAdd, rMul), id, rule);
                // Example: a base of 0.1 and a formula result of 0.1000004 rounds to 0.1. The
                // difference then stays within ATTR_EPS, so the original modifiers are kept.
                if (Math.abs(effective - base) > ATTR_EPS) {
                    remove.accept(attr);
                    add.accept(attr, new AttributeModifier(uuidFor(uuidContext, id),
                            "glyphborn", effective, op));
                }
            }
        }

        /*
         * 롤 규칙에 없지만 룬 보너스가 있는 속성도 modifier를 만든다.
         * 롤에서 이미 처리한 속성과 가상 속성은 건너뛴다.
         */
        Set<ResourceLocation> runeIds = new HashSet<>(runes.adds().keySet());
        // Rune phase: ids from the additive and multiplicative rune maps are merged into one set,
        // so an id present in either map is visited once.
        runeIds.addAll(runes.mults().keySet());
        for (ResourceLocation id : runeIds) {
            if (processedByRolls.contains(id) || PseudoAttributes.isPseudo(id)) {
                continue; /* pseudo 속성은 vanilla 적용 대상 아님 */
            }
            Attribute attr = BuiltInRegistries.f_256951_.m_7745_(id);
            if (attr == null) {
                KNOWN_MISSING_ATTRIBUTES.add(id);
                continue;
            }
            OpBaseResult obR = resolveOpAndBaseWithFallback(original, attr, stack, attributeSlot);
            AttributeModifier.Operation op = obR.op();
            double base = obR.base();
            double rAdd = runes.add(id);
            double rMul = runes.mult(id);
            if (attr == Attributes.f_22281_ || attr == Attributes.f_22283_) {
                double playerBase = attr == Attributes.f_22281_
                        ? PLAYER_BASE_ATTACK_DAMAGE : PLAYER_BASE_ATTACK_SPEED;
                double totalBase = playerBase + base;
                AttributeNbt.mergeFormulaBase(tag, id, totalBase);
                // The roll terms are fixed at multiplier 1 and addend 0, so only rune bonuses
                // shape the result here.
                double effective = RuneBonusUtil.applyFormula(totalBase, 1.0f, 0.0f, rAdd, rMul);
                double modAmount = AttributeRounding.roundStored(effective - playerBase, id, rule);
                // Unlike in the roll phase, attack attributes here are replaced only when the new
                // amount differs from the summed base.
                if (Math.abs(modAmount - base) > ATTR_EPS) {
                    remove.accept(attr);
                    add.accept(attr, new AttributeModifier(uuidFor(uuidContext, id),
                            "glyphborn", modAmount, AttributeModifier.Operation.ADDITION));
                }
            } else {
                // Writes only if this id already has a roll subtag; a rune-only attribute without
                // one records no base.
                AttributeNbt.mergeFormulaBase(tag, id, base);
                double effective = AttributeRounding.roundStored(
                        RuneBonusUtil.applyFormula(base, 1.0f, 0.0f, rAdd, rMul), id, rule);
                if (Math.abs(effective - base) > ATTR_EPS) {
                    remove.accept(attr);
                    add.accept(attr, new AttributeModifier(uuidFor(uuidContext, id),
                            "glyphborn", effective, op));
                }
            }
        }
    }

    /**
     * An empty per-roll type set inherits the rule's types. After unavailable curios types are
     * dropped, the roll matches when any remaining type is in the context, and an empty remainder
     * never matches.
     */
    private static boolean rollMatchesTypeContext(AttributeRollRule rr, ItemAttributeRule rule, EnumSet<RuleType> context) {
        EnumSet<RuleType> eff = rr.types().isEmpty() ? rule.types() : rr.types();
        eff = RuleType.withoutUnavailableCurios(EnumSet.copyOf(eff));
        if (eff.isEmpty()) {
            return false;
        }
        for (RuleType t : eff) {
            if (context.contains(t)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 컨텍스트 문자열과 속성 ID로 고정 UUID를 만든다.
     */
    private static UUID uuidFor(String context, ResourceLocation attrId) {
        // nameUUIDFromBytes hashes the text, so the same context and id give the same UUID on
        // every call and the replacement modifier keeps one identity.
        return UUID.nameUUIDFromBytes(("glyphborn:" + context + ":" + attrId).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Sums only the ADDITION amounts in the given collection and returns 0 for an empty one.
     */
    private static double sumAddition(Collection<AttributeModifier> modifiers) {
        double sum = 0.0D;
        for (AttributeModifier m : modifiers) {
            if (m.m_22217_() == AttributeModifier.Operation.ADDITION) {
                sum += m.m_22218_();
            }
        }
        return sum;
    }

    /**
     * 이 속성에 적용할 operation을 결정한다.
     */
    private static AttributeModifier.Operation targetOperation(Multimap<Attribute, AttributeModifier> original, Attribute attr) {
        return AttributeModifierOps.resolvePreferredOperation(original, attr);
    }

    /** 이 바닐라 슬롯이 관리 대상 장비의 속성 적용 슬롯인지 판단한다. */
    private static boolean vanillaSlotRelevantForManagedGear(ItemStack stack, EquipmentSlot slot, ItemAttributeRule rule) {
        // A rule whose only type is CURIOS is never applied through vanilla slots.
        EnumSet<RuleType> rt = rule.types();
        if (rt.size() == 1 && rt.contains(RuleType.CURIOS)) {
            return false;
        }
        return switch (slot) {
            // Armor pieces count only in the slot they declare, and only when the rule has the
            // ARMOR type.
            case HEAD -> stack.m_41720_() instanceof ArmorItem ai && ai.m_40402_() == EquipmentSlot.HEAD && rt.contains(RuleType.ARMOR);
            case CHEST -> stack.m_41720_() instanceof ArmorItem ai && ai.m_40402_() == EquipmentSlot.CHEST && rt.contains(RuleType.ARMOR);
            case LEGS -> stack.m_41720_() instanceof ArmorItem ai && ai.m_40402_() == EquipmentSlot.LEGS && rt.contains(RuleType.ARMOR);
            case FEET -> stack.m_41720_() instanceof ArmorItem ai && ai.m_40402_() == EquipmentSlot.FEET && rt.contains(RuleType.ARMOR);
            // The main hand accepts any non-armor item, whatever the rule's types.
            case MAINHAND -> !(stack.m_41720_() instanceof ArmorItem);
            // The off hand accepts shields. Other non-armor items count only when the item's
            // lookup for OFFHAND returns a non-empty result.
            case OFFHAND -> {
                if (stack.m_41720_() instanceof ArmorItem) {
                    yield false;
                }
                if (stack.m_41720_() instanceof ShieldItem) {
                    yield true;
                }
                yield !stack.m_41720_().m_7167_(EquipmentSlot.OFFHAND).isEmpty();
            }
            // Any slot not listed above is not handled.
            default -> false;
        };
    }

    /**
     * Builds a new set on each call, holding CURIOS when the rule has that type and empty
     * otherwise.
     */
    public static EnumSet<RuleType> activeTypesCurios(ItemAttributeRule rule) {
        EnumSet<RuleType> out = EnumSet.noneOf(RuleType.class);
        if (rule.hasType(RuleType.CURIOS)) {
            out.add(RuleType.CURIOS);
        }
        return out;
    }
}
