// Stand-in host (not NeoForge's loader): finds the mods, loads them in NeoForge's order, runs the server's commands.
package standin.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * The loader that tests and the console share. {@link #get()} boots once per JVM: mod metadata, mod buses,
 * mod construction and {@code @EventBusSubscriber}s, registry events, setup events, then the integrated
 * server (commands and reload listeners).
 */
public final class GameHost {
    private static final String MOD_ANNOTATION = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER_ANNOTATION = "Lnet/neoforged/fml/common/EventBusSubscriber;";

    private static GameHost instance;
    private static RuntimeException failure;

    /** A loaded mod: its metadata, its file and its mod bus. */
    public record LoadedMod(ModFile.ModInfo info, ModFile file, IEventBus bus) {
    }

    private final Map<String, LoadedMod> mods = new LinkedHashMap<>();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final List<PreparableReloadListener> reloadListeners = new ArrayList<>();
    private ServerLevel serverLevel;

    private GameHost() {
    }

    /** The host, booted on first call. */
    public static synchronized GameHost get() {
        if (failure != null) {
            throw new IllegalStateException("The game host failed to boot earlier in this JVM", failure);
        }
        if (instance == null) {
            GameHost host = new GameHost();
            try {
                host.boot();
            } catch (RuntimeException e) {
                failure = e;
                throw e;
            }
            instance = host;
        }
        return instance;
    }

    private void boot() {
        if (!Agent.isBooted()) {
            System.err.println("[standin.host] Warning: no -javaagent:<stubs jar>; the mixins are not applied.");
        }
        ClassLoader loader = MixinHostService.loader();
        for (ModFile file : ModFile.scan(loader)) {
            for (ModFile.ModInfo info : file.mods()) {
                // Mods keep class-path order, and a later file with an id already seen is dropped
                // without error. NeoForge sorts mods by their declared dependencies.
                mods.putIfAbsent(info.modId(), new LoadedMod(info, file, BusBuilder.builder().build()));
            }
        }
        ModList.setLoadedMods(List.copyOf(mods.keySet()));

        // Mod construction, then the automatic subscribers of each mod.
        for (LoadedMod mod : mods.values()) {
            List<ClassScan.ScannedClass> classes = scanModClasses(mod.file(), loader);
            construct(mod, classes, loader);
            registerSubscribers(mod, classes, loader);
        }

        // Registries, then common and client setup.
        for (LoadedMod mod : mods.values()) {
            // Events go mod by mod, each mod getting items and then creative tabs, and only these
            // two registries fire. NeoForge fires every registry in turn and posts each one to all
            // mods before moving to the next.
            mod.bus().post(new RegisterEvent(Registries.ITEM, BuiltInRegistries.ITEM));
            mod.bus().post(new RegisterEvent(Registries.CREATIVE_MODE_TAB, BuiltInRegistries.CREATIVE_MODE_TAB));
        }
        for (LoadedMod mod : mods.values()) {
            mod.bus().post(new FMLCommonSetupEvent());
        }
        for (LoadedMod mod : mods.values()) {
            mod.bus().post(new FMLClientSetupEvent());
            mod.bus().post(new RegisterClientTooltipComponentFactoriesEvent());
        }

        // The integrated server: commands, then the data reload.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        AddReloadListenerEvent reload = NeoForge.EVENT_BUS.post(new AddReloadListenerEvent());
        reloadListeners.addAll(reload.getListeners());
        reloadResources();
    }

    /** The classes of a mod file, without the mixin packages of its mixin configs. */
    private static List<ClassScan.ScannedClass> scanModClasses(ModFile file, ClassLoader loader) {
        List<String> mixinPackages = new ArrayList<>();
        for (String config : file.mixinConfigs()) {
            mixinPackages.add(mixinPackage(config, loader) + ".");
        }
        List<ClassScan.ScannedClass> classes = new ArrayList<>();
        for (ClassScan.ScannedClass scanned : ClassScan.scan(file.root())) {
            if (mixinPackages.stream().noneMatch(scanned.name()::startsWith)) {
                classes.add(scanned);
            }
        }
        return classes;
    }

    private static String mixinPackage(String config, ClassLoader loader) {
        try (InputStream in = loader.getResourceAsStream(config)) {
            if (in == null) {
                throw new IllegalStateException("Mixin config not found: " + config);
            }
            InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            return json.get("package").getAsString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Constructs the {@code @Mod} class whose value is this mod's id, with its mod bus. */
    private static void construct(LoadedMod mod, List<ClassScan.ScannedClass> classes, ClassLoader loader) {
        for (ClassScan.ScannedClass scanned : classes) {
            ClassScan.Annotation annotation = scanned.annotation(MOD_ANNOTATION);
            if (annotation == null || !mod.info().modId().equals(annotation.values().get("value"))) {
                continue;
            }
            try {
                Class<?> modClass = Class.forName(scanned.name(), true, loader);
                // Only a constructor taking exactly an IEventBus, or else a no-argument one, is
                // tried. NeoForge also accepts ModContainer and Dist parameters in any order.
                Constructor<?> busConstructor = findConstructor(modClass, IEventBus.class);
                if (busConstructor != null) {
                    busConstructor.newInstance(mod.bus());
                } else {
                    modClass.getDeclaredConstructor().newInstance();
                }
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Mod " + mod.info().modId() + " failed to construct", e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot construct mod " + mod.info().modId(), e);
            }
        }
    }

    private static Constructor<?> findConstructor(Class<?> type, Class<?>... parameters) {
        try {
            return type.getDeclaredConstructor(parameters);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /** Registers the {@code @EventBusSubscriber} classes of this mod for the running side (CLIENT). */
    private static void registerSubscribers(LoadedMod mod, List<ClassScan.ScannedClass> classes, ClassLoader loader) {
        for (ClassScan.ScannedClass scanned : classes) {
            if (scanned.annotation(SUBSCRIBER_ANNOTATION) == null) {
                continue;
            }
            Class<?> subscriber;
            try {
                // The class is loaded and initialized before its side and mod id are checked.
                // NeoForge reads both from scan data and loads only the classes that match.
                subscriber = Class.forName(scanned.name(), true, loader);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Cannot load subscriber " + scanned.name(), e);
            }
            EventBusSubscriber annotation = subscriber.getAnnotation(EventBusSubscriber.class);
            if (annotation == null) {
                continue;
            }
            String modId = annotation.modid();
            if (!modId.isEmpty() && !modId.equals(mod.info().modId())) {
                continue;
            }
            if (!Arrays.asList(annotation.value()).contains(FMLEnvironment.dist)) {
                continue;
            }
            if (annotation.bus() == EventBusSubscriber.Bus.MOD) {
                mod.bus().register(subscriber);
            } else {
                NeoForge.EVENT_BUS.register(subscriber);
            }
        }
    }

    /** Runs every reload listener (as {@code /reload} does). Failures are logged, not thrown. */
    public void reloadResources() {
        PreparableReloadListener.PreparationBarrier barrier = new PreparableReloadListener.PreparationBarrier() {
            @Override
            public <T> CompletableFuture<T> wait(T value) {
                return CompletableFuture.completedFuture(value);
            }
        };
        ProfilerFiller profiler = new ProfilerFiller() {
        };
        for (PreparableReloadListener listener : reloadListeners) {
            try {
                // Each listener gets an empty resource manager, so it sees no data-pack files. The
                // barrier and both executors run every stage at once on the calling thread rather
                // than on the server's worker threads.
                ResourceManager resources = ResourceManager.Empty.INSTANCE;
                listener.reload(barrier, resources, profiler, profiler, Runnable::run, Runnable::run).join();
            } catch (RuntimeException e) {
                String name = listener.getName().isEmpty() ? listener.getClass().getName() : listener.getName();
                System.err.println("[standin.host] Reload listener " + name + " failed: " + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs one console or chat command, with or without a leading {@code /}. {@code reload} runs the reload
     * listeners; anything else goes to the dispatcher. Feedback and errors go to {@code out}, one line each.
     */
    public void runCommand(String line, Consumer<String> out) {
        String command = line.strip();
        if (command.startsWith("/")) {
            command = command.substring(1).strip();
        }
        if (command.isEmpty()) {
            return;
        }
        // reload is caught here before the dispatcher, so a reload command registered on the
        // dispatcher never runs. In the game, reload is itself a Brigadier command.
        if (command.equals("reload")) {
            out.accept("Reloading!");
            reloadResources();
            return;
        }
        try {
            dispatcher.execute(command, new CommandSourceStack(component -> out.accept(component.getString())));
        } catch (CommandSyntaxException e) {
            out.accept("Error: " + e.getRawMessage() + ": " + command);
        } catch (RuntimeException e) {
            out.accept("Error: " + e);
            e.printStackTrace();
        }
    }

    /** The ids of the loaded mods, in class-path order. */
    public Set<String> modIds() {
        return Collections.unmodifiableSet(mods.keySet());
    }

    /** The loaded mods with their metadata, in class-path order. */
    public List<LoadedMod> mods() {
        return List.copyOf(mods.values());
    }

    /** The mod bus of {@code modId}; throws for a mod that is not loaded. */
    public IEventBus modBus(String modId) {
        LoadedMod mod = mods.get(modId);
        if (mod == null) {
            throw new IllegalArgumentException("Mod not loaded: " + modId);
        }
        return mod.bus();
    }

    public CommandDispatcher<CommandSourceStack> dispatcher() {
        return dispatcher;
    }

    /** The reload listeners gathered from {@code AddReloadListenerEvent}. */
    public List<PreparableReloadListener> reloadListeners() {
        return Collections.unmodifiableList(reloadListeners);
    }

    /** The integrated server's overworld, shared by every caller. */
    public synchronized ServerLevel serverLevel() {
        if (serverLevel == null) {
            serverLevel = new ServerLevel(Level.OVERWORLD);
        }
        return serverLevel;
    }
}
