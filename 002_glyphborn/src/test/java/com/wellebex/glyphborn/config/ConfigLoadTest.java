/*
 * Checks how the three JSON config files are loaded. On first start each file is written
 * byte-for-byte from its bundled default resource and read; after an edit, a /reload applies the
 * new values. Malformed files are handled per loader: items and runes end up with no rules, while
 * common keeps what it read before. Each test restores the default files afterwards so edits do
 * not carry over.
 */
package com.wellebex.glyphborn.config;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellebex.glyphborn.TestGame;
import com.wellebex.glyphborn.item.Clicks;
import com.wellebex.glyphborn.util.ItemStackNbtUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ConfigLoadTest {

    private static final String[] FILES = {"glyphborn_common.json", "glyphborn_items.json", "glyphborn_runes.json"};

    @AfterEach
    void restore() throws IOException {
        TestGame.restoreDefaultConfigs();
    }

    /** Writes the file, then types /reload as a player would. */
    private static void editAndReload(String name, String json) throws IOException {
        Files.writeString(TestGame.configFile(name), json);
        List<String> out = new ArrayList<>();
        TestGame.host().runCommand("/reload", out::add);
        // Exactly one "Reloading!" line shows the command ran and printed nothing else.
        assertEquals(List.of("Reloading!"), out);
    }

    @Test
    void defaultsAreWrittenAndAnEditedFileIsReadOnReload() throws IOException {
        TestGame.host();
        for (String name : FILES) {
            // The shipped copy is looked up at the classpath root as "default_" plus the file
            // name.
            try (InputStream shipped = getClass().getResourceAsStream("/default_" + name)) {
                assertArrayEquals(shipped.readAllBytes(), Files.readAllBytes(TestGame.configFile(name)), name);
            }
        }
        assertEquals(4, CommonConfig.reagentSlots());
        CompoundTag sword = ItemStackNbtUtil.read(TestGame.rolled("minecraft:iron_sword", 1));
        assertFalse(sword.getCompound("glyphborn_attr").isEmpty());
        // Each of the 21 runes rune_a to rune_u, rolled with its letter's char code as the second
        // argument, must get at least one affix.
        for (char c = 'a'; c <= 'u'; c++) {
            CompoundTag rune = ItemStackNbtUtil.read(Clicks.rolledRune("rune_" + c, c));
            assertFalse(rune.getList("glyphborn_rune_affixes", Tag.TAG_COMPOUND).isEmpty(), "rune_" + c);
        }
        String common = Files.readString(TestGame.configFile("glyphborn_common.json"));
        // The replace only changes the file if the default spells the entry exactly as
        // "reagent_slots": 4; otherwise the check below fails.
        editAndReload("glyphborn_common.json", common.replace("\"reagent_slots\": 4", "\"reagent_slots\": 7"));
        assertEquals(7, CommonConfig.reagentSlots());
    }

    @Test
    void malformedFilesAreHandledAsTheLoadersDo() throws IOException {
        ItemStack sword = new ItemStack(TestGame.item("minecraft:iron_sword"));
        assertTrue(ItemsConfig.appliesTo(sword));
        assertFalse(RunesConfig.allRules().isEmpty());

        // A truncated array and plain non-JSON text; both loaders are left with no rules.
        editAndReload("glyphborn_items.json", "{\"rules\": [");
        editAndReload("glyphborn_runes.json", "not json {");
        assertTrue(ItemsConfig.rules().isEmpty());
        assertFalse(ItemsConfig.appliesTo(sword));
        assertTrue(RunesConfig.allRules().isEmpty());

        // Common: a broken file keeps the values read before.
        editAndReload("glyphborn_common.json", "{\"reagent_slots\": 9,");
        // The incomplete object leaves 4 in place, and the reagent modifier list read earlier
        // still contains iron ingot.
        assertEquals(4, CommonConfig.reagentSlots());
        assertTrue(CommonConfig.isReagentModifier(net.minecraft.resources.ResourceLocation.parse("minecraft:iron_ingot")));
    }
}
