/*
 * Tests rune drops on a mob's death by posting LivingDropsEvent and collecting the item entities
 * the handler adds. Each test rewrites glyphborn_common.json from the shipped default with some
 * keys replaced, and the defaults are restored after every test. The mob's random is seeded with a
 * spread seed, so its first float is the chance roll and the tests can predict drop or no drop
 * seed by seed. The test cases cover: the health-based chance curve and its floor, the point
 * budget and max drops, killer and mob filters, spawner marks, dimension multipliers, unique
 * runes, and the looting bonus.
 */
package com.wellebex.glyphborn.gameplay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellebex.glyphborn.TestGame;
import com.wellebex.glyphborn.util.ItemStackNbtUtil;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Zombies have 20 health, which the chance and budget numbers below are worked from.
 */
class RuneDropsTest {

    /** Zombies and cows always pass the chance roll. */
    private static final String FORCED = "\"whitelist\":[{\"id\":\"minecraft:zombie\",\"chance_override\":1.0},"
            + "{\"id\":\"minecraft:cow\",\"chance_override\":1.0}]";

    /**
     * Each test may rewrite the common config, so defaults are restored after every one.
     */
    @AfterEach
    void restore() throws Exception {
        TestGame.restoreDefaultConfigs();
    }

    /** The shipped common config with these keys replaced. */
    private static void config(String keys) throws Exception {
        // Starts from the shipped default_glyphborn_common.json on the test classpath, so only the
        // named keys differ.
        JsonObject json;
        try (var in = new InputStreamReader(RuneDropsTest.class.getResourceAsStream("/default_glyphborn_common.json"),
                StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(in).getAsJsonObject();
        }
        // Each key given replaces the default's value, or is added if the default lacks it.
        JsonParser.parseString("{" + keys + "}").getAsJsonObject().entrySet().forEach(e -> json.add(e.getKey(), e.getValue()));
        TestGame.writeConfig("glyphborn_common.json", json.toString());
    }

    /** java.util.Random's first float barely moves between neighbouring seeds: spread them. */
    private static long spread(long seed) {
        // The long multiplication wraps, so consecutive seeds land far apart and their first
        // floats are spread out.
        return seed * 0x9E3779B97F4A7C15L;
    }

    private static List<ItemStack> kill(LivingEntity mob, Entity killer, long seed) {
        // The first float of this random decides the chance roll, which assertChance predicts with
        // the same spread seed.
        mob.getRandom().setSeed(spread(seed));
        // Records the killer as the last attacker, so the handler's killer filters see who made
        // the kill.
        if (killer instanceof Player player) {
            mob.setLastHurtByPlayer(player);
        } else if (killer instanceof LivingEntity living) {
            mob.setLastHurtByMob(living);
        }
        List<ItemEntity> drops = new ArrayList<>();
        // The drop list starts empty, so whatever it holds afterwards was added by the rune
        // handling.
        TestGame.post(new LivingDropsEvent(mob, new DamageSource(killer), drops, true));
        return drops.stream().map(ItemEntity::getItem).toList();
    }

    private static String id(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }

    /** Seeds 0..n-1 whose first float (the chance roll) is below {@code chance} must drop, the others not. */
    private static void assertChance(float chance, Player killer, int n) {
        int hits = 0;
        for (long seed = 0; seed < n; seed++) {
            // Predicts the chance roll by recreating the mob's seeded random and drawing its first
            // float.
            boolean expected = RandomSource.create(spread(seed)).nextFloat() < chance;
            assertEquals(expected, !kill(new Zombie(killer.level()), killer, seed).isEmpty(), "seed " + seed);
            hits += expected ? 1 : 0;
        }
        // Unless the chance is zero or less, some seeds must drop and some must not, so both
        // outcomes are exercised.
        assertTrue(chance <= 0 || hits > 0 && hits < n, "hits " + hits);
    }

    @Test
    void zombieKilledByPlayerDropsRolledRunesWithinBudget() {
        ServerPlayer player = TestGame.player(1);
        // 20 hp: sqrt((20-8)/(200-8)) = 0.25 -> chance 0.003 + 0.347*0.25, budget 4 + 16*0.25 = 8
        assertChance(0.003f + 0.347f * 0.25f, player, 200);
        int dropped = 0;
        for (long seed = 0; seed < 200; seed++) {
            List<ItemStack> drops = kill(new Zombie(player.level()), player, seed);
            float spent = 0;
            for (ItemStack rune : drops) {
                CompoundTag tag = ItemStackNbtUtil.read(rune);
                // Ordinary drops are rune_a through rune_t.
                assertTrue(id(rune).matches("glyphborn:rune_[a-t]"), id(rune));
                assertTrue(tag.getBoolean("glyphborn_rune_rolled"));
                assertFalse(tag.getList("glyphborn_rune_affixes", 10).isEmpty());
                // A rune of tier t costs 3 + 3t: tier 0 costs 3 and tier 1 costs 6, so two tier-0
                // runes spend 6 of the budget of 8.
                spent += 3 + 3 * tag.getInt("glyphborn_rune_tier");
            }
            assertTrue(spent <= 8 && drops.size() <= 4, "seed " + seed);
            dropped += drops.size();
        }
        assertTrue(dropped > 0);
    }

    @Test
    void chanceFollowsTheHealthCurveAndTheFloor() throws Exception {
        ServerPlayer player = TestGame.player(2);
        // With a floor of 0 and a ceiling of 40, a 20-health zombie sits halfway along the curve,
        // and the chance ranges from 0 to 1.
        String curve = "\"drop_health_floor\":0,\"drop_health_ceiling\":40,\"drop_chance_min\":0,\"drop_chance_max\":1,";
        config(curve + "\"drop_chance_curve\":\"linear\"");
        // Linear maps the halfway point to a chance of 0.5.
        assertChance(0.5f, player, 60);
        config(curve + "\"drop_chance_curve\":\"sqrt\"");
        // Sqrt maps it to sqrt(0.5), about 0.707.
        assertChance((float) Math.sqrt(0.5), player, 60);
        // The floor of 25 is above the zombie's 20 health, so no seed drops even with the chance
        // fixed at 1.
        config("\"drop_health_floor\":25,\"drop_chance_min\":1,\"drop_chance_max\":1");
        assertChance(0f, player, 20);
    }

    @Test
    void hostileBlacklistAndKillerFiltersStopDrops() throws Exception {
        ServerLevel level = TestGame.level(3);
        Player player = new ServerPlayer(level);
        Wolf tamed = new Wolf(level);
        tamed.setTame(true, true);
        tamed.setOwner(player);
        config(FORCED);
        assertFalse(kill(new Zombie(level), player, 1).isEmpty());
        // Cows are not hostile, so the forced chance does not help.
        assertTrue(kill(new Cow(level), player, 1).isEmpty());
        // With no killer, the default requires a player kill.
        assertTrue(kill(new Zombie(level), null, 1).isEmpty());
        // A tamed wolf owned by the player counts as a player kill.
        assertFalse(kill(new Zombie(level), tamed, 1).isEmpty());
        // An untamed wolf does not.
        assertTrue(kill(new Zombie(level), new Wolf(level), 1).isEmpty());

        // With tamed kills turned off, the tamed wolf's kill drops nothing; the skeleton blacklist
        // does not touch zombies.
        config(FORCED + ",\"allow_tamed_kill\":false,\"blacklist\":[\"minecraft:skeleton\"]");
        assertTrue(kill(new Zombie(level), tamed, 1).isEmpty());
        // The blacklist entry matches the zombie's id despite its different case.
        config(FORCED + ",\"blacklist\":[\"Minecraft:Zombie\"]");
        assertTrue(kill(new Zombie(level), player, 1).isEmpty());

        // Lifting both filters lets the cow and the killer-less zombie drop.
        config(FORCED + ",\"only_hostile\":false,\"require_player_kill\":false");
        assertFalse(kill(new Cow(level), player, 1).isEmpty());
        assertFalse(kill(new Zombie(level), null, 1).isEmpty());
    }

    @Test
    void spawnerMobDropsNothingWhileIgnoreSpawnerIsOn() throws Exception {
        ServerLevel level = TestGame.level(4);
        Player player = new ServerPlayer(level);
        config(FORCED);
        Zombie spawned = new Zombie(level);
        // A spawner spawn marks the mob, and the mark is read again at its death.
        TestGame.post(new FinalizeSpawnEvent(spawned, level, 0, 0, 0, MobSpawnType.SPAWNER));
        assertTrue(kill(spawned, player, 1).isEmpty());
        Zombie natural = new Zombie(level);
        TestGame.post(new FinalizeSpawnEvent(natural, level, 0, 0, 0, MobSpawnType.NATURAL));
        assertFalse(kill(natural, player, 1).isEmpty());

        // With ignore_spawner off, the same marked zombie drops.
        config(FORCED + ",\"ignore_spawner\":false");
        assertFalse(kill(spawned, player, 1).isEmpty());
    }

    @Test
    void budgetMaxDropsAndDimensionMultipliers() throws Exception {
        // The zombie's budget grows by 100, so three runes always fit. The Nether scales the
        // budget by 0.02 and the End scales the chance to 0.
        config("\"max_drops_per_kill\":3,\"whitelist\":[{\"id\":\"minecraft:zombie\",\"chance_override\":1.0,"
                + "\"budget_add\":100}],\"dimension_multipliers\":{\"minecraft:the_nether\":{\"budget\":0.02},"
                + "\"minecraft:the_end\":{\"chance\":0}}");
        Player overworld = TestGame.player(5);
        Player nether = new ServerPlayer(new ServerLevel(Level.NETHER, 5));
        Player end = new ServerPlayer(new ServerLevel(Level.END, 5));
        for (long seed = 0; seed < 10; seed++) {
            // Every seed gives exactly 3 drops, the max_drops_per_kill cap.
            assertEquals(3, kill(new Zombie(overworld.level()), overworld, seed).size());
            // (8 + 100) * 0.02 is below the cheapest tier (3)
            assertTrue(kill(new Zombie(nether.level()), nether, seed).isEmpty());
            assertTrue(kill(new Zombie(end.level()), end, seed).isEmpty());
        }
        config("\"max_drops_per_kill\":0," + FORCED);
        // A cap of 0 stops all drops even with the chance forced to 1.
        assertTrue(kill(new Zombie(overworld.level()), overworld, 1).isEmpty());
    }

    @Test
    void whitelistedMobDropsUniqueRunes() throws Exception {
        Player player = TestGame.player(6);
        // The floor of 30 is above the zombie's 20 health, so the drop passes only because of
        // ignore_formula. A unique-rune chance of 1 gives the single rune_u.
        config("\"drop_health_floor\":30,\"whitelist\":[{\"id\":\"minecraft:zombie\",\"chance_override\":1.0,"
                + "\"ignore_formula\":true,\"unique_runes\":{\"chance\":1.0}}]");
        List<ItemStack> drops = kill(new Zombie(player.level()), player, 1);
        assertEquals(List.of("glyphborn:rune_u"), drops.stream().map(RuneDropsTest::id).toList());
        assertTrue(ItemStackNbtUtil.read(drops.get(0)).getBoolean("glyphborn_rune_rolled"));

        // With shared_chance off and chance 1, both pool entries drop, in pool order.
        config("\"whitelist\":[{\"id\":\"minecraft:zombie\",\"chance_override\":1.0,\"ignore_formula\":true,"
                + "\"unique_runes\":{\"chance\":1.0,\"shared_chance\":false,\"pool\":[\"glyphborn:rune_u\",\"glyphborn:rune_a\"]}}]");
        assertEquals(List.of("glyphborn:rune_u", "glyphborn:rune_a"),
                kill(new Zombie(player.level()), player, 1).stream().map(RuneDropsTest::id).toList());
    }

    @Test
    void lootingOnTheKillersWeaponRaisesTheChance() throws Exception {
        // The base chance is 0 at every health, so only the looting bonus can lead to a drop.
        config("\"drop_chance_min\":0,\"drop_chance_max\":0,\"looting_bonus_per_level\":0.5");
        Player player = TestGame.player(7);
        ItemStack sword = new ItemStack(TestGame.item("minecraft:iron_sword"));
        player.setItemSlot(net.minecraft.world.entity.EquipmentSlot.MAINHAND, sword);
        // Without looting on the sword, nothing drops.
        assertTrue(kill(new Zombie(player.level()), player, 1).isEmpty());
        // Looting II adds 2 * 0.5 = 1.0 to the chance, so every seed below must drop.
        EnchantmentHelper.updateEnchantments(sword, m -> m.set(
                BuiltInRegistries.ENCHANTMENT.getHolder(Enchantments.LOOTING).orElseThrow(), 2));
        for (long seed = 0; seed < 10; seed++) {
            assertFalse(kill(new Zombie(player.level()), player, seed).isEmpty());
        }
    }
}
