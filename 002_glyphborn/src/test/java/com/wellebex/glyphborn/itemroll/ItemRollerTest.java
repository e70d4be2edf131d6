/*
 * Tests item rolling and the tier arithmetic in ItemTierUtil. Three hundred rolls of an iron sword
 * from one seeded random source check that each affix tier is at most the item tier and that each
 * rolled value and stored bound lies in the window its tier gets from the rule's range, with
 * multiplier rolls compared as offsets from 1. A sword that is already rolled must keep its tag
 * when rolled again. Further tests check that tier windows cover the range, widen by a fixed
 * factor and overlap, that a value maps back to its tier, and that tier rolls follow their
 * weights.
 */
package com.wellebex.glyphborn.itemroll;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellebex.glyphborn.TestGame;
import com.wellebex.glyphborn.attribute.AttributeNbt;
import com.wellebex.glyphborn.config.AttributeRollRule;
import com.wellebex.glyphborn.config.ItemAttributeRule;
import com.wellebex.glyphborn.config.ItemsConfig;
import com.wellebex.glyphborn.rune.SocketUtil;
import com.wellebex.glyphborn.util.ItemStackNbtUtil;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class ItemRollerTest {

    @Test
    void rollStoresTierWindowedValuesAndSocketsWhereReadFindsThem() {
        ItemStack probe = new ItemStack(TestGame.item("minecraft:iron_sword"));
        ItemAttributeRule rule = ItemsConfig.findRule(probe).orElseThrow();
        Set<Integer> sockets = new TreeSet<>();
        Set<Integer> itemTiers = new TreeSet<>();
        // One seeded source for all 300 rolls keeps the run repeatable while still giving varied
        // results.
        RandomSource random = RandomSource.create(42);
        for (int i = 0; i < 300; i++) {
            ItemStack sword = probe.copy();
            // Each copy of the probe starts unrolled, so every call performs a full roll.
            ItemRoller.ensureRolled(sword, random);
            CompoundTag tag = ItemStackNbtUtil.read(sword);
            int itemTier = tag.getInt(ItemRoller.TAG_ITEM_TIER);
            itemTiers.add(itemTier);
            int n = SocketUtil.getSocketCount(tag);
            sockets.add(n);
            assertEquals(n, SocketUtil.getSocketListOrEmpty(tag).size());
            for (AttributeRollRule ar : rule.attributeRolls()) {
                ResourceLocation id = ar.attributeId();
                int t = AttributeNbt.getAffixTier(tag, id);
                assertTrue(t >= 0 && t <= itemTier, id + " tier " + t + " > item tier " + itemTier);
                // An attribute counts as multiplicative when its multiplier range is not exactly
                // 1..1; then that range minus 1 is windowed, otherwise the additive range is. For
                // rollMin 0.9 and rollMax 1.25 the window is taken on -0.1..0.25.
                boolean mult = ar.rollMin() != 1F || ar.rollMax() != 1F;
                // After the range come the tier index, the tier count 4, the growth factor 1.7 and
                // the overlap 0.7; the stored bounds must match these exactly.
                float[] w = mult
                        ? ItemTierUtil.tierWindow(ar.rollMin() - 1F, ar.rollMax() - 1F, t, 4, 1.7F, 0.7F)
                        : ItemTierUtil.tierWindow(ar.additiveMin(), ar.additiveMax(), t, 4, 1.7F, 0.7F);
                float lo = mult ? AttributeNbt.rollBoundMulMin(tag, id) - 1F : AttributeNbt.rollBoundAddMin(tag, id);
                float hi = mult ? AttributeNbt.rollBoundMulMax(tag, id) - 1F : AttributeNbt.rollBoundAddMax(tag, id);
                float v = mult ? AttributeNbt.getRollMul(tag, id) - 1F : AttributeNbt.getRollAdd(tag, id);
                assertEquals(w[0], lo, 1e-5);
                assertEquals(w[1], hi, 1e-5);
                // The small tolerance absorbs float rounding at the window edges.
                assertTrue(v >= lo - 1e-5 && v <= hi + 1e-5, id + " " + v + " outside " + lo + ".." + hi);
            }
        }
        // At this seed the 300 rolls hit every socket count from 1 to 3 and every item tier from 0
        // to 3.
        assertEquals(Set.of(1, 2, 3), sockets);
        assertEquals(Set.of(0, 1, 2, 3), itemTiers);

        // Rolling an already rolled sword again, even with another seed, must leave its tag equal
        // to the one read before.
        ItemStack sword = TestGame.rolled("minecraft:iron_sword", 1);
        CompoundTag before = ItemStackNbtUtil.read(sword);
        ItemRoller.ensureRolled(sword, RandomSource.create(2));
        assertEquals(before, ItemStackNbtUtil.read(sword));
    }

    @Test
    void tierWindowsSpanTheRangeGrowAndOverlap() {
        float[] prev = null;
        for (int i = 0; i < 4; i++) {
            // The range is given high first (0.25, -0.1), yet tier 0 still starts at -0.1 and tier
            // 3 ends at 0.25, so the order of the bounds does not matter.
            float[] w = ItemTierUtil.tierWindow(0.25F, -0.1F, i, 4, 1.7F, 0.7F);
            if (i == 0) assertEquals(-0.1F, w[0], 1e-6);
            if (i == 3) assertEquals(0.25F, w[1], 1e-6);
            if (prev != null) {
                float prevWidth = prev[1] - prev[0];
                // Each window starts 70% of the previous width below the previous top, so
                // neighbouring windows overlap.
                assertEquals(prev[1] - 0.7F * prevWidth, w[0], 1e-5);
                // Width grows by the factor 1.7 from tier to tier; the ratio is checked for tiers
                // 1 and 2 only.
                if (i < 3) assertEquals(1.7F, (w[1] - w[0]) / prevWidth, 1e-3);
                // A value just under the previous window's top lies in both windows yet must give
                // the higher tier i.
                assertEquals(i, ItemTierUtil.inferTierIndex(prev[1] - 1e-4F, -0.1F, 0.25F, 4, 1.7F, 0.7F)); // upper half of the overlap
            }
            // A window's midpoint must give back its own tier.
            assertEquals(i, ItemTierUtil.inferTierIndex((w[0] + w[1]) / 2, -0.1F, 0.25F, 4, 1.7F, 0.7F));
            prev = w;
        }
        assertEquals(0.25F, ItemTierUtil.tierWindow(-0.1F, 0.25F, 0, 1, 1.7F, 0.7F)[1]); // one tier: the whole range
        // Tier 9 of 4 yields the same window as tier 3.
        assertEquals(prev[0], ItemTierUtil.tierWindow(0.25F, -0.1F, 9, 4, 1.7F, 0.7F)[0]); // index clamped
    }

    @Test
    void tierRollsFollowTheWeightsAndAffixTiersStayAtOrBelowTheItemTier() {
        // The weights sum to 97, so tier 0 is expected in 35/97, about 36%, of the draws.
        List<Float> weights = List.of(35F, 28F, 20F, 14F);
        RandomSource random = RandomSource.create(5);
        int[] counts = new int[4];
        for (int i = 0; i < 20000; i++) {
            counts[ItemTierUtil.rollTierIndex(weights, random)]++;
        }
        for (int i = 0; i < 4; i++) {
            // Each observed share must be within 1.5 percentage points of its weight share over
            // 20000 draws.
            assertEquals(weights.get(i) / 97.0, counts[i] / 20000.0, 0.015);
        }
        // All-zero weights fall back to tier 0.
        assertEquals(0, ItemTierUtil.rollTierIndex(List.of(0F, 0F), random));
        Set<Integer> affixTiers = new TreeSet<>();
        for (int i = 0; i < 300; i++) {
            // The second argument caps the affix tier: a cap of 0 always gives 0, and a cap of 2
            // gives tiers 0 to 2, each of which appears in 300 draws.
            assertEquals(0, ItemTierUtil.rollAffixTierIndex(weights, 0, random));
            affixTiers.add(ItemTierUtil.rollAffixTierIndex(weights, 2, random));
        }
        assertEquals(Set.of(0, 1, 2), affixTiers);
    }
}
