/*
 * Tests draw-speed scaling for bows and crossbows by posting a use-item tick event and reading
 * back the adjusted remaining duration. The handler gives back or takes away extra ticks only on
 * some game ticks, depending on the user's tickCount. The tests therefore set tickCount before
 * each event and compare neighbouring ticks. For example, at 2x a draw loses two extra ticks on
 * tick 10 and none on tick 11, which averages to double speed.
 */
package com.wellebex.glyphborn.gameplay;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.wellebex.glyphborn.TestGame;
import com.wellebex.glyphborn.attribute.PseudoAttributes;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import org.junit.jupiter.api.Test;

/** Bow and crossbow draw speed through LivingEntityUseItemEvent.Tick. */
class BowDrawSpeedTest {

    /**
     * Sets tickCount first, because whether this tick is adjusted depends on it. Returns the
     * duration the handlers leave in the event.
     */
    private static int tick(LivingEntity user, ItemStack item, int tickCount, int remaining) {
        user.tickCount = tickCount;
        return TestGame.post(new LivingEntityUseItemEvent.Tick(user, item, remaining)).getDuration();
    }

    /**
     * A stack rolled with seed 22, then given a USE_SPEED multiplier of useSpeed with no additive
     * part.
     */
    private static ItemStack bow(String id, float useSpeed) {
        return Rolled.with(id, 22, PseudoAttributes.USE_SPEED, useSpeed, 0F);
    }

    @Test
    void doubleDrawSpeedSkipsTwoTicksOnEvenTicks() {
        ItemStack bow = bow("minecraft:bow", 2F);
        Player p = Rolled.holding(22, bow);
        // At 2x, 100 drops to 98 on even tick 10. With the game's own countdown of one per tick,
        // that is four ticks of draw over two game ticks.
        assertEquals(98, tick(p, bow, 10, 100));
        assertEquals(100, tick(p, bow, 11, 100));

        ItemStack slower = bow("minecraft:crossbow", 0.5F);
        // At 0.5x, one tick is given back on even tick 4, so two game ticks advance the draw by
        // only one.
        assertEquals(21, tick(p, slower, 4, 20));
        assertEquals(20, tick(p, slower, 5, 20));

        ItemStack x08 = bow("minecraft:crossbow", 0.8F);                // a tick every 5, not every 6 (float error)
        assertEquals(21, tick(p, x08, 10, 20));
        assertEquals(20, tick(p, x08, 12, 20));
    }

    @Test
    void multiplierIsClampedTo20xAnd005xAndDurationToTheUseDuration() {
        Player p = TestGame.player(23);
        assertEquals(80, tick(p, bow("minecraft:bow", 30F), 6, 100));   // 20x: 19 extra ticks, 20 on even ticks
        assertEquals(82, tick(p, bow("minecraft:bow", 30F), 7, 100));   // 18 on odd ticks
        assertEquals(102, tick(p, bow("minecraft:bow", -1F), 6, 100));  // 0.05x, not -1x (which adds 3)
        assertEquals(100, tick(p, bow("minecraft:bow", -1F), 7, 100));
        // At 0.05x, 600 game ticks are worth 30 ticks of draw, more than the 20 needed, so the
        // loop bound leaves room for the draw to finish.
        int remaining = 20;                                              // at 0.05x the draw still ends
        for (int t = 0; t < 600 && remaining > 0; t++) {
            remaining = tick(p, bow("minecraft:bow", -1F), t, remaining) - 1; // the game's own countdown
        }
        // The loop stops as soon as remaining hits 0, and this shows that happens inside the
        // bound.
        assertEquals(0, remaining);
        ItemStack crossbow = bow("minecraft:crossbow", 0.5F);
        int full = crossbow.getUseDuration(p);
        assertEquals(full, tick(p, crossbow, 8, full));                 // never past the item's use duration
        assertEquals(0, tick(p, bow("minecraft:bow", 30F), 8, 5));       // nor below 0
    }

    @Test
    void nonPlayersUnrolledBowsAndOtherItemsAreLeftAlone() {
        ItemStack bow = bow("minecraft:bow", 2F);
        // A skeleton is not a player, so its rolled bow keeps the full 100.
        assertEquals(100, tick(new Skeleton(TestGame.level(24)), bow, 10, 100));
        Player p = TestGame.player(24);
        // An unrolled bow has no USE_SPEED roll to apply.
        assertEquals(100, tick(p, new ItemStack(TestGame.item("minecraft:bow")), 10, 100));
        // The trident is rolled but is neither a bow nor a crossbow, so it is left at 100.
        assertEquals(100, tick(p, TestGame.rolled("minecraft:trident", 24), 10, 100));
    }
}
