package com.wellebex.glyphborn.gameplay;

import com.wellebex.glyphborn.attribute.AttributeNbt;
import com.wellebex.glyphborn.attribute.PseudoAttributes;
import com.wellebex.glyphborn.config.ItemAttributeRule;
import com.wellebex.glyphborn.config.ItemsConfig;
import com.wellebex.glyphborn.config.RuleType;
import com.wellebex.glyphborn.itemroll.ItemRoller;
import com.wellebex.glyphborn.itemroll.RollHelper;
import com.wellebex.glyphborn.util.ItemStackNbtUtil;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TridentItem;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Wire rolled item attributes into gameplay mechanics via event hooks.
 *
 * This class intercepts vanilla events and scales them by rolled item stats:
 *
 * 1. BreakSpeed — tool mining speed
 * 2. LivingDamageEvent.Pre — projectile damage scaling and melee/ranged crit checks
 * 3. EntityJoinLevelEvent — projectile speed scaling
 *
 * The ItemsConfig rules determine which items are eligible for each effect.
 *
 * Input  : Vanilla game events (break speed, damage, projectile spawn)
 * Output : Adjusts damage, speed, crit modifiers on events
 */
@EventBusSubscriber(modid = "glyphborn", bus = EventBusSubscriber.Bus.GAME)
public final class GameplayEffects {

    private GameplayEffects() {}

    /**
     * Scale mining speed by tool's rolled attributes.
     *
     * The event's speed is multiplied by the effective multiplier from roll and rune bonuses,
     * only if that multiplier is positive.
     */
    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        // Always the main hand, and only items whose rule has TOOLS.
        Player player = event.getEntity();
        ItemStack stack = player.getMainHandItem();
        if (!RollHelper.isRolled(stack)) return;
        if (!ItemRoller.appliesTo(stack)) return;
        ItemAttributeRule rule = ItemsConfig.findRule(stack).orElse(null);
        if (rule == null || !rule.hasType(RuleType.TOOLS)) return;
        CompoundTag tag = ItemStackNbtUtil.read(stack);
        if (tag == null) return;
        float m = AttributeNbt.getRollMul(tag, PseudoAttributes.MINING_SPEED);
        float a = AttributeNbt.getRollAdd(tag, PseudoAttributes.MINING_SPEED);
        var runes = com.wellebex.glyphborn.rune.RuneBonusUtil.aggregateFor(stack);
        double effective = com.wellebex.glyphborn.rune.RuneBonusUtil.applyFormula(
                1.0, m, a,
                runes.add(PseudoAttributes.MINING_SPEED),
                runes.mult(PseudoAttributes.MINING_SPEED)
        );
        // A zero or negative multiplier leaves the speed as vanilla computed it.
        if (effective > 0.0) {
            event.setNewSpeed((float) (event.getNewSpeed() * effective));
        }
    }

    /**
     * Scale damage and apply critical strikes based on rolled attributes.
     *
     * For projectiles: uses the ranged weapon the projectile came from for projectile damage and crit stats.
     * For melee: uses the attacker's held weapon for crit stats.
     *
     * Crit: if rand() < crit_chance, new_damage = damage × (1.5 + crit_multiplier).
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingDamageEvent.Pre event) {
        if (event.getEntity().level().isClientSide()) return;

        // Projectile path: apply ranged weapon stats
        Entity direct = event.getSource().getDirectEntity();
        // Any projectile hit takes this path and returns, so it never falls through to the melee
        // crit below, even when no ranged weapon is found.
        if (direct instanceof Projectile) {
            Entity shooter = event.getSource().getEntity();
            if (!(shooter instanceof Player p)) return;

            // Only an AbstractArrow records a weapon, thrown tridents included. Other projectiles
            // come back empty and get no scaling or crit.
            ItemStack weapon = findRangedWeapon(direct);
            if (weapon.isEmpty()) return;

            // Damage scale for projectiles
            var tag = ItemStackNbtUtil.read(weapon);
            // Without item data the factors fall back to neutral: multiplier 1, addition 0.
            float m = tag != null ? AttributeNbt.getRollMul(tag, PseudoAttributes.PROJECTILE_DAMAGE) : 1f;
            float a = tag != null ? AttributeNbt.getRollAdd(tag, PseudoAttributes.PROJECTILE_DAMAGE) : 0f;
            
            var runes = com.wellebex.glyphborn.rune.RuneBonusUtil.aggregateFor(weapon);
        double effectiveProj = com.wellebex.glyphborn.rune.RuneBonusUtil.applyFormula(
            1.0, m, a,
            runes.add(PseudoAttributes.PROJECTILE_DAMAGE),
            runes.mult(PseudoAttributes.PROJECTILE_DAMAGE)
        );
            // As with mining speed, a non-positive result leaves the damage unscaled.
            if (effectiveProj > 0.0) {
                event.setNewDamage((float) (event.getNewDamage() * effectiveProj));
            }

            // Ranged crit: use ranged weapon stats
            applyCrit(event, p, weapon, /*projectile=*/true);
            return;
        }

        // Melee path: attacker held item
        Entity attacker = event.getSource().getEntity();
        if (attacker instanceof Player p) {
            ItemStack hand = p.getMainHandItem();
            if (!RollHelper.isRolled(hand)) return;
            if (!ItemRoller.appliesTo(hand)) return;
            ItemAttributeRule rule = ItemsConfig.findRule(hand).orElse(null);
            if (rule == null) return;
            // Only these rule types may crit in melee; applyCrit checks the same set again.
            if (!rule.hasAnyType(RuleType.MELEE, RuleType.MELEE_SECOND, RuleType.THROWN, RuleType.MAGIC)) return;
            applyCrit(event, p, hand, /*projectile=*/false);
        }
    }

    /**
     * Scale projectile velocity (arrows, tridents) by wielder's rolled stat.
     *
     * Applies to AbstractArrow and ThrownTrident by scaling the entity's motion vector.
     */
    @SubscribeEvent
    public static void onProjectileSpawn(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        Entity entity = event.getEntity();
        if (entity instanceof AbstractArrow arrow) {
            scaleProjectileSpeed(arrow);
        } else if (entity instanceof ThrownTrident trident) {
            scaleProjectileSpeed(trident);
        }
    }

    private static void scaleProjectileSpeed(Projectile projectile) {
        // The owner must already be a player at the moment the projectile joins.
        if (!(projectile.getOwner() instanceof Player p)) return;
        // Scaled once: the projectile joins again when its chunk reloads or it crosses a portal
        if (projectile.getPersistentData().getBoolean("glyphborn_speed_scaled")) return;
        ItemStack weapon = findRangedWeapon(projectile);
        if (weapon.isEmpty()) return;
        
        var tag = ItemStackNbtUtil.read(weapon);
        float m = tag != null ? AttributeNbt.getRollMul(tag, PseudoAttributes.PROJECTILE_SPEED) : 1f;
        float a = tag != null ? AttributeNbt.getRollAdd(tag, PseudoAttributes.PROJECTILE_SPEED) : 0f;

        var runes = com.wellebex.glyphborn.rune.RuneBonusUtil.aggregateFor(weapon);
        double effectiveMult = com.wellebex.glyphborn.rune.RuneBonusUtil.applyFormula(
            1.0, m, a,
            runes.add(PseudoAttributes.PROJECTILE_SPEED),
            runes.mult(PseudoAttributes.PROJECTILE_SPEED)
        );
        // A non-positive or near-1 result changes nothing, and then no flag is set either.
        if (effectiveMult <= 0.0 || Math.abs(effectiveMult - 1.0) < 1e-4) return;

    // Apply multiplier to current velocity
    projectile.getPersistentData().putBoolean("glyphborn_speed_scaled", true);
    // Persistent data is saved with the entity, so the flag set above holds across reloads and
    // portal trips.
    projectile.setDeltaMovement(projectile.getDeltaMovement().scale((float) effectiveMult));
    }

    /**
     * Find the ranged weapon (bow, crossbow, or trident) the projectile came from that matches RANGE/THROWN rules.
     */
    private static ItemStack findRangedWeapon(Entity projectile) {
        // A null weapon, or one failing any check below, yields ItemStack.EMPTY, which callers
        // treat as no bonus.
        ItemStack stack = projectile instanceof AbstractArrow arrow ? arrow.getWeaponItem() : null;
        if (stack == null || stack.isEmpty() || !RollHelper.isRolled(stack)) return ItemStack.EMPTY;
        if (!ItemRoller.appliesTo(stack)) return ItemStack.EMPTY;
        if (!(stack.getItem() instanceof BowItem || stack.getItem() instanceof CrossbowItem || stack.getItem() instanceof TridentItem)) {
            return ItemStack.EMPTY;
        }
        var rule = ItemsConfig.findRule(stack).orElse(null);
        if (rule == null) return ItemStack.EMPTY;
        if (!rule.hasAnyType(RuleType.RANGE, RuleType.THROWN)) return ItemStack.EMPTY;
        return stack;
    }

    /**
    * Apply crit chance and multiplier to a damage event.
     *
    * Computes chance by combining the weapon, armour pieces, and their runes.
     * If crit triggers (random() < chance), scales damage.
     *
     * @param event the damage event
     * @param player the attacking player
     * @param main the weapon: the one the projectile came from, or the main hand item for melee
    * @param projectileAttack true for projectile path, false for melee
     */
    private static void applyCrit(LivingDamageEvent.Pre event, Player player, ItemStack main, boolean projectileAttack) {
        // Chance and multiplier both start at 0. The weapon and each armour piece add their own
        // formula result on a base of 0.0.
        float ch = 0f; // total crit chance from weapon + armour + runes
        float cm = 0f; // total crit multiplier (adds to base 1.5x)

        // Weapon contribution
        if (!main.isEmpty() && RollHelper.isRolled(main) && ItemRoller.appliesTo(main)) {
            ItemAttributeRule rule = ItemsConfig.findRule(main).orElse(null);
            if (rule != null) {
                // A THROWN item counts on both the projectile and the melee path.
                boolean mainEligible = projectileAttack
                        ? rule.hasAnyType(RuleType.RANGE, RuleType.THROWN)
                        : rule.hasAnyType(RuleType.MELEE, RuleType.MELEE_SECOND, RuleType.THROWN, RuleType.MAGIC);
                if (mainEligible) {
                    var tag = ItemStackNbtUtil.read(main);
                    float mCh = tag != null ? AttributeNbt.getRollMul(tag, PseudoAttributes.CRIT_CHANCE) : 0f;
                    float aCh = tag != null ? AttributeNbt.getRollAdd(tag, PseudoAttributes.CRIT_CHANCE) : 0f;
                    float mCm = tag != null ? AttributeNbt.getRollMul(tag, PseudoAttributes.CRIT_MULTIPLIER) : 0f;
                    float aCm = tag != null ? AttributeNbt.getRollAdd(tag, PseudoAttributes.CRIT_MULTIPLIER) : 0f;
                    var runes = com.wellebex.glyphborn.rune.RuneBonusUtil.aggregateFor(main);
                    ch += (float) com.wellebex.glyphborn.rune.RuneBonusUtil.applyFormula(
                        0.0, mCh, aCh, runes.add(PseudoAttributes.CRIT_CHANCE), runes.mult(PseudoAttributes.CRIT_CHANCE));
                    cm += (float) com.wellebex.glyphborn.rune.RuneBonusUtil.applyFormula(
                        0.0, mCm, aCm, runes.add(PseudoAttributes.CRIT_MULTIPLIER), runes.mult(PseudoAttributes.CRIT_MULTIPLIER));
                }
            }
        }

        // Armour contributions
        for (ItemStack armor : player.getArmorSlots()) {
            // getArmorSlots covers the four armour slots only; the offhand adds nothing here.
            if (armor.isEmpty() || !RollHelper.isRolled(armor) || !ItemRoller.appliesTo(armor)) continue;
            ItemAttributeRule rule = ItemsConfig.findRule(armor).orElse(null);
            if (rule == null || !rule.hasType(RuleType.ARMOR)) continue;
            var tag = ItemStackNbtUtil.read(armor);
            float mCh = tag != null ? AttributeNbt.getRollMul(tag, PseudoAttributes.CRIT_CHANCE) : 0f;
            float aCh = tag != null ? AttributeNbt.getRollAdd(tag, PseudoAttributes.CRIT_CHANCE) : 0f;
            float mCm = tag != null ? AttributeNbt.getRollMul(tag, PseudoAttributes.CRIT_MULTIPLIER) : 0f;
            float aCm = tag != null ? AttributeNbt.getRollAdd(tag, PseudoAttributes.CRIT_MULTIPLIER) : 0f;
            var runes = com.wellebex.glyphborn.rune.RuneBonusUtil.aggregateFor(armor);
            ch += (float) com.wellebex.glyphborn.rune.RuneBonusUtil.applyFormula(
                0.0, mCh, aCh, runes.add(PseudoAttributes.CRIT_CHANCE), runes.mult(PseudoAttributes.CRIT_CHANCE));
            cm += (float) com.wellebex.glyphborn.rune.RuneBonusUtil.applyFormula(
                0.0, mCm, aCm, runes.add(PseudoAttributes.CRIT_MULTIPLIER), runes.mult(PseudoAttributes.CRIT_MULTIPLIER));
        }

        // Armour adds to the weapon, so the total can pass 1. nextFloat lies in [0,1), so a chance
        // of 1 or more always crits, and 0 or less never draws a number.
        if (ch <= 0f) return; // no crit chance
        if (player.getRandom().nextFloat() >= ch) return; // no crit this time

        // Apply multiplier: new = original * (1.5 + cm)
        double critFactor = 1.5 + cm;
        // With cm 0 a crit is 1.5x; cm 0.5 gives 2x, so 10 damage becomes 20. A factor of 0 or
        // less (cm at or below -1.5) leaves damage unchanged.
        if (critFactor > 0.0) {
            event.setNewDamage((float) (event.getNewDamage() * critFactor));
        }
    }
}
