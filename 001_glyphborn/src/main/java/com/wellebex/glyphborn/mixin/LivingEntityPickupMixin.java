package com.wellebex.glyphborn.mixin;

import com.wellebex.glyphborn.itemroll.RollHelper;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Rolls a stack the instant it is picked up by a non-player mob, server side
 * only.
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntityPickupMixin {

    /**
     * Runs at HEAD, before the vanilla pickup body.
     */
    @Inject(method = "onItemPickup", at = @At("HEAD"))
    private void glyphborn$rollMobPickup(ItemEntity itemEntity, CallbackInfo ci) {
        //noinspection ConstantValue
        if ((Object) this instanceof Player) return;
        LivingEntity self = (LivingEntity) (Object) this;
        if (self.m_9236_().m_5776_()) return;

        ItemStack stack = itemEntity.m_32055_();
        // The picked-up entity's stack is rolled in place.
        RollHelper.rollStack(stack, self.m_217043_());
        // A mob equips a copy of the stack before this hook: roll its equipment too.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Every equipment slot is rolled, so stacks equipped earlier go through rollStack
            // again on each pickup.
            RollHelper.rollStack(self.m_6844_(slot), self.m_217043_());
        }
    }
}
