/*
 * Tooltip helpers for Epic Fight. Every check first asks whether the epicfight mod is loaded. Epic
 * Fight's item capability is reached only by reflection, through a class name looked up at
 * runtime. Two Shift-state checks decide when Epic Fight content applies: melee rule items show
 * Shift-only lines, and shield tooltips lose Epic Fight's GUI attribute header while Shift is up.
 * The strip methods can edit either a plain Component list or the Either list used while tooltip
 * elements are being gathered. Both walk from the end so removals don't shift indices still to be
 * visited.
 */
package com.wellebex.glyphborn.compat.epicfight;

import com.wellebex.glyphborn.config.ItemAttributeRule;
import com.wellebex.glyphborn.config.RuleType;
import com.mojang.datafixers.util.Either;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLEnvironment;

/** Epic Fight 연동: 툴팁 보조 함수, 방패 Epic Fight GUI 속성 헤더 필터. */
public final class EpicFightItemTooltipCompat {

	/**
	 * A line counts as the header when its own translatable key equals this, or when one of its
	 * direct siblings has this key.
	 */
	private static final String EPIC_FIGHT_GUI_ATTRIBUTE = "epicfight.gui.attribute";
	/**
	 * Loaded by name at runtime, and only after the mod-loaded check has passed.
	 */
	private static final String EPIC_FIGHT_CAPABILITIES = "yesman.epicfight.world.capabilities.EpicFightCapabilities";

	private EpicFightItemTooltipCompat() {
	}

	public static boolean isEpicFightLoaded() {
		return ModList.get().isLoaded("epicfight");
	}

	/** Epic Fight 아이템 캡(getItemStackCapability) 결과가 존재하고 비어 있지 않으면 true */
	public static boolean itemStackHasNonEmptyEpicFightCapability(ItemStack stack) {
		// Returns false straight away when the mod is absent, the stack is null, or the stack is
		// empty, so no reflection is attempted.
		if (!isEpicFightLoaded() || stack == null || stack.isEmpty()) {
			return false;
		}
		try {
			// Any failure is caught and gives false: a missing class or method, an invocation
			// error, or an `isEmpty` result that is not a Boolean.
			Class<?> caps = Class.forName(EPIC_FIGHT_CAPABILITIES);
			Method m = caps.getMethod("getItemStackCapability", ItemStack.class);
			// `getItemStackCapability` is invoked as a static method, hence the null receiver.
			Object cap = m.invoke(null, stack);
			if (cap == null) {
				return false;
			}
			return !(Boolean) cap.getClass().getMethod("isEmpty").invoke(cap);
		} catch (Throwable ignored) {
			return false;
		}
	}

	/** 근접 규칙 아이템에서 Shift 전용 Epic Fight 줄이 표시될 때 */
	public static boolean shiftMeleeEpicFightTooltipActive(ItemAttributeRule rule) {
		// The dist check comes first, so `Screen.hasShiftDown` is only reached on the client.
		return FMLEnvironment.dist == Dist.CLIENT
				&& Screen.hasShiftDown()
				&& rule != null
				&& rule.hasType(RuleType.MELEE)
				&& isEpicFightLoaded();
	}

	public static Component blankTooltipLine() {
		return Component.literal("");
	}

	/**
	 * 속성 블록 삽입 위치: 툴팁이 비어 있으면 0, 아니면 아이템 이름 바로 아래(1).
	 */
	public static int attributeBlockInsertBelowItemName(List<Component> tip) {
		// For example, a tooltip holding only the item name (size 1) gives 1, so the block goes
		// right after the name. Any longer tooltip also gives 1.
		if (tip.isEmpty()) {
			return 0;
		}
		return 1;
	}

	/** Shift 미입력 시: 방패 툴팁에서 Epic Fight GUI 속성 헤더 줄을 목록에서 제거. */
	public static void stripShieldGuiAttributeHeader(List<Component> tip, ItemStack stack) {
		if (!shouldStripShieldEpicFightGuiAttributeHeader(stack)) {
			return;
		}
		// Walking backward means removing index i only shifts entries already checked, so every
		// matching header is removed.
		for (int i = tip.size() - 1; i >= 0; i--) {
			if (isEpicFightGuiAttributeHeaderLine(tip.get(i))) {
				tip.remove(i);
			}
		}
	}

	public static void stripShieldGuiAttributeHeaderFromGather(
			List<Either<FormattedText, TooltipComponent>> elements,
			ItemStack stack) {
		if (!shouldStripShieldEpicFightGuiAttributeHeader(stack)) {
			return;
		}
		for (int i = elements.size() - 1; i >= 0; i--) {
			Either<FormattedText, TooltipComponent> el = elements.get(i);
			// Right-side entries (TooltipComponent) are never removed.
			if (el.left().isEmpty()) {
				continue;
			}
			FormattedText ft = el.left().get();
			// Only FormattedText values that are Components are inspected. Other FormattedText
			// entries stay.
			if (ft instanceof Component c && isEpicFightGuiAttributeHeaderLine(c)) {
				elements.remove(i);
			}
		}
	}

	/**
	 * Stripping happens only on the client, with Epic Fight loaded, Shift not held, and a
	 * non-empty ShieldItem stack.
	 */
	private static boolean shouldStripShieldEpicFightGuiAttributeHeader(ItemStack stack) {
		return FMLEnvironment.dist == Dist.CLIENT
				&& isEpicFightLoaded()
				&& !Screen.hasShiftDown()
				&& stack != null
				&& !stack.isEmpty()
				&& stack.getItem() instanceof ShieldItem;
	}

	private static boolean isEpicFightGuiAttributeHeaderLine(Component line) {
		if (line.getContents() instanceof TranslatableContents tc
				&& EPIC_FIGHT_GUI_ATTRIBUTE.equals(tc.getKey())) {
			return true;
		}
		// Only first-level siblings are searched. A header key nested deeper is not detected.
		for (Component sib : line.getSiblings()) {
			if (sib.getContents() instanceof TranslatableContents tc
					&& EPIC_FIGHT_GUI_ATTRIBUTE.equals(tc.getKey())) {
				return true;
			}
		}
		return false;
	}
}
