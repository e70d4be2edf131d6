/*
 * Tests mining-speed scaling by posting a BreakSpeed event and reading back the new speed. A
 * rolled pickaxe multiplies the speed by its MINING_SPEED roll. A sword, an unrolled pickaxe and a
 * multiplier of zero leave the starting speed of 8 as it was.
 */
package com.wellebex.glyphborn.gameplay;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.wellebex.glyphborn.TestGame;
import com.wellebex.glyphborn.attribute.PseudoAttributes;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.Test;

/** Mining speed through PlayerEvent.BreakSpeed. */
class MiningSpeedTest {

    /**
     * Posts with the starting speed and returns what the handlers set as the new speed.
     */
    private static float breakSpeed(Player p, float speed) {
        return TestGame.post(new PlayerEvent.BreakSpeed(p, speed)).getNewSpeed();
    }

    @Test
    void rolledPickaxeMultipliesTheBreakSpeed() {
        ItemStack pick = TestGame.rolled("minecraft:diamond_pickaxe", 23);
        float m = Rolled.mul(pick, PseudoAttributes.MINING_SPEED);
        // The expected speed is 8 times the multiplier this seed actually rolled.
        assertEquals(8F * m, breakSpeed(Rolled.holding(23, pick), 8F), 1e-5);
        // A multiplier set to 1.25 gives 8 * 1.25 = 10.
        assertEquals(10F, breakSpeed(Rolled.holding(23,
                Rolled.with("minecraft:diamond_pickaxe", 23, PseudoAttributes.MINING_SPEED, 1.25F, 0F)), 8F), 1e-5);
    }

    @Test
    void swordsUnrolledToolsAndNonPositiveMultipliersLeaveItAlone() {
        ItemStack sword = Rolled.with("minecraft:iron_sword", 23, PseudoAttributes.MINING_SPEED, 2F, 0F);
        // The sword has a 2x MINING_SPEED roll but is not a mining tool here, so 8 is unchanged.
        assertEquals(8F, breakSpeed(Rolled.holding(24, sword), 8F));
        assertEquals(8F, breakSpeed(Rolled.holding(24, new ItemStack(TestGame.item("minecraft:diamond_pickaxe"))), 8F));
        ItemStack zero = Rolled.with("minecraft:diamond_pickaxe", 23, PseudoAttributes.MINING_SPEED, 0F, 0F);
        // A zero multiplier is ignored rather than turning the speed to 0.
        assertEquals(8F, breakSpeed(Rolled.holding(24, zero), 8F));
    }
}
