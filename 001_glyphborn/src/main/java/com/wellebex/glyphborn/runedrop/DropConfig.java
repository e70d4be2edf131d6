/*
 * Holds the mob rune-drop settings as static fields that start at built-in defaults and are
 * overwritten when load reads a JSON file from the mod's config folder. load parses the file and
 * passes its root object to parse. parse reads each key, clamps it into a valid range, and
 * replaces the dimension map, whitelist and blacklist with new collections. Other code reads the
 * values only through the static getters, which return read-only views of the collections. Values
 * hold until the next successful load; nothing here resets them.
 */
package com.wellebex.glyphborn.runedrop;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.wellebex.glyphborn.config.JsonUtil;
import com.wellebex.glyphborn.config.ModConfigPaths;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class DropConfig {

    private static final Logger LOGGER = LogManager.getLogger();
    private static final String FILE_NAME = "glyphborn_common.json";

    /**
     * The curve choices read from the drop_chance_curve, drop_budget_curve and
     * rune_tier_cost_curve keys.
     */
    public enum DropCurve {
        LINEAR, SQRT, LOGISTIC
    }

    /**
     * Per-dimension factors read from dimension_multipliers. Each defaults to 1.0 and is never
     * negative.
     */
    public record DimMultiplier(float chance, float budget) {}

    /**
     * Pool entries that do not parse as ids are left out. chance is clamped to 0..1 with a default
     * of 0.04, and sharedChance defaults to true.
     */
    public record UniqueRuneConfig(
            List<ResourceLocation> pool,
            boolean sharedChance,
            float chance) {}

    /**
     * An entry is only built when it has a non-blank id. chanceOverride defaults to -1, budgetAdd
     * to 0, ignoreFormula to false, and extraRolls to 0 with no value below 0. The id is trimmed
     * but keeps its case, unlike blacklist entries.
     */
    public record WhitelistEntry(
            String id,
            float chanceOverride,
            float budgetAdd,
            boolean ignoreFormula,
            int extraRolls,
            Optional<UniqueRuneConfig> uniqueRunes) {}

    /**
     * These defaults apply until load finds a file. parse passes each current value as the
     * fallback, so a scalar key missing from the file keeps the value the field already had.
     */
    private static boolean onlyHostile = true;
    private static boolean ignoreSpawner = true;
    private static boolean requirePlayerKill = true;
    private static boolean allowTamedKill = true;
    private static float lootingBonusPerLevel = 0.03f;
    private static float dropHealthFloor = 8.0f;
    private static float dropHealthCeiling = 200.0f;
    private static float dropChanceMin = 0.003f;
    private static float dropChanceMax = 0.35f;
    private static DropCurve dropChanceCurve = DropCurve.SQRT;
    private static float sizeChanceBonusMax = 0.20f;
    private static float baseDropBudget = 4.0f;
    private static float dropBudgetCap = 20.0f;
    private static DropCurve dropBudgetCurve = DropCurve.SQRT;
    private static float sizeBudgetBonusMax = 0.25f;
    private static float runeTierCostMin = 3.0f;
    private static float runeTierCostMax = 15.0f;
    private static DropCurve runeTierCostCurve = DropCurve.LINEAR;
    private static int maxDropsPerKill = 4;
    /**
     * parse replaces these with new collections rather than clearing them.
     */
    private static Map<ResourceLocation, DimMultiplier> dimensionMultipliers = new HashMap<>();
    private static List<WhitelistEntry> whitelist = new ArrayList<>();
    private static Set<String> blacklist = new HashSet<>();

    private DropConfig() {}

    /**
     * A missing file keeps the current values. A root that is not a JSON object is ignored without
     * any log entry.
     */
    public static void load() {
        Path path = ModConfigPaths.file(FILE_NAME);
        if (!Files.exists(path)) {
            LOGGER.info("DropConfig: {} not found, using defaults", path);
            return;
        }
        try {
            JsonElement root = JsonUtil.parseFile(path);
            if (!root.isJsonObject()) return;
            parse(root.getAsJsonObject());
            LOGGER.info("DropConfig: drop settings loaded from {}", path);
        } catch (IOException e) {
            LOGGER.error("DropConfig: failed to read {}: {}", path, e.getMessage());
        } catch (Exception e) {
            // parse writes each field as soon as it reads it. A failure part-way therefore leaves
            // the earlier fields with new values and the later ones with their old values.
            LOGGER.error("DropConfig: failed to parse {}: {}", path, e.getMessage());
        }
    }

    private static void parse(JsonObject obj) {
        onlyHostile = JsonUtil.getBoolean(obj, "only_hostile", onlyHostile);
        ignoreSpawner = JsonUtil.getBoolean(obj, "ignore_spawner", ignoreSpawner);
        requirePlayerKill = JsonUtil.getBoolean(obj, "require_player_kill", requirePlayerKill);
        allowTamedKill = JsonUtil.getBoolean(obj, "allow_tamed_kill", allowTamedKill);
        lootingBonusPerLevel = Math.max(0f, JsonUtil.getFloat(obj, "looting_bonus_per_level",
                lootingBonusPerLevel));

        // The ceiling is kept at least 1 above the floor: a floor of 8 with a ceiling of 5 gives a
        // ceiling of 9.
        dropHealthFloor = Math.max(0f, JsonUtil.getFloat(obj, "drop_health_floor", dropHealthFloor));
        dropHealthCeiling = Math.max(dropHealthFloor + 1f,
                JsonUtil.getFloat(obj, "drop_health_ceiling", dropHealthCeiling));
        // Each chance bound is clamped to 0..1 on its own.
        dropChanceMin = clamp01(JsonUtil.getFloat(obj, "drop_chance_min", dropChanceMin));
        dropChanceMax = clamp01(JsonUtil.getFloat(obj, "drop_chance_max", dropChanceMax));
        // Curve keys fall back to a fixed name rather than to the current field. A curve key
        // missing on reload therefore resets to sqrt, or to linear for the tier cost.
        dropChanceCurve = parseCurve(JsonUtil.getString(obj, "drop_chance_curve", "sqrt"));
        sizeChanceBonusMax = Math.max(0f, JsonUtil.getFloat(obj, "size_chance_bonus_max",
                sizeChanceBonusMax));

        baseDropBudget = Math.max(0f, JsonUtil.getFloat(obj, "base_drop_budget", baseDropBudget));
        // The cap never goes below the base budget. For example, a base of 4 with a cap of 2 gives
        // a cap of 4.
        dropBudgetCap = Math.max(baseDropBudget,
                JsonUtil.getFloat(obj, "drop_budget_cap", dropBudgetCap));
        dropBudgetCurve = parseCurve(JsonUtil.getString(obj, "drop_budget_curve", "sqrt"));
        sizeBudgetBonusMax = Math.max(0f, JsonUtil.getFloat(obj, "size_budget_bonus_max",
                sizeBudgetBonusMax));

        // The tier cost min is raised to at least 0.1, and the max to at least the min.
        runeTierCostMin = Math.max(0.1f, JsonUtil.getFloat(obj, "rune_tier_cost_min",
                runeTierCostMin));
        runeTierCostMax = Math.max(runeTierCostMin,
                JsonUtil.getFloat(obj, "rune_tier_cost_max", runeTierCostMax));
        runeTierCostCurve = parseCurve(JsonUtil.getString(obj, "rune_tier_cost_curve", "linear"));
        maxDropsPerKill = Math.max(0, JsonUtil.getInt(obj, "max_drops_per_kill", maxDropsPerKill));

        dimensionMultipliers = parseDimMultipliers(obj);
        whitelist = parseWhitelist(obj);
        blacklist = parseBlacklist(obj);
    }

    private static Map<ResourceLocation, DimMultiplier> parseDimMultipliers(JsonObject obj) {
        Map<ResourceLocation, DimMultiplier> map = new HashMap<>();
        JsonElement el = obj.get("dimension_multipliers");
        if (el == null || !el.isJsonObject()) return map;
        for (Map.Entry<String, JsonElement> entry : el.getAsJsonObject().entrySet()) {
            // An entry is skipped when its key yields no id (null) or its value is not an object.
            // One bad entry does not stop the rest.
            ResourceLocation dimId = ResourceLocation.m_135820_(entry.getKey());
            if (dimId == null || !entry.getValue().isJsonObject()) continue;
            JsonObject dm = entry.getValue().getAsJsonObject();
            // A missing factor means 1.0, and a negative factor becomes 0.
            float c = Math.max(0f, JsonUtil.getFloat(dm, "chance", 1.0f));
            float b = Math.max(0f, JsonUtil.getFloat(dm, "budget", 1.0f));
            map.put(dimId, new DimMultiplier(c, b));
        }
        return map;
    }

    private static List<WhitelistEntry> parseWhitelist(JsonObject obj) {
        List<WhitelistEntry> list = new ArrayList<>();
        JsonElement el = obj.get("whitelist");
        if (el == null || !el.isJsonArray()) return list;
        for (JsonElement item : el.getAsJsonArray()) {
            if (!item.isJsonObject()) continue;
            JsonObject e = item.getAsJsonObject();
            String id = JsonUtil.getString(e, "id", null);
            if (id == null || id.isBlank()) continue;
            float chanceOverride = JsonUtil.getFloat(e, "chance_override", -1.0f);
            float budgetAdd = JsonUtil.getFloat(e, "budget_add", 0f);
            boolean ignoreFormula = JsonUtil.getBoolean(e, "ignore_formula", false);
            int extraRolls = Math.max(0, JsonUtil.getInt(e, "extra_rolls", 0));
            Optional<UniqueRuneConfig> uniqueRunes = parseUniqueRuneConfig(e);
            list.add(new WhitelistEntry(id.trim(), chanceOverride, budgetAdd, ignoreFormula,
                    extraRolls, uniqueRunes));
        }
        return list;
    }

    private static Optional<UniqueRuneConfig> parseUniqueRuneConfig(JsonObject entry) {
        JsonElement el = entry.get("unique_runes");
        if (el == null || !el.isJsonObject()) {
            return Optional.empty();
        }
        JsonObject ur = el.getAsJsonObject();
        List<ResourceLocation> pool = new ArrayList<>();
        JsonElement poolEl = ur.get("pool");
        if (poolEl != null && poolEl.isJsonArray()) {
            for (JsonElement p : poolEl.getAsJsonArray()) {
                if (p.isJsonPrimitive()) {
                    ResourceLocation rl = ResourceLocation.m_135820_(p.getAsString());
                    if (rl != null) pool.add(rl);
                }
            }
        }
        boolean shared = JsonUtil.getBoolean(ur, "shared_chance", true);
        float chance = clamp01(JsonUtil.getFloat(ur, "chance", 0.04f));
        // List.copyOf makes the pool immutable, so the record's list cannot change after parsing.
        return Optional.of(new UniqueRuneConfig(List.copyOf(pool), shared, chance));
    }

    private static Set<String> parseBlacklist(JsonObject obj) {
        Set<String> set = new HashSet<>();
        for (String s : JsonUtil.getStringList(obj, "blacklist")) {
            if (s != null && !s.isBlank()) {
                // Entries are trimmed and lower-cased with the root locale, so the set only ever
                // holds lower-case strings.
                set.add(s.trim().toLowerCase(Locale.ROOT));
            }
        }
        return set;
    }

    private static DropCurve parseCurve(String s) {
        // A null or unknown name yields LINEAR. Matching ignores case and surrounding spaces.
        if (s == null) return DropCurve.LINEAR;
        return switch (s.trim().toLowerCase(Locale.ROOT)) {
            case "sqrt" -> DropCurve.SQRT;
            case "logistic" -> DropCurve.LOGISTIC;
            default -> DropCurve.LINEAR;
        };
    }

    private static float clamp01(float v) {
        // For example, 1.4 becomes 1 and -0.2 becomes 0.
        return Math.max(0f, Math.min(1f, v));
    }

    public static boolean onlyHostile() {
        return onlyHostile;
    }

    public static boolean ignoreSpawner() {
        return ignoreSpawner;
    }

    public static boolean requirePlayerKill() {
        return requirePlayerKill;
    }

    public static boolean allowTamedKill() {
        return allowTamedKill;
    }

    public static float lootingBonusPerLevel() {
        return lootingBonusPerLevel;
    }

    public static float dropHealthFloor() {
        return dropHealthFloor;
    }

    public static float dropHealthCeiling() {
        return dropHealthCeiling;
    }

    public static float dropChanceMin() {
        return dropChanceMin;
    }

    public static float dropChanceMax() {
        return dropChanceMax;
    }

    public static DropCurve dropChanceCurve() {
        return dropChanceCurve;
    }

    public static float sizeChanceBonusMax() {
        return sizeChanceBonusMax;
    }

    public static float baseDropBudget() {
        return baseDropBudget;
    }

    public static float dropBudgetCap() {
        return dropBudgetCap;
    }

    public static DropCurve dropBudgetCurve() {
        return dropBudgetCurve;
    }

    public static float sizeBudgetBonusMax() {
        return sizeBudgetBonusMax;
    }

    public static float runeTierCostMin() {
        return runeTierCostMin;
    }

    public static float runeTierCostMax() {
        return runeTierCostMax;
    }

    public static DropCurve runeTierCostCurve() {
        return runeTierCostCurve;
    }

    public static int maxDropsPerKill() {
        return maxDropsPerKill;
    }

    public static Map<ResourceLocation, DimMultiplier> dimensionMultipliers() {
        // The read-only view wraps the map current at call time. Because parse swaps in a new map,
        // a view taken before a reload keeps showing the old entries.
        return Collections.unmodifiableMap(dimensionMultipliers);
    }

    public static List<WhitelistEntry> whitelist() {
        // Like dimensionMultipliers, this is a read-only view of whichever list is current when it
        // is called.
        return Collections.unmodifiableList(whitelist);
    }

    public static Set<String> blacklist() {
        return Collections.unmodifiableSet(blacklist);
    }
}
