/*
 * Tests that an arrow's velocity is scaled by the owner's main-hand PROJECTILE_SPEED roll when the
 * arrow joins the level. Each shot starts at (1, 0.5, -2), so the x part after joining reads
 * directly as the multiplier applied. The scaling applies only to a player holding a rolled bow
 * with a positive multiplier. Swords, non-player owners and a negative multiplier leave x at 1.0.
 */
package com.wellebex.glyphborn.gameplay;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.wellebex.glyphborn.TestGame;
import com.wellebex.glyphborn.attribute.PseudoAttributes;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Projectile speed through EntityJoinLevelEvent. */
class ProjectileSpeedTest {

    /** The velocity of an arrow shot by {@code owner} at (1, 0.5, -2) once it joined the level. */
    private static Vec3 shoot(LivingEntity owner) {
        // Velocity is set before addFreshEntity, because the scaling runs on the join.
        Arrow arrow = new Arrow(owner.level(), owner);
        arrow.setDeltaMovement(1, 0.5, -2);
        owner.level().addFreshEntity(arrow);
        return arrow.getDeltaMovement();
    }

    @Test
    void arrowFromRolledBowIsScaledByProjectileSpeed() {
        ItemStack bow = TestGame.rolled("minecraft:bow", 25);
        double m = Rolled.mul(bow, PseudoAttributes.PROJECTILE_SPEED);
        Vec3 v = shoot(Rolled.holding(25, bow));
        assertEquals(m, v.x, 1e-6);
        assertEquals(0.5 * m, v.y, 1e-6);
        assertEquals(-2 * m, v.z, 1e-6);
        // A multiplier of 1.5 turns x = 1 into 1.5.
        assertEquals(1.5, shoot(Rolled.holding(25, Rolled.with("minecraft:bow", 25, PseudoAttributes.PROJECTILE_SPEED, 1.5F, 0F))).x, 1e-6);
    }

    @Test
    void otherWeaponsOwnersAndNonPositiveMultipliersLeaveTheArrowAlone() {
        ItemStack sword = Rolled.with("minecraft:iron_sword", 26, PseudoAttributes.PROJECTILE_SPEED, 2F, 0F);
        // The sword has a 2x speed roll, but only a bow's roll applies.
        assertEquals(1.0, shoot(Rolled.holding(26, sword)).x);
        Skeleton skeleton = new Skeleton(TestGame.level(26));
        skeleton.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND,
                Rolled.with("minecraft:bow", 26, PseudoAttributes.PROJECTILE_SPEED, 2F, 0F));
        // A skeleton holding a 2x bow is not scaled.
        assertEquals(1.0, shoot(skeleton).x);
        // The -1 multiplier is ignored instead of reversing the arrow.
        assertEquals(1.0, shoot(Rolled.holding(26, Rolled.with("minecraft:bow", 26, PseudoAttributes.PROJECTILE_SPEED, -1F, 0F))).x);
    }
}
