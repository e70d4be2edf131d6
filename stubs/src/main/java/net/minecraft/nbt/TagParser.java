// Stand-in for Minecraft 1.21.1 (not the real game): reads SNBT text back into tags.
package net.minecraft.nbt;

import java.util.regex.Pattern;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class TagParser {
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)s", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final String DEC = "[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?";
    private static final Pattern FLOAT = Pattern.compile(DEC + "f", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE = Pattern.compile(DEC + "d", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE_PLAIN = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?",
            Pattern.CASE_INSENSITIVE);

    private final String s;
    private int pos;

    private TagParser(String s) {
        this.s = s;
    }

    /** Parses an SNBT compound, e.g. {@code {a:1,b:"x",c:[1.5f]}}. */
    public static CompoundTag parseTag(String text) throws CommandSyntaxException {
        TagParser p = new TagParser(text);
        p.skipWs();
        if (!p.canRead() || p.peek() != '{') {
            throw p.error("Expected '{'");
        }
        CompoundTag tag = p.readCompound();
        p.skipWs();
        if (p.canRead()) {
            throw p.error("Unexpected trailing data");
        }
        return tag;
    }

    private boolean canRead() {
        return pos < s.length();
    }

    private char peek() {
        return s.charAt(pos);
    }

    private void skipWs() {
        while (canRead() && Character.isWhitespace(peek())) {
            pos++;
        }
    }

    private CommandSyntaxException error(String msg) {
        return new CommandSyntaxException(msg, s, pos);
    }

    private void expect(char c) throws CommandSyntaxException {
        skipWs();
        if (!canRead() || peek() != c) {
            throw error("Expected '" + c + "'");
        }
        pos++;
    }

    private Tag readValue() throws CommandSyntaxException {
        skipWs();
        if (!canRead()) {
            throw error("Expected value");
        }
        char c = peek();
        if (c == '{') {
            return readCompound();
        }
        if (c == '[') {
            // Typed array prefixes such as [I; are not recognised here, so array syntax that
            // vanilla's parser accepts fails here as a malformed list.
            return readList();
        }
        if (c == '"' || c == '\'') {
            return StringTag.valueOf(readQuoted());
        }
        String token = readUnquoted();
        if (token.isEmpty()) {
            throw error("Expected value");
        }
        return typed(token);
    }

    private static Tag typed(String t) {
        try {
            if (FLOAT.matcher(t).matches()) {
                return FloatTag.valueOf(Float.parseFloat(t.substring(0, t.length() - 1)));
            }
            if (BYTE.matcher(t).matches()) {
                return ByteTag.valueOf(Byte.parseByte(t.substring(0, t.length() - 1)));
            }
            if (LONG.matcher(t).matches()) {
                return LongTag.valueOf(Long.parseLong(t.substring(0, t.length() - 1)));
            }
            if (SHORT.matcher(t).matches()) {
                return ShortTag.valueOf(Short.parseShort(t.substring(0, t.length() - 1)));
            }
            if (INT.matcher(t).matches()) {
                return IntTag.valueOf(Integer.parseInt(t));
            }
            if (DOUBLE.matcher(t).matches()) {
                return DoubleTag.valueOf(Double.parseDouble(t.substring(0, t.length() - 1)));
            }
            if (DOUBLE_PLAIN.matcher(t).matches()) {
                return DoubleTag.valueOf(Double.parseDouble(t));
            }
        } catch (NumberFormatException ignored) {
            // out of range: falls through to a string, like vanilla
        }
        if ("true".equalsIgnoreCase(t)) {
            return ByteTag.ONE;
        }
        if ("false".equalsIgnoreCase(t)) {
            return ByteTag.ZERO;
        }
        return StringTag.valueOf(t);
    }

    private static boolean unquotedChar(char c) {
        return (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private String readUnquoted() {
        int start = pos;
        while (canRead() && unquotedChar(peek())) {
            pos++;
        }
        return s.substring(start, pos);
    }

    private String readQuoted() throws CommandSyntaxException {
        char quote = s.charAt(pos++);
        StringBuilder sb = new StringBuilder();
        while (canRead()) {
            char c = s.charAt(pos++);
            if (c == '\\') {
                if (!canRead()) {
                    break;
                }
                char n = s.charAt(pos++);
                if (n != quote && n != '\\') {
                    throw error("Invalid escape sequence '\\" + n + "' in quoted string");
                }
                sb.append(n);
            } else if (c == quote) {
                return sb.toString();
            } else {
                sb.append(c);
            }
        }
        throw error("Unclosed quoted string");
    }

    private String readKey() throws CommandSyntaxException {
        skipWs();
        if (!canRead()) {
            throw error("Expected key");
        }
        char c = peek();
        String key = (c == '"' || c == '\'') ? readQuoted() : readUnquoted();
        // An empty quoted key such as {"":1} is accepted here, while vanilla rejects any empty key
        // with an expected-key error.
        if (key.isEmpty() && !(c == '"' || c == '\'')) {
            throw error("Expected key");
        }
        return key;
    }

    private CompoundTag readCompound() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        skipWs();
        while (canRead() && peek() != '}') {
            String key = readKey();
            expect(':');
            tag.put(key, readValue());
            skipWs();
            if (canRead() && peek() == ',') {
                pos++;
                skipWs();
                continue;
            }
            break;
        }
        expect('}');
        return tag;
    }

    private ListTag readList() throws CommandSyntaxException {
        expect('[');
        ListTag list = new ListTag();
        skipWs();
        while (canRead() && peek() != ']') {
            int at = pos;
            Tag value = readValue();
            if (!list.isEmpty() && list.getElementType() != value.getId()) {
                pos = at;
                throw error("Can't insert tag of type " + value.getId() + " into list of " + list.getElementType());
            }
            list.add(value);
            skipWs();
            if (canRead() && peek() == ',') {
                pos++;
                skipWs();
                continue;
            }
            break;
        }
        expect(']');
        return list;
    }
}
