/*
 * Tests rune extraction from a socketed sword in the player's inventory menu, where a right click
 * with an empty cursor should return the rune in the last-filled socket and leave the sword in its
 * slot. swordWithTwoRunes builds the shared fixture by clicking runic nails until two sockets
 * exist and then clicking two rolled runes in, so the tests can rely on socket 0 and socket 1.
 * extractConfig rewrites the common config from the default JSON resource to switch on an
 * extraction effect, and restore runs after every test. heartbeat detects a fired extraction
 * effect by its sound.
 */
package com.wellebex.glyphborn.gameplay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellebex.glyphborn.TestGame;
import com.wellebex.glyphborn.item.Clicks;
import com.wellebex.glyphborn.rune.SocketUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A right click with an empty cursor takes the top-most rune out of a socket (RuneSocketHandler). */
class RuneExtractTest {

    /**
     * Runs after each test so a config written by extractConfig does not carry into the next test.
     */
    @AfterEach
    void restore() throws IOException {
        TestGame.restoreDefaultConfigs();
    }

    /**
     * Edits the default file by plain text replacement, so it only has an effect when the default
     * contains exactly those two key/value strings; otherwise replace leaves the JSON unchanged.
     * Both arguments are spliced in raw and must already be valid JSON, for example "1.0" and an
     * array string.
     */
    static void extractConfig(String chance, String effects) throws IOException {
        String json;
        try (InputStream in = RuneExtractTest.class.getResourceAsStream("/default_glyphborn_common.json")) {
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        TestGame.writeConfig("glyphborn_common.json", json
                .replace("\"rune_extract_effect_chance\": 0.0", "\"rune_extract_effect_chance\": " + chance)
                .replace("\"rune_extract_effects\": []", "\"rune_extract_effects\": " + effects));
    }

    /** A rolled sword with two socketed runes (rune_a, then rune_s named "Ember"), in the player's inventory menu. */
    static Clicks swordWithTwoRunes(long seed) {
        ItemStack sword = TestGame.rolled("minecraft:iron_sword", seed);
        Clicks c = new Clicks(seed, sword, false);
        // The socket count is checked after each nail click instead of clicking a fixed number of
        // times, so the loop stops at two sockets however many clicks that takes.
        while (SocketUtil.getSocketListOrEmpty(Clicks.tag(sword)).size() < 2) {
            c.click(Clicks.stack("glyphborn:runic_nail", 1), 0);
        }
        // The second rune gets a custom name so the extraction test can check that the name
        // survives leaving the socket.
        ItemStack named = Clicks.rolledRune("rune_s", seed);
        named.set(DataComponents.CUSTOM_NAME, Component.literal("Ember"));
        // Each insert must leave the cursor empty. rune_a goes in first, so socket 0 ends up with
        // rune_a and socket 1 with the named rune_s.
        assertTrue(c.click(Clicks.rolledRune("rune_a", seed), 0).isEmpty());
        assertTrue(c.click(named, 0).isEmpty());
        return c;
    }

    /**
     * Reads the sounds recorded on the level, not on the player, and looks for the warden
     * heartbeat that marks an applied extraction effect.
     */
    static boolean heartbeat(Clicks c) {
        return c.player.level().getPlayedSounds().stream().anyMatch(p -> p.sound() == SoundEvents.WARDEN_HEARTBEAT);
    }

    @Test
    void rightClickTakesTheTopMostRuneOutWithTierAffixesAndName() {
        Clicks c = swordWithTwoRunes(10);
        ItemStack sword = c.slot();
        // Copied before the click because the click changes the sword's socket list, and the copy
        // keeps the tier, affixes and grant types to compare against the rune that comes out.
        CompoundTag socket = SocketUtil.getSocketListOrEmpty(Clicks.tag(sword)).getCompound(1).copy();

        // Button 1 is a right click. With an empty cursor this is the extract gesture, and the
        // returned cursor holds the extracted rune.
        ItemStack out = c.click(ItemStack.EMPTY, 1);

        // The same sword object stays in the slot, so extraction changed the sword rather than
        // picking it up.
        assertSame(sword, c.slot());
        assertEquals("glyphborn:rune_s", String.valueOf(net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(out.getItem())));
        CompoundTag ot = Clicks.tag(out);
        assertEquals(SocketUtil.getRuneTier(socket), ot.getInt("glyphborn_rune_tier"));
        // Tag type 10 is compound, so these calls read lists of compound entries.
        assertEquals(SocketUtil.getRuneAffixes(socket), ot.getList("glyphborn_rune_affixes", 10));
        assertEquals(socket.getList("glyphborn_grant_types", 10), ot.getList("glyphborn_grant_types", 10));
        assertTrue(ot.getBoolean("glyphborn_rune_rolled"));
        assertEquals("Ember", out.getHoverName().getString());
        ListTag sockets = SocketUtil.getSocketListOrEmpty(Clicks.tag(sword));
        // Only the top-most socket (index 1) is emptied, and socket 0 still holds rune_a.
        assertTrue(SocketUtil.isSlotEmpty(sockets.getCompound(1)));
        assertEquals("glyphborn:rune_a", String.valueOf(SocketUtil.getRuneId(sockets.getCompound(0))));
        assertTrue(c.played(SoundEvents.BUNDLE_REMOVE_ONE));
        assertFalse(heartbeat(c), "default chance 0: no extraction effect");
    }

    @Test
    void extractionEffectIsAppliedAndBlocksExtractionWhileActive() throws IOException {
        // A chance of 1.0 makes the effect fire on every extraction. The slowness entry uses
        // seconds and has amplifier 1. The speed entry has ticks but no amplifier.
        extractConfig("1.0", "[{\"id\": \"minecraft:slowness\", \"duration_seconds\": 10, \"amplifier\": 1},"
                + " {\"id\": \"minecraft:speed\", \"duration_ticks\": 40}]");
        Clicks c = swordWithTwoRunes(11);

        // The first extraction still succeeds and puts a rune on the cursor; the effects are
        // applied along with it.
        assertFalse(c.click(ItemStack.EMPTY, 1).isEmpty());

        assertTrue(heartbeat(c));
        // duration_seconds 10 is expected as 10 x 20 = 200 ticks.
        assertEquals(200, c.player.getEffect(MobEffects.SLOWNESS).getDuration());
        assertEquals(1, c.player.getEffect(MobEffects.SLOWNESS).getAmplifier());
        assertFalse(c.player.hasEffect(MobEffects.SPEED), "an entry without amplifier is skipped");

        // blocked: the rune stays in its socket, the right click just picks the sword up
        ItemStack picked = c.click(ItemStack.EMPTY, 1);
        // The cursor now holds the whole iron sword and the slot is empty, which is the game's
        // normal pickup.
        assertSame(TestGame.item("minecraft:iron_sword"), picked.getItem());
        assertTrue(c.slot().isEmpty());
        assertEquals("glyphborn:rune_a",
                String.valueOf(SocketUtil.getRuneId(SocketUtil.getSocketListOrEmpty(Clicks.tag(picked)).getCompound(0))));
    }

    @Test
    void aNegativeChanceTurnsTheFeatureOffSoActiveEffectsNoLongerBlock() throws IOException {
        // The effects list is non-empty, so the chance of -1 is the only thing turning the feature
        // off.
        extractConfig("-1", "[{\"id\": \"minecraft:slowness\", \"duration_ticks\": 100, \"amplifier\": 0}]");
        Clicks c = swordWithTwoRunes(12);
        // Slowness is applied by hand before extracting. Afterwards its duration is still 100 and
        // no heartbeat played.
        c.player.addEffect(new net.minecraft.world.effect.MobEffectInstance(MobEffects.SLOWNESS, 100, 0));

        ItemStack sword = c.slot();
        // A RuneItem on the cursor shows that extraction happened rather than a pickup.
        assertTrue(c.click(ItemStack.EMPTY, 1).getItem() instanceof com.wellebex.glyphborn.item.RuneItem);
        assertSame(sword, c.slot());
        assertFalse(heartbeat(c));
        assertEquals(100, c.player.getEffect(MobEffects.SLOWNESS).getDuration());
    }
}
