package com.wellebex.glyphborn.compat.curios;

import com.wellebex.glyphborn.attribute.AttributeApplication;
import com.wellebex.glyphborn.config.ItemAttributeRule;
import com.wellebex.glyphborn.config.ItemsConfig;
import com.wellebex.glyphborn.gameplay.EquipmentHealthClampHandler;
import com.wellebex.glyphborn.itemroll.ItemRoller;
import com.wellebex.glyphborn.itemroll.RollHelper;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;

import top.theillusivec4.curios.api.event.CurioAttributeModifierEvent;
import top.theillusivec4.curios.api.event.CurioEquipEvent;
import top.theillusivec4.curios.api.event.CurioUnequipEvent;

/**
 * Adds item-level attribute modifiers to Curios slots using the same rule engine as equipment,
 * and clamps health when curios are equipped or unequipped.
 */
public final class CuriosAttributeHandler {

	private CuriosAttributeHandler() {}

	/** Call only when Curios is loaded. */
	public static void register() {
		MinecraftForge.EVENT_BUS.addListener(CuriosAttributeHandler::onCurioAttributes);
		MinecraftForge.EVENT_BUS.addListener(CuriosAttributeHandler::onCurioEquip);
		MinecraftForge.EVENT_BUS.addListener(CuriosAttributeHandler::onCurioUnequip);
	}

	private static void onCurioEquip(CurioEquipEvent event) {
		if (event.getEntity().m_9236_().m_5776_()) return;
		EquipmentHealthClampHandler.clampHealthToMax(event.getEntity());
	}

	private static void onCurioUnequip(CurioUnequipEvent event) {
		if (event.getEntity().m_9236_().m_5776_()) return;
		EquipmentHealthClampHandler.clampHealthToMax(event.getEntity());
	}

	/**
	 * Injects Glyphborn modifiers into the Curios modifier event for rolled items whose rule
	 * allows the curio slot.
	 */
	public static void onCurioAttributes(CurioAttributeModifierEvent event) {
		ItemStack stack = event.getItemStack();
		// Both the rolled check and the "glyphborn_rolled" tag must pass, and a config rule must
		// exist. Otherwise Curios keeps its own modifiers unchanged.
		if (!RollHelper.isRolled(stack) || !ItemRoller.appliesTo(stack)) return;
		CompoundTag root = stack.m_41783_();
		if (root == null || !root.m_128471_("glyphborn_rolled")) return;
		ItemAttributeRule rule = ItemsConfig.findRule(stack).orElse(null);
		if (rule == null) return;

		String slotId = event.getSlotContext().identifier();
		// The rule is checked against the Curios slot identifier, so an item can add modifiers in
		// some curio slots and not in others.
		if (!rule.allowsCurioSlot(slotId)) return;

		// Changes go through the event's removeAttribute and addModifier callbacks. The source
		// label carries the slot, for example "curios:ring".
		AttributeApplication.applyWithSink(stack, root, rule, AttributeApplication.activeTypesCurios(rule),
				event.getModifiers(), null, "curios:" + slotId,
				event::removeAttribute, event::addModifier);
	}
}
