/*
 * Reads the rune-extraction effect chance and effect list from a JSON object supplied by the
 * caller and keeps them in static fields for the accessors. The accessors reflect the config only
 * after parse has run. Until then the feature reports as enabled, with chance 0 and no entries.
 */
package com.wellebex.glyphborn.config;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Обработка {@code rune_extract_effect_chance} и {@code rune_extract_effects}.
 * <p>
 * Запись списка: {@code amplifier} ограничивается диапазоном 0..255; длительность задаётся
 * {@code duration_ticks} или {@code duration_seconds}.
 */
public final class RuneExtractEffectConfig {

    private static final Logger LOGGER = LogManager.getLogger();

    public record Entry(ResourceLocation effectId, int durationTicks, int amplifier) {
    }

    private static boolean featureEnabled = true;
    private static float chance = 0f;
    private static List<Entry> entries = List.of();

    private RuneExtractEffectConfig() {
    }

    /**
     * Отрицательный {@code rune_extract_effect_chance} — эффекты при извлечении не выдаются (выкл).
     * Иначе функция включена, шанс ограничивается диапазоном 0..1.
     */
    public static void parse(JsonObject root) {
        // Non-negative values are clamped: 1.7 becomes 1, while 0.4 stays 0.4.
        float raw = JsonUtil.getFloat(root, "rune_extract_effect_chance", 0f);
        if (raw < 0f) {
            featureEnabled = false;
            chance = 0f;
        } else {
            featureEnabled = true;
            chance = clamp01(raw);
        }
        // A missing or non-array value yields an empty list rather than keeping the previous
        // entries.
        entries = parseEntries(root.get("rune_extract_effects"));
    }

    public static boolean featureEnabled() {
        return featureEnabled;
    }

    public static float chance() {
        return chance;
    }

    public static List<Entry> entries() {
        return entries;
    }

    private static List<Entry> parseEntries(JsonElement el) {
        if (el == null || !el.isJsonArray()) {
            return List.of();
        }
        JsonArray arr = el.getAsJsonArray();
        List<Entry> out = new ArrayList<>();
        // Each entry needs a usable id, a positive duration and an amplifier key; any missing
        // piece skips only that entry, with a warning.
        for (JsonElement item : arr) {
            if (!item.isJsonObject()) {
                continue;
            }
            JsonObject o = item.getAsJsonObject();
            String idStr = JsonUtil.getString(o, "id", null);
            if (idStr == null || idStr.isBlank()) {
                LOGGER.warn("rune_extract_effects: пропуск записи без id");
                continue;
            }
            ResourceLocation id = ResourceLocation.tryParse(idStr.trim());
            if (id == null) {
                LOGGER.warn("rune_extract_effects: невалидный id «{}»", idStr);
                continue;
            }
            int ticks = resolveDurationTicks(o);
            if (ticks <= 0) {
                LOGGER.warn("rune_extract_effects: пропуск {} — задайте duration_ticks или duration_seconds", id);
                continue;
            }
            if (!o.has("amplifier")) {
                LOGGER.warn("rune_extract_effects: пропуск {} — нет поля amplifier", id);
                continue;
            }
            int amp = o.get("amplifier").getAsInt();
            // Clamped to 0..255: 300 becomes 255 and -3 becomes 0.
            amp = Math.max(0, Math.min(255, amp));
            out.add(new Entry(id, ticks, amp));
        }
        // Wrapped as unmodifiable, so callers of entries() cannot alter the stored list.
        return Collections.unmodifiableList(out);
    }

    /** {@code duration_ticks} важнее, если заданы оба поля. */
    private static int resolveDurationTicks(JsonObject o) {
        boolean hasTicks = o.has("duration_ticks");
        boolean hasSec = o.has("duration_seconds");
        // A non-primitive duration_ticks is ignored and seconds are tried instead; a numeric ticks
        // value is floored at 1, so 0 or -5 still gives 1 tick.
        if (hasTicks) {
            JsonElement el = o.get("duration_ticks");
            if (el != null && el.isJsonPrimitive()) {
                return Math.max(1, el.getAsInt());
            }
        }
        if (hasSec) {
            JsonElement el = o.get("duration_seconds");
            if (el != null && el.isJsonPrimitive()) {
                float sec = el.getAsFloat();
                if (sec > 0f) {
                    // Seconds convert at 20 ticks each: 2.5 gives 50, while 0.01 rounds to 0 and
                    // is lifted to 1.
                    return Math.max(1, Math.round(sec * 20f));
                }
            }
        }
        // 0 signals no usable duration and makes parseEntries skip the entry.
        return 0;
    }

    private static float clamp01(float v) {
        return Math.max(0f, Math.min(1f, v));
    }
}
