package com.wellebex.glyphborn.config;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Optional;

import net.neoforged.fml.ModList;

/**
 * Категории ролов из правил аффиксов/предметов.
 * <p>Хост типа {@link #MELEE_SECOND} также принимает аффиксы {@link #MELEE}.
 */
public enum RuleType {
    MELEE("melee"),
    MELEE_SECOND("melee_second"),
    RANGE("range"),
    THROWN("thrown"),
    TOOLS("tools"),
    ARMOR("armor"),
    MAGIC("magic"),
    CURIOS("curios");

    private final String id;

    RuleType(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    /**
     * Accepts only exact type ids after trimming and lower-casing. "all" and "curios:" tokens are
     * handled only by parseToken.
     */
    public static Optional<RuleType> parse(String raw) {
        String t = raw == null ? "" : raw.trim().toLowerCase(Locale.ROOT);
        for (RuleType v : values()) {
            if (v.id.equals(t)) return Optional.of(v);
        }
        return Optional.empty();
    }

    /**
     * Токен из JSON: точное имя типа ({@code melee}, …), {@code all} = все типы, или
     * {@code curios:&lt;слот&gt;} (например {@code curios:ring}) — добавляет {@link #CURIOS}.
     */
    public static void parseToken(String raw, EnumSet<RuleType> out) {
        // Null, blank and unknown tokens are silently ignored and add nothing.
        String t = raw == null ? "" : raw.trim().toLowerCase(Locale.ROOT);
        if (t.isEmpty()) {
            return;
        }
        if ("all".equals(t)) {
            out.addAll(EnumSet.allOf(RuleType.class));
            return;
        }
        // Any curios: prefix adds CURIOS, even with an empty slot. For "curios:",
        // parseCuriosSlotToken then yields nothing.
        if (t.startsWith("curios:")) {
            out.add(CURIOS);
            return;
        }
        parse(t).ifPresent(out::add);
    }

    public static Optional<String> parseCuriosSlotToken(String raw) {
        String t = raw == null ? "" : raw.trim().toLowerCase(Locale.ROOT);
        if (!t.startsWith("curios:")) {
            return Optional.empty();
        }
        String slot = t.substring("curios:".length()).trim();
        if (slot.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(slot);
    }

    /**
     * Если в наборе есть и {@code melee}, и {@code melee_second}, и это не полный набор типов — убрать
     * {@code melee_second}, так как {@code melee} его уже покрывает.
     */
    public static EnumSet<RuleType> normalizeRuneAffixTypes(EnumSet<RuleType> types) {
        EnumSet<RuleType> out = EnumSet.copyOf(types);
        // {MELEE, MELEE_SECOND, RANGE} becomes {MELEE, RANGE}. A full set of all eight types is
        // returned unchanged.
        if (out.size() < RuleType.values().length && out.contains(MELEE) && out.contains(MELEE_SECOND)) {
            out.remove(MELEE_SECOND);
        }
        return out;
    }

    public static boolean hostTypeMatchesAffixType(RuleType hostType, EnumSet<RuleType> affixTypes) {
        if (affixTypes.contains(hostType)) {
            return true;
        }
        // The rule is one-way: a MELEE host does not accept affixes typed only MELEE_SECOND.
        return hostType == MELEE_SECOND && affixTypes.contains(MELEE);
    }

    public static boolean isCuriosModLoaded() {
        return ModList.get().isLoaded("curios");
    }

    /**
     * Копия набора {@code types}, где {@link #CURIOS} остаётся только если мод куриоса загружен;
     * для {@code null} или пустого набора — пустой набор.
     */
    public static EnumSet<RuleType> withoutUnavailableCurios(EnumSet<RuleType> src) {
        // Always returns a new set, so the caller may modify it.
        if (src == null || src.isEmpty()) {
            return EnumSet.noneOf(RuleType.class);
        }
        if (isCuriosModLoaded()) {
            return EnumSet.copyOf(src);
        }
        EnumSet<RuleType> out = EnumSet.copyOf(src);
        out.remove(CURIOS);
        return out;
    }
}
