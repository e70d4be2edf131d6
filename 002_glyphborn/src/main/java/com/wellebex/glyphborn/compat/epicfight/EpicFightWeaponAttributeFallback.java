/*
 * Pulls the modifiers that Epic Fight's item capability gives for one attribute in the epicfight
 * namespace, using reflection only. `multimapForEpicFightAttribute` checks its inputs and gets the
 * capability. It then tries three sources in a fixed order: per-style damage attributes, armor
 * modifiers, then all attribute modifiers. The first non-empty result is returned. Each source
 * keeps only entries whose registry id equals the requested attribute's id, and re-keys them under
 * the requested Attribute object. A missing method, a failed call, or an unexpected return type
 * makes a source give null, and any other failure makes the whole lookup return null.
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

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

/** Epic Fight 아이템 캐퍼빌리티에서 epicfight 네임스페이스 속성 수정자를 리플렉션으로 읽는다. */
public final class EpicFightWeaponAttributeFallback {

	private static final String CAPABILITIES = "yesman.epicfight.world.capabilities.EpicFightCapabilities";
	private static final String CAP_ITEM = "yesman.epicfight.world.capabilities.item.CapabilityItem";

	/**
	 * The order in which style constants are tried. Names absent from the enum are skipped, and
	 * the enum's other constants follow in declaration order.
	 */
	private static final String[] STYLE_NAMES = {
			"TWO_HAND", "ONE_HAND", "RANGED", "MOUNT", "SHEATH", "OCHS", "COMMON"
	};

	private EpicFightWeaponAttributeFallback() {
	}

	@Nullable
	private static Attribute attributeKey(Object rawKey) {
		// Maps may be keyed by a raw Attribute or by a Holder of one. Any other key type gives
		// null and is skipped.
		if (rawKey instanceof Attribute attribute) {
			return attribute;
		}
		if (rawKey instanceof Holder<?> h && h.value() instanceof Attribute attribute) {
			return attribute;
		}
		return null;
	}

	private static void putModifiersMatchingId(
			Multimap<Attribute, AttributeModifier> out,
			Attribute canonical,
			ResourceLocation aid,
			Iterable<? extends Map.Entry<?, ?>> entries,
			boolean dedupeModifierId) {
		// Dedupe by modifier id applies only when asked. The damage source passes false, so it
		// keeps every matching modifier.
		Set<ResourceLocation> seen = dedupeModifierId ? new HashSet<>() : null;
		for (Map.Entry<?, ?> e : entries) {
			Attribute ka = attributeKey(e.getKey());
			if (ka == null || !(e.getValue() instanceof AttributeModifier m)) {
				continue;
			}
			// Matching is by registry id, so raw and holder-wrapped keys for the same attribute
			// both match. Everything is stored under `canonical`.
			ResourceLocation key = BuiltInRegistries.ATTRIBUTE.getKey(ka);
			if (key == null || !aid.equals(key)) {
				continue;
			}
			if (seen != null && !seen.add(m.id())) {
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
		// The LinkedHashSet keeps declaration order for leftovers and allows removal. For example,
		// an enum {ONE_HAND, TWO_HAND, X} orders as TWO_HAND, ONE_HAND, X.
		Set<Object> rest = new LinkedHashSet<>(Arrays.asList(enumClass.getEnumConstants()));
		for (String name : STYLE_NAMES) {
			try {
				@SuppressWarnings({"unchecked", "rawtypes"})
				Object c = Enum.valueOf((Class<? extends Enum>) enumClass, name);
				ordered.add(c);
				rest.remove(c);
			} catch (IllegalArgumentException ignored) {
			}
		}
		ordered.addAll(rest);
		return ordered;
	}

	private static List<Object> styleArgumentsForDamageParameter(Class<?> paramType) {
		// An enum parameter supplies its own constants. Otherwise the Styles enum is used when the
		// parameter type can hold it. With neither, the list is empty and the damage source is
		// skipped.
		if (paramType.isEnum()) {
			return orderEnumConstants(paramType);
		}
		try {
			Class<?> stylesEnum = Class.forName("yesman.epicfight.world.capabilities.item.CapabilityItem$Styles");
			if (paramType.isAssignableFrom(stylesEnum)) {
				return orderEnumConstants(stylesEnum);
			}
		} catch (ClassNotFoundException ignored) {
		}
		return List.of();
	}

	@Nullable
	private static Multimap<Attribute, AttributeModifier> tryDamageAttributesInCondition(
			Object capItem,
			Class<?> capClazz,
			Attribute attr,
			ResourceLocation aid) {
		Method damageMethod = null;
		Class<?> paramType = null;
		// The first one-argument overload found is used. `getMethods` returns methods in no
		// particular order.
		for (Method m : capClazz.getMethods()) {
			if (!"getDamageAttributesInCondition".equals(m.getName())) {
				continue;
			}
			Class<?>[] ps = m.getParameterTypes();
			if (ps.length == 1) {
				damageMethod = m;
				paramType = ps[0];
				break;
			}
		}
		if (damageMethod == null || paramType == null) {
			return null;
		}
		List<Object> styleArgs = styleArgumentsForDamageParameter(paramType);
		if (styleArgs.isEmpty()) {
			return null;
		}
		// The first style whose map yields a matching modifier wins, and later styles are not
		// consulted. A style whose call fails or returns an empty or non-Map value is skipped.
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
			Object capItem,
			Class<?> capClazz,
			Attribute attr,
			ResourceLocation aid) {
		Method getAll = null;
		boolean hasEquipmentSlotParam = false;
		// A zero-argument overload is taken at once. An EquipmentSlot overload is kept unless a
		// zero-argument one turns up later in the scan.
		for (Method m : capClazz.getMethods()) {
			if (!"getAllAttributeModifiers".equals(m.getName())) {
				continue;
			}
			Class<?>[] ps = m.getParameterTypes();
			if (ps.length == 0) {
				getAll = m;
				hasEquipmentSlotParam = false;
				break;
			}
			if (ps.length == 1 && ps[0] == EquipmentSlot.class) {
				getAll = m;
				hasEquipmentSlotParam = true;
			}
		}
		if (getAll == null) {
			return null;
		}
		Object rawMm;
		try {
			// The slot overload is always asked for MAINHAND.
			rawMm = hasEquipmentSlotParam
					? getAll.invoke(capItem, EquipmentSlot.MAINHAND)
					: getAll.invoke(capItem);
		} catch (Throwable ignored) {
			return null;
		}
		if (!(rawMm instanceof Multimap<?, ?> mm)) {
			return null;
		}
		Multimap<Attribute, AttributeModifier> out = HashMultimap.create();
		putModifiersMatchingId(out, attr, aid, mm.entries(), true);
		return out.isEmpty() ? null : out;
	}

	/**
	 * 갑옷용 속성 수정자(getAttributeModifiersForArmor)에서 해당 속성만 추린다.
	 */
	@Nullable
	private static Multimap<Attribute, AttributeModifier> tryGetArmorAttributeModifiers(
			Object capItem,
			Attribute attr,
			ResourceLocation aid) {
		Method armorMethod = null;
		// Methods are looked up on the capability's runtime class here, not on the CapabilityItem
		// class the other sources use.
		for (Method m : capItem.getClass().getMethods()) {
			if ("getAttributeModifiersForArmor".equals(m.getName()) && m.getParameterTypes().length == 0) {
				armorMethod = m;
				break;
			}
		}
		if (armorMethod == null) {
			return null;
		}
		Object rawMm;
		try {
			rawMm = armorMethod.invoke(capItem);
		} catch (Throwable ignored) {
			return null;
		}
		if (!(rawMm instanceof Multimap<?, ?> mm)) {
			return null;
		}
		Multimap<Attribute, AttributeModifier> out = HashMultimap.create();
		putModifiersMatchingId(out, attr, aid, mm.entries(), true);
		return out.isEmpty() ? null : out;
	}

	/**
	 * Epic Fight 캐퍼빌리티에 이 속성이 실제 부여된 아이템이면 Multimap, 해당 없으면 null.
	 */
	@Nullable
	public static Multimap<Attribute, AttributeModifier> multimapForEpicFightAttribute(ItemStack stack, Attribute attr) {
		if (stack.isEmpty() || attr == null) {
			return null;
		}
		ResourceLocation aid = BuiltInRegistries.ATTRIBUTE.getKey(attr);
		// Attributes outside the epicfight namespace, or with no registry id, return null before
		// any reflection.
		if (aid == null || !"epicfight".equals(aid.getNamespace())) {
			return null;
		}
		if (!ModList.get().isLoaded("epicfight")) {
			return null;
		}
		try {
			Class<?> capsClazz = Class.forName(CAPABILITIES);
			Method getCap = capsClazz.getMethod("getItemStackCapability", ItemStack.class);
			// A null capability makes the `isEmpty` call below throw, and the outer catch returns
			// null.
			Object capItem = getCap.invoke(null, stack);
			Class<?> capClazz = Class.forName(CAP_ITEM);
			Method isEmpty = capClazz.getMethod("isEmpty");
			// `Boolean.TRUE.equals` makes a non-Boolean result count as not empty, so the sources
			// are still tried.
			if (Boolean.TRUE.equals(isEmpty.invoke(capItem))) {
				return null;
			}
			Multimap<Attribute, AttributeModifier> fromDamage = tryDamageAttributesInCondition(capItem, capClazz, attr, aid);
			if (fromDamage != null && !fromDamage.isEmpty()) {
				return fromDamage;
			}
			Multimap<Attribute, AttributeModifier> fromArmor = tryGetArmorAttributeModifiers(capItem, attr, aid);
			if (fromArmor != null && !fromArmor.isEmpty()) {
				return fromArmor;
			}
			Multimap<Attribute, AttributeModifier> fromAll = tryGetAllAttributeModifiers(capItem, capClazz, attr, aid);
			return fromAll != null && !fromAll.isEmpty() ? fromAll : null;
		} catch (Throwable ignored) {
			return null;
		}
	}
}
