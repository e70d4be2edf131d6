// Stand-in for NeoForge 21.1 (not the real loader): the game directory (system property standin.gameDir, default "run") and its config folder.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    GAMEDIR,
    CONFIGDIR;

    public Path get() {
        Path gameDir = Paths.get(System.getProperty("standin.gameDir", "run")).toAbsolutePath().normalize();
        if (this == GAMEDIR) {
            return gameDir;
        }
        Path config = gameDir.resolve("config");
        try {
            Files.createDirectories(config);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return config;
    }
}
