package com.wellebex.glyphborn;

import com.wellebex.glyphborn.itemroll.RollHelper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;

import standin.host.GameHost;

/** Test fixture: the mod as the stand-in host loads it (once per JVM), and fresh server worlds. */
public final class TestGame {

    private TestGame() {}

    /**
     * Every helper calls this first, so the mod is loaded and the registries are filled before
     * anything reads them.
     */
    public static GameHost host() {
        return GameHost.get();
    }

    /**
     * Builds a new overworld level on every call; nothing is cached between tests.
     */
    public static ServerLevel level(long seed) {
        host();
        return new ServerLevel(Level.OVERWORLD, seed);
    }

    public static ServerPlayer player(long seed) {
        return new ServerPlayer(level(seed));
    }

    /** A registered item by id, e.g. {@code minecraft:iron_sword} or {@code glyphborn:rune_a}. */
    public static Item item(String id) {
        host();
        return BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
    }

    /** A gear stack rolled as the mod rolls gear. */
    public static ItemStack rolled(String id, long seed) {
        ItemStack stack = new ItemStack(item(id));
        // A fixed seed repeats the same random sequence. Tests can then recompute their
        // expectations from the stack's own rolled tag.
        RollHelper.rollStack(stack, RandomSource.create(seed));
        return stack;
    }

    public static <E extends Event> E post(E event) {
        host();
        return NeoForge.EVENT_BUS.post(event);
    }

    public static Path configFile(String name) {
        return FMLPaths.CONFIGDIR.get().resolve("glyphborn").resolve(name);
    }

    /** Writes a config file and runs the reload listeners, as /reload does. */
    public static void writeConfig(String name, String json) throws IOException {
        host();
        // Files.writeString does not create folders, so the glyphborn folder under the config dir
        // must already exist.
        Files.writeString(configFile(name), json);
        host().reloadResources();
    }

    /** Deletes the config files and reloads, so the shipped defaults are written and read again. */
    public static void restoreDefaultConfigs() throws IOException {
        // These names must cover every config file a test writes, or that test's override outlives
        // it.
        for (String name : new String[]{"glyphborn_common.json", "glyphborn_items.json", "glyphborn_runes.json"}) {
            Files.deleteIfExists(configFile(name));
        }
        host().reloadResources();
    }
}
