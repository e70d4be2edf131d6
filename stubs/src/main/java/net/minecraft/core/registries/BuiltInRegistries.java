// Stand-in for Minecraft 1.21.1 (not the real game): the built-in registries; vanilla entries come from Bootstrap.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * Holds only seven registries besides the root, far fewer than Minecraft's built-in set.
 */
public final class BuiltInRegistries {
    /** The registry of registries, keyed by registry name (e.g. minecraft:item). */
    public static final Registry<Registry<?>> REGISTRY =
            new MappedRegistry<>(ResourceKey.createRegistryKey(Registry.ROOT_REGISTRY_NAME));

    public static final DefaultedRegistry<Item> ITEM = add(Registries.ITEM,
            new DefaultedMappedRegistry<>("minecraft:air", Registries.ITEM));
    public static final Registry<Attribute> ATTRIBUTE = add(Registries.ATTRIBUTE,
            new MappedRegistry<>(Registries.ATTRIBUTE));
    public static final DefaultedRegistry<EntityType<?>> ENTITY_TYPE = add(Registries.ENTITY_TYPE,
            new DefaultedMappedRegistry<>("minecraft:pig", Registries.ENTITY_TYPE));
    public static final Registry<MobEffect> MOB_EFFECT = add(Registries.MOB_EFFECT,
            new MappedRegistry<>(Registries.MOB_EFFECT));
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = add(Registries.CREATIVE_MODE_TAB,
            new MappedRegistry<>(Registries.CREATIVE_MODE_TAB));
    public static final Registry<VillagerProfession> VILLAGER_PROFESSION = add(Registries.VILLAGER_PROFESSION,
            new MappedRegistry<>(Registries.VILLAGER_PROFESSION));
    /** Stand-in simplification: enchantments live in a built-in registry. */
    public static final Registry<Enchantment> ENCHANTMENT = add(Registries.ENCHANTMENT,
            new MappedRegistry<>(Registries.ENCHANTMENT));

    static {
        // Loading this class runs Bootstrap, after every registry field above is set. In
        // Minecraft, Bootstrap drives registry setup, and this class does not call it.
        net.minecraft.server.Bootstrap.bootStrap();
    }

    private BuiltInRegistries() {
    }

    private static <T, R extends Registry<T>> R add(ResourceKey<? extends Registry<T>> key, R registry) {
        REGISTRY.registerMapping(ResourceKey.create(REGISTRY.key(), key.location()), registry);
        return registry;
    }

    /** Stand-in helper: the built-in registry named {@code id}, or null. */
    public static Registry<?> byName(ResourceLocation id) {
        return REGISTRY.get(id);
    }
}
