/*
 * Resolves files inside a glyphborn subfolder of the loader's config directory and creates that
 * folder, with any missing parents, on demand.
 */
package com.wellebex.glyphborn.config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

public final class ModConfigPaths {

    private static final String CONFIG_SUBDIR = "glyphborn";

    private ModConfigPaths() {
    }

    public static Path configDir() {
        return FMLPaths.CONFIGDIR.get().resolve(CONFIG_SUBDIR);
    }

    public static Path file(String fileName) {
        return configDir().resolve(fileName);
    }

    public static void ensureConfigDir() throws IOException {
        Files.createDirectories(configDir());
    }
}
