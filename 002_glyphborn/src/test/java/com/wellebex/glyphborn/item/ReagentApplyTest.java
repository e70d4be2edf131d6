/*
 * Checks what each reagent modifier does to a rolled iron sword by comparing the sword's stored
 * tag before and after one left click. apply snapshots the tag, clicks the reagent onto the sword
 * in a chest, requires the reagent to be used up with its sound, and returns a Run. Roll reads one
 * affix's mul, add, tier and lock flag, so two snapshots compare with record equals. sword tries
 * seeds from 1 upward until a rolled sword meets a test's precondition. Only the four affixes in
 * AFFIXES are compared; durability is read on its own.
 */
package com.wellebex.glyphborn.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellebex.glyphborn.TestGame;
import com.wellebex.glyphborn.attribute.AttributeNbt;
import com.wellebex.glyphborn.attribute.PseudoAttributes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.api.Test;

/** A reagent left-clicked onto a rolled sword; each effect seen on the sword's stored rolls. */
class ReagentApplyTest {
    /**
     * Only these affixes are ever reported as changed. Durability is compared through
     * Run.durability instead.
     */
    private static final List<ResourceLocation> AFFIXES = List.of(
            ResourceLocation.parse("minecraft:generic.attack_damage"), ResourceLocation.parse("minecraft:generic.attack_speed"),
            PseudoAttributes.CRIT_CHANCE, PseudoAttributes.CRIT_MULTIPLIER);

    /** Rolls of one affix: mul, add, tier, locked. */
    record Roll(float m, float a, int t, boolean lk) {
        /**
         * Reads the four stored values of one affix, so record equality compares all of them in
         * one step.
         */
        static Roll of(CompoundTag tag, ResourceLocation id) {
            return new Roll(AttributeNbt.getRollMul(tag, id), AttributeNbt.getRollAdd(tag, id),
                    AttributeNbt.getAffixTier(tag, id), AttributeNbt.isAffixLocked(tag, id));
        }
    }

    /** The sword before and after one reagent click. */
    record Run(CompoundTag before, CompoundTag after) {
        Roll b(ResourceLocation id) { return Roll.of(before, id); }
        Roll a(ResourceLocation id) { return Roll.of(after, id); }
        /**
         * Keeps the entries of AFFIXES that pass p, in list order. Callers pass a before/after
         * comparison, so the result is the affixes that changed in that respect.
         */
        List<ResourceLocation> changed(Predicate<ResourceLocation> p) {
            return AFFIXES.stream().filter(p).toList();
        }
        /**
         * An affix counts as changed when any of mul, add, tier or lock differs.
         */
        List<ResourceLocation> valueChanged() { return changed(id -> !b(id).equals(a(id))); }
        int itemTier(CompoundTag t) { return t.getInt("glyphborn_item_tier"); }
        Roll durability(CompoundTag t) { return Roll.of(t, PseudoAttributes.DURABILITY); }
    }

    static ItemStack sword(Predicate<CompoundTag> wanted) {
        // There is no upper bound: the loop only returns once some seed's rolled sword passes the
        // predicate.
        for (long seed = 1; ; seed++) {
            ItemStack s = TestGame.rolled("minecraft:iron_sword", seed);
            if (wanted.test(Clicks.tag(s))) return s;
        }
    }

    static Run apply(ItemStack sword, long seed, String... modifiers) {
        // Copied before the click so the snapshot keeps the old values while the click changes the
        // sword.
        CompoundTag before = Clicks.tag(sword).copy();
        // Clicks seeds the player's and the level's random with this seed, so the outcome of the
        // click is fixed per seed.
        Clicks c = new Clicks(seed, sword);
        ItemStack cursor = c.click(ReagentLoadTest.reagent(modifiers), 0);
        assertTrue(cursor.isEmpty(), "the reagent is used");
        assertTrue(c.played(SoundEvents.SOUL_SAND_PLACE));
        return new Run(before, Clicks.tag(sword));
    }

    static List<Integer> tiers(CompoundTag t) {
        List<Integer> out = new ArrayList<>();
        // Tiers are listed in AFFIXES order, so two lists compare affix by affix.
        for (ResourceLocation id : AFFIXES) out.add(AttributeNbt.getAffixTier(t, id));
        return out;
    }

    /** Base: with no strong modifier, 1 + amplification unlocked affixes get a new value at their tier. */
    @ParameterizedTest
    @CsvSource({"'', 1", "gold_ingot, 2", "gold_ingot;gold_ingot;copper_ingot, 3"})
    void baseRerollsOnePlusAmplificationAffixValuesAtTheirTiers(String mods, int n) {
        // An empty CSV value becomes no modifiers rather than one empty string. In these cases
        // each gold ingot adds one changed affix and copper adds none, for example two gold plus
        // copper gives 1 + 2 = 3.
        Run r = apply(TestGame.rolled("minecraft:iron_sword", 80), 80, mods.isEmpty() ? new String[0] : mods.split(";"));
        assertEquals(n, r.valueChanged().size());
        // Only values move; every affix tier and the item tier stay the same.
        assertEquals(tiers(r.before()), tiers(r.after()));
        assertEquals(r.itemTier(r.before()), r.itemTier(r.after()));
        assertEquals(r.durability(r.before()), r.durability(r.after()), "durability is never picked");
    }

    /** tier_reroll shifts one affix by 1..(1+amplification) tiers; targeting decides which one. */
    @ParameterizedTest
    @CsvSource({"iron_ingot, 0", "copper_ingot;iron_ingot, -1", "diamond;iron_ingot, 1"})
    void tierRerollShiftsOneAffixTierAndTargetingPicksTheWorstOrBest(String mods, int target) {
        // Requires an item tier of at least 1, affix tiers that are not all equal, and at least
        // one affix at tier 0.
        ItemStack sword = sword(t -> t.getInt("glyphborn_item_tier") >= 1
                && tiers(t).stream().distinct().count() > 1 && tiers(t).contains(0));
        Run r = apply(sword, 81, mods.split(";"));
        List<ResourceLocation> moved = r.changed(id -> r.b(id).t() != r.a(id).t());
        // The affix whose tier moved must be the only affix whose values changed at all.
        assertEquals(moved, r.valueChanged());
        assertEquals(1, moved.size());
        ResourceLocation id = moved.get(0);
        assertEquals(1, Math.abs(r.a(id).t() - r.b(id).t()));
        assertTrue(r.a(id).t() >= 0 && r.a(id).t() <= r.itemTier(r.after()));
        List<Integer> before = tiers(r.before());
        // A target of 0 checks no direction. -1 and +1 require the moved affix to have held the
        // lowest or the highest tier before the click.
        if (target < 0) assertEquals(before.stream().min(Integer::compare).get(), r.b(id).t(), "worst targeted");
        if (target > 0) assertEquals(before.stream().max(Integer::compare).get(), r.b(id).t(), "best targeted");
    }

    /** Targeting alone steers the base reroll to the worst or the best affix. */
    @ParameterizedTest
    @CsvSource({"copper_ingot, -1", "diamond, 1"})
    void targetingAloneSteersTheBaseReroll(String mod, int target) {
        // The lowest and the highest tier are each held by exactly one affix, so the targeted
        // affix is unique.
        ItemStack sword = sword(t -> Collections.frequency(tiers(t), Collections.min(tiers(t))) == 1
                && Collections.frequency(tiers(t), Collections.max(tiers(t))) == 1);
        Run r = apply(sword, 82, mod);
        assertEquals(1, r.valueChanged().size());
        List<Integer> before = tiers(r.before());
        int want = target < 0 ? before.stream().min(Integer::compare).get() : before.stream().max(Integer::compare).get();
        // The changed affix's tier before the click must equal the wanted extreme.
        assertEquals(want, r.b(r.valueChanged().get(0)).t());
    }

    /** reforge moves the item tier (down from the top) and clamps affix tiers above it. */
    @Test
    void reforgeMovesTheItemTierAndClampsAffixTiers() {
        // An item tier of 3 with one affix at 3 and one at 0, so both the clamped case and the
        // untouched case occur.
        ItemStack sword = sword(t -> t.getInt("glyphborn_item_tier") == 3 && tiers(t).contains(3) && tiers(t).contains(0));
        Run r = apply(sword, 82, "emerald");
        assertEquals(2, r.itemTier(r.after()));
        // After one emerald the item tier is 2. Affixes above 2 drop to exactly 2, and all others
        // keep every stored value.
        for (ResourceLocation id : AFFIXES) {
            Roll b = r.b(id), a = r.a(id);
            if (b.t() > 2) assertEquals(2, a.t(), id + " clamped");
            else assertEquals(b, a, id + " untouched");
        }
    }

    /** corruption scales one affix (mul and add) by 5% and locks it; later reagents leave it alone; redefinition wipes all. */
    @Test
    void corruptionScalesAndLocksOneAffixThenRedefinitionWipesAndRerolls() {
        ItemStack sword = TestGame.rolled("minecraft:iron_sword", 83);
        Run r = apply(sword, 83, "ghast_tear");
        List<ResourceLocation> changed = r.valueChanged();
        assertEquals(1, changed.size());
        ResourceLocation id = changed.get(0);
        Roll b = r.b(id), a = r.a(id);
        // The mul ratio gives the factor, which must be 1.05 or 0.95, for example mul 2.0 becoming
        // 2.1 or 1.9. add must scale by the same factor.
        float f = a.m() / b.m();
        assertTrue(Math.abs(f - 1.05f) < 1e-4 || Math.abs(f - 0.95f) < 1e-4, "factor " + f);
        assertEquals(b.a() * f, a.a(), 1e-5);
        assertEquals(b.t(), a.t());
        assertTrue(a.lk());
        // The stored bounds under glyphborn_attr stay as they were; only the current values are
        // scaled.
        for (String bound : new String[]{"rLo", "rHi", "aLo", "aHi"}) {
            assertEquals(r.before().getCompound("glyphborn_attr").getCompound(id.toString()).getFloat(bound),
                    r.after().getCompound("glyphborn_attr").getCompound(id.toString()).getFloat(bound), bound);
        }
        // Four base reagents with seeds 90 to 93 are applied to the corrupted sword.
        for (int i = 0; i < 4; i++) {
            Run base = apply(sword, 90 + i);
            assertEquals(a, base.a(id), "a locked affix is never re-rolled");
        }

        // Netherite clears every lock and gives each affix new values, checked through the mul +
        // add sums. Durability must change as well.
        Run redef = apply(sword, 84, "netherite_ingot");
        for (ResourceLocation x : AFFIXES) {
            assertFalse(redef.a(x).lk(), x + " unlocked");
            assertNotEquals(redef.b(x).m() + redef.b(x).a(), redef.a(x).m() + redef.a(x).a(), x + " re-rolled");
        }
        assertNotEquals(redef.durability(redef.before()), redef.durability(redef.after()));
        // The sword is still marked as rolled afterwards.
        assertTrue(redef.after().getBoolean("glyphborn_rolled"));
    }
}
