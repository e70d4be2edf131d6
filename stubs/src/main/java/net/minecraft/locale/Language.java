// Stand-in for Minecraft 1.21.1 (not the real game): the en_us translation table, read from assets/<ns>/lang/en_us.json.
package net.minecraft.locale;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class Language {
    private static final List<String> KNOWN_NAMESPACES = List.of("minecraft", "glyphborn", "curios", "epicfight");
    private static volatile Language instance;

    private final Map<String, String> table;

    private Language(Map<String, String> table) {
        this.table = table;
    }

    /**
     * Loads the table lazily on the first call. Vanilla Minecraft loads its default table when the
     * class initializes and lets inject replace it; there is no inject here.
     */
    public static Language getInstance() {
        Language l = instance;
        if (l == null) {
            synchronized (Language.class) {
                if (instance == null) {
                    instance = new Language(load());
                }
                l = instance;
            }
        }
        return l;
    }

    /** Stand-in: forget the loaded table so the next use reads the classpath again. */
    public static void reload() {
        instance = null;
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public String getOrDefault(String key, String fallback) {
        return table.getOrDefault(key, fallback);
    }

    public boolean has(String key) {
        return table.containsKey(key);
    }

    /**
     * Merges the en_us.json of every namespace found on the class path, whereas vanilla
     * Minecraft's default table reads only the minecraft namespace file.
     */
    private static Map<String, String> load() {
        Set<ClassLoader> loaders = new LinkedHashSet<>();
        if (Thread.currentThread().getContextClassLoader() != null) {
            loaders.add(Thread.currentThread().getContextClassLoader());
        }
        loaders.add(Language.class.getClassLoader());
        Set<String> namespaces = new LinkedHashSet<>(KNOWN_NAMESPACES);
        for (ClassLoader cl : loaders) {
            namespaces.addAll(findNamespaces(cl));
        }
        Set<URL> files = new LinkedHashSet<>();
        for (ClassLoader cl : loaders) {
            for (String ns : namespaces) {
                try {
                    files.addAll(Collections.list(cl.getResources("assets/" + ns + "/lang/en_us.json")));
                } catch (IOException ignored) {
                    // unreadable class path entry
                }
            }
        }
        Map<String, String> table = new HashMap<>();
        for (URL url : files) {
            try (InputStream in = url.openStream(); Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonElement root = JsonParser.parseReader(r);
                if (root.isJsonObject()) {
                    JsonObject obj = root.getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                        if (e.getValue().isJsonPrimitive()) {
                            // Values are stored as written. Minecraft's loader also rewrites
                            // numeric format specifiers such as %d into %s, which this stub does
                            // not.
                            table.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                }
            } catch (Exception ignored) {
                // a broken language file is skipped, like vanilla
            }
        }
        return table;
    }

    /** Namespaces found under "assets/" in directory and jar class path entries. */
    private static Set<String> findNamespaces(ClassLoader cl) {
        Set<String> out = new LinkedHashSet<>();
        try {
            Enumeration<URL> roots = cl.getResources("assets");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if ("file".equals(url.getProtocol())) {
                    File[] dirs = new File(url.toURI()).listFiles(File::isDirectory);
                    if (dirs != null) {
                        for (File d : dirs) {
                            out.add(d.getName());
                        }
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    URLConnection conn = url.openConnection();
                    if (conn instanceof JarURLConnection jc) {
                        jc.setUseCaches(false);
                        try (JarFile jar = jc.getJarFile()) {
                            Enumeration<JarEntry> entries = jar.entries();
                            while (entries.hasMoreElements()) {
                                String name = entries.nextElement().getName();
                                if (name.startsWith("assets/") && name.endsWith("/lang/en_us.json")) {
                                    String[] parts = name.split("/");
                                    if (parts.length == 4) {
                                        out.add(parts[1]);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
            // fall back to the known namespaces
        }
        return out;
    }
}
