/*
 * Checks that posting ItemAttributeModifierEvent for rolled gear rewrites its modifiers by the
 * mod's formula, combining the rolled multipliers and additions on the item with the multipliers
 * of runes saved into its sockets. The helpers read the stored rolls and rune affixes back from
 * the stack's root tag and recompute the expected amount with RuneBonusUtil.applyFormula, so the
 * tests compare against the same formula rather than fixed numbers. Results are keyed by attribute
 * and modifier id, so vanilla originals, rolled deltas and added modifiers can each be checked
 * apart. Unrolled stacks and the choice of a preferred operation are covered too.
 */
package com.wellebex.glyphborn.attribute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.wellebex.glyphborn.TestGame;
import com.wellebex.glyphborn.item.Clicks;
import com.wellebex.glyphborn.rune.RuneBonusUtil;
import com.wellebex.glyphborn.rune.SocketUtil;
import com.wellebex.glyphborn.util.ItemStackNbtUtil;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;
import org.junit.jupiter.api.Test;

/** ItemAttributeModifierEvent turns rolled and rune values into modifiers. */
class AttributeApplicationTest {

    static {
        // Static blocks run in source order, so this one runs before the DMG and SPD initializers
        // below.
        TestGame.host(); // boot before touching Attributes, or the stand-in items are built with null holders
    }

    /**
     * These are the registry ids of the two attributes a sword carries, used both in result keys
     * and to look up rolls.
     */
    static final ResourceLocation DMG = id(Attributes.ATTACK_DAMAGE);
    static final ResourceLocation SPD = id(Attributes.ATTACK_SPEED);

    static ResourceLocation id(Holder<Attribute> a) {
        return BuiltInRegistries.ATTRIBUTE.getKey(a.value());
    }

    /** "attribute|modifier id" to amount, after the event. */
    static Map<String, Double> modifiers(ItemStack stack, ItemAttributeModifiers start) {
        Map<String, Double> out = new LinkedHashMap<>();
        // The merge adds together entries that share an attribute and modifier id, so such
        // duplicates show up as one summed amount.
        for (ItemAttributeModifiers.Entry e : TestGame.post(new ItemAttributeModifierEvent(stack, start)).getModifiers()) {
            out.merge(id(e.attribute()) + "|" + e.modifier().id(), e.modifier().amount(), Double::sum);
        }
        return out;
    }

    static Map<String, Double> modifiers(ItemStack stack) {
        // Starts from the item's own default modifiers, as the game does for an unchanged stack.
        return modifiers(stack, stack.getItem().getDefaultAttributeModifiers(stack));
    }

    static double r3(double v) {
        // Rounds to three decimals, so 6.12345 becomes 6.123. The 1e-9 comparisons against
        // expected() hold only if the event's amounts are rounded the same way.
        return Math.round(v * 1000d) / 1000d;
    }

    static double runeSum(ItemStack rune, ResourceLocation attr, boolean mul) {
        // The rune must already be rolled, since read() is null on a stack with no custom data.
        // The loop sums V over the affixes (compound tags, type 10) whose Id is the attribute and
        // whose Mul flag matches, picking multiplier or additive affixes.
        ListTag affixes = ItemStackNbtUtil.read(rune).getList(RuneBonusUtil.TAG_RUNE_AFFIXES, 10);
        double sum = 0;
        for (int i = 0; i < affixes.size(); i++) {
            CompoundTag ax = affixes.getCompound(i);
            if (ax.getString("Id").equals(attr.toString()) && ax.getBoolean("Mul") == mul) {
                sum += ax.getFloat("V");
            }
        }
        return sum;
    }

    /** Formula on (player base + item base), minus the player base. */
    static double expected(ItemStack stack, ResourceLocation attr, double playerBase, double itemBase, double runeMul, double runeAdd) {
        CompoundTag tag = ItemStackNbtUtil.read(stack);
        // The formula runs on the total the player sees, which is the player base plus the item
        // base, and the player base is then subtracted so the result is the item's modifier
        // amount. For sword damage the total is 1.0 + 5.0 = 6.0. The rune multiplier is passed as
        // 1 + sum, so no rune bonus is a factor of 1.
        double eff = RuneBonusUtil.applyFormula(playerBase + itemBase, AttributeNbt.getRollMul(tag, attr),
                AttributeNbt.getRollAdd(tag, attr), runeAdd, 1.0 + runeMul);
        return r3(eff - playerBase);
    }

    @Test
    void rolledSwordGetsFormulaDamageAndSpeed_alsoFromTheFallbackSource() {
        ItemStack sword = TestGame.rolled("minecraft:iron_sword", 7);
        Map<String, Double> want = Map.of(
                DMG + "|minecraft:base_attack_damage", expected(sword, DMG, 1.0, 5.0, 0, 0),
                SPD + "|minecraft:base_attack_speed", expected(sword, SPD, 4.0, -2.4000000953674316, 0, 0));
        assertEquals(want, modifiers(sword));
        // No modifiers in the event: the item-defaults fallback source (priority 0) supplies the bases.
        assertEquals(want, modifiers(sword, ItemAttributeModifiers.EMPTY));
        // The formula base is stored on the affix.
        assertEquals(6.0, AttributeNbt.getFormulaBase(ItemStackNbtUtil.read(sword), DMG), 1e-9);
    }

    @Test
    void socketedRuneAddsItsMultipliers() {
        ItemStack sword = TestGame.rolled("minecraft:iron_sword", 8);
        ItemStack rune = new ItemStack(TestGame.item("glyphborn:rune_p"));
        ResourceLocation runeId = ResourceLocation.parse("glyphborn:rune_p");
        // A fixed seed makes the rune roll repeatable. The assert below ensures the roll carries
        // some damage or speed multiplier, otherwise the check could pass with no rune effect at
        // all.
        RuneBonusUtil.ensureRolledRune(rune, runeId, RandomSource.create(3));
        double dmgMul = runeSum(rune, DMG, true);
        double spdMul = runeSum(rune, SPD, true);
        assertNotEquals(0.0, dmgMul + spdMul);
        // Both calls are used: the first records the rune id and name in socket 0, and the second
        // stores the rolled rune stack's data there.
        SocketUtil.setRuneInSocket(sword, 0, runeId, rune.getHoverName());
        SocketUtil.saveRuneDataInSocket(sword, 0, rune);

        Map<String, Double> got = modifiers(sword);
        // The bases are the same as for an unsocketed sword, so only the summed rune multiplier
        // moves the expected value.
        assertEquals(expected(sword, DMG, 1.0, 5.0, dmgMul, 0), got.get(DMG + "|minecraft:base_attack_damage"), 1e-9);
        assertEquals(expected(sword, SPD, 4.0, -2.4000000953674316, spdMul, 0), got.get(SPD + "|minecraft:base_attack_speed"), 1e-9);
    }

    @Test
    void runeStatForMeleeAndMeleeSecondAppliesToAPlainMeleeHost() throws Exception {
        // A one-stat rune config fixes the attack damage multiplier at 0.5 and lists both melee
        // and melee_second as types, so the roll is certain and the check is whether a plain melee
        // sword accepts such a stat.
        TestGame.writeConfig("glyphborn_runes.json", """
                {"tiers_count": 1, "tier_multipliers": [1.0], "tier_weights": [1], "budget": [2, 2],
                 "runes": [{"id": "rune_a", "stats": [{"id": "minecraft:generic.attack_damage", "mult": true,
                   "base_range": [0.5, 0.5], "types": ["melee", "melee_second"], "weight": 1, "cost": 2}]}]}
                """);
        // The finally block puts the shipped config files back even when an assert fails, so later
        // tests do not run with this one-rune config.
        try {
            ItemStack sword = TestGame.rolled("minecraft:iron_sword", 12);
            ItemStack rune = Clicks.rolledRune("rune_a", 12);
            SocketUtil.setRuneInSocket(sword, 0, ResourceLocation.parse("glyphborn:rune_a"), rune.getHoverName());
            SocketUtil.saveRuneDataInSocket(sword, 0, rune);
            // A rune multiplier of 0.5 reaches the formula as a factor of 1.5 on the total of 6.0.
            assertEquals(expected(sword, DMG, 1.0, 5.0, 0.5, 0), modifiers(sword).get(DMG + "|minecraft:base_attack_damage"), 1e-9);
        } finally {
            TestGame.restoreDefaultConfigs();
        }
    }

    @Test
    void armorKeepsItsOriginalsAndGainsTheDeltas() {
        ItemStack chest = TestGame.rolled("minecraft:iron_chestplate", 9);
        CompoundTag tag = ItemStackNbtUtil.read(chest);
        ResourceLocation armor = id(Attributes.ARMOR);
        ResourceLocation health = id(Attributes.MAX_HEALTH);
        Map<String, Double> got = modifiers(chest);
        // The vanilla chestplate modifiers keep their own amounts, 6 armor and 0 toughness. The
        // rolled change appears under a separate glyphborn id built from the slot group and the
        // attribute.
        assertEquals(6.0, got.get(armor + "|minecraft:armor.chestplate"));
        assertEquals(0.0, got.get(id(Attributes.ARMOR_TOUGHNESS) + "|minecraft:armor.chestplate"));
        // Armor is rolled as a multiplier, so the delta is round3(6 × mul) − 6; a mul of 1.1 gives
        // 6.6 − 6 = 0.6. getOrDefault treats a missing delta modifier as 0.
        assertEquals(r3(6.0 * AttributeNbt.getRollMul(tag, armor)) - 6.0,
                got.getOrDefault(armor + "|glyphborn:vanilla/chest/minecraft/generic.armor", 0.0), 1e-9);
        // The chestplate has no max-health original, so this modifier is the rolled addition
        // alone.
        assertEquals(r3(AttributeNbt.getRollAdd(tag, health)),
                got.get(health + "|glyphborn:vanilla/chest/minecraft/generic.max_health"), 1e-9);
    }

    @Test
    void nonArmorItemsKeepTheirOtherOriginalsBesideRolledAndRuneDeltas() {
        AttributeModifier base = new AttributeModifier(ResourceLocation.fromNamespaceAndPath("test", "base"), 2.0, Operation.ADD_VALUE);
        ResourceLocation armor = id(Attributes.ARMOR);
        ItemStack shield = TestGame.rolled("minecraft:shield", 10); // rolls armor, which a vanilla shield lacks
        // The event starts from a custom offhand armor modifier of 2.0. The rolled addition is
        // computed on that base, and the original modifier is kept at 2.0 under its own id.
        Map<String, Double> got = modifiers(shield, ItemAttributeModifiers.builder()
                .add(Attributes.ARMOR, base, EquipmentSlotGroup.OFFHAND).build());
        assertEquals(2.0, got.get(armor + "|test:base"));
        assertEquals(r3(2.0 + AttributeNbt.getRollAdd(ItemStackNbtUtil.read(shield), armor)) - 2.0,
                got.get(armor + "|glyphborn:vanilla/offhand/minecraft/generic.armor"), 1e-9);

        ResourceLocation speed = id(Attributes.MOVEMENT_SPEED); // a rune-only bonus on a sword
        ItemStack sword = TestGame.rolled("minecraft:iron_sword", 11);
        ResourceLocation runeId = ResourceLocation.parse("glyphborn:rune_b");
        ItemStack rune;
        long seed = 0;
        // Rolls again with seeds 0, 1, 2 and so on until the rune carries a movement-speed
        // multiplier, so that the rest of the case has a rune-only bonus to apply.
        do {
            rune = new ItemStack(TestGame.item("glyphborn:rune_b"));
            RuneBonusUtil.ensureRolledRune(rune, runeId, RandomSource.create(seed++));
        } while (runeSum(rune, speed, true) == 0);
        SocketUtil.setRuneInSocket(sword, 0, runeId, rune.getHoverName());
        SocketUtil.saveRuneDataInSocket(sword, 0, rune);
        // Adds a test movement-speed modifier of 1.0 in the main hand. The rune bonus must appear
        // as its own glyphborn modifier beside it, while the 1.0 stays untouched.
        got = modifiers(sword, sword.getItem().getDefaultAttributeModifiers(sword).withModifierAdded(Attributes.MOVEMENT_SPEED,
                new AttributeModifier(base.id(), 1.0, Operation.ADD_MULTIPLIED_TOTAL), EquipmentSlotGroup.MAINHAND));
        assertEquals(1.0, got.get(speed + "|test:base"));
        assertNotEquals(0.0, got.get(speed + "|glyphborn:vanilla/mainhand/minecraft/generic.movement_speed"));
    }

    @Test
    void unrolledOrRulelessItemsAreUntouched() {
        ItemStack unrolled = new ItemStack(TestGame.item("minecraft:iron_sword"));
        // A stack that was never rolled keeps exactly the vanilla sword amounts.
        assertEquals(Map.of(DMG + "|minecraft:base_attack_damage", 5.0, SPD + "|minecraft:base_attack_speed", -2.4000000953674316),
                modifiers(unrolled));
        ItemStack stick = new ItemStack(TestGame.item("minecraft:stick"));
        // The rolled flag alone changes nothing: sticks have no item rule, so the event leaves the
        // stick's empty modifier set empty.
        ItemStackNbtUtil.mutate(stick, t -> t.putBoolean("glyphborn_rolled", true));
        assertEquals(Map.of(), modifiers(stick));
    }

    @Test
    void preferredOperationIsTheLargestFamilyThenTheMostNumerous() {
        Attribute armor = Attributes.ARMOR.value();
        Multimap<Attribute, AttributeModifier> m = ArrayListMultimap.create();
        // With no modifiers present the choice falls to a per-attribute default: ADD_VALUE for
        // armor and ADD_MULTIPLIED_TOTAL for movement speed.
        assertEquals(Operation.ADD_VALUE, AttributeModifierOps.resolvePreferredOperation(m, armor));
        assertEquals(Operation.ADD_MULTIPLIED_TOTAL, AttributeModifierOps.resolvePreferredOperation(m, Attributes.MOVEMENT_SPEED.value()));
        m.put(armor, mod(1.0, Operation.ADD_VALUE));
        m.put(armor, mod(0.6, Operation.ADD_MULTIPLIED_BASE));
        m.put(armor, mod(-0.5, Operation.ADD_MULTIPLIED_BASE));
        // ADD_MULTIPLIED_BASE wins here even though its signed sum of 0.1 is below ADD_VALUE's
        // 1.0. Its magnitudes total 1.1, and it has two entries against one.
        assertEquals(Operation.ADD_MULTIPLIED_BASE, AttributeModifierOps.resolvePreferredOperation(m, armor));
        // sumByOperation adds signed amounts: 0.6 + (−0.5) = 0.1.
        assertEquals(0.1, AttributeModifierOps.sumByOperation(m, armor, Operation.ADD_MULTIPLIED_BASE), 1e-9);
        for (int i = 0; i < 3; i++) m.put(armor, mod(0.05, Operation.ADD_MULTIPLIED_TOTAL));
        m.put(armor, mod(1.0, Operation.ADD_VALUE)); // amounts 2.0 / 1.1 / 0.15: ADD_VALUE, though fewer
        assertEquals(Operation.ADD_VALUE, AttributeModifierOps.resolvePreferredOperation(m, armor));
    }

    static AttributeModifier mod(double amount, Operation op) {
        // The id joins the amount in hundredths with the operation's ordinal, so 0.05 with
        // ADD_MULTIPLIED_TOTAL gives test:m52. Equal arguments produce equal ids, as the three
        // 0.05 modifiers do.
        return new AttributeModifier(ResourceLocation.fromNamespaceAndPath("test", "m" + Math.round(amount * 100) + op.ordinal()), amount, op);
    }
}
