// Stand-in for Epic Fight (not the real mod): its weapon attributes, registered in BuiltInRegistries.ATTRIBUTE when this class loads.
package yesman.epicfight.world.entity.ai.attribute;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

public final class EpicFightAttributes {
    public static final Holder<Attribute> ARMOR_NEGATION = register("armor_negation", 0.0, 0.0, 100.0);
    public static final Holder<Attribute> IMPACT = register("impact", 0.0, 0.0, 1024.0);
    public static final Holder<Attribute> MAX_STRIKES = register("max_strikes", 0.0, 0.0, 1024.0);

    private EpicFightAttributes() {
    }

    /** Loads the class (and so registers the attributes). */
    public static void init() {
    }

    private static Holder<Attribute> register(String path, double defaultValue, double min, double max) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("epicfight", path);
        Attribute attribute = new RangedAttribute("attribute.name.epicfight." + path, defaultValue, min, max);
        return Registry.registerForHolder(BuiltInRegistries.ATTRIBUTE, id, attribute);
    }
}
