package com.wellebex.glyphborn.gameplay;

import com.wellebex.glyphborn.TestGame;
import com.wellebex.glyphborn.attribute.AttributeNbt;
import com.wellebex.glyphborn.util.ItemStackNbtUtil;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/** Test helper for the gameplay jobs: rolled stacks with a known roll, and players holding them. */
final class Rolled {
    private Rolled() {}

    /** A stack rolled with {@code seed}, then given roll {@code m} / {@code a} for {@code attr} as ItemRoller stores it. */
    static ItemStack with(String id, long seed, ResourceLocation attr, float m, float a) {
        // Only attr is overwritten; every other attribute keeps the roll from the seed.
        return put(TestGame.rolled(id, seed), attr, m, a);
    }

    static ItemStack put(ItemStack s, ResourceLocation attr, float m, float a) {
        // The later arguments repeat m and a, as ItemRoller stores them.
        ItemStackNbtUtil.mutate(s, t -> AttributeNbt.putRoll(t, attr, m, a, m, m, a, a));
        return s;
    }

    /**
     * The stored multiplier part of the roll for attr.
     */
    static float mul(ItemStack s, ResourceLocation attr) {
        return AttributeNbt.getRollMul(ItemStackNbtUtil.read(s), attr);
    }

    /**
     * The stored additive part of the roll for attr.
     */
    static float add(ItemStack s, ResourceLocation attr) {
        return AttributeNbt.getRollAdd(ItemStackNbtUtil.read(s), attr);
    }

    /**
     * Only the main hand is set; the other slots stay as TestGame.player leaves them.
     */
    static ServerPlayer holding(long seed, ItemStack mainHand) {
        ServerPlayer p = TestGame.player(seed);
        p.setItemSlot(EquipmentSlot.MAINHAND, mainHand);
        return p;
    }
}
