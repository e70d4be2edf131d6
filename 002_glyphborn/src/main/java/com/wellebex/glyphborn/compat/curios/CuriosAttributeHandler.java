/*
 * Curios support for the mod's rolled item attributes: it adds rolled attribute modifiers to curio
 * slots and rechecks entity health when a curio changes. `register` attaches two NeoForge
 * listeners, and neither runs until it is called. The change listener works only on the logical
 * server. The attribute listener returns early unless the stack passes every gate in turn: rolled,
 * accepted by the roller, carrying the rolled flag in its tag, matched to a config rule of the
 * CURIOS type, and allowed in this slot. It copies the event's existing modifiers into a Multimap
 * keyed by raw Attribute and passes them to `AttributeApplication.applyWithSink`, whose sink
 * writes new modifiers back into the event.
 */
package com.wellebex.glyphborn.compat.curios;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.wellebex.glyphborn.attribute.AttributeApplication;
import com.wellebex.glyphborn.config.ItemAttributeRule;
import com.wellebex.glyphborn.config.ItemsConfig;
import com.wellebex.glyphborn.config.RuleType;
import com.wellebex.glyphborn.gameplay.EquipmentHealthClampHandler;
import com.wellebex.glyphborn.itemroll.ItemRoller;
import com.wellebex.glyphborn.itemroll.RollHelper;
import com.wellebex.glyphborn.util.ItemStackNbtUtil;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;

import top.theillusivec4.curios.api.event.CurioAttributeModifierEvent;
import top.theillusivec4.curios.api.event.CurioChangeEvent;

public final class CuriosAttributeHandler {
	
	private CuriosAttributeHandler() {
	}
	
	public static void register() {
		NeoForge.EVENT_BUS.addListener(CuriosAttributeHandler::onCurioAttributes);
		NeoForge.EVENT_BUS.addListener(CuriosAttributeHandler::onCurioChange);
	}
	
	private static void onCurioChange(CurioChangeEvent event) {
		// Client-side events return here, so the health clamp only runs on the server.
		if (event.getEntity().level().isClientSide()) return;
		EquipmentHealthClampHandler.clampHealthToMax(event.getEntity());
	}
	
	public static void onCurioAttributes(CurioAttributeModifierEvent event) {
		ItemStack stack = event.getItemStack();
		// These are cheap checks on the stack, done before its tag is read.
		if (!RollHelper.isRolled(stack) || !ItemRoller.appliesTo(stack)) {
			return;
		}
		CompoundTag root = ItemStackNbtUtil.read(stack);
		// A null tag counts as "not rolled", the same as a missing or false `glyphborn_rolled`
		// flag.
		if (root == null || !root.getBoolean("glyphborn_rolled")) {
			return;
		}
		ItemAttributeRule rule = ItemsConfig.findRule(stack).orElse(null);
		if (rule == null) {
			return;
		}
		if (!rule.hasType(RuleType.CURIOS)) {
			return;
		}
		// The slot identifier is used twice: for the rule's slot check, and inside the
		// "curios/<slot>" label passed on below.
		String slotId = event.getSlotContext().identifier();
		if (!rule.allowsCurioSlot(slotId)) {
			return;
		}
		// The event keys modifiers by `Holder<Attribute>`, and this copy unwraps each holder.
		// `ArrayListMultimap` keeps every entry, including duplicate modifiers under one
		// attribute.
		Multimap<Attribute, AttributeModifier> multimap = ArrayListMultimap.create();
		for (Map.Entry<Holder<Attribute>, AttributeModifier> entry : event.getModifiers().entries()) {
			multimap.put(entry.getKey().value(), entry.getValue());
		}
		AttributeApplication.applyWithSink(
				stack,
				root,
				rule,
				AttributeApplication.activeTypesCurios(rule),
				multimap,
				null,
				"curios/" + slotId,
				attr -> {
				},
				(attr, mod) -> {
					// `event.addModifier` takes a holder, so each raw Attribute the sink receives
					// is wrapped back through the attribute registry.
					Holder<Attribute> h = BuiltInRegistries.ATTRIBUTE.wrapAsHolder(attr);
					event.addModifier(h, mod);
				}
		);
	}
}
