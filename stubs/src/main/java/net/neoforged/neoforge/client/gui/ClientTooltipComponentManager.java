// Stand-in for NeoForge 21.1 (not the real loader): the tooltip component factories registered through RegisterClientTooltipComponentFactoriesEvent.
package net.neoforged.neoforge.client.gui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.world.inventory.tooltip.TooltipComponent;

public final class ClientTooltipComponentManager {
    private static final Map<Class<? extends TooltipComponent>, Function<TooltipComponent, ClientTooltipComponent>> FACTORIES =
            new ConcurrentHashMap<>();

    private ClientTooltipComponentManager() {
    }

    /** Adds a factory; throws if the class already has one. */
    @SuppressWarnings("unchecked")
    public static <T extends TooltipComponent> void register(Class<T> type,
            Function<? super T, ? extends ClientTooltipComponent> factory) {
        Function<TooltipComponent, ClientTooltipComponent> f = c -> factory.apply((T) c);
        if (FACTORIES.putIfAbsent(type, f) != null) {
            throw new IllegalStateException("Factory for " + type.getName() + " is already registered");
        }
    }

    /** The client component for {@code component}, or null if its class has no factory. */
    @Nullable
    public static ClientTooltipComponent createClientTooltipComponent(TooltipComponent component) {
        Function<TooltipComponent, ClientTooltipComponent> factory = FACTORIES.get(component.getClass());
        return factory == null ? null : factory.apply(component);
    }
}
