/*
 * Checks the mod's durability handling on a rolled iron sword. The durability roll sets an
 * effective max, and damage is scaled onto the vanilla 250-point bar, with the unspent fraction
 * carried in a stored remainder. Bar width and colour are taken from the effective values. Each
 * test pins the roll through sword() so the numbers come out exact, and unmanaged shears confirm
 * that vanilla behaviour is left alone.
 */
package com.wellebex.glyphborn.attribute.durability;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellebex.glyphborn.TestGame;
import com.wellebex.glyphborn.attribute.AttributeNbt;
import com.wellebex.glyphborn.attribute.PseudoAttributes;
import com.wellebex.glyphborn.util.ItemStackNbtUtil;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

/** Durability through ItemStack.hurtAndBreak / getBarWidth / getBarColor (ItemStackMixin). */
class DurabilityTest {

    /** A rolled iron sword (vanilla max 250) whose durability roll is m / a. */
    static ItemStack sword(float m, float a) {
        // Seed 21 fixes only the other rolls. The durability roll is overwritten right after,
        // inside mutate, so the edit is stored back on the stack.
        ItemStack s = TestGame.rolled("minecraft:iron_sword", 21);
        ItemStackNbtUtil.mutate(s, t -> AttributeNbt.putRoll(t, PseudoAttributes.DURABILITY, m, a, m, m, a, a));
        return s;
    }

    private static double remainder(ItemStack s) {
        // This is the fraction of a vanilla damage point not yet applied; getDouble returns 0 when
        // the key is absent.
        return ItemStackNbtUtil.read(s).getDouble("glyphborn_durability_remainder");
    }

    private static ServerPlayer holding(long seed, ItemStack s) {
        // Holding the stack in the main hand lets hurtAndBreak break it and record it among the
        // player's broken items.
        ServerPlayer p = TestGame.player(seed);
        p.setItemSlot(EquipmentSlot.MAINHAND, s);
        return p;
    }

    @Test
    void hurtAndBreakScalesDamageKeepsTheRemainderAndBreaksAtTheEffectiveMax() {
        ItemStack s = sword(1.6F, 0F); // effective max 400: 1 point costs 250/400 = 0.625 vanilla damage
        ServerPlayer p = holding(1, s);
        assertEquals(400, DurabilityManager.effectiveMax(s));

        s.hurtAndBreak(3, p, EquipmentSlot.MAINHAND); // 1.875
        // 3 × 0.625 = 1.875, so one whole point becomes damage and 0.875 is kept for later.
        assertEquals(1, s.getDamageValue());
        assertEquals(0.875, remainder(s), 1e-6);
        s.hurtAndBreak(3, p, EquipmentSlot.MAINHAND); // 3.75
        // 0.875 + 1.875 = 2.75 adds two whole points, giving damage 3 and remainder 0.75, which is
        // 6 × 0.625 = 3.75 in total.
        assertEquals(3, s.getDamageValue());
        assertEquals(0.75, remainder(s), 1e-6);
        assertEquals(6, DurabilityManager.effectiveDamage(s));

        s.hurtAndBreak(393, p, EquipmentSlot.MAINHAND); // 399 of 400 points: 249.375
        // 399 × 0.625 = 249.375, one vanilla point short of 250, so the sword survives.
        assertEquals(249, s.getDamageValue());
        assertEquals(1, s.getCount());
        assertTrue(p.getBrokenItems().isEmpty());
        p.setCreative(true);
        s.hurtAndBreak(1, p, EquipmentSlot.MAINHAND); // creative: no damage
        Player onClient = new Player(new Level(Level.OVERWORLD, true));
        s.hurtAndBreak(1, onClient, EquipmentSlot.MAINHAND); // the client leaves damage to the server
        // Neither the creative call nor the client call changed the damage or the remainder.
        assertEquals(249, s.getDamageValue());
        assertEquals(0.375, remainder(s), 1e-6);
        p.setCreative(false);
        s.hurtAndBreak(1, p, EquipmentSlot.MAINHAND); // the 400th point
        // 0.375 + 0.625 = 1.0 reaches vanilla damage 250, which breaks the stack and records the
        // sword as broken.
        assertEquals(List.of(TestGame.item("minecraft:iron_sword")), p.getBrokenItems());
        assertTrue(s.isEmpty());
    }

    @Test
    void barWidthAndColorFollowTheEffectiveValues() {
        ItemStack s = sword(4F, 0F); // effective max 1000
        s.hurtAndBreak(3, holding(2, s), EquipmentSlot.MAINHAND);
        // At a max of 1000 one point costs 0.25 vanilla damage, so 3 points make only 0.75.
        assertEquals(0, s.getDamageValue()); // only the 0.75 remainder: vanilla would show a full green bar
        assertEquals(3, DurabilityManager.effectiveDamage(s));
        // The width comes from effective values: 13 × (1000 − 3) / 1000 = 12.961, which rounds to
        // 13. The hue uses 997/1000 of the green third.
        assertEquals(13, s.getBarWidth());
        assertEquals(Mth.hsvToRgb(997F / 1000F / 3F, 1F, 1F), s.getBarColor());
        assertTrue(s.getBarColor() != Mth.hsvToRgb(1F / 3F, 1F, 1F));

        s.hurtAndBreak(537, holding(2, s), EquipmentSlot.MAINHAND); // 540 of 1000 points
        // 540 × 0.25 = 135 vanilla damage, leaving 460 of 1000 effective points.
        assertEquals(135, s.getDamageValue());
        assertEquals(6, s.getBarWidth()); // round(13 * 460 / 1000)
        assertEquals(Mth.hsvToRgb(0.46F / 3F, 1F, 1F), s.getBarColor());
    }

    @Test
    void effectiveMaxFoldsRollAddAndNailPenalties() {
        ItemStack s = sword(1.2F, 10F);
        assertEquals(310, DurabilityManager.effectiveMax(s)); // 250 * 1.2 + 10
        // Each penalty is accepted and they add up: two calls give a 0.2 fraction and 40 points.
        assertTrue(DurabilityManager.tryApplyRunicNailPenalty(s, 0.1, 20));
        assertTrue(DurabilityManager.tryApplyRunicNailPenalty(s, 0.1, 20));
        // cleanEffectiveMax leaves out the penalties, so it still reports the roll-only 310.
        assertEquals(310, DurabilityManager.cleanEffectiveMax(s));
        assertEquals(208, DurabilityManager.effectiveMax(s)); // 310 * (1 - 0.2) - 40
        assertFalse(DurabilityManager.tryApplyRunicNailPenalty(s, 0.0, 250)); // would take the max below 0
        assertEquals(208, DurabilityManager.effectiveMax(s));

        // the max never falls below 1 point
        ItemStack thin = sword(0.001F, 0F);
        // 250 × 0.001 = 0.25 points is lifted to 1.
        assertEquals(1, DurabilityManager.effectiveMax(thin));
    }

    @Test
    void unbreakingReducesTheAmountBeforeItIsScaled() {
        var unbreaking = BuiltInRegistries.ENCHANTMENT.getHolder(Enchantments.UNBREAKING).orElseThrow();
        ItemStack s = sword(2F, 0F); // 1 point = 0.5 vanilla damage
        s.enchant(unbreaking, 3);
        // Vanilla's Unbreaking reduction on a copy tells how many of the 40 points survive. The
        // test relies on the seed-5 level below reducing the same way.
        int kept = EnchantmentHelper.processDurabilityChange(new ServerLevel(Level.OVERWORLD, 5), s.copy(), 40);
        assertTrue(kept > 0 && kept < 40, "kept " + kept);

        ServerPlayer p = new ServerPlayer(new ServerLevel(Level.OVERWORLD, 5));
        p.setItemSlot(EquipmentSlot.MAINHAND, s);
        s.hurtAndBreak(40, p, EquipmentSlot.MAINHAND);
        // Unbreaking reduces the amount before scaling, so the kept points are each worth 0.5; 25
        // kept gives damage 12 and a remainder of 0.5.
        assertEquals(kept / 2, s.getDamageValue());
        assertEquals((kept % 2) * 0.5, remainder(s), 1e-6);
    }

    @Test
    void unmanagedStacksKeepVanillaBehaviour() {
        ItemStack shears = new ItemStack(TestGame.item("minecraft:shears")); // no rule: 238 vanilla
        ServerPlayer p = holding(3, shears);
        shears.hurtAndBreak(3, p, EquipmentSlot.MAINHAND);
        assertEquals(3, shears.getDamageValue());
        // Vanilla width: round(13 − 3 × 13 / 238) = round(12.836) = 13.
        assertEquals(Math.round(13F - 3 * 13F / 238), shears.getBarWidth());
        // No root tag was created, so no remainder was stored.
        assertTrue(ItemStackNbtUtil.read(shears) == null);
        // 3 + 235 = 238 reaches the vanilla max and breaks the shears.
        shears.hurtAndBreak(235, p, EquipmentSlot.MAINHAND);
        assertTrue(shears.isEmpty());
    }
}
