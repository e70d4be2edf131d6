// Stand-in for Minecraft 1.21.1 (not the real game): the name of a tag in a registry; members live in TagTable.
package net.minecraft.tags;

import java.util.Objects;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class TagKey<T> {
    private final ResourceKey<? extends Registry<T>> registry;
    private final ResourceLocation location;

    private TagKey(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    /**
     * Makes a new key on each call, unlike the game, which interns tag keys; equals and hashCode
     * go by registry and tag location instead.
     */
    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    public ResourceKey<? extends Registry<T>> registry() {
        return registry;
    }

    public ResourceLocation location() {
        return location;
    }

    public boolean isFor(ResourceKey<? extends Registry<?>> registryKey) {
        return registry.location().equals(registryKey.location());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TagKey<?> t && t.registry.location().equals(registry.location())
                && t.location.equals(location);
    }

    @Override
    public int hashCode() {
        return Objects.hash(registry.location(), location);
    }

    @Override
    public String toString() {
        return "TagKey[" + registry.location() + " / " + location + "]";
    }
}
