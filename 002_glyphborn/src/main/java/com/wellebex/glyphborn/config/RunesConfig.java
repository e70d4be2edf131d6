/*
 * Loads the rune config JSON from the mod config directory and turns it into immutable rune rules
 * kept in a static map keyed by rune id. On first run it copies a bundled default into that
 * directory. A second map records which attributes rune stats mark as percentages. Parsing runs
 * from the root, to the global tier and budget defaults, to each rune entry, and then to its stat
 * rules and grant types. Malformed single entries are logged and skipped, while missing global
 * keys abort the whole parse. load() must run before the lookup methods return anything, and each
 * call replaces both maps.
 */
package com.wellebex.glyphborn.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.wellebex.glyphborn.GlyphbornMod;
import com.wellebex.glyphborn.attribute.PseudoAttributes;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Parses {@code glyphborn_runes.json} into rune rules. */
public final class RunesConfig {
    private static final Logger LOGGER = LogManager.getLogger();
    private static final String FILE_NAME = "glyphborn_runes.json";
    private static final String DEFAULT_RESOURCE = "/default_glyphborn_runes.json";

    /**
     * One stat a rune can roll. After parsing, min is never above max, cost is at least 1, and a
     * blank descName becomes empty.
     */
    public record RuneStatRule(
            ResourceLocation attributeId,
            boolean multiplicative,
            boolean itsPercent,
            float min,
            float max,
            EnumSet<RuleType> types,
            List<String> curiosSlots,
            int weight,
            int cost,
            Optional<String> descName) {
        /**
         * A weight of zero or less marks the stat as guaranteed. A missing "weight" key defaults
         * to 0, so such stats count as guaranteed.
         */
        public boolean isGuaranteed() {
            return weight <= 0;
        }
    }

    /**
     * Rule type granted by this rune.
     * {@code allowedOn} lists the types the grant applies to.
     */
    public record GrantTypeEntry(RuleType grantedType, EnumSet<RuleType> allowedOn) {}

    /**
     * Parsed rune definition. A unic rune holds a single tier with multiplier 1.0 and a budget of
     * 0..0. Other runes take the global defaults, whose tier lists hold exactly tiers_count
     * entries.
     */
    public record RuneRule(
            ResourceLocation id,
            boolean unic,
            int budgetMin,
            int budgetMax,
            List<RuneStatRule> statRules,
            List<Float> tierMultipliers,
            List<Float> tierWeights,
            List<GrantTypeEntry> grantTypes) {
        public int tiersCount() {
            return tierMultipliers.size();
        }

        public float tierMultiplier(int tierIndex) {
            // Out-of-range indexes clamp to the ends. With 3 tiers, index 5 reads tier 2 and index
            // -1 reads tier 0. The parsed lists are never empty, so the get always has an index to
            // read.
            int idx = Math.max(0, Math.min(tierIndex, tierMultipliers.size() - 1));
            return tierMultipliers.get(idx);
        }

        public float tierWeight(int tierIndex) {
            int idx = Math.max(0, Math.min(tierIndex, tierWeights.size() - 1));
            return tierWeights.get(idx);
        }
    }

    /**
     * Shared static state, rewritten only by load().
     */
    private static final Map<ResourceLocation, RuneRule> RUNES = new HashMap<>();
    /**
     * Maps each attribute id seen in any rune stat to whether at least one stat marks it as a
     * percentage.
     */
    private static final Map<ResourceLocation, Boolean> PERCENT_ATTRIBUTES = new HashMap<>();

    /**
     * Tier and budget values read once from the root object and applied to every non-unic rune.
     */
    private record RuneGlobalDefaults(int tiersCount, List<Float> tierMultipliers, List<Float> tierWeights,
                                      int budgetMin, int budgetMax) {}

    private RunesConfig() {}

    public static void load() {
        Path path = ModConfigPaths.file(FILE_NAME);
        try {
            ModConfigPaths.ensureConfigDir();
            // The default is copied only when no file exists, so an existing config is never
            // overwritten.
            if (!Files.exists(path)) {
                writeDefault(path);
            }
        } catch (IOException e) {
            LOGGER.error("Could not prepare rune config file {}", path, e);
            // Clearing here keeps rules from an earlier load from surviving a failed reload.
            RUNES.clear();
            PERCENT_ATTRIBUTES.clear();
            return;
        }

        try {
            JsonElement root = JsonUtil.parseFile(path);
            // Parsing goes into a local map first, so RUNES is never left holding part of a parse.
            // If the parse throws, both maps are cleared below.
            Map<ResourceLocation, RuneRule> parsed = parseRunes(root);
            RUNES.clear();
            RUNES.putAll(parsed);
            rebuildPercentAttributeMap(parsed);
            LOGGER.info("Loaded {} rune rule(s) from {}", RUNES.size(), path);
        } catch (Exception e) {
            LOGGER.error("Failed to parse {}: {}", path, e.getMessage());
            RUNES.clear();
            PERCENT_ATTRIBUTES.clear();
        }
    }

    private static void writeDefault(Path path) {
        // The leading slash makes this an absolute classpath lookup. Files.copy without options
        // fails if the target exists, which the caller ruled out just before.
        try (InputStream in = GlyphbornMod.class.getResourceAsStream(DEFAULT_RESOURCE)) {
            if (in == null) {
                LOGGER.error("Missing classpath resource {}", DEFAULT_RESOURCE);
                return;
            }
            Files.copy(in, path);
        } catch (IOException e) {
            LOGGER.error("Could not write default {}", path, e);
        }
    }

    private static Map<ResourceLocation, RuneRule> parseRunes(JsonElement root) {
        Map<ResourceLocation, RuneRule> out = new HashMap<>();
        // A root that is not an object yields no runes, and so does a missing or non-array "runes"
        // key.
        if (!root.isJsonObject()) return out;
        JsonObject rootObj = root.getAsJsonObject();
        // The defaults are parsed before "runes" is checked. Missing global keys therefore throw
        // out to load() even when there are no runes.
        RuneGlobalDefaults defaults = parseGlobalDefaults(rootObj);
        JsonElement runesEl = rootObj.get("runes");
        if (runesEl == null || !runesEl.isJsonArray()) return out;
        // idx also counts skipped non-object elements, so the logged index matches the element's
        // position in the array.
        int idx = 0;
        for (JsonElement el : runesEl.getAsJsonArray()) {
            if (!el.isJsonObject()) {
                idx++;
                continue;
            }
            try {
                // When two entries share an id, the later one replaces the earlier one.
                parseRune(el.getAsJsonObject(), defaults).ifPresent(r -> out.put(r.id(), r));
            } catch (RuntimeException ex) {
                LOGGER.error("Invalid glyphborn_runes entry at index {}: {}", idx, ex.getMessage());
            }
            idx++;
        }
        return out;
    }

    private static Optional<RuneRule> parseRune(JsonObject obj, RuneGlobalDefaults defaults) {
        String idStr = JsonUtil.getString(obj, "id", null);
        if (idStr == null) return Optional.empty();
        // An id without a namespace is placed under glyphborn by parseRuneId.
        ResourceLocation id = parseRuneId(idStr.trim());
        boolean unic = JsonUtil.getBoolean(obj, "unic", false);
        // unic runes ignore the global tier lists and budget entirely.
        List<Float> tierMultipliers = unic ? List.of(1.0F) : defaults.tierMultipliers();
        List<Float> tierWeights = unic ? List.of(1.0F) : defaults.tierWeights();
        int budgetMin = unic ? 0 : defaults.budgetMin();
        int budgetMax = unic ? 0 : defaults.budgetMax();

        List<RuneStatRule> stats = new ArrayList<>();
        JsonElement statsEl = obj.get("stats");
        if (statsEl != null && statsEl.isJsonArray()) {
            for (JsonElement se : statsEl.getAsJsonArray()) {
                if (se.isJsonObject()) {
                    parseStat(se.getAsJsonObject()).ifPresent(stats::add);
                }
            }
        }

        // A rune with no valid stats is still kept. The warning is its only effect.
        if (stats.isEmpty()) {
            LOGGER.warn("Rune {}: no stats= entries", id);
        }

        List<GrantTypeEntry> grantTypes = parseGrantTypes(obj);
        // The copies make every list held by the record unmodifiable.
        return Optional.of(new RuneRule(id, unic, budgetMin, budgetMax, List.copyOf(stats), List.copyOf(tierMultipliers),
                List.copyOf(tierWeights), List.copyOf(grantTypes)));
    }

    private static List<GrantTypeEntry> parseGrantTypes(JsonObject obj) {
        List<GrantTypeEntry> out = new ArrayList<>();
        JsonElement el = obj.get("grant_types");
        if (el == null || !el.isJsonArray()) {
            return out;
        }
        for (JsonElement item : el.getAsJsonArray()) {
            if (item.isJsonPrimitive()) {
                // Bare string: granted with an empty allowedOn set.
                RuleType.parse(item.getAsString())
                        .ifPresent(rt -> out.add(new GrantTypeEntry(rt, EnumSet.noneOf(RuleType.class))));
            } else if (item.isJsonObject()) {
                JsonObject g = item.getAsJsonObject();
                String grantStr = JsonUtil.getString(g, "grant", null);
                // A missing or unrecognised "grant" value drops the entry without logging.
                if (grantStr == null) continue;
                RuleType grantedType = RuleType.parse(grantStr).orElse(null);
                if (grantedType == null) continue;
                EnumSet<RuleType> allowedOn = EnumSet.noneOf(RuleType.class);
                // Each "on" token adds whatever types parseToken recognises to the same set.
                for (String token : JsonUtil.getStringList(g, "on")) {
                    RuleType.parseToken(token, allowedOn);
                }
                out.add(new GrantTypeEntry(grantedType, allowedOn));
            }
        }
        return out;
    }

    private static Optional<RuneStatRule> parseStat(JsonObject obj) {
        String idStr = JsonUtil.getString(obj, "id", null);
        if (idStr == null) {
            LOGGER.warn("Rune stat without id= skipped");
            return Optional.empty();
        }
        ResourceLocation attrId = ResourceLocation.tryParse(idStr.trim());
        if (attrId == null) {
            LOGGER.warn("Invalid rune attribute id: {}", idStr);
            return Optional.empty();
        }
        // Pseudo attributes skip the registry check. Other ids must be registered, so stats for
        // attributes from absent mods are dropped.
        if (!PseudoAttributes.isPseudo(attrId) && !BuiltInRegistries.ATTRIBUTE.containsKey(attrId)) {
            LOGGER.warn("Rune stat {} skipped (attribute not present, missing mod?)", attrId);
            return Optional.empty();
        }

        boolean mult = JsonUtil.getBoolean(obj, "mult", false);
        boolean itsPercent = JsonUtil.getBoolean(obj, "itspercent", false);
        // The pair is ordered here, so [5, 2] gives min 2 and max 5. A missing key gives 0..0.
        float[] range = JsonUtil.getFloatPair(obj, "base_range", 0f, 0f);
        float min = Math.min(range[0], range[1]);
        float max = Math.max(range[0], range[1]);

        EnumSet<RuleType> types = EnumSet.noneOf(RuleType.class);
        List<String> curiosSlots = new ArrayList<>();
        // Each token both feeds the type set and may name a curios slot. Slots keep their
        // first-seen order without duplicates.
        for (String token : JsonUtil.getStringList(obj, "types")) {
            RuleType.parseToken(token, types);
            RuleType.parseCuriosSlotToken(token).ifPresent(slot -> {
                if (!curiosSlots.contains(slot)) {
                    curiosSlots.add(slot);
                }
            });
        }
        // If no token named a type, the stat applies to every type before normalisation.
        if (types.isEmpty()) {
            types = EnumSet.allOf(RuleType.class);
        }
        types = RuleType.normalizeRuneAffixTypes(types);

        int weight = JsonUtil.getInt(obj, "weight", 0);
        // The cost is floored at 1, so 0 or -3 becomes 1.
        int cost = Math.max(1, JsonUtil.getInt(obj, "cost", 1));
        String descRaw = JsonUtil.getString(obj, "descName", null);
        Optional<String> descName = descRaw != null && !descRaw.isBlank() ? Optional.of(descRaw.trim()) : Optional.empty();

        return Optional.of(new RuneStatRule(attrId, mult, itsPercent, min, max, types, List.copyOf(curiosSlots), weight, cost, descName));
    }

    private static RuneGlobalDefaults parseGlobalDefaults(JsonObject rootObj) {
        // All four keys must be present. Their values are validated and repaired below.
        boolean hasTiers = rootObj.has("tiers_count")
                && rootObj.has("tier_multipliers")
                && rootObj.has("tier_weights")
                && rootObj.has("budget");
        if (!hasTiers) {
            throw new IllegalArgumentException("glyphborn_runes: required global keys missing (tiers_count, tier_multipliers, tier_weights, budget)");
        }
        // A missing or sub-1 tiers_count is raised to 1.
        int tiersCount = Math.max(1, JsonUtil.getInt(rootObj, "tiers_count", 0));
        if (tiersCount <= 0) throw new IllegalArgumentException("glyphborn_runes: tiers_count must be >= 1");
        List<Float> multipliers = JsonUtil.getFloatList(rootObj, "tier_multipliers");
        if (multipliers.isEmpty()) throw new IllegalArgumentException("glyphborn_runes: tier_multipliers must not be empty");
        multipliers = new ArrayList<>(multipliers);
        List<Float> weights = JsonUtil.getFloatList(rootObj, "tier_weights");
        if (weights.isEmpty()) throw new IllegalArgumentException("glyphborn_runes: tier_weights must not be empty");
        weights = new ArrayList<>(weights);
        // Non-positive entries become 1, so [0, 2, -1] becomes [1, 2, 1]. This runs before resize
        // so that the fill value taken from the last entry is positive.
        normalizePositive(multipliers, 1f);
        normalizePositive(weights, 1f);
        // The lists are padded with their last value or truncated to tiersCount. With tiersCount
        // 4, [1, 1.5] becomes [1, 1.5, 1.5, 1.5].
        multipliers = resize(multipliers, tiersCount, multipliers.get(multipliers.size() - 1));
        weights = resize(weights, tiersCount, weights.get(weights.size() - 1));

        int[] budgetPair = JsonUtil.getIntPair(rootObj, "budget", 9, 15);
        // Budget ends are ordered and the minimum is floored at 0, so [20, -5] gives 0..20 and
        // [12, 7] gives 7..12.
        int budgetMin = Math.max(0, Math.min(budgetPair[0], budgetPair[1]));
        int budgetMax = Math.max(budgetMin, Math.max(budgetPair[0], budgetPair[1]));
        return new RuneGlobalDefaults(tiersCount, List.copyOf(multipliers), List.copyOf(weights), budgetMin, budgetMax);
    }

    private static void normalizePositive(List<Float> values, float fallback) {
        for (int i = 0; i < values.size(); i++) {
            float v = values.get(i);
            values.set(i, v > 0f ? v : fallback);
        }
    }

    private static List<Float> resize(List<Float> in, int targetSize, float fill) {
        List<Float> out = new ArrayList<>(in);
        // Truncation copies the sublist rather than returning a view of the input.
        if (targetSize < out.size()) return new ArrayList<>(out.subList(0, targetSize));
        while (out.size() < targetSize) {
            out.add(fill);
        }
        return out;
    }

    private static ResourceLocation parseRuneId(String raw) {
        // A colon means the namespace is given. Otherwise "fire" becomes glyphborn:fire.
        if (raw.contains(":")) {
            return ResourceLocationParser.parse(raw);
        }
        return ResourceLocation.fromNamespaceAndPath("glyphborn", raw);
    }

    private static void rebuildPercentAttributeMap(Map<ResourceLocation, RuneRule> source) {
        // true always wins over false, whatever the iteration order. put(true) overwrites an
        // earlier false, and putIfAbsent(false) never overwrites a true.
        PERCENT_ATTRIBUTES.clear();
        for (RuneRule rule : source.values()) {
            for (RuneStatRule stat : rule.statRules()) {
                if (stat.itsPercent()) {
                    PERCENT_ATTRIBUTES.put(stat.attributeId(), true);
                } else {
                    PERCENT_ATTRIBUTES.putIfAbsent(stat.attributeId(), false);
                }
            }
        }
    }

    public static Optional<RuneRule> find(ResourceLocation id) {
        return Optional.ofNullable(RUNES.get(id));
    }

    public static Collection<RuneRule> allRules() {
        // A read-only live view of the map values, so it reflects later reloads and must not be
        // iterated during load().
        return Collections.unmodifiableCollection(RUNES.values());
    }

    public static boolean isPercentAttribute(ResourceLocation id) {
        // Null ids and ids no rune stat mentions read as not percent.
        return id != null && PERCENT_ATTRIBUTES.getOrDefault(id, false);
    }

    public static boolean hasPercentOverride(ResourceLocation id) {
        // True for any attribute some rune stat mentions, whether or not it is marked percent.
        // This lets callers tell an explicit false from an unknown attribute.
        return id != null && PERCENT_ATTRIBUTES.containsKey(id);
    }
}
