// Stand-in for Minecraft 1.21.1 (not the real game): translated text contents (key + arguments).
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;

public final class TranslatableContents implements ComponentContents {
    private static final Object[] NO_ARGS = new Object[0];

    private final String key;
    @Nullable
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, @Nullable String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args == null ? NO_ARGS : args;
    }

    public String getKey() {
        return key;
    }

    @Nullable
    public String getFallback() {
        return fallback;
    }

    public Object[] getArgs() {
        return args;
    }

    /** The translation (or fallback, or the key) with %s / %1$s / %% filled from the arguments. */
    @Override
    public String resolveText() {
        String pattern = fallback != null
                ? Language.getInstance().getOrDefault(key, fallback)
                : Language.getInstance().getOrDefault(key);
        try {
            return format(pattern);
        } catch (IllegalArgumentException e) {
            return key;
        }
    }

    private String format(String pattern) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        int i = 0;
        while (i < pattern.length()) {
            char c = pattern.charAt(i);
            if (c != '%') {
                out.append(c);
                i++;
                continue;
            }
            if (i + 1 >= pattern.length()) {
                throw new IllegalArgumentException("Dangling % in " + pattern);
            }
            char n = pattern.charAt(i + 1);
            if (n == '%') {
                out.append('%');
                i += 2;
            } else if (n == 's') {
                out.append(arg(next++));
                i += 2;
            } else {
                int j = i + 1;
                while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) {
                    j++;
                }
                if (j == i + 1 || !pattern.startsWith("$s", j)) {
                    throw new IllegalArgumentException("Unsupported format in " + pattern);
                }
                out.append(arg(Integer.parseInt(pattern.substring(i + 1, j)) - 1));
                i = j + 2;
            }
        }
        return out.toString();
    }

    private String arg(int index) {
        if (index < 0 || index >= args.length) {
            throw new IllegalArgumentException("Missing argument " + index);
        }
        Object a = args[index];
        // Component arguments are flattened to plain text here, so their styles are lost, unlike
        // Minecraft, which inserts such arguments as components with their styles.
        return a instanceof FormattedText t ? t.getString() : String.valueOf(a);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TranslatableContents t && t.key.equals(key) && Objects.equals(t.fallback, fallback)
                && Arrays.equals(t.args, args);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, fallback) * 31 + Arrays.hashCode(args);
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
