package com.wellebex.glyphborn.mixin;

import com.wellebex.glyphborn.itemroll.RollHelper;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Rolls items picked up by non-player entities on the server; skips {@link Player}. */
@Mixin(LivingEntity.class)
public abstract class LivingEntityPickupMixin {

    @Inject(method = "onItemPickup", at = @At("HEAD"), remap = false)
    private void glyphborn$rollMobPickup(ItemEntity itemEntity, CallbackInfo ci) {
        // Player inventories are rolled by RollTickHandler's periodic tick instead.
        if ((LivingEntity) (Object) this instanceof Player) {
            return;
        }
        LivingEntity self = (LivingEntity) (Object) this;
        if (self.level().isClientSide()) {
            return;
        }
        ItemStack stack = itemEntity.getItem();
        // This rolls the ground stack in place.
        RollHelper.rollStack(stack, self.getRandom());
        // A mob equips a copy of the stack before this hook: roll that copy too.
        RollHelper.rollStack(self.getItemBySlot(self.getEquipmentSlotForItem(stack)), self.getRandom());
    }
}
