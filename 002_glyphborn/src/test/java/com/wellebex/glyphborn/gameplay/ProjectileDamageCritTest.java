/*
 * Tests damage scaling and crits applied through LivingDamageEvent.Pre. A rolled bow or trident
 * scales projectile damage by its PROJECTILE_DAMAGE multiplier. A crit happens when the attacker's
 * first random float falls below the summed additive CRIT_CHANCE of the weapon and any armor-rule
 * pieces worn. The crit multiplier is 1.5 plus the summed additive CRIT_MULTIPLIER. Each hit seeds
 * the attacker's random, and seedIn finds a seed whose first float lands in a chosen band, so
 * every crit outcome is fixed.
 */
package com.wellebex.glyphborn.gameplay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellebex.glyphborn.TestGame;
import com.wellebex.glyphborn.attribute.PseudoAttributes;

import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import org.junit.jupiter.api.Test;

/** Projectile damage and crits (and melee crits) through LivingDamageEvent.Pre. */
class ProjectileDamageCritTest {

    /** The damage after the event, with the attacker's random seeded as given. */
    private static float hit(Entity attacker, Entity direct, long seed, float damage) {
        // Seeds the attacker's random, since that is the random the crit roll draws from.
        attacker.getRandom().setSeed(seed);
        Zombie target = new Zombie(TestGame.level(seed));
        return TestGame.post(new LivingDamageEvent.Pre(target, new DamageSource(attacker, direct), damage)).getNewDamage();
    }

    /** The first seed whose attacker's first nextFloat lies in [lo, hi). */
    private static long seedIn(float lo, float hi) {
        // Searches upward from 0 with no upper bound, assuming RandomSource.create(s) gives the
        // same first float as the attacker's random after setSeed(s).
        for (long s = 0; ; s++) {
            float r = RandomSource.create(s).nextFloat();
            if (r >= lo && r < hi) return s;
        }
    }

    @Test
    void arrowFromRolledBowScalesDamageAndNeverCritsWithoutChance() {
        ItemStack bow = Rolled.with("minecraft:bow", 24, PseudoAttributes.CRIT_CHANCE, 1F, 0F);
        float m = Rolled.mul(bow, PseudoAttributes.PROJECTILE_DAMAGE);
        Player p = Rolled.holding(24, bow);
        // The bow's CRIT_CHANCE has an additive part of 0, so only the damage scaling applies: 10
        // * m.
        assertEquals(10F * m, hit(p, new Arrow(p.level(), p), 1, 10F), 1e-4);
        Arrow shot = new Arrow(p.level(), p);
        p.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY); // the bow was put away before the arrow hit
        // The hand is empty now but the damage is still scaled, so the roll is taken through the
        // arrow and not from the current main hand.
        assertEquals(10F * m, hit(p, shot, 1, 10F), 1e-4);
        ItemStack trident = Rolled.with("minecraft:trident", 24, PseudoAttributes.PROJECTILE_DAMAGE, 1.5F, 0F);
        Rolled.put(trident, PseudoAttributes.CRIT_CHANCE, 1F, 0F);
        // The trident's 1.5 projectile multiplier gives 15; its CRIT_CHANCE addition is 0, so it
        // does not crit.
        assertEquals(15F, hit(p, new ThrownTrident(p.level(), p, trident), 1, 10F), 1e-4); // thrown from the hand

        Skeleton skeleton = new Skeleton(TestGame.level(24));
        skeleton.setItemSlot(EquipmentSlot.MAINHAND, bow);
        // A skeleton holding the same rolled bow gets the plain 10.
        assertEquals(10F, hit(skeleton, new Arrow(skeleton.level(), skeleton), 1, 10F));
    }

    @Test
    void rangedCritSumsWeaponAndArmorChanceAndMultiplier() {
        // The chances that count are 0.3 from the bow and 0.3 from the helmet, for 0.6; the
        // chestplate adds 0.
        ItemStack bow = Rolled.with("minecraft:bow", 25, PseudoAttributes.CRIT_CHANCE, 1F, 0.3F);
        ItemStack helmet = Rolled.with("minecraft:iron_helmet", 25, PseudoAttributes.CRIT_CHANCE, 1F, 0.3F);
        ItemStack plain = Rolled.with("minecraft:iron_chestplate", 25, PseudoAttributes.CRIT_CHANCE, 1F, 0F);
        ItemStack shield = Rolled.with("minecraft:shield", 25, PseudoAttributes.CRIT_CHANCE, 1F, 0.4F);
        // The helmet's CRIT_MULTIPLIER addition of 0.2 makes the crit factor 1.5 + 0.2 = 1.7.
        Rolled.put(helmet, PseudoAttributes.CRIT_MULTIPLIER, 1F, 0.2F);
        float dmg = 10F * Rolled.mul(bow, PseudoAttributes.PROJECTILE_DAMAGE);
        Player p = Rolled.holding(25, bow);
        p.setItemSlot(EquipmentSlot.HEAD, helmet);
        p.setItemSlot(EquipmentSlot.CHEST, plain);
        p.setItemSlot(EquipmentSlot.FEET, shield); // not an ARMOR rule: counts for nothing

        // A roll below 0.3 crits on either chance alone.
        assertEquals(dmg * 1.7F, hit(p, new Arrow(p.level(), p), seedIn(0F, 0.3F), 10F), 1e-4);
        assertEquals(dmg * 1.7F, hit(p, new Arrow(p.level(), p), seedIn(0.3F, 0.6F), 10F), 1e-4); // only by the sum
        // At 0.6 or above the roll misses the summed chance, so the damage is only scaled.
        assertEquals(dmg, hit(p, new Arrow(p.level(), p), seedIn(0.6F, 1F), 10F), 1e-4);
    }

    @Test
    void meleeCritsByTheSameRuleOnlyWithMeleeWeapons() {
        // The crit chance and multiplier come from this seed's own roll, and the assertion below
        // requires both to be positive.
        ItemStack sword = TestGame.rolled("minecraft:iron_sword", 26);
        float chance = Rolled.add(sword, PseudoAttributes.CRIT_CHANCE);
        float mult = Rolled.add(sword, PseudoAttributes.CRIT_MULTIPLIER);
        assertTrue(chance > 0 && mult > 0);
        Player p = Rolled.holding(26, sword);
        // Melee means the player is both the attacker and the direct entity; the crit factor is
        // 1.5 plus the sword's multiplier addition.
        assertEquals(6F * (1.5F + mult), hit(p, p, seedIn(0F, chance), 6F), 1e-4);
        assertEquals(6F, hit(p, p, seedIn(chance, 1F), 6F));

        ItemStack bow = Rolled.with("minecraft:bow", 26, PseudoAttributes.CRIT_CHANCE, 1F, 1F);
        // The bow carries a certain crit chance of 1, but with a bow in hand a melee hit gets no
        // crit.
        assertEquals(6F, hit(Rolled.holding(26, bow), null, 0, 6F), "a bow in hand gives no melee crit");
    }
}
