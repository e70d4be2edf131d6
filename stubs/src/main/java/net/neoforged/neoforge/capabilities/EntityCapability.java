// Stand-in for NeoForge 21.1 (not the real loader): a capability looked up on entities through its registered providers.
package net.neoforged.neoforge.capabilities;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public final class EntityCapability<T, C> {
    private final ResourceLocation name;
    private final Class<T> typeClass;
    private final Class<C> contextClass;
    private final List<ICapabilityProvider<Entity, C, T>> providers = new CopyOnWriteArrayList<>();

    private EntityCapability(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        this.name = name;
        this.typeClass = typeClass;
        this.contextClass = contextClass;
    }

    public static <T, C> EntityCapability<T, C> create(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        return new EntityCapability<>(name, typeClass, contextClass);
    }

    public static <T> EntityCapability<T, Void> createVoid(ResourceLocation name, Class<T> typeClass) {
        return create(name, typeClass, Void.class);
    }

    public ResourceLocation name() {
        return name;
    }

    public Class<T> typeClass() {
        return typeClass;
    }

    public Class<C> contextClass() {
        return contextClass;
    }

    /** Stand-in for RegisterCapabilitiesEvent: adds a provider, asked after the ones added before it. */
    public void registerProvider(ICapabilityProvider<Entity, C, T> provider) {
        providers.add(provider);
    }

    /** The first non-null answer of the providers, or null. */
    @Nullable
    public T getCapability(Entity entity, C context) {
        for (ICapabilityProvider<Entity, C, T> provider : providers) {
            T value = provider.getCapability(entity, context);
            if (value != null) {
                return value;
            }
        }
        return null;
    }
}
