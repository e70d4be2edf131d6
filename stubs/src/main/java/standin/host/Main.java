// Stand-in host (not NeoForge's loader): the start; loads the mods, prints them, runs commands from standard input.
package standin.host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import com.mojang.brigadier.tree.CommandNode;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Run with {@code java -javaagent:<stubs jar> -cp <class path> standin.host.Main}; the game directory is the
 * system property {@code standin.gameDir} (default {@code run}). Commands are read one per line, with or
 * without a leading {@code /}; {@code stop} or the end of input ends the program.
 */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws IOException {
        GameHost host = GameHost.get();
        for (GameHost.LoadedMod mod : host.mods()) {
            System.out.println("Loaded mod " + mod.info().modId() + " " + mod.info().version()
                    + " (" + mod.info().displayName() + ")");
        }
        long items = BuiltInRegistries.ITEM.keySet().stream()
                .filter(id -> id.getNamespace().equals("glyphborn")).count();
        System.out.println("Items registered under glyphborn: " + items);
        System.out.println("Config directory: " + FMLPaths.CONFIGDIR.get());
        List<String> commands = host.dispatcher().getRoot().getChildren().stream()
                .map(CommandNode<CommandSourceStack>::getName).sorted().toList();
        System.out.println("Commands: " + String.join(", ", commands) + ", reload, stop");
        System.out.println("Type a command (with or without /); 'stop' or end of input quits.");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String command = line.strip();
            if (command.equals("stop") || command.equals("/stop")) {
                break;
            }
            host.runCommand(command, System.out::println);
        }
        System.out.println("Stopping.");
        System.exit(0);
    }
}
