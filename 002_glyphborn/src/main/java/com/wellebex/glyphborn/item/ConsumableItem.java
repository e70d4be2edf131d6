/*
 * One item class backs three consumables and tells them apart by registry path at click time. When
 * the player left-clicks a held stack onto an occupied slot, overrideStackedOnOther dispatches to
 * the nail, repair-kit or ash-pouch handler. Each handler validates the slot's item and changes it
 * through durability, socket or rune helpers. On success it marks the slot changed, shrinks the
 * held stack by one, broadcasts the menu and plays a sound. A false return leaves the click to
 * normal inventory handling and consumes nothing. Tooltips add gray lines from a translated
 * ".desc" key.
 */
package com.wellebex.glyphborn.item;

import com.wellebex.glyphborn.attribute.durability.DurabilityManager;
import com.wellebex.glyphborn.config.CommonConfig;
import com.wellebex.glyphborn.config.ItemAttributeRule;
import com.wellebex.glyphborn.config.ItemsConfig;
import com.wellebex.glyphborn.itemroll.ItemRoller;
import com.wellebex.glyphborn.itemroll.RollHelper;
import com.wellebex.glyphborn.rune.RuneBonusUtil;
import com.wellebex.glyphborn.rune.SocketUtil;
import com.wellebex.glyphborn.util.ItemStackNbtUtil;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class ConsumableItem extends Item {
  /**
   * These paths must equal the names used when the items are registered, since dispatch matches on
   * them.
   */
  private static final String RUNIC_NAIL_ID = "runic_nail";
  private static final String FIELD_REPAIR_KIT_ID = "field_repair_kit";
  private static final String ASH_POUCH_ID = "ash_pouch";

  public ConsumableItem(Item.Properties properties) {
    super(properties);
  }

  public static Item.Properties defaultProperties() {
    return new Item.Properties().stacksTo(16);
  }

  @Override
  public void appendHoverText(
    ItemStack stack,
    Item.TooltipContext context,
    List<Component> tooltip,
    TooltipFlag flag
  ) {
    super.appendHoverText(stack, context, tooltip, flag);

    // The -1 limit keeps trailing empty pieces, so a description ending in newlines still yields
    // blank tooltip lines.
    String desc = Component.translatable(getDescriptionId() + ".desc").getString();
    for (String line : desc.split("\n", -1)) {
      tooltip.add(Component.literal(line).withStyle(ChatFormatting.GRAY));
    }
  }

  @Override
  public boolean overrideStackedOnOther(
    ItemStack stack,
    Slot slot,
    ClickAction action,
    Player player
  ) {
    // Only left-click applies a consumable; other clicks keep vanilla stacking behaviour.
    if (action != ClickAction.PRIMARY) {
      return false;
    }

    ItemStack target = slot.getItem();
    if (target.isEmpty()) {
      return false;
    }

    ResourceLocation selfId = BuiltInRegistries.ITEM.getKey(this);
    // Items outside the glyphborn namespace never dispatch; within it an unlisted path falls to
    // the default and returns false.
    if (selfId == null || !"glyphborn".equals(selfId.getNamespace())) {
      return false;
    }

    return switch (selfId.getPath()) {
      case RUNIC_NAIL_ID -> applyRunicNail(stack, slot, player);
      case FIELD_REPAIR_KIT_ID -> applyFieldRepairKit(stack, slot, player);
      case ASH_POUCH_ID -> applyAshPouch(stack, slot, player);
      default -> false;
    };
  }

  /**
   * Rejects targets with no config rule, undamageable targets and those whose clean effective max
   * is zero or less.
   */
  private static boolean applyRunicNail(ItemStack consumable, Slot slot, Player player) {
    ItemStack target = slot.getItem();
    ItemAttributeRule rule = ItemsConfig.findRule(target).orElse(null);
    if (rule == null || !target.isDamageableItem()) {
      return false;
    }
    // The target is rolled before any durability read, so the helpers below see a rolled stack.
    ItemRoller.ensureRolled(target, player.getRandom());
    int cleanEffMax = DurabilityManager.cleanEffectiveMax(target);
    if (cleanEffMax <= 0) {
      return false;
    }

    double percentPenalty = CommonConfig.runicNailPercentPenalty();
    double flatPenalty = CommonConfig.runicNailFlatPenalty();
    // The penalty is attempted before the socket is added; if it fails, nothing is changed and the
    // nail is kept.
    if (!DurabilityManager.tryApplyRunicNailPenalty(target, percentPenalty, flatPenalty)) {
      return false;
    }

    SocketUtil.appendEmptySocket(target);
    slot.setChanged();
    consumable.shrink(1);
    player.containerMenu.broadcastChanges();
    // Pitch varies randomly between 0.9 and 1.2.
    player.playSound(SoundEvents.SMITHING_TABLE_USE, 0.8f, 0.9f + player.level().getRandom().nextFloat() * 0.3f);
    return true;
  }

  private static boolean applyFieldRepairKit(ItemStack consumable, Slot slot, Player player) {
    ItemStack target = slot.getItem();
    ItemAttributeRule rule = ItemsConfig.findRule(target).orElse(null);
    if (rule == null || !target.isDamageableItem()) {
      return false;
    }
    ItemRoller.ensureRolled(target, player.getRandom());

    // Undamaged targets are rejected so a kit is never spent for nothing.
    int effMax = DurabilityManager.effectiveMax(target);
    int effDmg = DurabilityManager.effectiveDamage(target);
    if (effDmg <= 0) {
      return false;
    }

    int effMissing = effDmg;
    // Repair is a share of current damage, at least 1: with 100 damage and a 0.25 percent, 25 is
    // repaired, giving 75.
    int repair = Math.max(1, Math.round(effMissing * CommonConfig.fieldRepairPercent()));
    int newEffDmg = Math.max(0, effDmg - repair);

    int flatPenalty = Math.max(0, Math.round(CommonConfig.fieldRepairFlatPenalty()));
    // The flat penalty adds damage back, capped at effective max: a penalty of 5 turns 75 into 80.
    newEffDmg = Math.min(effMax, newEffDmg + flatPenalty);

    // If the penalty cancels the repair, the kit is refused: 3 damage at 0.25 repairs 1 to 2, plus
    // 5 gives 7, which is not below 3.
    if (newEffDmg >= effDmg) {
      return false;
    }

    DurabilityManager.setEffectiveDamage(target, newEffDmg);
    slot.setChanged();
    consumable.shrink(1);
    player.containerMenu.broadcastChanges();
    player.playSound(SoundEvents.ANVIL_USE, 0.75f, 0.95f + player.level().getRandom().nextFloat() * 0.2f);
    return true;
  }

  /**
   * Rerolls a rune's affixes at its current tier, accepting only stacks RollHelper counts as
   * runes.
   */
  private static boolean applyAshPouch(ItemStack consumable, Slot slot, Player player) {
    ItemStack target = slot.getItem();
    if (!RollHelper.isRuneItem(target)) {
      return false;
    }

    ResourceLocation runeId = BuiltInRegistries.ITEM.getKey(target.getItem());
    if (runeId == null) {
      return false;
    }

    // Ensures the rune has a base roll first, so a tier is stored before it is read below.
    RuneBonusUtil.ensureRolledRune(target, runeId, player.getRandom());

    ItemStackNbtUtil.mutate(target, tag -> {
      // A missing tier key reads as 0.
      int tier = tag.getInt("glyphborn_rune_tier");
      tag.put("glyphborn_rune_affixes", RuneBonusUtil.rollRuneAffixes(runeId, player.getRandom(), tier));
      tag.putBoolean("glyphborn_rune_rolled", true);
    });

    slot.setChanged();
    consumable.shrink(1);
    player.containerMenu.broadcastChanges();
    player.playSound(SoundEvents.SOUL_SAND_PLACE, 0.7f, 0.9f + player.level().getRandom().nextFloat() * 0.3f);
    return true;
  }
}
