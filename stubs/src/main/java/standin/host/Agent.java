// Stand-in host (not NeoForge's loader): the -javaagent that boots Mixin once and passes game classes through it.
package standin.host;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.LinkedHashSet;
import java.util.Set;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class Agent {
    private static boolean booted;

    private Agent() {
    }

    public static void premain(String args, Instrumentation instrumentation) {
        // No Log4j back end is on the class path: log through Log4j's simple logger instead of warning about it.
        if (System.getProperty("log4j2.loggerContextFactory") == null) {
            String simple = "org.apache.logging.log4j.simple.SimpleLoggerContextFactory";
            System.setProperty("log4j2.loggerContextFactory", simple);
        }
        try {
            boot();
        } catch (Throwable t) {
            System.err.println("[standin.host] Mixin boot failed: " + t);
            t.printStackTrace();
            System.exit(1);
        }
        instrumentation.addTransformer(new GameClassTransformer());
    }

    /** True once Mixin is booted in this JVM (that is, the JVM runs with the agent). */
    public static synchronized boolean isBooted() {
        return booted;
    }

    /** Boots Mixin with every mixin config named in a mods.toml on the class path. Once per JVM. */
    static synchronized void boot() {
        if (booted) {
            return;
        }
        booted = true;
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Set<String> configs = new LinkedHashSet<>();
        for (ModFile file : ModFile.scan(ClassLoader.getSystemClassLoader())) {
            configs.addAll(file.mixinConfigs());
        }
        for (String config : configs) {
            Mixins.addConfiguration(config);
        }
        try {
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot move Mixin to the DEFAULT phase", e);
        }
        if (MixinHostService.transformer() == null) {
            throw new IllegalStateException("Mixin offered no transformer factory");
        }
    }

    /** Game classes and the mod's classes go through Mixin; libraries, the JDK and the host do not. */
    static boolean isGameClass(String internalName) {
        return internalName.startsWith("net/minecraft/") || internalName.startsWith("com/wellebex/");
    }

    private static final class GameClassTransformer implements ClassFileTransformer {
        @Override
        public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
                ProtectionDomain domain, byte[] bytes) {
            if (loader == null || className == null || redefined != null || !isGameClass(className)) {
                return null;
            }
            IMixinTransformer transformer = MixinHostService.transformer();
            String name = className.replace('/', '.');
            try {
                byte[] out = transformer.transformClassBytes(name, name, bytes);
                return out == bytes ? null : out;
            } catch (Throwable t) {
                // The JVM drops exceptions thrown here. Print the reason and refuse the class, as the real game
                // would: bytes without a class header make the definition fail with a ClassFormatError.
                System.err.println("[standin.host] Mixin failed on " + name + ": " + t);
                t.printStackTrace();
                return new byte[] {0, 0, 0, 0};
            }
        }
    }
}
