package com.wellebex.glyphborn.gameplay;

import com.wellebex.glyphborn.attribute.AttributeNbt;
import com.wellebex.glyphborn.attribute.PseudoAttributes;
import com.wellebex.glyphborn.config.ItemAttributeRule;
import com.wellebex.glyphborn.config.ItemsConfig;
import com.wellebex.glyphborn.config.RuleType;
import com.wellebex.glyphborn.itemroll.ItemRoller;
import com.wellebex.glyphborn.itemroll.RollHelper;
import com.wellebex.glyphborn.rune.RuneBonusUtil;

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
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Runtime gameplay adjustments driven by rolled attributes and rune
 * contributions.
 *
 * <p>
 * This class applies mining speed, projectile tweaks, and crit behavior by
 * consulting item NBT and rune bonuses.
 */
@Mod.EventBusSubscriber(modid = "glyphborn", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GameplayEffects {

    private GameplayEffects() {
    }

    /**
     * Adjust mining speed for tools based on rolled attributes and runes.
     *
     * @param event break speed event that may be modified
     */
    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        Player player = event.getEntity();
        ItemStack stack = player.m_21205_();
        // Unrolled items, or items ItemRoller does not cover, keep vanilla mining speed.
        if (!RollHelper.isRolled(stack) || !ItemRoller.appliesTo(stack))
            return;

        // Apply mining speed for tools (use rules rather than instanceof)
        ItemAttributeRule rule = ItemsConfig.findRule(stack).orElse(null);
        if (rule == null || !rule.hasType(RuleType.TOOLS))
            return;

        CompoundTag tag = stack.m_41783_();
        if (tag == null)
            return;

        float mul = AttributeNbt.getRollMul(tag, PseudoAttributes.MINING_SPEED);
        float add = AttributeNbt.getRollAdd(tag, PseudoAttributes.MINING_SPEED);

        // Sum runes
        RuneBonusUtil.RuneTotals runes = RuneBonusUtil.aggregateFor(stack);

        double base = 1.0; // base multiplier (single item / 100%)
        double effective = RuneBonusUtil.applyFormula(base, mul, add, runes.add(PseudoAttributes.MINING_SPEED), runes.mult(PseudoAttributes.MINING_SPEED));

        // A non-positive result is ignored rather than zeroing or inverting the speed.
        if (effective > 0) {
            // Scale the new speed by the effective multiplier from the rune-aware formula.
            event.setNewSpeed((float) (event.getNewSpeed() * effective));
        }
    }

    /**
     * Modify outgoing damage for projectiles and apply critical multipliers.
     *
     * @param event hurt event for the living entity
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // Only affect living damage on server side (hurtEvent runs on both but guard)
        if (event.getEntity().m_9236_().m_5776_())
            return;

        // Detect projectile source first; projectiles use the shooter's ranged weapon.
        var source = event.getSource();
        Entity direct = source.m_7640_();
        // This branch always returns, so a projectile hit never reaches the melee crit path, even
        // without a player shooter or a qualifying weapon.
        if (direct instanceof Projectile) {
            var trueAttacker = source.m_7639_();
            if (trueAttacker instanceof Player p) {
                // The weapon is read from the main hand when the hit lands, not when the shot was
                // fired. Swapping items mid-flight changes or drops the bonus.
                ItemStack rangedWeapon = findRangedWeapon(p);
                if (!rangedWeapon.m_41619_()) {
                    CompoundTag pTag = rangedWeapon.m_41783_();
                    // A missing tag means neutral rolls: multiplier 1, addition 0.
                    float pMul = pTag != null ? AttributeNbt.getRollMul(pTag, PseudoAttributes.PROJECTILE_DAMAGE) : 1.0f;
                    float pAdd = pTag != null ? AttributeNbt.getRollAdd(pTag, PseudoAttributes.PROJECTILE_DAMAGE) : 0.0f;
                    RuneBonusUtil.RuneTotals runes = RuneBonusUtil.aggregateFor(rangedWeapon);
                    double effectiveProj = RuneBonusUtil.applyFormula(1.0, pMul, pAdd, runes.add(PseudoAttributes.PROJECTILE_DAMAGE), runes.mult(PseudoAttributes.PROJECTILE_DAMAGE));
                    // Damage is scaled here before applyCrit, so a crit multiplies the already
                    // scaled amount.
                    if (effectiveProj > 0) {
                        event.setAmount((float) (event.getAmount() * effectiveProj));
                    }
                    // Now try crits for this held ranged weapon + gear
                    applyCrit(event, p, true);
                }
            }
            return;
        }

        // Not a projectile: use actual attacker for crit logic
        Entity attacker = source.m_7639_();

        if (attacker instanceof Player p) {
            ItemStack main = p.m_21205_();
            // Gear crits in applyCrit are reached only through a qualifying main hand. An empty or
            // unrolled main hand means no crit, whatever the armor holds.
            if (!RollHelper.isRolled(main) || !ItemRoller.appliesTo(main))
                return;

            ItemAttributeRule rule = ItemsConfig.findRule(main).orElse(null);
            if (rule == null
                    || !rule.hasAnyType(RuleType.MELEE, RuleType.MELEE_SECOND, RuleType.THROWN, RuleType.MAGIC))
                return;

            applyCrit(event, p, false);
        }
    }

    /**
     * Apply projectile speed multipliers if the shooter used a rolled projectile
     * weapon.
     *
     * @param event join event for the entity; we check for projectiles
     */
    @SubscribeEvent
    public static void onProjectileSpawn(EntityJoinLevelEvent event) {
        // Projectiles are scaled only on the server side.
        if (event.getLevel().m_5776_())
            return;

        Entity entity = event.getEntity();

        // Only arrows and thrown tridents are scaled.
        if (entity instanceof AbstractArrow arrow) {
            scaleProjectileSpeed(arrow);
        } else if (entity instanceof ThrownTrident trident) {
            scaleProjectileSpeed(trident);
        }

    }

    private static void scaleProjectileSpeed(Projectile projectile){
        // Projectiles whose owner is not a player keep their launch speed.
        if (!(projectile.m_19749_() instanceof Player player)) {
            return;
        }
        // Scaled once: the projectile joins again when its chunk reloads.
        if (projectile.getPersistentData().m_128471_("glyphborn_speed_scaled")) {
            return;
        }

        // Find the rolled ranged weapon held by the player to apply projectile speed rolls from.
        ItemStack rangedWeapon = findRangedWeapon(player);
        if (rangedWeapon.m_41619_()){
            return;
        }

        CompoundTag tag = rangedWeapon.m_41783_();
        float mul = tag != null ? AttributeNbt.getRollMul(tag, PseudoAttributes.PROJECTILE_SPEED) : 1.0f;
        float add = tag != null ? AttributeNbt.getRollAdd(tag, PseudoAttributes.PROJECTILE_SPEED) : 0.0f;

        RuneBonusUtil.RuneTotals runes = RuneBonusUtil.aggregateFor(rangedWeapon);
        double effectiveMult = RuneBonusUtil.applyFormula(1.0, mul, add, runes.add(PseudoAttributes.PROJECTILE_SPEED), runes.mult(PseudoAttributes.PROJECTILE_SPEED));

        // For a neutral or non-positive multiplier the flag is not set, so a later join recomputes
        // from whatever is held then.
        if (effectiveMult <= 0.0 || Math.abs(effectiveMult - 1.0) < 0.0001) {
            return;
        }

        // Persistent data is saved with the entity, so the flag survives chunk reloads and blocks
        // a second scaling.
        projectile.getPersistentData().m_128379_("glyphborn_speed_scaled", true);
        // The current motion is scaled by effectiveMult.
        projectile.m_20256_(projectile.m_20184_().m_82490_((float) effectiveMult));
    }

    private static ItemStack findRangedWeapon(Player player){
        ItemStack main = player.m_21205_();
        // The off hand is never checked. The main hand must be rolled, covered by ItemRoller, a
        // bow, crossbow or trident, and ruled RANGE or THROWN.
        if (!main.m_41619_() && RollHelper.isRolled(main) && ItemRoller.appliesTo(main) && (main.m_41720_() instanceof BowItem || main.m_41720_() instanceof CrossbowItem || main.m_41720_() instanceof TridentItem)) {
            ItemAttributeRule rule = ItemsConfig.findRule(main).orElse(null);
            if (rule != null && rule.hasAnyType(RuleType.RANGE, RuleType.THROWN)){
                return main;
            }
        }

        // Callers test for emptiness, so this returns the empty stack, never null.
        return ItemStack.f_41583_;
    }

    private static void applyCrit(LivingHurtEvent event, Player p, boolean projectileAttack) {
        // Aggregate crit data from main hand and armor pieces
        float critChance = 0.0f;
        // Chance and bonus start at zero and are summed over the main hand and every qualifying
        // armor piece.
        float critMultiplier = 0.0f;

        // Main hand contribution
        ItemStack main = p.m_21205_();
        if (!main.m_41619_() && RollHelper.isRolled(main) && ItemRoller.appliesTo(main)) {
            ItemAttributeRule rule = ItemsConfig.findRule(main).orElse(null);
            if (rule != null) {
                boolean mainEligible = false;
                // Which rule types count for the main hand depends on whether the hit came from a
                // projectile.
                if (projectileAttack) {
                    // For projectile attacks, accept bows/crossbows (RANGE) or thrown tridents
                    // (THROWN)
                    mainEligible = rule.hasAnyType(RuleType.RANGE, RuleType.THROWN);
                } else {
                    // For melee/other direct attacks, accept melee and magic rules
                    mainEligible = rule.hasAnyType(RuleType.MELEE, RuleType.MELEE_SECOND, RuleType.THROWN,
                            RuleType.MAGIC);
                }

                if (mainEligible) {
                    CompoundTag tag = main.m_41783_();
                    float mulChance = tag != null ? AttributeNbt.getRollMul(tag, PseudoAttributes.CRIT_CHANCE) : 0.0f;
                    float addChance = tag != null ? AttributeNbt.getRollAdd(tag, PseudoAttributes.CRIT_CHANCE) : 0.0f;
                    float mulCritMult = tag != null ? AttributeNbt.getRollMul(tag, PseudoAttributes.CRIT_MULTIPLIER)
                            : 0.0f;
                    float addCritMult = tag != null ? AttributeNbt.getRollAdd(tag, PseudoAttributes.CRIT_MULTIPLIER)
                            : 0.0f;

                    // Sum runes
                    RuneBonusUtil.RuneTotals runes = RuneBonusUtil.aggregateFor(main);
                    // The formula starts from a 0.0 base, so each item adds only its own rolls and
                    // runes. Example: 0.1 from the weapon plus 0.05 from each of two armor pieces
                    // gives a 0.2 chance.
                    critChance += (float) RuneBonusUtil.applyFormula(0.0, mulChance, addChance,
                            runes.add(PseudoAttributes.CRIT_CHANCE), runes.mult(PseudoAttributes.CRIT_CHANCE));
                    critMultiplier += (float) RuneBonusUtil.applyFormula(0.0, mulCritMult, addCritMult,
                            runes.add(PseudoAttributes.CRIT_MULTIPLIER), runes.mult(PseudoAttributes.CRIT_MULTIPLIER));
                }
            }
        }

        // Armor contributions (include gear affixes for any attack type)
        for (ItemStack slot : p.m_6168_()) {
            // Only items with an ARMOR rule add crit stats here.
            if (slot.m_41619_() || !RollHelper.isRolled(slot) || !ItemRoller.appliesTo(slot))
                continue;
            ItemAttributeRule rule = ItemsConfig.findRule(slot).orElse(null);
            if (rule == null || !rule.hasType(RuleType.ARMOR))
                continue;
            CompoundTag tag = slot.m_41783_();
            float mulChance = tag != null ? AttributeNbt.getRollMul(tag, PseudoAttributes.CRIT_CHANCE) : 0.0f;
            float addChance = tag != null ? AttributeNbt.getRollAdd(tag, PseudoAttributes.CRIT_CHANCE) : 0.0f;
            float mulCritMult = tag != null ? AttributeNbt.getRollMul(tag, PseudoAttributes.CRIT_MULTIPLIER) : 0.0f;
            float addCritMult = tag != null ? AttributeNbt.getRollAdd(tag, PseudoAttributes.CRIT_MULTIPLIER) : 0.0f;

            // Sum runes on armor too
            RuneBonusUtil.RuneTotals runes = RuneBonusUtil.aggregateFor(slot);
            critChance += (float) RuneBonusUtil.applyFormula(0.0, mulChance, addChance,
                    runes.add(PseudoAttributes.CRIT_CHANCE), runes.mult(PseudoAttributes.CRIT_CHANCE));
            critMultiplier += (float) RuneBonusUtil.applyFormula(0.0, mulCritMult, addCritMult,
                    runes.add(PseudoAttributes.CRIT_MULTIPLIER), runes.mult(PseudoAttributes.CRIT_MULTIPLIER));
        }

        // No chance -> no crit
        if (critChance <= 0.0f)
            return;

        // Roll for crit (critChance expected in 0..1 range)
        if (p.m_217043_().m_188501_() >= critChance)
            return; // not a crit

        // Apply crit: treat critMultiplier as a bonus to a 1.5x base (50% extra)
        double critFactor = 1.5 + critMultiplier;
        // Example: a summed bonus of 0.25 gives a 1.75x crit. A bonus of -1.5 or lower leaves the
        // damage unscaled.
        if (critFactor > 0.0) {
            event.setAmount((float) (event.getAmount() * critFactor));
        }
    }
}
