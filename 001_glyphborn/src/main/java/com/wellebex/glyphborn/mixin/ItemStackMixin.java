/*
 * Takes over ItemStack's hurt, getBarWidth and getBarColor for stacks that
 * DurabilityManager.isManaged accepts; any handler that returns without setting a value lets the
 * vanilla method run. Incoming damage first loses points to per-point Unbreaking tests. Whatever
 * remains goes to DurabilityManager.applyScaledDamage, whose result becomes hurt's return value.
 * Both bar handlers compute from DurabilityManager.effectiveMax and effectiveDamage.
 */
package com.wellebex.glyphborn.mixin;

import com.wellebex.glyphborn.attribute.durability.DurabilityManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.DigDurabilityEnchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Intercepts vanilla per-stack durability handling for managed items:
 *
 * 1) {@link #glyphborn$scaleHurt} replaces vanilla's {@code hurt} with
 *    {@link DurabilityManager#applyScaledDamage}. Vanilla Unbreaking is still
 *    applied first, per point of damage.
 *
 * 2) {@link #glyphborn$effectiveBarWidth} and
 *    {@link #glyphborn$effectiveBarColor} replace vanilla's bar render with
 *    one based on the effective max and damage.
 */
@Mixin(ItemStack.class)
public abstract class ItemStackMixin {

    @Inject(
            method = "hurt(ILnet/minecraft/util/RandomSource;Lnet/minecraft/server/level/ServerPlayer;)Z",
            at = @At("HEAD"),
            cancellable = true)
    private void glyphborn$scaleHurt(int amount, RandomSource random, ServerPlayer player,
                                     CallbackInfoReturnable<Boolean> cir) {
        if (amount <= 0) return;
        ItemStack self = (ItemStack) (Object) this;
        if (!DurabilityManager.isManaged(self)) return;

        int unbreakingLevel = EnchantmentHelper.m_44843_(Enchantments.f_44986_, self);
        if (unbreakingLevel > 0) {
            int ignored = 0;
            // Each point is tested on its own: an amount of 5 with two true results from m_220282_
            // leaves 3.
            for (int k = 0; k < amount; k++) {
                if (DigDurabilityEnchantment.m_220282_(self, unbreakingLevel, random)) ignored++;
            }
            amount -= ignored;
        }

        // Setting a value cancels vanilla hurt, so false here means every point was absorbed and
        // no damage is applied at all.
        if (amount <= 0) {
            cir.setReturnValue(false);
            return;
        }

        cir.setReturnValue(DurabilityManager.applyScaledDamage(self, amount));
    }

    @Inject(
            method = "getBarWidth",
            at = @At("HEAD"),
            cancellable = true)
    private void glyphborn$effectiveBarWidth(CallbackInfoReturnable<Integer> cir) {
        ItemStack self = (ItemStack) (Object) this;
        if (!DurabilityManager.isManaged(self)) return;

        int max = DurabilityManager.effectiveMax(self);
        // A non-positive max falls back to the vanilla bar and keeps the division below from
        // dividing by zero.
        if (max <= 0) return;
        int damage = DurabilityManager.effectiveDamage(self);
        // The bar is 13 units wide: max 100 and damage 25 give 13 × 75 / 100 = 9.75, which rounds
        // to 10 and is passed with bounds 0 and 13 to Mth.m_14045_.
        cir.setReturnValue(Mth.m_14045_((int) Math.round(13.0 * (max - damage) / max), 0, 13));
    }

    @Inject(
            method = "getBarColor",
            at = @At("HEAD"),
            cancellable = true)
    private void glyphborn$effectiveBarColor(CallbackInfoReturnable<Integer> cir) {
        ItemStack self = (ItemStack) (Object) this;
        if (!DurabilityManager.isManaged(self)) return;

        int max = DurabilityManager.effectiveMax(self);
        if (max <= 0) return;
        int damage = DurabilityManager.effectiveDamage(self);
        // Remaining fraction, passed with bounds 0.0 and 1.0; for example, max 100 and damage 25
        // give 0.75.
        float ratio = (float) Mth.m_14008_((double) (max - damage) / max, 0.0, 1.0);
        // The first argument is ratio / 3, so an undamaged stack passes about 0.333 and a fully
        // worn one passes 0.
        cir.setReturnValue(Mth.m_14169_(ratio / 3.0f, 1.0f, 1.0f));
    }
}
