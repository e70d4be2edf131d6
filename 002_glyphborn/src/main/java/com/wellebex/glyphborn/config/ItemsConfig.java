/*
 * Loads item rules and item tier settings from a JSON file in the mod's config folder into static
 * fields, copying a bundled default into place when the file is absent. load() prepares the file,
 * then parses rules, tier weights, width growth and overlap in that order, and any exception in
 * that step resets every value to its built-in default. Each rule is built by parseRule, which
 * merges per-attribute entries through MergedAttrRoll and drops rules with no items, no valid
 * types or no usable rolls. findRule and the accessors read the last loaded values, so until
 * load() runs they see only the defaults.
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
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * {@code glyphborn_items.json} — правила атрибутов предметов и настройки тиров предметов.
 */
public final class ItemsConfig {

    private static final Logger LOGGER = LogManager.getLogger();
    private static final String FILE_NAME = "glyphborn_items.json";
    private static final String DEFAULT_RESOURCE = "/default_glyphborn_items.json";

    /**
     * Floor for multiplicative bounds, so a base_range offset of -1 or less still yields a
     * positive factor; the ceiling imposes no practical limit.
     */
    private static final float MIN_MULT = 0.01f;
    private static final float MAX_MULT = Float.MAX_VALUE;

    /**
     * Replaced wholesale on each load with unmodifiable lists, so a reader holding an earlier list
     * never sees it change.
     */
    private static List<ItemAttributeRule> rules = List.of();
    /**
     * Built-in tier defaults, restated in load's fallback and in the parse helpers; they must be
     * changed together to stay consistent.
     */
    private static List<Float> itemTierWeights = List.of(35f, 28f, 20f, 14f);
    private static float itemTierWidthGrowth = 1.7f;
    private static float itemTierOverlap = 0.7f;

    private ItemsConfig() {}

    public static void load() {
        Path path = ModConfigPaths.file(FILE_NAME);
        try {
            ModConfigPaths.ensureConfigDir();
            // Only a missing file is replaced; an existing user file is never overwritten.
            if (!Files.exists(path)) {
                writeDefault(path);
            }
        } catch (IOException e) {
            // On this path only rules are cleared; the tier settings keep whatever values they
            // held before.
            LOGGER.error("Could not prepare config file {}", path, e);
            rules = List.of();
            return;
        }

        try {
            // Fields are assigned one by one, but the catch below resets all four, so a failure
            // partway never leaves a mix of new and default values.
            JsonElement root = JsonUtil.parseFile(path);
            rules = List.copyOf(parseRules(root));
            itemTierWeights = List.copyOf(parseItemTierWeights(root));
            itemTierWidthGrowth = parseItemTierWidthGrowth(root);
            itemTierOverlap = parseItemTierOverlap(root);
            // Runs after rules is assigned and only logs warnings, so a cross-rule itspercent
            // clash never rejects the load.
            validatePercentConflicts(rules);
            LOGGER.info("Loaded {} item stat rule(s) from {}, {} item tiers", rules.size(), path, itemTierWeights.size());
        } catch (Exception e) {
            LOGGER.error("Failed to parse {}: {}", path, e.getMessage());
            rules = List.of();
            itemTierWeights = List.of(35f, 28f, 20f, 14f);
            itemTierWidthGrowth = 1.7f;
            itemTierOverlap = 0.7f;
        }
    }

    private static void writeDefault(Path path) {
        // The leading slash makes the resource path absolute on the classpath rather than relative
        // to the mod class's package.
        try (InputStream in = GlyphbornMod.class.getResourceAsStream(DEFAULT_RESOURCE)) {
            if (in == null) {
                LOGGER.error("Missing classpath resource {}", DEFAULT_RESOURCE);
                return;
            }
            // Files.copy without options fails if the target already exists; load only calls this
            // after checking that it does not.
            Files.copy(in, path);
        } catch (IOException e) {
            LOGGER.error("Could not write default {}", path, e);
        }
    }

    private static float parseItemTierWidthGrowth(JsonElement root) {
        // Missing, non-object or non-primitive input yields the default; a non-numeric string
        // makes getAsFloat throw, which is also mapped to the default.
        if (!root.isJsonObject()) return 1.7f;
        JsonElement el = root.getAsJsonObject().get("item_tier_width_growth");
        if (el == null || !el.isJsonPrimitive()) return 1.7f;
        try {
            // Floored just above 1: 0.5 becomes 1.01, while 2.0 stays 2.0.
            return Math.max(1.01f, el.getAsFloat());
        } catch (Exception e) {
            return 1.7f;
        }
    }

    private static float parseItemTierOverlap(JsonElement root) {
        if (!root.isJsonObject()) return 0.7f;
        JsonElement el = root.getAsJsonObject().get("item_tier_overlap");
        if (el == null || !el.isJsonPrimitive()) return 0.7f;
        try {
            // Clamped into [0, 0.99]: 1.5 gives 0.99 and -0.2 gives 0.
            return clamp(el.getAsFloat(), 0f, 0.99f);
        } catch (Exception e) {
            return 0.7f;
        }
    }

    private static List<Float> parseItemTierWeights(JsonElement root) {
        List<Float> out = new ArrayList<>();
        if (!root.isJsonObject()) return List.of(35f, 28f, 20f, 14f);
        JsonElement el = root.getAsJsonObject().get("item_tier_weights");
        if (el != null && el.isJsonArray()) {
            // Each element is checked on its own: [10, 0, "x", 5] keeps 10 and 5 and drops the
            // zero and the string.
            for (JsonElement w : el.getAsJsonArray()) {
                try {
                    float v = w.getAsFloat();
                    if (v > 0f) {
                        out.add(v);
                    }
                } catch (Exception e) {
                    // нечисловые веса пропускаются
                }
            }
        }
        // An absent array, or one with no positive numbers, falls back to the defaults, so the
        // tier count is never zero.
        return out.isEmpty() ? List.of(35f, 28f, 20f, 14f) : out;
    }

    private static List<ItemAttributeRule> parseRules(JsonElement root) {
        List<ItemAttributeRule> out = new ArrayList<>();
        if (!root.isJsonObject()) return out;
        JsonElement rulesEl = root.getAsJsonObject().get("rules");
        if (rulesEl == null || !rulesEl.isJsonArray()) return out;

        // idx counts every array element, skipped or not, so the logged index matches the
        // element's position in the JSON array.
        int idx = 0;
        for (JsonElement el : rulesEl.getAsJsonArray()) {
            if (!el.isJsonObject()) {
                idx++;
                continue;
            }
            try {
                // A rule that throws, including a merge conflict between its attrs, is logged and
                // dropped while the remaining rules still load.
                parseRule(el.getAsJsonObject()).ifPresent(out::add);
            } catch (RuntimeException ex) {
                LOGGER.error("Invalid glyphborn_items rule at index {}: {}", idx, ex.getMessage());
            }
            idx++;
        }
        return out;
    }

    private static Optional<ItemAttributeRule> parseRule(JsonObject obj) {
        List<String> itemEntries = JsonUtil.getStringList(obj, "items");
        // No items means a skip with a warning, whereas a missing types key below throws and is
        // logged as an invalid rule.
        if (itemEntries.isEmpty()) {
            LOGGER.warn("Skipping rule with no items=");
            return Optional.empty();
        }

        EnumSet<RuleType> types = EnumSet.noneOf(RuleType.class);
        List<String> curiosSlots = new ArrayList<>();
        if (!obj.has("types")) {
            throw new IllegalArgumentException("Missing required key: types");
        }

        // Each token feeds both parsers: curios:ring adds CURIOS to types and ring to the slot
        // list, each kept once in first-seen order.
        for (String token : JsonUtil.getStringList(obj, "types")) {
            RuleType.parseToken(token, types);
            RuleType.parseCuriosSlotToken(token).ifPresent(slot -> {
                if (!curiosSlots.contains(slot)) {
                    curiosSlots.add(slot);
                }
            });
        }
        // Reached when the types key exists but holds only unknown or blank tokens.
        if (types.isEmpty()) {
            LOGGER.warn("Skipping rule with no valid type=: items={}", itemEntries);
            return Optional.empty();
        }

        int[] socket = JsonUtil.getIntPair(obj, "socket", 1, 3);
        // Bounds are ordered and floored at 0: [5, -2] gives 0..5 and [-4, -1] gives 0..0.
        int sockMin = Math.max(0, Math.min(socket[0], socket[1]));
        int sockMax = Math.max(sockMin, Math.max(socket[0], socket[1]));

        // Keyed by attribute id in first-appearance order, so two attrs entries for one id, one
        // multiplicative and one additive, become a single roll; any other overlap throws from
        // merge.
        Map<ResourceLocation, MergedAttrRoll> mergedByAttr = new LinkedHashMap<>();
        JsonElement attrsEl = obj.get("attrs");
        if (attrsEl != null && attrsEl.isJsonArray()) {
            for (JsonElement ae : attrsEl.getAsJsonArray()) {
                if (!ae.isJsonObject()) continue;
                parseAttr(ae.getAsJsonObject(), types).ifPresent(ar ->
                        mergedByAttr.merge(ar.attributeId(), MergedAttrRoll.from(ar), MergedAttrRoll::merge));
            }
        }
        // Rolls that toRule reports as disabled are dropped; if none remain, the whole rule is
        // skipped.
        List<AttributeRollRule> rolls = mergedByAttr.values().stream()
                .map(MergedAttrRoll::toRule)
                .filter(Objects::nonNull)
                .toList();
        if (rolls.isEmpty()) {
            LOGGER.warn("Skipping rule with empty attrs=: items={}", itemEntries);
            return Optional.empty();
        }

        return Optional.of(new ItemAttributeRule(itemEntries, types, sockMin, sockMax, rolls, List.copyOf(curiosSlots)));
    }

    private static Optional<AttributeRollRule> parseAttr(JsonObject obj, EnumSet<RuleType> ruleTypes) {
        // An entry without an id is skipped silently, while an unparsable id is warned about.
        String idStr = JsonUtil.getString(obj, "id", null);
        if (idStr == null) {
            return Optional.empty();
        }
        ResourceLocation attrId = ResourceLocation.tryParse(idStr.trim());
        if (attrId == null) {
            LOGGER.warn("Invalid attribute id: {}", idStr);
            return Optional.empty();
        }
        // Pseudo attributes and ids missing from the registry are both accepted; this check only
        // warns.
        if (!PseudoAttributes.isPseudo(attrId) && !BuiltInRegistries.ATTRIBUTE.containsKey(attrId)) {
            LOGGER.warn("Attribute {} not in registry at config load; rule kept (applies when the mod is present)", attrId);
        }

        // Both keys are required, and their absence throws, which drops the enclosing rule.
        if (!obj.has("mult") || !obj.has("base_range")) {
            throw new IllegalArgumentException("Attribute must contain required keys: mult, base_range");
        }
        boolean mult = JsonUtil.getBoolean(obj, "mult", false);
        float[] baseRange = JsonUtil.getFloatPair(obj, "base_range", 0, 0);
        float lo = Math.min(baseRange[0], baseRange[1]);
        float hi = Math.max(baseRange[0], baseRange[1]);
        float[] roll;
        float[] additive;
        // Multiplicative ranges are offsets from 1: base_range [-0.2, 0.5] gives factors 0.8..1.5,
        // and [-1.5, -1] clamps to 0.01..0.01. Additive ranges keep the factor at 1 and use the
        // bounds as given.
        if (mult) {
            roll = new float[]{clamp(1.0f + lo, MIN_MULT, MAX_MULT), clamp(1.0f + hi, MIN_MULT, MAX_MULT)};
            additive = new float[]{0f, 0f};
        } else {
            roll = new float[]{1f, 1f};
            additive = new float[]{lo, hi};
        }

        EnumSet<RuleType> attrTypes = EnumSet.noneOf(RuleType.class);
        for (String token : JsonUtil.getStringList(obj, "types")) {
            RuleType.parseToken(token, attrTypes);
        }
        // Attr-level types replace the rule's set only when at least one token parses; curios slot
        // names in these tokens are not collected.
        EnumSet<RuleType> effective = attrTypes.isEmpty() ? ruleTypes : attrTypes;

        boolean itsPercent = JsonUtil.getBoolean(obj, "itspercent", false);
        String descRaw = JsonUtil.getString(obj, "descName", null);
        // A blank descName counts as absent, so merge treats it as unset.
        Optional<String> descName = descRaw == null || descRaw.isBlank()
                ? Optional.empty()
                : Optional.of(descRaw.trim());
        AttributeRollRule rule = new AttributeRollRule(attrId, itsPercent, roll[0], roll[1], additive[0], additive[1], effective, descName);
        // Disabled rolls are filtered here and again after merging in toRule.
        if (rule.isDisabled()) {
            return Optional.empty();
        }
        return Optional.of(rule);
    }

    /**
     * Scans rules in file order: the first active rule with specificity 2 or more wins at once,
     * otherwise the first active rule with specificity 0 or 1 is returned, and a negative value
     * means no match. A later, more specific rule therefore beats an earlier, lower match.
     */
    public static Optional<ItemAttributeRule> findRule(ItemStack stack) {
        ItemAttributeRule firstTagMatch = null;
        for (ItemAttributeRule rule : rules) {
            int specificity = rule.matchSpecificity(stack);
            if (specificity < 0) {
                continue;
            }
            if (specificity >= 2) {
                if (rule.isActiveForLoadedMods()) {
                    return Optional.of(rule);
                }
                continue;
            }
            // Inactive rules are passed over without ending the search at either level.
            if (firstTagMatch == null && rule.isActiveForLoadedMods()) {
                firstTagMatch = rule;
            }
        }
        return Optional.ofNullable(firstTagMatch);
    }

    public static boolean appliesTo(ItemStack stack) {
        return findRule(stack).isPresent();
    }

    /**
     * Returns the unmodifiable list from the latest load.
     */
    public static List<ItemAttributeRule> rules() {
        return rules;
    }

    public static List<Float> itemTierWeights() {
        return itemTierWeights;
    }

    /**
     * At least 1, since the weights list never ends up empty.
     */
    public static int itemTiersCount() {
        return itemTierWeights.size();
    }

    public static float itemTierWidthGrowth() {
        return itemTierWidthGrowth;
    }

    public static float itemTierOverlap() {
        return itemTierOverlap;
    }

    private static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }

    /**
     * Records the first itspercent seen for each attribute id across all rules and warns on each
     * later disagreement; unlike a clash inside one rule, this never throws.
     */
    private static void validatePercentConflicts(List<ItemAttributeRule> loadedRules) {
        Map<ResourceLocation, Boolean> firstSeen = new HashMap<>();
        for (ItemAttributeRule rule : loadedRules) {
            for (AttributeRollRule ar : rule.attributeRolls()) {
                Boolean existing = firstSeen.putIfAbsent(ar.attributeId(), ar.itsPercent());
                if (existing != null && existing != ar.itsPercent()) {
                    LOGGER.warn(
                            "glyphborn_items: conflicting itspercent for {} across rules ({} vs {})",
                            ar.attributeId(),
                            existing,
                            ar.itsPercent());
                }
            }
        }
    }

    /**
     * Combines the entries of one rule that share an attribute id, allowing at most one
     * multiplicative part and one additive part.
     */
    private static final class MergedAttrRoll {
        private final ResourceLocation id;
        private final boolean itsPercent;
        private final EnumSet<RuleType> types;
        private final Optional<String> descName;
        private final float rollMin;
        private final float rollMax;
        private final float additiveMin;
        private final float additiveMax;

        private MergedAttrRoll(
                ResourceLocation id,
                boolean itsPercent,
                EnumSet<RuleType> types,
                Optional<String> descName,
                float rollMin,
                float rollMax,
                float additiveMin,
                float additiveMax) {
            this.id = id;
            this.itsPercent = itsPercent;
            this.types = types;
            this.descName = descName;
            this.rollMin = rollMin;
            this.rollMax = rollMax;
            this.additiveMin = additiveMin;
            this.additiveMax = additiveMax;
        }

        private static MergedAttrRoll from(AttributeRollRule rule) {
            return new MergedAttrRoll(
                    rule.attributeId(),
                    rule.itsPercent(),
                    rule.types(),
                    rule.descName(),
                    rule.rollMin(),
                    rule.rollMax(),
                    rule.additiveMin(),
                    rule.additiveMax());
        }

        /**
         * Example: A with factors 0.9..1.2 and B with additive 2..4 merge into factors 0.9..1.2
         * plus additive 2..4. Two non-neutral factor ranges or two non-zero additive ranges throw,
         * as do mismatched itspercent, differing non-empty types or two different descNames.
         */
        private MergedAttrRoll merge(MergedAttrRoll other) {
            if (!id.equals(other.id)) {
                throw new IllegalArgumentException("Merged different attrs");
            }
            if (itsPercent != other.itsPercent) {
                throw new IllegalArgumentException("Conflicting itspercent for attr " + id);
            }
            // A part counts as present when either bound differs from its neutral value (1 for
            // factors, 0 for additive) by at least 1e-6.
            boolean hasRollA = !(Math.abs(rollMin - 1f) < 1e-6f) || !(Math.abs(rollMax - 1f) < 1e-6f);
            boolean hasRollB = !(Math.abs(other.rollMin - 1f) < 1e-6f) || !(Math.abs(other.rollMax - 1f) < 1e-6f);
            boolean hasAddA = !(Math.abs(additiveMin) < 1e-6f) || !(Math.abs(additiveMax) < 1e-6f);
            boolean hasAddB = !(Math.abs(other.additiveMin) < 1e-6f) || !(Math.abs(other.additiveMax) < 1e-6f);
            if (hasRollA && hasRollB) {
                throw new IllegalArgumentException("Duplicate multiplicative roll in one rule: " + id);
            }
            if (hasAddA && hasAddB) {
                throw new IllegalArgumentException("Duplicate additive roll in one rule: " + id);
            }
            // An empty set on either side takes the other's; the check below rejects two different
            // non-empty sets.
            EnumSet<RuleType> mergedTypes = types.isEmpty() ? other.types : types;
            if (!types.isEmpty() && !other.types.isEmpty() && !types.equals(other.types)) {
                throw new IllegalArgumentException("Conflicting types for attr " + id);
            }
            Optional<String> mergedDesc = descName.isPresent() ? descName : other.descName;
            if (descName.isPresent() && other.descName.isPresent() && !descName.get().equals(other.descName.get())) {
                throw new IllegalArgumentException("Conflicting descName for attr " + id);
            }
            // Each part comes from whichever side has it; when neither does, the other's neutral
            // values are used.
            return new MergedAttrRoll(
                    id,
                    itsPercent,
                    mergedTypes,
                    mergedDesc,
                    hasRollA ? rollMin : other.rollMin,
                    hasRollA ? rollMax : other.rollMax,
                    hasAddA ? additiveMin : other.additiveMin,
                    hasAddA ? additiveMax : other.additiveMax);
        }

        /**
         * Returns null for a disabled result so the stream in parseRule can filter it out.
         */
        private AttributeRollRule toRule() {
            AttributeRollRule rule =
                    new AttributeRollRule(id, itsPercent, rollMin, rollMax, additiveMin, additiveMax, types, descName);
            return rule.isDisabled() ? null : rule;
        }
    }
}
