package com.wellebex.glyphborn.mixin;

import com.wellebex.glyphborn.attribute.durability.DurabilityManager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Intercepts ItemStack.hurtAndBreak for stacks managed by DurabilityManager: the damage amount is
 * passed through vanilla enchantment processing, then applied by DurabilityManager instead of the
 * vanilla damage step. On break, onEquippedItemBroken and shrink are called as vanilla does.
 * The durability bar width and color are computed from the effective max and damage.
 */
@Mixin(ItemStack.class)
public abstract class ItemStackMixin {
    @Inject(
            method = "hurtAndBreak(ILnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/entity/EquipmentSlot;)V",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private void glyphborn$scaleHurt(
            int amount,
            LivingEntity entity,
            EquipmentSlot slot,
            CallbackInfo ci
    ) {
        // Zero or negative damage falls through to vanilla untouched.
        if (amount <= 0) {
            return;
        }
        ItemStack self = (ItemStack) (Object) this;
        if (!DurabilityManager.isManaged(self)) {
            return;
        }

        // As vanilla: never for players with infinite materials (creative).
        if (entity instanceof Player player && player.hasInfiniteMaterials()) {
            ci.cancel();
            return;
        }

        // Vanilla enchantment-aware damage scaling (Unbreaking etc.) before we take over.
        if (entity.level() instanceof ServerLevel serverLevel) {
            // Unbreaking can reduce the amount to 0; vanilla is still cancelled, so the stack
            // takes no damage at all.
            amount = EnchantmentHelper.processDurabilityChange(serverLevel, self, amount);
            if (amount <= 0) {
                ci.cancel();
                return;
            }
        } else {
            // As vanilla: the client leaves damage to the server.
            ci.cancel();
            return;
        }

        // Every path past this point cancels vanilla, so a managed stack is never damaged twice.
        boolean broken = DurabilityManager.applyScaledDamage(self, amount);
        if (broken) {
            // The item is read before shrink because an emptied stack reports air.
            entity.onEquippedItemBroken(self.getItem(), slot);
            // shrink(1) on a size-1 stack zeroes it.
            self.shrink(1);
        }
        ci.cancel();
    }

    /**
     * Vanilla bar scale is 0..13. For example, em 200 and ed 50 give 13 * 150 / 200 = 9.75, which
     * rounds to 10.
     */
    @Inject(method = "getBarWidth", at = @At("HEAD"), cancellable = true, remap = false)
    private void glyphborn$effectiveBarWidth(CallbackInfoReturnable<Integer> cir) {
        ItemStack self = (ItemStack) (Object) this;
        if (!DurabilityManager.isManaged(self)) {
            return;
        }
        int em = DurabilityManager.effectiveMax(self);
        // A non-positive effective max keeps the vanilla bar and avoids dividing by zero.
        if (em <= 0) {
            return;
        }
        int ed = DurabilityManager.effectiveDamage(self);
        // The clamp holds the width in 0..13 even when damage exceeds the max or is negative.
        cir.setReturnValue(Mth.clamp((int) Math.round(13.0 * (em - ed) / em), 0, 13));
    }

    @Inject(method = "getBarColor", at = @At("HEAD"), cancellable = true, remap = false)
    private void glyphborn$effectiveBarColor(CallbackInfoReturnable<Integer> cir) {
        ItemStack self = (ItemStack) (Object) this;
        if (!DurabilityManager.isManaged(self)) {
            return;
        }
        int em = DurabilityManager.effectiveMax(self);
        if (em <= 0) {
            return;
        }
        int ed = DurabilityManager.effectiveDamage(self);
        float ratio = (float) Mth.clamp((double) (em - ed) / em, 0.0, 1.0);
        // Hue ratio/3 runs from 1/3 (green) at full durability down to 0 (red) when broken. For
        // example, ratio 0.5 gives hue 1/6 (yellow).
        cir.setReturnValue(Mth.hsvToRgb(ratio / 3.0f, 1.0f, 1.0f));
    }
}
