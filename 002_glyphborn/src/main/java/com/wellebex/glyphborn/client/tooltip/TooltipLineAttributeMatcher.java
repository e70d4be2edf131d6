/*
 * Decides whether a tooltip Component refers to a given attribute by searching its tree of
 * translation keys. Both public matchers build or take a key and hand it to
 * containsDeepTranslatableKey, which recurses through translation arguments and siblings.
 */
package com.wellebex.glyphborn.client.tooltip;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;

/**
 * ツールチップ行が「特定の属性」に由来するかの判定。
 * {@link TranslatableContents} のキー構造に依存する判定をここにまとめる。
 */
public final class TooltipLineAttributeMatcher {

    private TooltipLineAttributeMatcher() {}

    /**
     * レジストリ {@link Attribute} にバインドされるツールチップ行か。
     * {@code Attribute.getDescriptionId()} が {@link TranslatableContents#getKey()} として、
     * または引数・兄弟要素の中にネストして含まれていれば一致とみなす。
     */
    public static boolean matchesRegistryAttributeTooltipLine(Component line, Attribute attr) {
        if (attr == null || line == null) return false;
        String descId = attr.getDescriptionId();
        if (isVanillaAttributeModifierLineFor(line, attr)) return true;
        return containsDeepTranslatableKey(line, descId);
    }

    public static boolean matchesPseudoAttributeTooltipLine(Component line, ResourceLocation pseudoId) {
        if (pseudoId == null || line == null) return false;
        // Only the path is used and the namespace is dropped, so glyphborn:crit_chance becomes
        // glyphborn.attribute.crit_chance.
        String key = "glyphborn.attribute." + pseudoId.getPath();
        return containsDeepTranslatableKey(line, key);
    }

    /**
     * Depth-first search that returns at the first match. It checks this node's key, then any
     * Component arguments, then siblings. Arguments that are not Components, such as numbers, are
     * skipped, and a null argument array counts as empty.
     */
    public static boolean containsDeepTranslatableKey(Component component, String translationKey) {
        if (translationKey == null || component == null) return false;
        if (component.getContents() instanceof TranslatableContents tc) {
            if (translationKey.equals(tc.getKey())) return true;
            for (Object arg : java.util.Objects.requireNonNullElse(tc.getArgs(), new Object[0])) {
                if (arg instanceof Component ac) {
                    if (containsDeepTranslatableKey(ac, translationKey)) return true;
                }
            }
        }
        // Siblings are searched only on MutableComponent instances.
        if (component instanceof MutableComponent mc) {
            for (Component sibling : mc.getSiblings()) {
                if (containsDeepTranslatableKey(sibling, translationKey)) return true;
            }
        }
        return false;
    }

    /**
     * Requires the top-level key to start with attribute.modifier, as in vanilla modifier lines
     * such as attribute.modifier.plus.0, and the attribute's key somewhere inside.
     */
    private static boolean isVanillaAttributeModifierLineFor(Component line, Attribute attr) {
        if (!(line.getContents() instanceof TranslatableContents tc)) return false;
        if (!tc.getKey().startsWith("attribute.modifier")) return false;
        return containsDeepTranslatableKey(line, attr.getDescriptionId());
    }
}
