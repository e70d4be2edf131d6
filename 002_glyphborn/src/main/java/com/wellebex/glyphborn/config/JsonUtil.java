package com.wellebex.glyphborn.config;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Small Gson helpers shared by the config readers: each getter falls back to its default
 * when the key is absent or not of the expected kind.
 */
public final class JsonUtil {

    private JsonUtil() {}

    /** Reads and parses a JSON file; a syntax error surfaces as Gson's runtime exception. */
    public static JsonElement parseFile(Path path) throws IOException {
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    public static boolean getBoolean(JsonObject obj, String key, boolean def) {
        JsonElement e = obj.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : def;
    }

    public static float getFloat(JsonObject obj, String key, float def) {
        JsonElement e = obj.get(key);
        return isNumber(e) ? e.getAsFloat() : def;
    }

    public static int getInt(JsonObject obj, String key, int def) {
        JsonElement e = obj.get(key);
        return isNumber(e) ? e.getAsInt() : def;
    }

    public static String getString(JsonObject obj, String key, String def) {
        JsonElement e = obj.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() ? e.getAsString() : def;
    }

    /** String elements of the array under {@code key}; empty when absent. */
    public static List<String> getStringList(JsonObject obj, String key) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : array(obj, key)) {
            if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
                out.add(e.getAsString());
            }
        }
        return out;
    }

    /** Number elements of the array under {@code key}; empty when absent. */
    public static List<Float> getFloatList(JsonObject obj, String key) {
        List<Float> out = new ArrayList<>();
        for (JsonElement e : array(obj, key)) {
            if (isNumber(e)) {
                out.add(e.getAsFloat());
            }
        }
        return out;
    }

    /** A {@code [a, b]} array of numbers, or the two defaults. */
    public static int[] getIntPair(JsonObject obj, String key, int defA, int defB) {
        JsonArray arr = array(obj, key);
        if (arr.size() == 2 && isNumber(arr.get(0)) && isNumber(arr.get(1))) {
            return new int[]{arr.get(0).getAsInt(), arr.get(1).getAsInt()};
        }
        return new int[]{defA, defB};
    }

    /** A {@code [a, b]} array of numbers, or the two defaults. */
    public static float[] getFloatPair(JsonObject obj, String key, float defA, float defB) {
        JsonArray arr = array(obj, key);
        if (arr.size() == 2 && isNumber(arr.get(0)) && isNumber(arr.get(1))) {
            return new float[]{arr.get(0).getAsFloat(), arr.get(1).getAsFloat()};
        }
        return new float[]{defA, defB};
    }

    private static JsonArray array(JsonObject obj, String key) {
        JsonElement e = obj.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static boolean isNumber(JsonElement e) {
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber();
    }
}
