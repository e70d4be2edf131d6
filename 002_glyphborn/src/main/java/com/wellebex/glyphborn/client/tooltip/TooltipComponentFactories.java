/*
 * Registers, on the client side of the mod event bus, a renderer constructor for each of the mod's
 * tooltip data classes, so that gathered tooltip data can be drawn. It runs once when client
 * tooltip factories are registered and keeps no state.
 */
package com.wellebex.glyphborn.client.tooltip;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;

/** Client: registers the renderer of each tooltip component the mod gathers. */
@EventBusSubscriber(modid = "glyphborn", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class TooltipComponentFactories {

    private TooltipComponentFactories() {}

    @SubscribeEvent
    public static void onRegisterFactories(RegisterClientTooltipComponentFactoriesEvent event) {
        // Each call pairs a data class with the client component built from it, so any new tooltip
        // data type needs its own line here.
        event.register(SocketsTooltipComponent.class, SocketsClientTooltipComponent::new);
        event.register(RuneAffixesTooltipComponent.class, RuneAffixesClientTooltipComponent::new);
        event.register(ReagentSlotsTooltipComponent.class, ReagentSlotsClientTooltipComponent::new);
        event.register(ShiftAttrTooltipComponent.class, ShiftAttrClientTooltipComponent::new);
    }
}
