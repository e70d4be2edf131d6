/*
 * Loads global tuning values for runic nail and field repair penalties, reagent slots and reagent
 * items from a JSON file in the mod config directory, copying a bundled default there first when
 * the file is absent. Values live in static fields shared by every caller and are replaced on each
 * call to load, so the getters return the field initializers until load has run. The reagent map
 * is swapped as a whole for a new unmodifiable map rather than edited in place. Read and parse
 * failures are logged, and any values not yet reached keep what they held before.
 */
package com.wellebex.glyphborn.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.wellebex.glyphborn.GlyphbornMod;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Global common config. File: {@code glyphborn_common.json}
 */
public final class CommonConfig {
    private static final Logger LOGGER = LogManager.getLogger();
    private static final String FILE_NAME = "glyphborn_common.json";
    /**
     * The leading slash makes getResourceAsStream resolve from the classpath root rather than from
     * the package of GlyphbornMod.
     */
    private static final String DEFAULT_RESOURCE = "/default_" + FILE_NAME;

    /**
     * These initial values stay in effect when the file cannot be prepared or its root is not a
     * JSON object.
     */
    private static float runicNailFlatPenalty = 20.0F;
    private static float runicNailPercentPenalty = 0.08F;
    private static float fieldRepairPercent = 0.35F;
    private static float fieldRepairFlatPenalty = 12.0F;

    private static int reagentSlots = 4;
    
    public enum ReagentEffectType {
        BASE,
        TIER_REROLL,
        AMPLIFICATION,
        TARGET_WORST,
        TARGET_BEST,
        REFORGE,
        REDEFINITION,
        CORRUPTION
    }

    /**
     * Starts empty, so isReagentModifier answers false for every item until load has installed the
     * parsed map.
     */
    private static Map<ResourceLocation, ReagentEffectType> reagentModifiers = new HashMap<>();

    private CommonConfig() {
    }

    public static void load() {
        Path path = ModConfigPaths.file(FILE_NAME);
        try {
            ModConfigPaths.ensureConfigDir();
            if (!Files.exists(path)) {
                writeDefault(path);
            }
        } catch (IOException e) {
            LOGGER.error("Could not prepare config file {}", path, e);
            // Parsing is skipped entirely, leaving every current value unchanged.
            return;
        }
        try {
            JsonElement root = JsonUtil.parseFile(path);
            if (!root.isJsonObject()) {
                LOGGER.warn("{} is not a JSON object, using defaults", path);
                return;
            }
            JsonObject obj = root.getAsJsonObject();

            // The current field value is passed as the fallback so a missing key keeps the
            // previous value; negatives are raised to zero, e.g. -5 becomes 0.
            runicNailFlatPenalty = clampMin(JsonUtil.getFloat(obj, "runic_nail_flat_penalty", runicNailFlatPenalty), 0.0F);
            runicNailPercentPenalty = clampMin(JsonUtil.getFloat(obj, "runic_nail_percent_penalty", runicNailPercentPenalty), 0.0F);

            // Kept within 0..1, e.g. 1.4 becomes 1.0 and -0.2 becomes 0.
            fieldRepairPercent = clamp(JsonUtil.getFloat(obj, "field_repair_percent", fieldRepairPercent), 0.0F, 1.0F);
            fieldRepairFlatPenalty = clampMin(JsonUtil.getFloat(obj, "field_repair_flat_penalty", fieldRepairFlatPenalty), 0.0F);

            RuneExtractEffectConfig.parse(obj);

            // Unlike the floats, the fallback is a fixed 4 rather than the current value, and 0 or
            // any negative becomes 1.
            reagentSlots = Math.max(1, JsonUtil.getInt(obj, "reagent_slots", 4));
            reagentModifiers = parseReagentModifiers(obj);

            LOGGER.info("Loaded common config from {}", path);
        } catch (Exception e) {
            LOGGER.error("Failed to parse {}: {}", path, e.getMessage());
        }
    }

    private static void writeDefault(Path path) {
        try (InputStream in = GlyphbornMod.class.getResourceAsStream(DEFAULT_RESOURCE)) {
            if (in == null) {
                LOGGER.error("Missing classpath resource {}", DEFAULT_RESOURCE);
                return;
            }
            // Files.copy without options throws if the target exists; load only calls this after
            // seeing the file is absent.
            Files.copy(in, path);
        } catch (IOException e) {
            LOGGER.error("Could not write default {}", path, e);
        }
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    private static float clampMin(float value, float min) {
        return Math.max(min, value);
    }

    public static float runicNailFlatPenalty() {
        return runicNailFlatPenalty;
    }

    public static float runicNailPercentPenalty() {
        return runicNailPercentPenalty;
    }

    public static float fieldRepairPercent() {
        return fieldRepairPercent;
    }

    public static float fieldRepairFlatPenalty() {
        return fieldRepairFlatPenalty;
    }

    public static int reagentSlots() {
        return reagentSlots;
    }

    public static Map<ResourceLocation, ReagentEffectType> reagentModifiers() {
        return reagentModifiers;
    }

    public static boolean isReagentModifier(ResourceLocation itemId) {
        return itemId != null && reagentModifiers.containsKey(itemId);
    }

    /**
     * Returns null both for a null id and for an item that is not listed, so callers cannot tell
     * the two apart.
     */
    public static ReagentEffectType getReagentEffect(ResourceLocation itemId) {
        return itemId == null ? null : reagentModifiers.get(itemId);
    }

    /**
     * An object maps item ids to effect names, an array lists items that all get BASE, and a
     * missing key or an empty result falls back to the same seven built-in entries.
     */
    private static Map<ResourceLocation, ReagentEffectType> parseReagentModifiers(JsonObject obj) {
        Map<ResourceLocation, ReagentEffectType> out = new HashMap<>();
        if (!obj.has("reagent_modifiers")) {
            LOGGER.warn("reagent_modifiers missing from config, using hardcoded defaults for compatibility");
            out.put(new ResourceLocation("minecraft", "iron_ingot"), ReagentEffectType.TIER_REROLL);
            out.put(new ResourceLocation("minecraft", "gold_ingot"), ReagentEffectType.AMPLIFICATION);
            out.put(new ResourceLocation("minecraft", "copper_ingot"), ReagentEffectType.TARGET_WORST);
            out.put(new ResourceLocation("minecraft", "diamond"), ReagentEffectType.TARGET_BEST);
            out.put(new ResourceLocation("minecraft", "emerald"), ReagentEffectType.REFORGE);
            out.put(new ResourceLocation("minecraft", "netherite_ingot"), ReagentEffectType.REDEFINITION);
            out.put(new ResourceLocation("minecraft", "ghast_tear"), ReagentEffectType.CORRUPTION);
            return Collections.unmodifiableMap(out);
        }
        JsonElement mods = obj.get("reagent_modifiers");
        if (mods.isJsonObject()) {
            JsonObject modsObj = mods.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : modsObj.entrySet()) {
                // Keys for which m_135820_ returns null are skipped without a warning.
                ResourceLocation id = ResourceLocation.m_135820_(entry.getKey());
                if (id == null)
                    continue;
                // A value Gson cannot read as a string throws here; that exception leaves this
                // method and is caught in load.
                String effectName = entry.getValue().getAsString();
                try {
                    // Upper-casing with Locale.ROOT lets "tier_reroll" match TIER_REROLL whatever
                    // the default locale is.
                    ReagentEffectType effect = ReagentEffectType.valueOf(effectName.toUpperCase(Locale.ROOT));
                    out.put(id, effect);
                } catch (IllegalArgumentException e) {
                    // Only this entry is dropped; the remaining entries still load.
                    LOGGER.warn("Unknown reagent effect type: {} for item {}", effectName, id);
                }
            }
        } else if (mods.isJsonArray()) {
            // Array format: every listed item defaults to BASE
            for (JsonElement e : mods.getAsJsonArray()) {
                ResourceLocation id = ResourceLocation.m_135820_(e.getAsString());
                if (id != null)
                    out.put(id, ReagentEffectType.BASE);
            }
        }

        // Reached for an empty object or array, for entries that were all rejected, or when the
        // value is neither an object nor an array.
        if (out.isEmpty()) {
            LOGGER.warn("reagent_modifiers is empty, using hardcoded defaults for compatibility");
            out.put(new ResourceLocation("minecraft", "iron_ingot"), ReagentEffectType.TIER_REROLL);
            out.put(new ResourceLocation("minecraft", "gold_ingot"), ReagentEffectType.AMPLIFICATION);
            out.put(new ResourceLocation("minecraft", "copper_ingot"), ReagentEffectType.TARGET_WORST);
            out.put(new ResourceLocation("minecraft", "diamond"), ReagentEffectType.TARGET_BEST);
            out.put(new ResourceLocation("minecraft", "emerald"), ReagentEffectType.REFORGE);
            out.put(new ResourceLocation("minecraft", "netherite_ingot"), ReagentEffectType.REDEFINITION);
            out.put(new ResourceLocation("minecraft", "ghast_tear"), ReagentEffectType.CORRUPTION);
        }

        return Collections.unmodifiableMap(out);
    }
}
