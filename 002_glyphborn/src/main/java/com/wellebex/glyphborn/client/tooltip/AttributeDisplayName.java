/*
 * Builds the display text for a stat line by trying four sources in turn: a non-blank override
 * from the item rule, the mod's translation key for pseudo ids, the registry attribute's
 * description key, and finally the raw id as literal text.
 */
package com.wellebex.glyphborn.client.tooltip;

import com.wellebex.glyphborn.attribute.PseudoAttributes;
import com.wellebex.glyphborn.config.ItemAttributeRule;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;

/** Display text for a stat line, respecting optional rule {@code desc_name} overrides (registry id or pseudo id). */
public final class AttributeDisplayName {
    private AttributeDisplayName() {}

    public static Component forAttribute(ResourceLocation id, ItemAttributeRule rule) {
        if (id != null && rule != null) {
            Optional<String> custom = rule.descNameFor(id);
            if (custom.isPresent()) {
                String s = custom.get();
                // An override that is null or blank falls through to the default naming rather
                // than producing an empty line, and a usable override has its surrounding
                // whitespace trimmed.
                if (s != null && !s.isBlank()) {
                    return Component.literal(s.trim());
                }
            }
        }
        // A null id reaches here only when no override applied, and it yields empty text.
        if (id == null) {
            return Component.literal("");
        }
        if (PseudoAttributes.isPseudo(id)) {
            // Pseudo ids take the key glyphborn.attribute.<path>, so a pseudo id with path foo
            // uses glyphborn.attribute.foo.
            return Component.translatable("glyphborn.attribute." + id.getPath());
        }
        Attribute attr = BuiltInRegistries.ATTRIBUTE.get(id);
        if (attr != null) {
            return Component.translatable(attr.getDescriptionId());
        }
        // An id that is neither pseudo nor registered is shown as its full namespace:path string.
        return Component.literal(id.toString());
    }
}
