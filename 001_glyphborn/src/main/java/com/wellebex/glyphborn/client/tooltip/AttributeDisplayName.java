package com.wellebex.glyphborn.client.tooltip;

import com.wellebex.glyphborn.attribute.PseudoAttributes;
import com.wellebex.glyphborn.config.ItemAttributeRule;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;

/**
 * Translation keys + per-rule overrides for tooltip attribute rows.
 */
public final class AttributeDisplayName {
    private AttributeDisplayName() {
    }

    /**
     * Tooltip attribute line ka display name:
     * <ol>
     *   <li>Rule ka custom description name, agar blank nahi.</li>
     *   <li>Pseudo ids ke liye {@code glyphborn.attribute.<path>}.</li>
     *   <li>Registry attribute ki translation key.</li>
     *   <li>Warna resource location text.</li>
     * </ol>
     */
    public static Component forAttribute(ResourceLocation id, ItemAttributeRule rule) {
        if (id != null && rule != null) {
            Optional<String> custom = rule.descNameFor(id);
            // A non-blank custom name wins even over pseudo ids and is shown trimmed.
            if (custom.isPresent() && custom.get() != null && !custom.get().isBlank()) {
                return Component.m_237113_(custom.get().trim());
            }
        }
        if (id != null) {
            if (PseudoAttributes.isPseudo(id)) {
                // Only the path is used. For example, glyphborn:crit_chance becomes
                // glyphborn.attribute.crit_chance.
                return Component.m_237115_("glyphborn.attribute." + id.m_135815_());
            }
            Attribute attr = BuiltInRegistries.f_256951_.m_7745_(id);
            if (attr != null) {
                return Component.m_237115_(attr.m_22087_());
            }
            // An id that is neither pseudo nor registered is shown as its raw text.
            return Component.m_237113_(id.toString());
        }
        // A null id yields an empty literal.
        return Component.m_237113_("");
    }
}
