/*
 * Reads Epic Fight's per-item attribute modifiers by reflection and keeps only those whose
 * registry ID equals the requested attribute's. multimapForEpicFightAttribute first checks the
 * stack, the epicfight namespace and the loaded mod, and then fetches the stack's capability. It
 * calls getDamageAttributesInCondition once per style, in STYLE_NAMES order and then the enum's
 * remaining constants, and returns the first style that yields a match. Only if none matches does
 * it query getAllAttributeModifiers for MAINHAND, de-duplicating by modifier UUID. Matches are
 * filed under the caller's Attribute, and every failure path returns null instead of throwing.
 */
package com.wellebex.glyphborn.compat.epicfight;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;

/**
 * Epic Fight の {@code CapabilityItem} から、{@code epicfight} 名前空間の属性修飾子をリフレクションで読み出す。
 * <p>
 * スタイルごとの {@code getDamageAttributesInCondition} を順に試し、見つからなければ
 * {@code getAllAttributeModifiers} を使う。
 */
public final class EpicFightWeaponAttributeFallback {

    private static final String CAPABILITIES = "yesman.epicfight.world.capabilities.EpicFightCapabilities";
    private static final String CAP_ITEM = "yesman.epicfight.world.capabilities.item.CapabilityItem";

    /**
     * {@code getDamageAttributesInCondition} に渡すスタイルの試行順。最初に一致したものを採用する。
     */
    private static final String[] STYLE_NAMES =
            {"TWO_HAND", "ONE_HAND", "RANGED", "MOUNT", "SHEATH", "OCHS", "COMMON"};

    private EpicFightWeaponAttributeFallback() {
    }

    /**
     * マップのキーは {@link Attribute} か {@code Holder<Attribute>} のいずれかになり得るため、
     * {@link Attribute} に正規化する。
     */
    @Nullable
    private static Attribute attributeKey(Object rawKey) {
        if (rawKey instanceof Attribute a) {
            return a;
        }
        // A Holder is unwrapped through m_203334_(); any other key type gives null, and the caller
        // skips that entry.
        if (rawKey instanceof Holder<?> h && h.m_203334_() instanceof Attribute ha) {
            return ha;
        }
        return null;
    }

    /**
     * Compares registry IDs rather than instances, then files each surviving modifier under
     * canonical, so the result is keyed by the caller's Attribute even when the source map held a
     * Holder. Values that are not AttributeModifiers and unregistered keys are dropped. When
     * dedupe is on, a UUID from m_22209_() seen before is also dropped; when it is off, seen stays
     * null and repeats are kept.
     */
    private static void putModifiersMatchingId(
            Multimap<Attribute, AttributeModifier> out,
            Attribute canonical,
            ResourceLocation aid,
            Iterable<? extends Map.Entry<?, ?>> entries,
            boolean dedupeModifierUuid) {
        Set<UUID> seen = dedupeModifierUuid ? new HashSet<>() : null;
        for (Map.Entry<?, ?> e : entries) {
            Attribute ka = attributeKey(e.getKey());
            if (ka == null) {
                continue;
            }
            if (!(e.getValue() instanceof AttributeModifier m)) {
                continue;
            }
            ResourceLocation key = BuiltInRegistries.f_256951_.m_7981_(ka);
            if (key == null || !aid.equals(key)) {
                continue;
            }
            if (seen != null && !seen.add(m.m_22209_())) {
                continue;
            }
            out.put(canonical, m);
        }
    }

    private static List<Object> orderEnumConstants(Class<?> enumClass) {
        List<Object> ordered = new ArrayList<>();
        if (!enumClass.isEnum()) {
            return ordered;
        }
        // LinkedHashSet keeps the leftovers in declaration order while letting the placed ones be
        // removed. Example: for constants {COMMON, X, ONE_HAND, TWO_HAND} the result is TWO_HAND,
        // ONE_HAND, COMMON, X.
        Set<Object> rest = new LinkedHashSet<>(Arrays.asList(enumClass.getEnumConstants()));
        for (String name : STYLE_NAMES) {
            try {
                @SuppressWarnings({"rawtypes", "unchecked"})
                Object c = Enum.valueOf((Class) enumClass, name);
                ordered.add(c);
                rest.remove(c);
            } catch (IllegalArgumentException ignored) {
            }
        }
        ordered.addAll(rest);
        return ordered;
    }

    /**
     * A parameter declared as a supertype accepts the Styles enum, looked up by name, if
     * assignable. Otherwise the empty list makes the caller give up on this method.
     */
    private static List<Object> styleArgumentsForDamageParameter(Class<?> paramType) {
        if (paramType.isEnum()) {
            return orderEnumConstants(paramType);
        }
        try {
            Class<?> stylesEnum = Class.forName(
                    "yesman.epicfight.world.capabilities.item.CapabilityItem$Styles");
            if (paramType.isAssignableFrom(stylesEnum)) {
                return orderEnumConstants(stylesEnum);
            }
        } catch (ClassNotFoundException ignored) {
        }
        return List.of();
    }

    @Nullable
    private static Multimap<Attribute, AttributeModifier> tryDamageAttributesInCondition(
            Object capItem, Class<?> capClazz, Attribute attr, ResourceLocation aid) {
        Method damageMethod = null;
        Class<?> paramType = null;
        // Only a one-argument overload is taken; its parameter type decides which values are
        // passed as styles.
        for (Method m : capClazz.getMethods()) {
            if ("getDamageAttributesInCondition".equals(m.getName())) {
                Class<?>[] ps = m.getParameterTypes();
                if (ps.length == 1) {
                    damageMethod = m;
                    paramType = ps[0];
                    break;
                }
            }
        }
        if (damageMethod == null || paramType == null) {
            return null;
        }
        List<Object> styleArgs = styleArgumentsForDamageParameter(paramType);
        if (styleArgs.isEmpty()) {
            return null;
        }
        // Styles are tried in order, and the first whose map holds a matching modifier wins; a
        // throwing call, a non-Map or an empty map moves on to the next style.
        for (Object style : styleArgs) {
            Object rawMap;
            try {
                rawMap = damageMethod.invoke(capItem, style);
            } catch (Throwable ignored) {
                continue;
            }
            if (!(rawMap instanceof Map<?, ?> map) || map.isEmpty()) {
                continue;
            }
            Multimap<Attribute, AttributeModifier> out = HashMultimap.create();
            putModifiersMatchingId(out, attr, aid, map.entrySet(), false);
            if (!out.isEmpty()) {
                return out;
            }
        }
        return null;
    }

    @Nullable
    private static Multimap<Attribute, AttributeModifier> tryGetAllAttributeModifiers(
            Object capItem, Class<?> capClazz, Attribute attr, ResourceLocation aid) {
        Method getAll = null;
        for (Method m : capClazz.getMethods()) {
            if ("getAllAttributeModifiers".equals(m.getName())) {
                Class<?>[] ps = m.getParameterTypes();
                if (ps.length == 1 && ps[0] == EquipmentSlot.class) {
                    getAll = m;
                    break;
                }
            }
        }
        if (getAll == null) {
            return null;
        }
        Object rawMm;
        try {
            rawMm = getAll.invoke(capItem, EquipmentSlot.MAINHAND);
        } catch (Throwable ignored) {
            return null;
        }
        if (!(rawMm instanceof Multimap<?, ?> mm)) {
            return null;
        }
        Multimap<Attribute, AttributeModifier> out = HashMultimap.create();
        // UUID de-duplication is on here because a Multimap can list several modifiers per
        // attribute key.
        putModifiersMatchingId(out, attr, aid, mm.entries(), true);
        return out.isEmpty() ? null : out;
    }

    /**
     * Epic Fight の CapabilityItem から、{@code epicfight} 名前空間の {@code attr} に一致する修飾子を返す。
     * 該当が無い場合や Epic Fight が無い場合は null。
     */
    @Nullable
    public static Multimap<Attribute, AttributeModifier> multimapForEpicFightAttribute(
            ItemStack stack, Attribute attr) {
        // A null attr, or m_41619_() being true, returns null before any registry or reflection
        // work.
        if (stack.m_41619_() || attr == null) {
            return null;
        }
        ResourceLocation aid = BuiltInRegistries.f_256951_.m_7981_(attr);
        // Attributes outside the epicfight namespace are never looked up and always give null.
        if (aid == null || !"epicfight".equals(aid.m_135827_())) {
            return null;
        }
        if (!ModList.get().isLoaded("epicfight")) {
            return null;
        }
        // Any throwable from class lookup, invocation or casting is caught, so callers only ever
        // see a non-empty multimap or null.
        try {
            Class<?> capsClazz = Class.forName(CAPABILITIES);
            Method getCap = capsClazz.getMethod("getItemStackCapability", ItemStack.class);
            Object capItem = getCap.invoke(null, stack);
            Class<?> capClazz = Class.forName(CAP_ITEM);
            Method isEmpty = capClazz.getMethod("isEmpty");
            // Boolean.TRUE.equals treats a null or non-Boolean return as not empty and carries on.
            if (Boolean.TRUE.equals(isEmpty.invoke(capItem))) {
                return null;
            }
            Multimap<Attribute, AttributeModifier> fromDamage =
                    tryDamageAttributesInCondition(capItem, capClazz, attr, aid);
            if (fromDamage != null && !fromDamage.isEmpty()) {
                return fromDamage;
            }
            Multimap<Attribute, AttributeModifier> fromAll = tryGetAllAttributeModifiers(capItem, capClazz, attr, aid);
            if (fromAll == null || fromAll.isEmpty()) {
                return null;
            }
            return fromAll;
        } catch (Throwable ignored) {
            return null;
        }
    }
}
