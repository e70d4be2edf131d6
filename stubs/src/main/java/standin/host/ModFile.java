// Stand-in host (not NeoForge's loader): one META-INF/neoforge.mods.toml on the class path, read line by line.
package standin.host;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A mod file: the class-path entry (directory or jar) holding a mods.toml, read with simple line parsing. */
public final class ModFile {
    public static final String MODS_TOML = "META-INF/neoforge.mods.toml";

    /** One {@code [[mods]]} entry. */
    public record ModInfo(String modId, String displayName, String version) {
    }

    private final Path root;
    private final List<ModInfo> mods = new ArrayList<>();
    private final List<String> mixinConfigs = new ArrayList<>();

    private ModFile(Path root) {
        this.root = root;
    }

    /** The directory or jar that holds the mods.toml. */
    public Path root() {
        return root;
    }

    public List<ModInfo> mods() {
        return Collections.unmodifiableList(mods);
    }

    public List<String> mixinConfigs() {
        return Collections.unmodifiableList(mixinConfigs);
    }

    /** Every mods.toml on the class path of {@code loader}, in class-path order. */
    public static List<ModFile> scan(ClassLoader loader) {
        List<ModFile> files = new ArrayList<>();
        try {
            Set<String> seen = new HashSet<>();
            for (URL url : Collections.list(loader.getResources(MODS_TOML))) {
                if (seen.add(url.toString())) {
                    files.add(read(url));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot list " + MODS_TOML, e);
        }
        return files;
    }

    static ModFile read(URL url) throws IOException {
        ModFile file = new ModFile(rootOf(url));
        String text;
        try (InputStream in = url.openStream()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String table = "";
        Map<String, String> entry = null;
        String multiLineEnd = null;
        // Unlike a TOML parser, this skips a multi-line string whole, so its key gets no value.
        for (String raw : text.split("\\R")) {
            String line = raw.strip();
            if (multiLineEnd != null) {
                if (line.contains(multiLineEnd)) {
                    multiLineEnd = null;
                }
                continue;
            }
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[")) {
                file.close(table, entry);
                table = line.replace("[", "").replace("]", "").strip();
                entry = new HashMap<>();
                continue;
            }
            int eq = line.indexOf('=');
            if (eq < 0) {
                continue;
            }
            // Dotted and quoted keys are kept as written, not split or unquoted as TOML does.
            String key = line.substring(0, eq).strip();
            String value = line.substring(eq + 1).strip();
            for (String quote : new String[] {"'''", "\"\"\""}) {
                // Triple quotes opened and closed on one line count as single-line; unquote then
                // returns an empty string, not the text between them.
                if (value.startsWith(quote) && value.indexOf(quote, 3) < 0) {
                    multiLineEnd = quote;
                }
            }
            if (entry != null && multiLineEnd == null) {
                entry.put(key, unquote(value));
            }
        }
        file.close(table, entry);
        return file;
    }

    private void close(String table, Map<String, String> entry) {
        if (entry == null) {
            return;
        }
        if (table.equals("mods") && entry.containsKey("modId")) {
            mods.add(new ModInfo(entry.get("modId"), entry.getOrDefault("displayName", entry.get("modId")),
                    entry.getOrDefault("version", "0")));
        } else if (table.equals("mixins") && entry.containsKey("config")) {
            mixinConfigs.add(entry.get("config"));
        }
    }

    /**
     * Unlike TOML, escapes are not decoded, and a string ends at the first matching quote, even
     * one after a backslash.
     */
    private static String unquote(String value) {
        if (value.startsWith("\"") || value.startsWith("'")) {
            char quote = value.charAt(0);
            int end = value.indexOf(quote, 1);
            return end > 0 ? value.substring(1, end) : value.substring(1);
        }
        int comment = value.indexOf('#');
        return (comment >= 0 ? value.substring(0, comment) : value).strip();
    }

    private static Path rootOf(URL url) throws IOException {
        try {
            if (url.getProtocol().equals("jar")) {
                JarURLConnection connection = (JarURLConnection) url.openConnection();
                return Path.of(connection.getJarFileURL().toURI());
            }
            Path toml = Path.of(url.toURI());
            return toml.getParent().getParent();
        } catch (URISyntaxException e) {
            throw new IOException("Bad class-path URL " + url, e);
        }
    }
}
